/*
 * Hosts the app's main screen: a side menu whose buttons swap one of five fragments into the main
 * container. The current screen is tracked by a string tag in mTagCurrentFragment, which is saved
 * across recreation. onCreate builds the views and fragments, restores or picks the home tag,
 * wires a drawer toggle when the layout has a DrawerLayout, and starts push-message registration
 * when Google Play services are available. Each onResume runs a GageUpdaterService whose progress
 * callbacks toggle mCanStartPlaying, which gates the dares screen, and check the local database
 * tables. Results from started activities are routed to whichever fragment the tag names.
 */
package com.game.andbzh.truthordare;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;
import com.game.andbzh.truthordare.data.db.GagesDataSource;
import com.game.andbzh.truthordare.gif.gallery.ViewActivity;
import com.game.andbzh.truthordare.pref.PreferenceManager;
import com.game.andbzh.truthordare.utils.Flurry;
import com.game.andbzh.truthordare.utils.gcm.CommonUtilities;
import com.game.andbzh.truthordare.utils.gcm.ServerUtilities;
import com.game.andbzh.truthordare.ws.GageUpdaterService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements the updater listener so the service's download status reaches onUpdateProgress.
 */
public class ControllerActivity extends ActionBarActivity implements GageUpdaterService.IGageUpdater{
	
	private static final String TAG = ControllerActivity.class.getSimpleName();
	private FrameLayout mainContainer;
	private DrawerLayout mSlidingMenu;
	private Button mBtPicture, mBtDares, mBtVideos, mBtMenu, mBtParameters;
	private String mTagCurrentFragment;
	/**
	 * Set true once in onCreate when the layout has no drawer, since the menu is then always on
	 * screen; otherwise the drawer callbacks keep it in sync.
	 */
	private boolean menuIsShown; //test s le menu est affiche
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Cleared while the updater reports STATUS_STARTING and set again on any other status; while
	 * false, setMainFragment refuses to switch to the dares list.
	 */
	private boolean mCanStartPlaying = true;

	/**
	 * Request code for showVideoGif; the reply is handed to the current fragment by
	 * onActivityResult.
	 */
	public static final int GIF_FILE_DELETE = 11;
	private SharedPreferences prefs;

	public static final String INSTANCE_STATE_KEY_MENUSHOWN = "KEY_MENUSHOWN";
	public static final String INSTANCE_STATE_KEY_FRAGMENTSHOWN = "FRAGMENTSHOWN";
	
	/**
	 * Each screen is created once in onCreate and the same instance is reused on every switch.
	 */
	private VideoListFragment mVideoListFragment;
	private PicturesFragment mPicturesFragment;
	private ParametersFragment mParametersFragment;
	private DaresListFragment mDaresFragment;
	private AccueilFragment mAccueilFragment;
	
	/* GCM**************/
	private GoogleCloudMessaging gcm;
	private AtomicInteger msgId = new AtomicInteger();
	private Context context;

	/**
	 * Registration id from GCM; an empty stored value makes initGCM start registerBackground.
	 */
	private String regid;
	
