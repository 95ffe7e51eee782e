/*
 * Persists the game's settings in one private SharedPreferences file named by NAME_PREF. Each
 * setting has a public getter and saver that pass its fixed key, plus a default for reads, to one
 * of four private typed helpers (int, long, boolean, string). Each helper opens the file on every
 * call, so nothing is cached in this class. Two language helpers translate between the Language
 * and Language_court resource arrays, which are paired by index.
 */
package com.game.andbzh.truthordare.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.game.andbzh.truthordare.R;

/**
 * Class to manage (put/get) Preferences
 */
public class PreferenceManager {
	private static final String TAG = "PreferenceManager";

	/**
	 * Keys for the stored values; the trailing note gives the type each is saved with. A key must
	 * be read with the matching typed helper, because SharedPreferences throws ClassCastException
	 * when a key holds a value of another type.
	 */
	private static final String AUTO_SUGGEST_FIX_DARE = "AUTO_SUGGEST_FIX_DARE"; //BOOLEAN
	private static final String SHOW_WARNING = "show_warning"; //BOOLEAN
    private static final String OVER_18 = "over18"; //BOOLEAN
    private static final String AUTO_UPLOAD = "auto_upload"; //BOOLEAN
    private static final String LANGUAGE = "language"; //STRING
    private static final String VERSION_GAGE = "version_gage"; //INT
    private static final String LAST_VERSION_APP_SYNCHRO_GAGE = "last_version_app_synchro_gage"; //INT
    private static final String LAST_TIME_SYNCHRO_GAGE = "last_time_synchro_gage"; //LONG
    private static final String UNIQUE_ID = "unique_id"; //STRING

	// Name of preference
	private static final String NAME_PREF = "ToD";

	//=====================================
    //UNIQUE_ID
    public static String getUniqueId(Context aContext) {
        // Yields the empty default until saveUniqueId has stored a value.
        return getString(aContext, UNIQUE_ID, "");
    }

    public static void saveUniqueId(Context aContext, String aUniqueId) {
        // Overwrites any previously saved id; the write is committed before this returns.
        saveString(aContext, UNIQUE_ID, aUniqueId);
    }

    //=====================================
    //SHOW_WARNING
    public static boolean getHaveShowWarning(Context aContext) {
        return getBool(aContext, SHOW_WARNING, false);
    }

    public static void saveHaveShowWarning(Context aContext, boolean aValue) {
        saveBool(aContext, SHOW_WARNING, aValue);
    }

	//=====================================
	//AUTO_SUGGEST_FIX_DARE
	public static boolean getAutoSuggestFixDare(Context aContext) {
		return getBool(aContext, AUTO_SUGGEST_FIX_DARE, false);
	}

	public static void setAutoSuggestFixDare(Context aContext, boolean aValue) {
		saveBool(aContext, AUTO_SUGGEST_FIX_DARE, aValue);
	}

    //=====================================
    // VERSION_GAGE
    public static int getVersionGage(Context aContext) {
        // -1 is returned while no version has been saved; the same -1 default is used for the last
        // synced app version and the sync time below.
        return getInt(aContext, VERSION_GAGE, -1);
    }

    public static void saveVersionGage(Context aContext, int aVersion) {
        saveInt(aContext, VERSION_GAGE, aVersion);
    }

    //=====================================
    // LAST_VERSION_APP_SYNCHRO_GAGE
    public static int getLastAppVersionSynchroGage(Context aContext) {
        return getInt(aContext, LAST_VERSION_APP_SYNCHRO_GAGE, -1);
    }

    public static void saveLastAppVersionSynchroGage(Context aContext, int aVersion) {
        saveInt(aContext, LAST_VERSION_APP_SYNCHRO_GAGE, aVersion);
    }

    //=====================================
    // LAST_TIME_SYNCHRO_GAGE
    public static long getLastTimeSynchroGage(Context aContext) {
        return getLong(aContext, LAST_TIME_SYNCHRO_GAGE, -1);
    }

    public static void saveLastTimeSynchroGage(Context aContext, long aTime) {
        saveLong(aContext, LAST_TIME_SYNCHRO_GAGE, aTime);
    }

    //=====================================
    // OVER18
    public static boolean getOver18(Context aContext) {
        // Unlike the other booleans, this one defaults to true, so it reads as over 18 until false
        // is saved.
        return getBool(aContext, OVER_18, true);
    }

