/*
 * Gives direct SQLite access to the four gage tables: built-in "truth" and "dare", and custom
 * "truthcust" and "darecust". The constructor opens one writable handle in mBdd, and every other
 * method uses it until close(). Whether a gage goes to a truth or a dare table depends only on
 * whether it is a Verite. Single rows, bulk lists, edits and bulk activation all write through
 * that handle, with no change notification.
 */
package com.game.andbzh.truthordare.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.game.andbzh.truthordare.data.gage.Action;
import com.game.andbzh.truthordare.data.gage.IGage;
import com.game.andbzh.truthordare.data.gage.Verite;
import com.game.andbzh.truthordare.utils.Log;

import java.util.ArrayList;

public class GagesDataSource {
	// Database fields
	private SQLiteDatabase mBdd;
	private ToDSQLite dbHelper;
	private final static String TAG = "GagesDataSource";

	public GagesDataSource(Context context) {
		Log.e(TAG, "new GagesDataSource");
		dbHelper = new ToDSQLite(context);
		
		if(!dbHelper.fileExists()){
			Log.e(TAG, "Le fichier n'existe pas");
		}
		
		// The file check is repeated after opening; if the file is still absent, mBdd is swapped
		// for a handle to "truthordarev3".
		openWrite();
		
		if(!dbHelper.fileExists()){
			mBdd = context.openOrCreateDatabase("truthordarev3", Context.MODE_PRIVATE, null);
		}
	}

	private void openWrite() throws SQLException {
		Log.e(TAG, "openWrite");
		mBdd = dbHelper.getWritableDatabase();
	}

	public void recreateTable() {
		dbHelper.deleteTable(mBdd);
		dbHelper.onCreate(mBdd);
	}

	public void close() {
		Log.e(TAG, "close");
		dbHelper.close();
		mBdd.close();
	}

	public boolean isAllTableExists() {
		// Short-circuits, so a missing "truth" table returns false without checking the other
		// three.
		return dbHelper.isTableExists(mBdd, "truth")
				&& dbHelper.isTableExists(mBdd, "dare")
				&& dbHelper.isTableExists(mBdd, "truthcust")
				&& dbHelper.isTableExists(mBdd, "darecust");
	}

	// Enregistre un gage personnalisé dans la base de données
	// (table des vérités ou des actions selon le type du gage)
	public void addCustom(IGage aGage) {
		if(aGage instanceof Verite){
			insert("truthcust", aGage); 
		} else {
			insert("darecust", aGage); 
		}
	}

	/**
	 * Anything that is not a Verite, including Action, goes to "dare".
	 */
	public void add(IGage aGage) {
		if(aGage instanceof Verite){
			insert("truth", aGage); 
		} else {
			insert("dare", aGage);
		}
	}

	public void addVerite(ArrayList<Verite> values) {
		bulkInsert("truth", values);
	}

	public void addAction(ArrayList<Action> values) {
		bulkInsert("dare", values);
	}

	public void addVeriteCustom(ArrayList<Verite> values) {
		bulkInsert("truthcust", values);
	}

	public void addActionCustom(ArrayList<Action> values) {
		bulkInsert("darecust", values);
	}


	/**
	 * Runs the whole list in one transaction, so either every row is committed or, on an exception
	 * before setTransactionSuccessful, none are. An empty list commits nothing and returns 0.
	 */
	private int bulkInsert(String aTableName, ArrayList<? extends IGage> values) {
		// Bulk insert lines
		mBdd.beginTransaction();
		try {
		    SQLiteStatement insertStmt = mBdd.compileStatement(
		    		IGageHelper.getBulkInsertString(aTableName));
		    for (IGage value : values) {
		    	// The one compiled statement is reused for each row; clearBindings afterwards
		    	// stops one row's values from carrying into the next.
		    	IGageHelper.bindValuesInBulkInsert(insertStmt, value);
		        insertStmt.execute();
		        insertStmt.clearBindings();
		    }
		    insertStmt.close();
		    mBdd.setTransactionSuccessful();
		    return values.size();
		}
		finally {
		    mBdd.endTransaction();
		}
	}

