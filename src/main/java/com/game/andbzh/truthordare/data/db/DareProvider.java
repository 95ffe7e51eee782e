package com.game.andbzh.truthordare.data.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.game.andbzh.truthordare.data.Gender;
import com.game.andbzh.truthordare.data.Player;
import com.game.andbzh.truthordare.data.gage.Action;
import com.game.andbzh.truthordare.data.gage.IGage;
import com.game.andbzh.truthordare.data.gage.Verite;
import com.game.andbzh.truthordare.utils.Log;

import java.util.ArrayList;

/**
 * Serves four tables: dare and truth hold the built-in gages, darecust and truthcust the custom
 * ones. A "/c/" path segment selects the custom table, and ids are only unique within one table.
 */
public class DareProvider extends ContentProvider {

	private ToDSQLite mDB;

	private final static String TAG = "DareProvider";
	private static final String AUTHORITY = "com.game.andbzh.truthordare.data.db.DareProvider";
	
	private static final String DARES_BASE_PATH = "dares";
	private static final String TRUTHES_BASE_PATH = "truthes";
	
	
	public static final Uri CONTENT_URI_DARES = Uri.parse("content://" + AUTHORITY + "/" + DARES_BASE_PATH);
	public static final Uri CONTENT_URI_TRUTHES = Uri.parse("content://" + AUTHORITY + "/" + TRUTHES_BASE_PATH);
	
	public static final Uri CONTENT_URI_CUSTOM_DARES = Uri.parse("content://" + AUTHORITY + "/" + DARES_BASE_PATH + "/c/");
	public static final Uri CONTENT_URI_CUSTOM_TRUTHES = Uri.parse("content://" + AUTHORITY + "/" + TRUTHES_BASE_PATH + "/c/");

	//code pour les requêtes pour les actions 
	// 100 est pour get tout, 110 est pour une action en particulier (référencée par son id)
	public static final int DARES = 100;
	/**
	 * Codes ending in 0 with a nonzero middle digit address one row by _id. Codes ending in 1
	 * address a whole custom table. Only DARES, CUSTOM_DARES, TRUTHES and CUSTOM_TRUTHES are
	 * accepted by query and insert.
	 */
	public static final int DARES_ID = 110;
	public static final int DARES_CUSTOM_ID = 120;
	public static final int CUSTOM_DARES = 101;
	
	//code pour les requêtes pour les vérités 
	// 200 est pour get tout, 210 est pour une vérité en particulier (référencée par son id)
	public static final int TRUTHES = 200;
	public static final int TRUTHES_ID = 210;
	public static final int TRUTHES_CUSTOM_ID = 220;
	public static final int CUSTOM_TRUTHES = 201;
	
	/**
	 * Random URIs match these codes, but no case in query, insert, update or delete handles them,
	 * so they reach the IllegalArgumentException branch.
	 */
	public static final int DARES_RANDOM_ID = 130;
	public static final int TRUTHES_RANDOM_ID = 230;
	
	//associe chaque uri connue à son code
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		//uri "content://<AUTHORITY>/dares" et "content://<AUTHORITY>/truthes"
		sURIMatcher.addURI(AUTHORITY, DARES_BASE_PATH, DARES);
		sURIMatcher.addURI(AUTHORITY, TRUTHES_BASE_PATH, TRUTHES);
		
