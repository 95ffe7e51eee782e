package com.game.andbzh.truthordare.gif.gallery;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.game.andbzh.truthordare.utils.Log;

import java.io.File;
import java.io.IOException;

/**
 * Plays the GIF at the "path" extra in a loop, as wide as the screen and as high as its "h" and "w"
 * extras make it, and offers to delete it; a deletion returns RESULT_OK.
 */
public class ViewActivity extends ActionBarActivity {

	private String mPath;
	/** Before API 28 the GIF plays through a Movie drawn at the time reached in its loop. */
	private Movie mMovie;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPath = getIntent().getStringExtra("path");
		int h = getIntent().getIntExtra("h", 1);
		int w = getIntent().getIntExtra("w", 1);
		ImageView imageView = new ImageView(this) {
			@Override
			protected void onDraw(Canvas canvas) {
				if (mMovie == null) {
					super.onDraw(canvas);
					return;
				}
				mMovie.setTime((int) (SystemClock.uptimeMillis() % Math.max(1, mMovie.duration())));
				canvas.scale(getWidth() / (float) mMovie.width(), getHeight() / (float) mMovie.height());
				mMovie.draw(canvas, 0, 0);
				invalidate();
			}
		};
		if (Build.VERSION.SDK_INT >= 28) {
			try {
				Drawable gif = ImageDecoder.decodeDrawable(ImageDecoder.createSource(new File(mPath)));
				imageView.setImageDrawable(gif);
				if (gif instanceof AnimatedImageDrawable) {
					((AnimatedImageDrawable) gif).setRepeatCount(AnimatedImageDrawable.REPEAT_INFINITE);
					((AnimatedImageDrawable) gif).start();
				}
			} catch (IOException e) {
				Log.e("ViewActivity", "cannot decode " + mPath);
			}
		} else {
			mMovie = Movie.decodeFile(mPath);
			// A Movie draws on a software canvas only.
			imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDisplayMetrics().widthPixels * h / w));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem itemDelete = menu.add(Menu.NONE, 0, 1, "Delete");
		itemDelete.setIcon(android.R.drawable.ic_menu_delete);
		itemDelete.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		itemDelete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (new File(mPath).delete()) {
					setResult(RESULT_OK);
					finish();
				}
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}
}
