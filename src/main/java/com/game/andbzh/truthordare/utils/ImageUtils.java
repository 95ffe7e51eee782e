/*
 * Collects photo and video files from folders under external storage, shrinks images by rewriting
 * them as PNG, and hides detected faces in a camera bitmap by painting blurred ovals over them
 * before saving it as a JPEG. Folder names come from Constant, so files written by
 * detectAndMaskFaces land in the folder that getListImages reads.
 */
package com.game.andbzh.truthordare.utils;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageUtils {
	private static final int MAX_FACES = 5;

	private static final int COLOR_FLOU = Color.argb(250, 255, 188, 178);

	/**
	 * Returns only the .jpg entries; a missing or unreadable folder makes listFiles return null,
	 * which gives an empty list instead of an exception.
	 */
	public static ArrayList<File> getListImages() {

		File directory = new File(Environment.getExternalStorageDirectory(),
				Constant.getFolder());

		File[] listFichier = directory.listFiles();
		
		ArrayList<File> listFic = new ArrayList<File>();

		if (listFichier != null && listFichier.length > 0) {
			for (File fic : listFichier) {
				if (fic.getName().endsWith(".jpg")) {
					listFic.add(fic);
				}
			}
		}
		return listFic;
	}

	public static ArrayList<File> getListVideo() {

		File directory = new File(Environment.getExternalStorageDirectory(),
				Constant.getVideoFolder());

		File[] listFichier = directory.listFiles();
		
		ArrayList<File> listFic = new ArrayList<File>();
		if (listFichier != null && listFichier.length > 0) {
			for (File fic : listFichier) {
				if (fic.getName().endsWith(".gif")) {
					listFic.add(fic);
				}
			}
		}
		return listFic;
	}
	
	/**
	 * Only files over 1,000,000 bytes are decoded and rewritten in place; a missing file has
	 * length 0 and is skipped.
	 */
	public static void resizeBitmap(String uri) {
		File f = new File(uri);
		if (f.length() > 1000000) {
			Bitmap bitmapOrg = ImageDownloader.decodeFile(f.getAbsolutePath());
			resizeBitmap(bitmapOrg, uri);
		}
	}

	public static void resizeBitmap(Bitmap bitmapOrg, String uri) {
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		int newWidth = 1024;
		// calculate the scale
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = scaleWidth;
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width,
				height, matrix, true);

		try {
			FileOutputStream fOut;
			fOut = new FileOutputStream(uri);
			resizedBitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

	}

	public static void resizeBitmap(String aFilebitmapOrg, String uri) {
		// ImageDownloader does the decoding with 1024 and 768 as its size arguments; the result is
		// written as PNG to uri, which can differ from the source path.
		Bitmap resizedBitmap = ImageDownloader.loadResizedBitmap(aFilebitmapOrg, 1024, 768, false);

		try {
			FileOutputStream fOut;
			fOut = new FileOutputStream(uri);
			resizedBitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

	}

	public static String detectAndMaskFaces(Bitmap cameraBitmap) {

		String aNewPath = null;
		if (cameraBitmap != null) {
			int width = cameraBitmap.getWidth();
			int height = cameraBitmap.getHeight();
			FaceDetector detector = new FaceDetector(width, height, MAX_FACES);
			FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
			// FaceDetector works only on RGB_565 bitmaps, so the input is copied into one with
			// dithering; the ovals are then drawn on this copy, and cameraBitmap itself is left
			// unchanged.
			Bitmap bitmap565 = Bitmap.createBitmap(width, height,
					Bitmap.Config.RGB_565);
			Paint ditherPaint = new Paint();
			ditherPaint.setDither(true);
			Paint fill = new Paint();
			fill.setColor(COLOR_FLOU);
			fill.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));

			Canvas canvas = new Canvas();
			canvas.setBitmap(bitmap565);
			canvas.drawBitmap(cameraBitmap, 0, 0, ditherPaint);

			int facesFound = detector.findFaces(bitmap565, faces);
			PointF midPoint = new PointF();
			if (facesFound > 0) {
				for (int index = 0; index < facesFound; index++) {
					faces[index].getMidPoint(midPoint);
					float eyeDistance = faces[index].eyesDistance();
					// Draw a blurred circle at the position of the detected face
					float r = (float) (eyeDistance + eyeDistance * 0.25);
					int midX = (int) midPoint.x;
					int midY = (int) midPoint.y;
					RectF faceRect = new RectF(midX - r, midY - r, midX + r, midY + r);
					canvas.drawOval(faceRect, fill);

				}
			}
			String filepath = null;
			File directory = new File(Environment.getExternalStorageDirectory(), Constant.getFolder());
			
			// The folder is created if it is absent, and the file is named after the current time
			// in milliseconds.
			if (directory != null) {
				directory.mkdirs();
				filepath = directory.getAbsolutePath() + File.separator + "camera" + System.currentTimeMillis() + ".jpg";
			} else {
				filepath = Environment.getDownloadCacheDirectory().getAbsolutePath() + System.currentTimeMillis() + ".jpg";
			}
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(filepath);
				bitmap565.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
				fos.close();
				// The path is returned only after a successful write; a failure is logged and null
				// is returned, as it is for a null bitmap.
				aNewPath = filepath;
			} catch (FileNotFoundException e1) {
				Log.e("TOD", "exception1 save image");
			} catch (IOException e1) {
				Log.e("TOD", "exception2 save image");
			}
		}
		return aNewPath;
	}

}
