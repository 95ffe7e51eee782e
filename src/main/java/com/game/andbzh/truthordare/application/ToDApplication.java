/*
 * Application object that holds one shared PlayerManager for the whole app and keeps its player
 * list in the private "ToD" SharedPreferences. On start it reads the language string from
 * resources, passes it to the database helper and the preference store, then sets up the global
 * image loader. Screens read or replace the roster through the delegating getters and setters.
 * loadListPlayer rebuilds the roster from preferences, and saveListPlayer writes it back under the
 * keys mNbJoueur, mNameN and mGenderN.
 */
package com.game.andbzh.truthordare.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.game.andbzh.truthordare.R;
import com.game.andbzh.truthordare.data.Gender;
import com.game.andbzh.truthordare.data.Player;
import com.game.andbzh.truthordare.data.PlayerManager;
import com.game.andbzh.truthordare.data.db.ToDSQLite;
import com.game.andbzh.truthordare.pref.PreferenceManager;
import com.game.andbzh.truthordare.utils.Log;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

public class ToDApplication extends Application {

	private final static String	TAG = "ToDApplication";
	
	/**
	 * Single roster shared by every caller of this Application; it is assigned only in onCreate.
	 */
	private PlayerManager mPlayerManager;
	private boolean mIsTooYoung;

	@Override
	public void onCreate() {
		super.onCreate();
		
		// initialisation
		mPlayerManager = new PlayerManager();
		mIsTooYoung = true;
		String lang = getResources().getString(R.string.lang);
		ToDSQLite.changeLang(lang);
		PreferenceManager.saveLanguage(getApplicationContext(), lang);
		initImageLoader(getApplicationContext());
		
	}
	
	/**
	 * Builds the configuration for the Universal Image Loader singleton: threads run below normal
	 * priority, the newest request is served first, disk cache file names are MD5 hashes, and only
	 * one size per image is kept in memory. The loader has to be initialised before any image is
	 * displayed, which is why onCreate calls this.
	 */
	public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        //  ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).enableLogging()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

	public ArrayList<Player> getListPlayer() {
		return mPlayerManager.getListPlayer();
	}

	public void setListPlayer(ArrayList<Player> aListPlayer) {
		mPlayerManager.setListPlayer(aListPlayer);
	}
	
	public void addPlayer(Player aPlayer) {
		mPlayerManager.addPlayer(aPlayer);
	}
	
	public PlayerManager getPlayerManager() {
		return mPlayerManager;
	}
	
	/**
	 * Clears the roster and its opponent map, then rebuilds the roster from preferences. The
	 * stored count is raised to at least 2, so on first run this yields two players with empty
	 * names. A missing gender falls back to MALE's code 0.
	 */
	public ArrayList<Player> loadListPlayer() {
		SharedPreferences pref = getSharedPreferences("ToD", Context.MODE_PRIVATE);

		mPlayerManager.clear();
		int nbJoueur = pref.getInt("mNbJoueur", 2);
		if (nbJoueur < 2)
			nbJoueur = 2;
		for (int i = 0; i < nbJoueur; i++) {
			String name = pref.getString("mName" + i, "");
			int gender = pref.getInt("mGender" + i, Gender.getValue(Gender.MALE)
					);
			Player p1 = new Player(name, Gender.fromValue(gender));
			mPlayerManager.addPlayer(p1);
		}
		for (int i = 0; i < mPlayerManager.size(); i++)
		{
			if (mPlayerManager.get(i) == null)
				Log.e(TAG, "loadListPlayer p" + i + "= null ######");
			else
				Log.e(TAG, "loadListPlayer p" + i + "=" + mPlayerManager.get(i).getName());
		}
		return mPlayerManager.getListPlayer();
	}

	/**
	 * Replaces the roster with a copy of the given list, then persists it.
	 */
	public void saveListPlayer(ArrayList<Player> aListPlayer)
	{
		setListPlayer(aListPlayer);
		saveListPlayer();
		for (int i = 0; i < mPlayerManager.size(); i++)
		{
			if (mPlayerManager.get(i) == null)
				Log.e(TAG, "saveListPlayer p" + i + "= null ######");
			else
				Log.e(TAG, "saveListPlayer p" + i + "=" + mPlayerManager.get(i).getName());
		}
	}
	
	/**
	 * Writes players under consecutive indices and skips nulls, so [A, null, B] is stored as
	 * mName0=A, mName1=B with mNbJoueur=2, which matches what loadListPlayer reads back. commit()
	 * writes synchronously before returning.
	 */
	public void saveListPlayer() {
		SharedPreferences pref = getSharedPreferences("ToD", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		int j = 0;
		for (int i = 0; i < mPlayerManager.size(); i++) {
			if (mPlayerManager.get(i) != null) {
				editor.putString("mName" + j, mPlayerManager.get(i).getName());
				editor.putInt("mGender" + j, Gender.getValue(mPlayerManager.get(i).getGender()));
				j++;
			}
		}
		editor.putInt("mNbJoueur", j);
		editor.commit();
	}

}