		sURIMatcher.addURI(AUTHORITY, DARES_BASE_PATH + "/c/", CUSTOM_DARES);
		sURIMatcher.addURI(AUTHORITY, TRUTHES_BASE_PATH + "/c/", CUSTOM_TRUTHES);
		
//		uri "content://<AUTHORITY>/dares/#"
//		Avec # un identifiant numérique -> Ne renvoi donc qu'un seul élément
		sURIMatcher.addURI(AUTHORITY, DARES_BASE_PATH + "/#", DARES_ID);
		sURIMatcher.addURI(AUTHORITY, TRUTHES_BASE_PATH + "/#", TRUTHES_ID);
		
//		uri "content://<AUTHORITY>/dares/c/#"
//		Avec # un identifiant numérique -> Ne renvoi donc qu'un seul élément
		sURIMatcher.addURI(AUTHORITY, DARES_BASE_PATH + "/c/#", DARES_CUSTOM_ID);
		sURIMatcher.addURI(AUTHORITY, TRUTHES_BASE_PATH + "/c/#", TRUTHES_CUSTOM_ID);
		
//		uri "content://<AUTHORITY>/dares/r/*"
		sURIMatcher.addURI(AUTHORITY, DARES_BASE_PATH + "/r/*", DARES_RANDOM_ID);
		sURIMatcher.addURI(AUTHORITY, TRUTHES_BASE_PATH + "/r/*", TRUTHES_RANDOM_ID); 
	}
	
	public static Uri getUriForSpecificDare(IGage aGage){
		if(aGage instanceof Action){
			if(aGage.isCustom()){
				return Uri.parse(CONTENT_URI_DARES + "/c/" + aGage.mId);
			} else {
				return Uri.parse(CONTENT_URI_DARES + "/" + aGage.mId);
			}
		} else {
			if(aGage.isCustom()){
				return Uri.parse(CONTENT_URI_TRUTHES + "/c/" + aGage.mId);
			} else {
				return Uri.parse(CONTENT_URI_TRUTHES + "/" + aGage.mId);
			}
		}
	}
	
	/**
	 * aPlayer must be non-null. A truth for gender value 1 at level 2 gives
	 * .../truthes/r/?gender=1&level=2.
	 */
	public static Uri getUriForRandomDare(Player aPlayer, boolean isTruth, int aLevel){
		Uri uri = null;
		if (isTruth) {
			uri = Uri.parse(CONTENT_URI_TRUTHES + "/r/");
		} else {
			uri = Uri.parse(CONTENT_URI_DARES + "/r/");
		}
		int gender = Gender.getValue(aPlayer.getGender());
		uri = uri.buildUpon().appendQueryParameter("gender", 
					"" + gender)
					.appendQueryParameter("level", 
							"" + aLevel).build();
		return uri;
	}

	
	
	////////////////////////////////////////////////////////////////////////////////////
	//
	//	Méthodes abstraites de ContentProvider qui sont impléentées
	//
	////////////////////////////////////////////////////////////////////////////////////
	
	public static ContentValues getContentValue(IGage aGage){
		ContentValues initialValues = new ContentValues();
		//Gestion du genre cible
		//////////////////////////
		//Homme
		initialValues.put("hh", aGage.mIsForHetero[0] ? 1 : 0);
		initialValues.put("hg",  aGage.mIsForGay[0] ? 1 : 0);
		initialValues.put("hb",  aGage.mIsForBi[0] ? 1 : 0);
		//Femme
		initialValues.put("fh",  aGage.mIsForHetero[1] ? 1 : 0);
		initialValues.put("fg",  aGage.mIsForGay[1] ? 1 : 0);
		initialValues.put("fb",  aGage.mIsForBi[1] ? 1 : 0);
		
		//Le to, si c'est un gage sur soi, autre, ...
		initialValues.put("pto",  aGage.mTo);
		//Le level
		initialValues.put("level",  aGage.mType);
		//Si c'est un gage custom 
		initialValues.put("iscustom", aGage.mIsCustom ? 1 : 0);
		//Si le gage est actif 
		initialValues.put("isactif", aGage.mIsActive ? 1 : 0);
		
		//Description en français
		initialValues.put("desc_fr", aGage.mEnonceFR);
		//Description en anglais
		initialValues.put("desc_en", aGage.mEnonceEN);
		//Description en portugais
		initialValues.put("desc_pt", aGage.mEnoncePT);
		//Description en allemand
		initialValues.put("desc_de", aGage.mEnonceDE);
		//Description en italien
		initialValues.put("desc_it", aGage.mEnonceIT);
		//Description en espagnol
		initialValues.put("desc_es", aGage.mEnonceES);
		
		//Description par défaut
		initialValues.put(ToDSQLite.COL_DESC, aGage.mEnonce);
		return initialValues;
	}
	
	
	@Override
	public boolean onCreate() {
		mDB = new ToDSQLite(getContext());
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase sqlDB = mDB.getWritableDatabase();
	    int uriType = sURIMatcher.match(uri);
	    // For the "/#" patterns the matcher only accepts digits, so only a number is concatenated
	    // into "_id=". The selection and selectionArgs parameters are ignored.
	    String id = uri.getLastPathSegment();
	    int rowsDeleted = 0;
	    switch (uriType) {
	    case DARES_ID:
	    	// on agit sur l'action avec l'id spécifié
	        rowsDeleted = sqlDB.delete("dare", "_id=" + id, null);
	        break;
	    case DARES_CUSTOM_ID:
	    	// on agit sur l'action avec l'id spécifié
	        rowsDeleted = sqlDB.delete("darecust", "_id=" + id, null);
	        break;
	    case TRUTHES_ID:
			  // on agit sur la vérité avec l'id spécifié
	    	rowsDeleted = sqlDB.delete("truth", "_id=" + id, null);
	        break;
	    case TRUTHES_CUSTOM_ID:
		  // on agit sur la vérité avec l'id spécifié
	    	rowsDeleted = sqlDB.delete("truthcust", "_id=" + id, null);
	        break;
	  default:
	      throw new IllegalArgumentException("Unknown URI");
	  }
	  
	  
	  // The row URI is notified even when nothing was deleted. The base URI is notified only on
	  // success, and custom rows also notify CONTENT_URI_DARES or CONTENT_URI_TRUTHES.
	  getContext().getContentResolver().notifyChange(uri, null);
	  if(rowsDeleted > 0) {
		  switch (uriType) {
			    //Gage Action
			    case DARES_ID:
			    case DARES_CUSTOM_ID:
			    	 // notifier son "ContentObserver" pour prévenir d'un changement
			    	  getContext().getContentResolver().notifyChange(
			    			  CONTENT_URI_DARES,
			    			  null);
			    	Log.e(TAG,"Refresh de = " + CONTENT_URI_DARES);
			    	break;
			  //Gage Verité
			    case TRUTHES_ID:
			    case TRUTHES_CUSTOM_ID:
			    	 // notifier son "ContentObserver" pour prévenir d'un changement
			    	  getContext().getContentResolver().notifyChange(
			    			  CONTENT_URI_TRUTHES,
			    			  null);
			    	  Log.e(TAG,"Refresh de = " + CONTENT_URI_TRUTHES);
			    	break;
			  }
	  }
	  
	  Log.e(TAG,"Nombre de suppression = " + rowsDeleted);
	  return rowsDeleted;
	}

	@Override
	public String getType(Uri uri) {
		// Type fixe, identique pour toutes les uri
		return "TodDare";
	}

	
	
	////////////////////////////////
	//Insert Trigger
	////////////////////////////////
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
	  int uriType = sURIMatcher.match(uri);
	  SQLiteDatabase sqlDB = mDB.getWritableDatabase();
	  
	  // Record id 
	  long id = 0;
		Uri objUriInsert = null;
	  switch (uriType) {
	    case DARES:
	    	// The target table comes from the "iscustom" value, not from the URI. If the key is
	    	// missing, getAsInteger returns null and unboxing it throws a NullPointerException.
	    	if (values.getAsInteger("iscustom") == 0) {
	    		id = sqlDB.insert("dare", null, values);
	    		objUriInsert = Uri.parse(CONTENT_URI_DARES + "/" + id);
			} else {
				id = sqlDB.insert("darecust", null, values);
				objUriInsert = Uri.parse(CONTENT_URI_DARES + "/c/" + id);
			}
	        break;
	    case TRUTHES:
	    	if (values.getAsInteger("iscustom") == 0) {
	    		id = sqlDB.insert("truth", null, values);
	    		objUriInsert = Uri.parse(CONTENT_URI_TRUTHES + "/" + id);
			} else {
				id = sqlDB.insert("truthcust", null, values);
				objUriInsert = Uri.parse(CONTENT_URI_TRUTHES + "/c/" + id);
			}
	        break;
	    default:
	      throw new IllegalArgumentException("Unknown URI");
	  }

	  // SQLiteDatabase.insert returns -1 on failure. In that case no observer is notified, and the
	  // returned URI ends in "/-1".
	  if (id > 0) {
		  switch (uriType) {
		    //Gage Action
		    case DARES:
		    	 // notifier son "ContentObserver" pour prévenir d'un changement
		    	  getContext().getContentResolver().notifyChange(
		    			  CONTENT_URI_DARES,
		    			  null);
		    	Log.e(TAG,"Refresh de = " + CONTENT_URI_DARES);
		    	break;
		  //Gage Verité
		    case TRUTHES:
		    	 // notifier son "ContentObserver" pour prévenir d'un changement
		    	  getContext().getContentResolver().notifyChange(
		    			  CONTENT_URI_TRUTHES,
		    			  null);
		    	
		    	  Log.e(TAG,"Refresh de = " + CONTENT_URI_TRUTHES);
		    	break;
		  }
	  }
	  
	  
	  Log.e(TAG, "Insertion ID = " + id);
	  
	  
	  return objUriInsert;
	}

	

	@Override
	public int update(Uri urirequest, ContentValues values, String selection,
			String[] selectionArgs) {
		int uriType = sURIMatcher.match(urirequest);
		SQLiteDatabase sqlDB = mDB.getWritableDatabase();
		// The row is chosen only by the id taken from the path, and the selection parameter is
		// ignored.
		String id = urirequest.getLastPathSegment();

		int rows = 0;
		
		switch (uriType) {
		    case DARES_ID:
		      rows = sqlDB.update("dare", 
		    		  values, 
		    		  "_id=" + id, 
		    		  selectionArgs);
		      break;
		    case DARES_CUSTOM_ID:
		      rows = sqlDB.update("darecust", 
		    		  values, 
		    		  "_id=" + id, 
		    		  selectionArgs);
		      break;
		    case TRUTHES_ID:
		    	rows= sqlDB.update("truth", 
			    	    values, 
			    	    "_id=" + id, 
			    	    selectionArgs);
			      break;
		    case TRUTHES_CUSTOM_ID:
		    	rows= sqlDB.update("truthcust", 
			    	    values, 
			    	    "_id=" + id, 
			    	    selectionArgs);
			      break;
		    default:
		      throw new IllegalArgumentException("Unknown URI");
		  }
		
		  
		  if(rows > 0) {
			  switch (uriType) {
			    //Gage Action
			    case DARES_ID:
			    case DARES_CUSTOM_ID:
			    	 // notifier son "ContentObserver" pour prévenir d'un changement
			    	  getContext().getContentResolver().notifyChange(
			    			  CONTENT_URI_DARES,
			    			  null);
			    	Log.e(TAG,"Refresh de = " + CONTENT_URI_DARES);
			    	break;
			  //Gage Verité
			    case TRUTHES_ID:
			    case TRUTHES_CUSTOM_ID:
			    	 // notifier son "ContentObserver" pour prévenir d'un changement
			    	  getContext().getContentResolver().notifyChange(
			    			  CONTENT_URI_TRUTHES,
			    			  null);
			    	  Log.e(TAG,"Refresh de = " + CONTENT_URI_TRUTHES);
			    	break;
			  }
		  }

		Log.e(TAG,"Nombre de mise à jour = " + rows);

		// This runs after the base URI notification and whatever the row count, including zero.
		getContext().getContentResolver().notifyChange(urirequest, null);

		return rows;
	}
	
	
	
	////////////////////////////////////////////////////////////////////////////////////
	//
	//	Requêtes de sélections (SELECT)
	//
	////////////////////////////////////////////////////////////////////////////////////
	
	// Le cursor est l'objet qui sera en charge de récupérer les données.
	@Override
	public Cursor query(Uri uri, String[] pProjection, String selection,
			String[] selectionArgs, String sortOrder) {
		Log.d(TAG, "query select uri=" + uri);
		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		
		// On vérifie si c'est une demande pour récupérer une action ou une vérité
		int uriType = sURIMatcher.match(uri);
		
		String req = null;
		String req2 = null;
		Cursor cursor  = null;
		switch (uriType){
			//Pour avoir tout les gages
			case DARES: 
				// Each listing URI of the built-in table reads both tables. Both halves use the
				// same projection, so the UNION gets matching column counts. The sort order goes
				// on the UNION alone.
				req= SQLiteQueryBuilder.buildQueryString(true, 
                "dare", pProjection, selection, null, null,
                null, null);
				req2= SQLiteQueryBuilder.buildQueryString(true, 
	                    "darecust", pProjection, selection, null, null,
	                    null, null);
				 break;
			case CUSTOM_DARES: 
				req = SQLiteQueryBuilder.buildQueryString(true, 
	                    "darecust", pProjection, selection, null, null,
	                    sortOrder, null);
				 break;
			//Pour avoir tout les gages
			case TRUTHES:
				req = SQLiteQueryBuilder.buildQueryString(true, 
		                 "truth", pProjection, selection, null, null,
		                 null, null);
				req2= SQLiteQueryBuilder.buildQueryString(true, 
                        "truthcust", pProjection, selection, null, null,
                        null, null);
				break;
			case CUSTOM_TRUTHES:
				req = SQLiteQueryBuilder.buildQueryString(true, 
		                 "truthcust", pProjection, selection, null, null,
		                 sortOrder, null);
				break;
	   default: throw new IllegalArgumentException("Unknown URI : " + uri + " type=" + uriType);
		}
		
		if (req2 != null) {
			// buildUnionQuery joins with UNION, so identical rows from the two tables come back
			// once. sortOrder is applied to the combined result.
			req = sqLiteQueryBuilder.buildUnionQuery(new String[]{req, req2},
					sortOrder, null);
		}
		SQLiteDatabase sqLiteDatabase = mDB.getReadableDatabase();
		// selectionArgs are never bound. selection must therefore be a complete literal clause,
		// such as the one getParameters builds.
		cursor = sqLiteDatabase.rawQuery(req, null);
		
		
		// make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		
		return cursor;
	}
	
	//Toutes les colonnes
	public static String[] getProjection(){
		return ToDSQLite.ALL_COL;
	}
	
	//Construit la clause where de sélection des gages
	public static String getParameters(Player aPlayer, int aLevel, String aKeyword) {
		StringBuffer where = new StringBuffer(); // Using StringBuffer to concatenate
		
		// A negative level drops the level filter and matches all levels.
		if (aLevel >= 0) {
			//Le level
			where.append("level=" + aLevel);
			where.append(" and ");
		}
		
		
		where.append(ToDSQLite.COL_DESC + " is not null and ");
		where.append(ToDSQLite.COL_DESC).append(" <> '' ");

		// A null or blank keyword adds no filter. Doubling quotes keeps the keyword inside the
		// literal, but % and _ still act as LIKE wildcards.
		if (aKeyword != null && !aKeyword.trim().equals("")) {
			where.append(" and ");
			where.append("lower(" + ToDSQLite.COL_DESC).append(") like '%"
					+ aKeyword.toLowerCase().replace("'", "''") + "%' ");
		}

		
		
		//Gérer le genre
		if (aPlayer != null){
			//Si le gage est activé
			where.append(" and ");
			where.append("isactif" + "=" + "1");
			where.append(" and ");
			//Si le gage est autorisé pour ce genre là
			switch (aPlayer.getGender()) {
			case MALE:
				where.append(" ( hh=1 ) ");
				break;
			case FEMALE:
				where.append(" ( fh=1 ) ");
				break;
			case GAY_MALE:
				where.append(" ( hg=1 ) ");
				break;
			case GAY_FEMALE:
				where.append(" ( fg=1 ) ");
				break;
			case BI_MALE:
				where.append(" ( hb=1 ) ");
				break;
			case BI_FEMALE:
				where.append(" ( fb=1 ) ");
				break;
			default:
				break;
			}
		}
		
		
		return where.toString();
	}
	
	/**
	 * An empty cursor gives an empty list. The cursor is left open and positioned past its last
	 * row, and the caller still owns it.
	 */
	public static ArrayList<Action> getAction(Cursor c){
		ArrayList<Action> result = new ArrayList<Action>();
		if (c.moveToFirst()) {
			do {
				Action act = IGageHelper.cursorToAction(c);
				Log.e("result=", act.toString());
				result.add(act);
			} while (c.moveToNext());
		} else {
			Log.e("result", "erreur en réindexation");
		}
		return result;
	}
	
	public static ArrayList<Verite> getVerite(Cursor c){
		ArrayList<Verite> result = new ArrayList<Verite>();
		if (c.moveToFirst()) {
			do {
				Verite act = IGageHelper.cursorToVerite(c);
				Log.e("result=", act.toString());
				result.add(act);
			} while (c.moveToNext());
		} else {
			Log.e("result", "erreur en réindexation");
		}
		return result;
	}
}
