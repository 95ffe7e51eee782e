package com.game.andbzh.truthordare.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * The current date and time, usable in a file name, e.g. "20261217_165000".
	 */
	public static String getDateStr() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	}
}
