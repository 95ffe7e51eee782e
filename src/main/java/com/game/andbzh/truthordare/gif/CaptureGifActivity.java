/*
 * Opens the camera in onCreate, attaches its preview once the surface exists, and receives every
 * preview frame in onPreviewFrame. The record button toggles mRecording. While it is set, frames
 * at least 1000/FPS ms apart are converted to half-size RGB arrays and kept, and a delayed
 * runnable ends the recording at the time limit. stopRecording encodes the frames on an AsyncTask,
 * sets the result and finishes. onDestroy cancels the timer and releases the camera.
 */
package com.game.andbzh.truthordare.gif;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.game.andbzh.truthordare.R;
import com.game.andbzh.truthordare.utils.Constant;
import com.game.andbzh.truthordare.utils.Log;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;
import com.squareup.gifencoder.MedianCutQuantizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Records the camera preview as an animated GIF: once started, a frame is kept every
 * 1/GifPreference.getFPS() s for at most getMaxTimer() s, then the frames are written to the
 * video folder. Returns RESULT_OK with the file's "path", or RESULT_CANCELED when nothing was
 * recorded.
 */
public class CaptureGifActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "CaptureGifActivity";

	private Camera mCamera;
	private Button mBtRecord;
	private boolean mRecording;
	private long mLastFrameTime;
	/**
	 * Frames stay in memory until the GIF is written; each is rows of packed RGB ints, height/2 by
	 * width/2.
	 */
	private final ArrayList<int[][]> mFrames = new ArrayList<int[][]>();
	private final Handler mHandler = new Handler();
	/**
	 * Posted by startRecording and removed on stop and on destroy, so it runs only if the time
	 * limit is reached first.
	 */
	private final Runnable mStopRecording = new Runnable() {
		@Override
		public void run() {
			stopRecording();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_gif);
		((SurfaceView) findViewById(R.id.svPreview)).getHolder().addCallback(this);
		mBtRecord = (Button) findViewById(R.id.btRecord);
		mBtRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRecording) {
					stopRecording();
				} else {
					startRecording();
				}
			}
		});
		// The preview cannot start until surfaceCreated supplies the surface.
		mCamera = Camera.open();
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mStopRecording);
		if (mCamera != null) {
			// The callback is cleared before release, so no frame reaches this activity after the
			// camera is gone.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e(TAG, "preview display", e);
		}
		// Frames arrive from here on but are kept only while mRecording is set.
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	private void startRecording() {
		mRecording = true;
		// Zero makes the first frame after starting always kept.
		mLastFrameTime = 0;
		mBtRecord.setText(R.string.gif_stop);
		// Schedules the automatic stop, e.g. a maximum of 5 s gives a 5000 ms delay.
		mHandler.postDelayed(mStopRecording, TimeUnit.SECONDS.toMillis(GifPreference.getMaxTimer()));
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		long now = SystemClock.uptimeMillis();
		// Integer division: at 10 FPS, a frame less than 100 ms after the last kept one is
		// dropped.
		if (!mRecording || (mLastFrameTime > 0 && now - mLastFrameTime < 1000 / GifPreference.getFPS())) {
			return;
		}
		mLastFrameTime = now;
		// The preview size is read for each frame, so the conversion uses the dimensions of the
		// current frame.
		Camera.Size size = camera.getParameters().getPreviewSize();
		mFrames.add(toRgb(data, size.width, size.height));
	}

	/**
	 * Converts an NV21 preview frame to RGB rows, keeping every second pixel of every second row.
	 */
	private int[][] toRgb(byte[] data, int width, int height) {
		// Half size in each direction, e.g. a 640x480 preview gives 240 rows of 320 pixels.
		int[][] rgb = new int[height / 2][width / 2];
		for (int y = 0; y < rgb.length; y++) {
			for (int x = 0; x < rgb[y].length; x++) {
				// Luma fills the first width*height bytes; this is full-frame row 2y, column 2x.
				int luma = data[2 * y * width + 2 * x] & 0xff;
				// NV21 chroma follows the luma plane with one V,U pair per 2x2 block, so
				// full-frame row 2y, column 2x maps to chroma row y at byte 2x.
				int uv = width * height + y * width + 2 * x;
				// V comes before U in each NV21 pair, and both are centred on 128.
				int v = (data[uv] & 0xff) - 128;
				int u = (data[uv + 1] & 0xff) - 128;
				// YUV-to-RGB factors; clamp rounds and bounds each channel, e.g. luma 250 with v
				// 40 gives 306.08, stored as 255.
				int r = clamp(luma + 1.402f * v);
				int g = clamp(luma - 0.344f * u - 0.714f * v);
				int b = clamp(luma + 1.772f * u);
				rgb[y][x] = (r << 16) | (g << 8) | b;
			}
		}
		return rgb;
	}

	private static int clamp(float value) {
		return Math.max(0, Math.min(255, Math.round(value)));
	}

	private void stopRecording() {
		mRecording = false;
		mHandler.removeCallbacks(mStopRecording);
		// Disabled so that a tap cannot start a new recording while the file is being written.
		mBtRecord.setEnabled(false);
		// Stopping before any frame was kept ends with RESULT_CANCELED and no file.
		if (mFrames.isEmpty()) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		new AsyncTask<Void, Void, File>() {
			@Override
			protected File doInBackground(Void... params) {
				return writeGif();
			}

			@Override
			protected void onPostExecute(File gif) {
				if (gif != null) {
					setResult(RESULT_OK, new Intent().putExtra("path", gif.getAbsolutePath()));
				} else {
					setResult(RESULT_CANCELED);
				}
				finish();
			}
		}.execute();
	}

	private File writeGif() {
		File folder = new File(Environment.getExternalStorageDirectory(), Constant.getVideoFolder());
		folder.mkdirs();
		// The millisecond timestamp keeps successive recordings from overwriting each other.
		File gif = new File(folder, "gif" + System.currentTimeMillis() + ".gif");
		ImageOptions options = new ImageOptions().setColorQuantizer(MedianCutQuantizer.INSTANCE)
				.setDelay(1000 / GifPreference.getFPS(), TimeUnit.MILLISECONDS);
		try {
			OutputStream out = new FileOutputStream(gif);
			// Loop count 0 repeats for ever; 1 plays the frames once.
			int[][] first = mFrames.get(0);
			// The GIF size is taken from the first frame: its row length as width and its row
			// count as height.
			GifEncoder encoder = new GifEncoder(out, first[0].length, first.length, GifPreference.getRepeat() ? 0 : 1);
			for (int[][] frame : mFrames) {
				encoder.addImage(frame, options);
			}
			encoder.finishEncoding();
			out.close();
			return gif;
		} catch (IOException e) {
			Log.e(TAG, "GIF not written", e);
			return null;
		}
	}
}
