package com.game.andbzh.truthordare.ws;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.ConditionVariable;
import android.support.v4.app.NotificationCompat;

import com.game.andbzh.truthordare.ControllerActivity;
import com.game.andbzh.truthordare.R;
import com.game.andbzh.truthordare.data.db.GagesDataSource;
import com.game.andbzh.truthordare.data.gage.Action;
import com.game.andbzh.truthordare.data.gage.Verite;
import com.game.andbzh.truthordare.pref.PreferenceManager;
import com.game.andbzh.truthordare.utils.AndroidUtils;
import com.game.andbzh.truthordare.utils.Log;
import com.game.andbzh.truthordare.utils.NetUtils;

import java.util.ArrayList;

public class GageUpdaterService extends AsyncTask<String, Integer, String> {

    private NotificationManager notificationManager;

    public interface IGageUpdater {
        // valeurs renvoyés en cas de statut fini
        //, derrière la valeur -1 indique une erreur
        public int STATUS_FINISH_ERROR = -1;
        public int STATUS_FINISH_ERROR_NO_CONNECTION = -2;
        public int STATUS_FINISH_WELL = 2;
		public int STATUS_FINISH_ALREADY_UP_TO_DATE = 3;

        public int STATUS_STARTING = 1;
		
		
		public void onUpdateProgress (Context aContext, int percent);
	}
	
    /** Listener à appeller pour remonter l'avancement */
    private IGageUpdater mGageUpdaterListener;

    private Context mContext;

    /** nom du tag de log */
    private static final String TAG = "GageUpdaterService";

    private boolean mForceRefresh = false;

