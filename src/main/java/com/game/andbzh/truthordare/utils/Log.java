/*
 * Wraps android.util.Log, prefixing each tag with the file name and line number of the frame found
 * at a fixed depth of the current stack.
 */
package com.game.andbzh.truthordare.utils;

public class Log {
	private static String getScope() {
		StackTraceElement[] stackTrace = Thread.currentThread()
				.getStackTrace();
		// The fixed index picks a frame a set number of calls above getScope, so it relies on
		// getScope being reached only through these one-level wrapper methods.
		StackTraceElement trace = stackTrace[5];

		return trace.getFileName() + "(" + trace.getLineNumber() + ")";
	}

	public static void d(String TAG, String mess) {
		android.util.Log.d(getScope() + TAG, mess);
	}

	public static void e(String TAG, String mess) {
		android.util.Log.e(getScope() + TAG, mess);
	}

	public static void v(String TAG, String mess) {
		android.util.Log.v(getScope() + TAG, mess);
	}

	public static void w(String TAG, String mess) {
		android.util.Log.w(getScope() + TAG, mess);
	}

	public static void i(String TAG, String mess) {
		android.util.Log.i(getScope() + TAG, mess);
	}

	public static void w(String TAG, Exception e) {
		android.util.Log.w(getScope() + TAG, e);
	}
	public static void e(String TAG, String mess, Exception e) {
		android.util.Log.e(getScope() + TAG, mess, e);
	}
}