    public static void saveOver18(Context aContext, boolean aValue) {
        saveBool(aContext, OVER_18, aValue);
    }

    //=====================================
    // AUTO_UPLOAD
    public static boolean getAutoUpload(Context aContext) {
        return getBool(aContext, AUTO_UPLOAD, false);
    }

    public static void saveAutoUpload(Context aContext, boolean aValue) {
        saveBool(aContext, AUTO_UPLOAD, aValue);
    }

    //=====================================
    // LANGUAGE
    public static String getLanguage(Context aContext) {
        // Falls back to "en", the same code getConfigFromLongName returns for an unknown name, so
        // both paths agree on the default.
        return getString(aContext, LANGUAGE, "en");
    }

    public static void saveLanguage(Context aContext, String aValue) {
        saveString(aContext, LANGUAGE, aValue);
    }

    /**
     * Maps a display name to its short code by position: entry i of Language pairs with entry i of
     * Language_court, so both arrays must list languages in the same order. The loop never breaks,
     * so with duplicate names the last match wins. With no match, or a null aLanguage, the result
     * stays "en". For example, if aLanguage equals lang[2], the result is lang_court[2].
     */
    public static String getConfigFromLongName(Context aContext, String aLanguage){
        String res = "en";
        String [] lang = aContext.getResources().getStringArray(R.array.Language);
        String [] lang_court = aContext.getResources().getStringArray(R.array.Language_court);
        for(int i=0; i<lang.length; i++){
            if(lang[i].equals(aLanguage)){
                res = lang_court[i];
            }
        }
        return res;
    }

    /**
     * Inverse lookup that returns the index of aConfig in Language_court, usable as a position in
     * the parallel Language array. An unknown code yields 0, which cannot be told apart from a
     * match on the first entry; duplicates resolve to the last index.
     */
    public static int getPosFromConfig(Context aContext, String aConfig){
        int res = 0;
        String [] lang_court = aContext.getResources().getStringArray(R.array.Language_court);
        for(int i=0; i<lang_court.length; i++){
            if(lang_court[i].equals(aConfig)){
                res = i;
            }
        }
        return res;
    }


	//=====================================
	//Manage int
	private static int getInt(Context aContext, String name, int defaut) {
		int value = defaut;
		// The file is looked up by name on each call. MODE_PRIVATE keeps it readable only by this
		// app, and every helper below uses the same name and mode.
		SharedPreferences pref = aContext.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        // Returns the stored int, or the passed default when the key is absent.
        value = pref.getInt(name, value);
		return value;
	}

	private static void saveInt(Context aContext, String name, int aValue) {
		// Get preference
		SharedPreferences pref = aContext.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// Save preference
		editor.putInt(name, aValue);
		// commit() writes synchronously, so the value is on disk by the time saveInt returns.
		editor.commit();
	}

	//=====================================
	//Manage Long
	private static long getLong(Context aContext, String name, long defaut) {
		long value = defaut;
		SharedPreferences pref = aContext.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
		// Falls back to defaut, -1 for the sync time, when nothing is stored.
		value = pref.getLong(name, value);
		return value;
	}

	private static void saveLong(Context aContext, String name, long aValue) {
		// Get preference
		SharedPreferences pref = aContext.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// Save preference
		editor.putLong(name, aValue);
		// Same synchronous commit as saveInt.
		editor.commit();
	}

    //=====================================
    //Manage boolean
    private static boolean getBool(Context aContext, String name, boolean defaut) {
        boolean value = defaut;
        SharedPreferences pref = aContext.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        value = pref.getBoolean(name, value);
        return value;
    }

    private static void saveBool(Context aContext, String name, boolean aValue) {
        // Get preference
        SharedPreferences pref = aContext.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // Save preference
        editor.putBoolean(name, aValue);
        // Same synchronous commit as saveInt.
        editor.commit();
    }

    //=====================================
    //Manage string
    private static String getString(Context aContext, String name, String defaut) {
        String value = defaut;
        SharedPreferences pref = aContext.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        // A missing key returns defaut, for example "en" for LANGUAGE.
        value = pref.getString(name, value);
        return value;
    }

    private static void saveString(Context aContext, String name, String aValue) {
        // Get preference
        SharedPreferences pref = aContext.getSharedPreferences(NAME_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // Save preference
        editor.putString(name, aValue);
        // Same synchronous commit as saveInt.
        editor.commit();
    }
}