    /**
     * Cree la tâche de mise à jour des gages
     *
     * @param aContext -> le contexte de l'activity pour afficher la notification
     */
    public GageUpdaterService (Context aContext, IGageUpdater aGageUpdaterListener, boolean aForceRefresh) {
        mContext = aContext;
        mGageUpdaterListener = aGageUpdaterListener;
        mForceRefresh = aForceRefresh;

        notificationManager = (NotificationManager) aContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

 // construire la notification
    private Notification buildNotification(int resText) {

        Intent resultIntent = new Intent(mContext, ControllerActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentText(mContext.getString(resText));
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentTitle(mContext.getString(R.string.app_name));
        mBuilder.setUsesChronometer(true);
        mBuilder.setContentIntent(resultPendingIntent);

        return mBuilder.build();
    }

    @Override
    protected String doInBackground(String... sUrl) {
        publishProgress(0);
        boolean needUpdate = false;
		// notification en statut commencing
		mGageUpdaterListener.onUpdateProgress(mContext, IGageUpdater.STATUS_STARTING);

        int onlineVersion = 1; // la version du gage en ligne

        notificationManager.notify(100, buildNotification(R.string.notif_checking));

        // on récupère la version locale en memoire de la bd
        int currentVersion = PreferenceManager.getVersionGage(mContext);

        //on regarde si la version de l'appli est la bonne
        int appVersion = PreferenceManager.getLastAppVersionSynchroGage(mContext);
        int currentAppVersion = AndroidUtils.getAppVersionCode(mContext);

        boolean resinstallNeed = false;

        GagesDataSource bddCheck = new GagesDataSource(mContext);
        if(!bddCheck.isAllTableExists())
        {
        	resinstallNeed = true;
        	bddCheck.recreateTable();
        }
        
        boolean checkWeb = false;
        boolean checkFailed = false;
        if(!mForceRefresh && appVersion == currentAppVersion)
        {
	        // on regarde si on doit actualiser
	        long lastTime = PreferenceManager.getLastTimeSynchroGage(mContext);
	        long currentTime = System.currentTimeMillis();
	        // si 20 jours se sont ecoulés !
	        long _20jours = 1000 * 60 * 60 * 24 * 20;
			if (lastTime + _20jours < currentTime)
			{
				checkWeb = true;
			}
        }
        else
        {
        	checkWeb = true;
        }
        
		if(checkWeb)
		{
			 
			if (NetUtils.hasActiveInternetConnection(mContext)) 
			{
	            // si la version locale est valide
	            if (currentVersion >= 0) {
	                // on récupère la version en ligne
	                onlineVersion = ParseNeedUpdateHandler.getOnlineVersion();
	            }
				// maj de la derniere date de synchro, once the online version could be read
				if (onlineVersion >= 0) {
					PreferenceManager.saveLastTimeSynchroGage(mContext, System.currentTimeMillis());
					PreferenceManager.saveLastAppVersionSynchroGage(mContext, currentAppVersion);
				} else {
					checkFailed = true;
					mGageUpdaterListener.onUpdateProgress(mContext, IGageUpdater.STATUS_FINISH_ERROR);
				}

	            if (onlineVersion > currentVersion) {
					Log.e(TAG, "online version = " + onlineVersion + " local version = " + currentVersion);
					needUpdate = true;
				}
			}
			else
			{
				needUpdate = false;
				checkFailed = true;
				mGageUpdaterListener.onUpdateProgress(mContext, IGageUpdater.STATUS_FINISH_ERROR_NO_CONNECTION);
			}
		}

        publishProgress(1);

        // si la version de la bd en memoire est inferieure a celle en ligne, ou si les tables ont été recréées
        if(needUpdate || resinstallNeed)
        {
	        notificationManager.notify(100, buildNotification(R.string.notif_getting_dare));
	
	        // on récupère les actions
	        GageParser parser = new GageParser(mContext);
	        ArrayList<Action> listActions = parser.initDare();

			if(listActions == null)
			{
				mGageUpdaterListener.onUpdateProgress(mContext, IGageUpdater.STATUS_FINISH_ERROR_NO_CONNECTION);
			}
			else
			{
				Log.d(TAG, "fin récupération des actions : " + listActions.size());
				publishProgress(2);
		
				notificationManager.notify(100, buildNotification(R.string.notif_getting_truth));
				// on récupère les Vérités
				ArrayList<Verite> listVerites = parser.initTruth();
				if(listVerites == null)
				{
					mGageUpdaterListener.onUpdateProgress(mContext, IGageUpdater.STATUS_FINISH_ERROR_NO_CONNECTION);
				}
				else
				{
					Log.d(TAG, "fin récupération des vérités : " + listVerites.size());
					publishProgress(3);

					// on ouvre la bdd
					GagesDataSource bdd = new GagesDataSource(mContext);

					if (!bdd.isAllTableExists())// recreation si elles n'existaient pas
						bdd.recreateTable();
					notificationManager.notify(100, buildNotification(R.string.notif_updating_dare));
					// on ajoute toutes les actions en ligne d'un coup
					bdd.addAction(listActions);
					Log.d(TAG, "Mise à jours des actions : " + listActions.size());
					publishProgress(4);
					notificationManager.notify(100, buildNotification(R.string.notif_updating_truth));
					// on ajoute toutes les vérités en ligne d'un coup
					bdd.addVerite(listVerites);
					Log.d(TAG, "Mise à jours des vérité : " + listVerites.size());
					publishProgress(5);
					// on referme la bdd
					Log.d(TAG, "On ferme la base");
					bdd.close();

					// petite pause après la fermeture de la base
					new ConditionVariable().block(1000);
		
					PreferenceManager.saveVersionGage(mContext, onlineVersion);
		
		
					// vraiment fini on prévient l'appelant
					mGageUpdaterListener.onUpdateProgress(mContext, IGageUpdater.STATUS_FINISH_WELL);
				}
			}
        }
        else if (!checkFailed)
        {
        	mGageUpdaterListener.onUpdateProgress(mContext, IGageUpdater.STATUS_FINISH_ALREADY_UP_TO_DATE);
        }

        notificationManager.cancel(100);

        return null;
    }

    @Override
    protected void onPostExecute (String result){
        super.onPostExecute(result);
        Log.e(TAG, "");
    }

    @Override
    protected void onPreExecute () {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate (Integer...values){
        super.onProgressUpdate(values);
    }
}