	private AsyncTask<Void, Void, String> mRegisterTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.controller_activity);
			// get fragments stuff
		this.mainContainer = (FrameLayout)this.findViewById(R.id.layoutMainContainer);
		this.mSlidingMenu = (DrawerLayout)this.findViewById(R.id.drawer_layout);
		mBtPicture  = (Button)findViewById(R.id.btPictures);
		mBtDares  = (Button)findViewById(R.id.btMenuDares);
		mBtVideos  = (Button)findViewById(R.id.btVideos);
		mBtMenu  = (Button)findViewById(R.id.btMenuMenu);
		mBtParameters  = (Button)findViewById(R.id.btMenuParameters);
		
		mBtPicture.setOnClickListener(menuElementClick);
		mBtVideos.setOnClickListener(menuElementClick);
		mBtDares.setOnClickListener(menuElementClick);
		mBtMenu.setOnClickListener(menuElementClick);
		mBtParameters.setOnClickListener(menuElementClick);
		
		mVideoListFragment = new VideoListFragment();
		mPicturesFragment = new PicturesFragment();
		mParametersFragment = new ParametersFragment();
		mDaresFragment = new DaresListFragment();
		mAccueilFragment = new AccueilFragment();

		//si resource deja present
		if (savedInstanceState != null && savedInstanceState.getString(INSTANCE_STATE_KEY_FRAGMENTSHOWN)!= null){
			this.setMainFragment(savedInstanceState.getString(INSTANCE_STATE_KEY_FRAGMENTSHOWN));
		}else{
			this.setMainFragment("AccueilFragment");
		}

		// Only some layouts contain the drawer; without it no toggle is created, which is why
		// later code null-checks mDrawerToggle and mSlidingMenu.
		if(mSlidingMenu!=null){
			this.menuIsShown = false;
			mDrawerToggle = new ActionBarDrawerToggle(this,  mSlidingMenu, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close){
				/** Called when a drawer has settled in a completely closed state. */
				public void onDrawerClosed(View view) {
					menuIsShown = false;
				}

				/** Called when a drawer has settled in a completely open state. */
				public void onDrawerOpened(View drawerView) {
					menuIsShown = true;
				}
			};
			mSlidingMenu.setDrawerListener(mDrawerToggle);
			mDrawerToggle.setDrawerIndicatorEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}else{
			this.menuIsShown = true;
		}
		// Registration is attempted only when Play services report SUCCESS; otherwise gcm and
		// regid stay null.
		if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) ==ConnectionResult.SUCCESS){
			initGCM();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new updater is created and run on every resume, with this activity as its progress
		// listener.
		GageUpdaterService gageUpdater = new GageUpdaterService(ControllerActivity.this, this,false);
		gageUpdater.execute("");
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if(mDrawerToggle !=null) mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwards the change so the drawer indicator matches the new configuration.
		if(mDrawerToggle!=null)	mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session is opened here and closed in onStop, bracketing each visible
		// period.
		FlurryAgent.onStartSession(this, Flurry.API);
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Initialise l'enregistrement GCM de l'appareil
	 */
	
	private void initGCM(){
		//enregistre un id unique dans les preferences
		String regId = PreferenceManager.getUniqueId(this);
		if (regId == null || regId.trim().equals("")) {
			regId = UUID.randomUUID().toString();
			PreferenceManager.saveUniqueId(this, regId);
		}
		String currentLang =   PreferenceManager.getLanguage(this);
		final String fUniqueId = regId;
		context = getApplicationContext();
		
		regid = CommonUtilities.getRegistrationId(context);

		if (regid.length() == 0) {
			registerBackground(fUniqueId,currentLang);
		}

		gcm = GoogleCloudMessaging.getInstance(this);
	}
	
	
	
	 /**
	  * Enregistre sur le serveur GCM
	  * @param regId
	  * @param langage
	  */
	
	private void registerBackground(final String regId,final String langage) {
		mRegisterTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}

					regid = gcm.register("YOUR_GCM_SENDER_ID");
					msg = "Device registered, registration id=" + regid;

					ServerUtilities.register(getApplicationContext(), regId,langage, regid);
					CommonUtilities.setRegistrationId(context, regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}
			@Override
			protected void onPostExecute(String result) {
				// Clearing the field tells onDestroy there is no running task to cancel.
				mRegisterTask = null;
			}

		};
		mRegisterTask.execute(null,null, null);
	}
	
 
	@Override
	protected void  onDestroy() {
		// Cancels a registration still in progress so it does not outlive the activity.
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		super.onDestroy();
	}
	
	
	/**
	 * Maps each menu button's id to the tag passed to setMainFragment; other views do nothing.
	 */
	private View.OnClickListener menuElementClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == mBtPicture.getId())
				setMainFragment("PicturesFragment");
			else if(v.getId() == mBtDares.getId())
				setMainFragment("DaresListFragment");
			else if(v.getId() == mBtMenu.getId())
				setMainFragment("AccueilFragment");
			else if(v.getId() == mBtParameters.getId())
				setMainFragment("ParametersFragment");
			else if(v.getId() == mBtVideos.getId())
				setMainFragment("VideoListFragment");
			
		}
	};
	
	
	/**
	 * Skips the swap when t is the same string object as the current tag, or when
	 * executePendingTransactions reports it just ran pending work. An unknown tag, or the dares
	 * tag while mCanStartPlaying is false, leaves the tag unchanged and commits an empty
	 * transaction. An open drawer is closed even when nothing was swapped.
	 */
	public void setMainFragment(String t){
		if(mTagCurrentFragment != t  && !getSupportFragmentManager().executePendingTransactions()){
			//reset navigation mode to standard
			getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

			FragmentTransaction fragmentT = getSupportFragmentManager().beginTransaction();
			if(t.equals("AccueilFragment")){
				mTagCurrentFragment = t;
				fragmentT.replace(R.id.layoutMainContainer, mAccueilFragment);
			}else if(t.equals("ParametersFragment")){
				mTagCurrentFragment = t;
				fragmentT.replace(R.id.layoutMainContainer,mParametersFragment);
			}else if(t.equals("DaresListFragment")){
				if(mCanStartPlaying) {
				mTagCurrentFragment = t;
				fragmentT.replace(R.id.layoutMainContainer, mDaresFragment);
				}
			}else if(t.equals("PicturesFragment")){
				mTagCurrentFragment = t;
				fragmentT.replace(R.id.layoutMainContainer, mPicturesFragment);
			}else if(t.equals("VideoListFragment")){
				mTagCurrentFragment = t;
				fragmentT.replace(R.id.layoutMainContainer, mVideoListFragment);
			}
			fragmentT.commit();
		}
		if( mSlidingMenu!=null && menuIsShown)
			mSlidingMenu.closeDrawers();
	}
	
	
	
	 /**
	  * Maps the current tag back to its fragment instance; returns null for a tag that names none
	  * of the five.
	  */
	 private Fragment getCurrentFragment() {
      if(mTagCurrentFragment.equals("AccueilFragment")){
    	  return mAccueilFragment;
      }else if(mTagCurrentFragment.equals("ParametersFragment")){
    	  return mParametersFragment;
      }else if(mTagCurrentFragment.equals("DaresListFragment")){
    	  return mDaresFragment;
      }else if(mTagCurrentFragment.equals("PicturesFragment")){
    	  return mPicturesFragment;
      }else if(mTagCurrentFragment.equals("VideoListFragment")){
    	  return mVideoListFragment;
      }else{
    	  return null;
      }
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
       	//si c'est la version slide menu
        if( mDrawerToggle!=null && mDrawerToggle.onOptionsItemSelected(item)) return true;
        
		// Reached only when the toggle did not consume the item; the home item closes the drawer.
		switch (item.getItemId()) {
		//trigger to open sliding menu
		case android.R.id.home:		
			mSlidingMenu.closeDrawers();
            return true;
		}
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(INSTANCE_STATE_KEY_MENUSHOWN, menuIsShown);
		// The tag stored here is the value onCreate reads back to pick the screen.
		outState.putString(INSTANCE_STATE_KEY_FRAGMENTSHOWN, mTagCurrentFragment);
	}

	
	/**
	 * Opens ViewActivity with the gif path, height, width and an origin of 0, started for a result
	 * so the reply comes back through onActivityResult.
	 */
	protected void showVideoGif(String aGifPath,int h,int w) {
		Intent intent = new Intent(this,ViewActivity.class);
		intent.putExtra("path",aGifPath);
		intent.putExtra("h",h);
		intent.putExtra("w",w);
		intent.putExtra("origin",0);

		startActivityForResult(intent,GIF_FILE_DELETE);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the fragment named by the current tag instead of the activity's own
		// handling; super runs only when the tag matches no fragment.
		Fragment frag = this.getCurrentFragment();
		if(frag!=null){
			frag.onActivityResult(requestCode, resultCode, data);

		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public boolean canStartPlaying() {
		return mCanStartPlaying;
	}

	@Override
	public void onUpdateProgress(Context aContext, int status) {
		// The status constants are inherited from the updater interface.
		if(status == STATUS_STARTING) {// is downloading
			mCanStartPlaying = false;
		}else if(status == STATUS_FINISH_ERROR_NO_CONNECTION){//connexion error
			mCanStartPlaying = true;
			// The alert is posted to the UI thread because this callback may arrive on another
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Crouton.makeText(ControllerActivity.this, R.string.error_no_connexion, Style.ALERT).show();
				}
			});
			checkDB(aContext);
		}else{// not started/downloading/pause/error
			mCanStartPlaying = true;
			checkDB(aContext);
		}
	}
	
	/**
	 * Alerts on the UI thread when isAllTableExists reports missing tables. It runs after every
	 * status except STATUS_STARTING, including a connection error.
	 */
	private void checkDB(Context aContext){
		GagesDataSource db = new GagesDataSource(aContext);
		if(!db.isAllTableExists()){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Crouton.makeText(ControllerActivity.this, R.string.error_no_database, Style.ALERT).show();
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back first closes an open drawer, then returns to the home screen; only from the home
    	// screen does default handling, which usually leaves the activity, run.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (menuIsShown && mSlidingMenu!=null){
            	mSlidingMenu.closeDrawers();
            }else{//sinon retourne accueil
            	if( mTagCurrentFragment.equals("AccueilFragment"))
            		return super.onKeyDown(keyCode, event);
            	else
            		setMainFragment("AccueilFragment");
            }
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
	}
	
}
