/*
 * Compares two strings ignoring case and leading or trailing whitespace, treating two nulls as
 * equal.
 */
package com.game.andbzh.truthordare.utils;

public class TextUtils {

	public static boolean isEquals(String txt1, String txt2) {
		boolean result = false;
		if (txt1 == null) result = txt2 == null;
		else if (txt2 == null) result = false;
		else result = txt1.trim().equalsIgnoreCase(txt2.trim());
		return result;
	}
	
}
