package com.game.andbzh.truthordare.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageDownloader {

	public static Bitmap decodeFile(String aPath) {
		return BitmapFactory.decodeFile(aPath);
	}

	/**
	 * Decodes the picture scaled down by a power of two until it fits in aWidth x aHeight. With
	 * exact, it is then scaled to fit that box, keeping its aspect ratio.
	 */
	public static Bitmap loadResizedBitmap(String aPath, int aWidth, int aHeight, boolean exact) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(aPath, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= aWidth || options.outHeight / (sample * 2) >= aHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(aPath, options);
		if (exact && bitmap != null) {
			float scale = Math.min((float) aWidth / bitmap.getWidth(), (float) aHeight / bitmap.getHeight());
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		return bitmap;
	}
}