	/**
	 * Index 0 of each orientation array fills the male columns (h*), and index 1 fills the female
	 * columns (f*).
	 */
	private void insert(String aTableName, IGage aGage) {
		ContentValues initialValues = new ContentValues();
		// Gestion du genre cible
		// ////////////////////////
		// Homme
		initialValues.put("hh",
				aGage.mIsForHetero[0] ? 1 : 0);
		initialValues.put("hg",
				aGage.mIsForGay[0] ? 1 : 0);
		initialValues.put("hb",
				aGage.mIsForBi[0] ? 1 : 0);
		// Femme
		initialValues.put("fh",
				aGage.mIsForHetero[1] ? 1 : 0);
		initialValues.put("fg",
				aGage.mIsForGay[1] ? 1 : 0);
		initialValues.put("fb",
				aGage.mIsForBi[1] ? 1 : 0);

		// Le to, si c'est un gage sur soi, autre, ...
		initialValues.put("pto", aGage.mTo);
		// Le level
		initialValues.put("level", aGage.mType);
		// Si c'est un gage custom
		initialValues.put("iscustom", aGage.mIsCustom ? 1 : 0);
		// Si le gage est actif
		initialValues.put("isactif", aGage.mIsActive ? 1 : 0);

		// Description en français
		initialValues.put("desc_fr", aGage.mEnonceFR);
		// Description en anglais
		initialValues.put("desc_en", aGage.mEnonceEN);
		// Description en portugais
		initialValues.put("desc_pt", aGage.mEnoncePT);
		// Description en allemand
		initialValues.put("desc_de", aGage.mEnonceDE);
		// Description en italien
		initialValues.put("desc_it", aGage.mEnonceIT);
		// Description en espagnol
		initialValues.put("desc_es", aGage.mEnonceES);

		// Description par défaut
		initialValues.put(ToDSQLite.COL_DESC, aGage.mEnonce);
		mBdd.insert(aTableName, null, initialValues);
	}

	/**
	 * Converts each row and throws the result away, then rewinds the cursor so the caller can read
	 * it again from the start.
	 */
	public void printAllDare(Cursor c) {
		if (c.moveToFirst()) {
			do {
				IGageHelper.cursorToAction(c);
			} while (c.moveToNext());
		} else {
			Log.e("result", "erreur en réindexation");
		}
		c.moveToFirst();
	}

	public void updateGage(IGage aGage) {
		// "dare" is the fallback, used for a built-in gage that is not a Verite.
		String tableName = "dare"; 
		if(aGage.mIsCustom){
			if(aGage instanceof Verite){
				tableName = "truthcust";
			} else {
				tableName = "darecust";
			}
		} else {
			if(aGage instanceof Verite){
				tableName = "truth";
			}
		}
		
		
		// Only the default description and the active flag change; the level, target and
		// per-language texts stay as stored.
		ContentValues updateData = new ContentValues();
		updateData.put(ToDSQLite.COL_DESC, aGage.mEnonce);
		updateData.put("isactif", aGage.mIsActive ? 1 : 0);
		mBdd.update(tableName, updateData, 
				"_id=?", new String[] { Integer.toString(aGage.mId) });
	}

	/**
	 * Applies to both the built-in and the custom table of the same kind.
	 */
	public void setActiveAllDare(int aLevel, boolean isActif, String aKeyword) {
		setActiveAllGage(aLevel, isActif, "dare", aKeyword);
		setActiveAllGage(aLevel, isActif, "darecust", aKeyword);
	}

	public void setActiveAllTruth(int aLevel, boolean isActif, String aKeyword) {
		setActiveAllGage(aLevel, isActif, "truth", aKeyword);
		setActiveAllGage(aLevel, isActif, "truthcust", aKeyword);
	}
	
	/**
	 * The level is always an exact filter bound as an argument, so there is no value meaning "any
	 * level". The keyword is placed inline, lower-cased, with quotes doubled; for example "L'eau"
	 * becomes like '%l''eau%'. A null keyword filters by level only, and an empty keyword gives
	 * '%%', which matches any non-null description.
	 */
	private void setActiveAllGage(int aLevel, boolean isActif, String aTableName, String aKeyword) {
		ContentValues updateData = new ContentValues();
		String val = "";
		if (aKeyword != null) {
			val = " and "
					+ "lower(" + ToDSQLite.COL_DESC + ") like '%"
					+ aKeyword.toLowerCase().replace("'", "''") + "%' ";
		}
		updateData.put("isactif", isActif ? 1 : 0);
		mBdd.update(aTableName, updateData, 
				"level=? " + val, new String[] { Integer.toString(aLevel) });
	}
}
