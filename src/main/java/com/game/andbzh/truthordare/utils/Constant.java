/*
 * Holds two string keys and the names of the photo and video folders that ImageUtils resolves
 * under external storage.
 */
package com.game.andbzh.truthordare.utils;

public class Constant {
	public static final String IMAGES = "com.andbzh.ToD.IMAGES";
	public static final String IMAGE_POSITION = "com.andbzh.ToD.IMAGE_POSITION";
	
	public static String getFolder() {
		return "TD_photo";
	}
	
	public static String getVideoFolder() {
		return "TD_video";
	}
}
