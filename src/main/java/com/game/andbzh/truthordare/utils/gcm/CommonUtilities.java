/*
 * Keeps the push registration id in the private "ToD" preferences file; setRegistrationId writes
 * it with commit and getRegistrationId reads it back from the same file and key.
 */
package com.game.andbzh.truthordare.utils.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonUtilities {

	private static final String NAME_PREF = "ToD";
	private static final String REGISTRATION_ID = "gcm_registration_id"; //STRING

	/**
	 * The stored push registration id, or "" when none is stored yet.
	 */
	public static String getRegistrationId(Context aContext) {
		return aContext.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
	}

	public static void setRegistrationId(Context aContext, String aRegId) {
		SharedPreferences.Editor editor = aContext.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE).edit();
		editor.putString(REGISTRATION_ID, aRegId);
		editor.commit();
	}
}
