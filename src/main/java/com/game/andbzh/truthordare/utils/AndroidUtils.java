package com.game.andbzh.truthordare.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AndroidUtils {

	/**
	 * The versionCode of the installed app, or -1 when the package manager does not know it.
	 */
	public static int getAppVersionCode(Context aContext) {
		try {
			return aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}
}
