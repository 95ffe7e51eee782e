/*
 * Four game levels with int codes from 0 to 3, plus a lookup of each level's display label from
 * string resources.
 */
package com.game.andbzh.truthordare.data;

import android.content.Context;

import com.game.andbzh.truthordare.R;

public enum Level {

	NORMAL, SEXY, HOT, PROGRESSIF;

	public static Level fromValue(int value) {
		// Codes outside 0–3 keep this NORMAL default.
		Level g = NORMAL;
		switch (value) {
		case 0:
			g = NORMAL;
			break;
		case 1:
			g = SEXY;
			break;
		case 2:
			g = HOT;
			break;
		case 3:
			g = PROGRESSIF;
			break;
		}
		return g;
	}

	public static int getValue(Level aLevel) {
		int val = 0;

		switch (aLevel) {
		case SEXY:
			val = 1;
			break;
		case HOT:
			val = 2;
			break;
		case PROGRESSIF:
			val = 3;
			break;
		case NORMAL:
			val = 0;
			break;
		}
		return val;
	}

	/**
	 * Takes the raw int code, not a Level; any code other than 1, 2 or 3 returns the normal label.
	 */
	public static String getLevel(Context aContext, int aLevel) {
		String str = "";
		switch (aLevel) {
		case 0:
		default:
			str = aContext.getString(R.string.menu_lvl_normal);
			break;
		case 1:
			str = aContext.getString(R.string.menu_lvl_sexy);
			break;
		case 2:
			str = aContext.getString(R.string.menu_lvl_hot);
			break;
		case 3:
			str = aContext.getString(R.string.menu_lvl_progressif);
			break;
		}
		return str;
	}
}
