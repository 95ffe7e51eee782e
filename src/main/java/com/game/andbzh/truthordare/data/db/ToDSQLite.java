/*
 * Opens and versions the game's SQLite file, which holds four tables sharing one schema: dares,
 * truths and their custom variants. The class also holds static column names, cursor column
 * positions and the current language. changeLang rewrites COL_DESC, ALL_COL and LANG together, so
 * queries that project ALL_COL and the readers in IGageHelper agree on which description column
 * sits at position 11.
 */
package com.game.andbzh.truthordare.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class ToDSQLite extends SQLiteOpenHelper
{

	/**
	 * Same value as DATABASE_NAME; it is passed to the superclass and used by fileExists, so both
	 * refer to the same file.
	 */
	private static final String PATH = "truthordarev3";
	
	/**
	 * Raising this makes the framework call onUpgrade with the version stored in the file.
	 */
	public static final int DATABASE_VERSION = 3;
	public static final String DATABASE_NAME = "truthordarev3";
	


	public static final String TABLE_NAME_DARE = "dare";
	public static final String TABLE_NAME_DARE_CUSTOM = "darecust";
	public static final String TABLE_NAME_TRUTH = "truth";
	public static final String TABLE_NAME_TRUTH_CUSTOM = "truthcust";



	public static final String COL_ID = "_id";
	/**
	 * Each NUM_COL_* is the column's position in ALL_COL, not in the table, which has six
	 * description columns.
	 */
	public static final int NUM_COL_ID = 0;
	public static final String COL_HH = "hh";
	public static final int NUM_COL_HH = 1;
	public static final String COL_HG = "hg";
	public static final int NUM_COL_HG = 2;
	public static final String COL_HB = "hb";
	public static final int NUM_COL_HB = 3;
	public static final String COL_FH = "fh";
	public static final int NUM_COL_FH = 4;
	public static final String COL_FG = "fg";
	public static final int NUM_COL_FG = 5;
	public static final String COL_FB = "fb";
	public static final int NUM_COL_FB = 6;
	public static final String COL_TO = "pto";
	public static final int NUM_COL_TO = 7;
	public static final String COL_NIVEAU = "level";
	public static final int NUM_COL_NIVEAU = 8;
	public static final String COL_IS_CUSTOM = "iscustom";
	public static final int NUM_COL_IS_CUSTOM = 9;
	public static final String COL_IS_ACTIF = "isactif";
	public static final int NUM_COL_IS_ACTIF = 10;
	public static final String COL_DESC_FR = "desc_fr";
	public static final String COL_DESC_EN = "desc_en";
	public static final String COL_DESC_IT = "desc_it";
	public static final String COL_DESC_ES = "desc_es";
	public static final String COL_DESC_DE = "desc_de";
	public static final String COL_DESC_PT = "desc_pt";
	
	/**
	 * Not final because changeLang points it at another language column. It starts on French,
	 * matching the default of LANG.
	 */
	public static String COL_DESC = COL_DESC_FR;
	/**
	 * COL_DESC is twelfth in ALL_COL, so it is read at index 11 whatever the language.
	 */
	public static final int NUM_COL_DESC = 11;

	/**
	 * Built from COL_DESC when the class loads, so it does not follow later changes to COL_DESC by
	 * itself; changeLang rebuilds it.
	 */
	public static String[] ALL_COL = {
		ToDSQLite.COL_ID,
		ToDSQLite.COL_HH,
		ToDSQLite.COL_HG, 
		ToDSQLite.COL_HB,
		ToDSQLite.COL_FH,
		ToDSQLite.COL_FG,
		ToDSQLite.COL_FB,
		ToDSQLite.COL_TO,
		ToDSQLite.COL_NIVEAU,
		ToDSQLite.COL_IS_CUSTOM,
		ToDSQLite.COL_IS_ACTIF,
		ToDSQLite.COL_DESC
	};

	public static final int LN_FR = 0;
	public static final int LN_EN = 1;
	public static final int LN_IT = 2;
	public static final int LN_ES = 3;
	public static final int LN_DE = 4;
	public static final int LN_PT = 5;
	
	/**
	 * Selects which language field IGageHelper fills from the description column.
	 */
	public static int LANG = LN_FR;
	
	
	private final Context mContext;

	public ToDSQLite(Context context) 
	{
		super(context, PATH, null, DATABASE_VERSION);
		mContext = context;
	}
	
	/**
	 * Checks for the file on disk without opening the helper's database, since opening it would
	 * create the file.
	 */
	public boolean fileExists()
	{
		File fic=mContext.getDatabasePath(PATH);
		return fic.exists();
	}
	

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		onCreateTable(db, TABLE_NAME_DARE);
		onCreateTable(db, TABLE_NAME_DARE_CUSTOM);
		onCreateTable(db, TABLE_NAME_TRUTH);
		onCreateTable(db, TABLE_NAME_TRUTH_CUSTOM);
	}
	
	
	private void onCreateTable(SQLiteDatabase db, String tableName)
	{
		// _id is autoincrement, but bulk inserts bind it explicitly, so INSERT OR REPLACE
		// overwrites the row with the same id. IF NOT EXISTS lets onUpgrade call this while some
		// tables already exist.
		String CREATE_BDD = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
				+ COL_ID + " INTEGER primary key autoincrement, "
				+ COL_HH + " INTEGER, "
				+ COL_HG + " INTEGER, "
				+ COL_HB + " INTEGER, "
				+ COL_FH + " INTEGER, "
				+ COL_FG + " INTEGER, "
				+ COL_FB + " INTEGER, "
				+ COL_TO + " INTEGER, "
				+ COL_NIVEAU + " INTEGER, "
				+ COL_IS_CUSTOM + " INTEGER, "
				+ COL_IS_ACTIF + " INTEGER, "
				+ COL_DESC_FR + " text, "
				+ COL_DESC_EN + " text, "
				+ COL_DESC_IT + " text, "
				+ COL_DESC_ES + " text, "
				+ COL_DESC_DE + " text, "
				+ COL_DESC_PT + " text "
				+ "); ";
		db.execSQL(CREATE_BDD);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// A database older than version 3 has all four tables dropped and rebuilt empty, custom
		// tables included; an upgrade from 2 to 3, for example, loses every stored row.
		if(oldVersion < 3)
		{
			deleteTable(db);
			onCreateTable(db, TABLE_NAME_DARE);
			onCreateTable(db, TABLE_NAME_DARE_CUSTOM);
			onCreateTable(db, TABLE_NAME_TRUTH);
			onCreateTable(db, TABLE_NAME_TRUTH_CUSTOM);
		}
		
		// Creates any table missing from the database and leaves existing ones untouched.
		if(!isTableExists(db, TABLE_NAME_DARE))onCreateTable(db, TABLE_NAME_DARE);
		if(!isTableExists(db, TABLE_NAME_DARE_CUSTOM))onCreateTable(db, TABLE_NAME_DARE_CUSTOM);
		if(!isTableExists(db, TABLE_NAME_TRUTH))onCreateTable(db, TABLE_NAME_TRUTH);
		if(!isTableExists(db, TABLE_NAME_TRUTH_CUSTOM))onCreateTable(db, TABLE_NAME_TRUTH_CUSTOM);
	}
	
	public void deleteTable(SQLiteDatabase db)
	{
		if(db != null)
		{
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_DARE +" ;");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_DARE_CUSTOM +" ;");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_TRUTH +" ;");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_TRUTH_CUSTOM + "  ;");
		}
	}

	public boolean isTableExists(SQLiteDatabase db, String tableName) 
	{
		boolean isExist = false;
		// A null name, a null database or a closed database gives false without running a query.
		if(tableName != null && (db != null) && (db.isOpen()))
		{
			// Counts sqlite_master entries of type table with exactly this name; a count above
			// zero means the table exists.
			Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] {"table", tableName} );
			if (cursor.moveToFirst()) 
			{
				int count = cursor.getInt(0);
				cursor.close();
		        if(count > 0)
		        {
		        	isExist = true; 
		        }
			}
		}
		
	    return isExist;
	}

	
	/**
	 * Takes a two-letter code such as "fr", and the description column becomes "desc_" plus that
	 * code. Any code other than fr, de, en, es, it or pt sets LANG to LN_EN.
	 */
	public static void changeLang(String aLang)
	{
		COL_DESC = "desc_" +aLang;
		// Rebuilt so that the new COL_DESC lands at NUM_COL_DESC.
		ALL_COL = new String[]{ToDSQLite.COL_ID, ToDSQLite.COL_HH, ToDSQLite.COL_HG, 
				ToDSQLite.COL_HB, ToDSQLite.COL_FH,ToDSQLite.COL_FG,ToDSQLite.COL_FB,ToDSQLite.COL_TO,
				ToDSQLite.COL_NIVEAU, ToDSQLite.COL_IS_CUSTOM, ToDSQLite.COL_IS_ACTIF, ToDSQLite.COL_DESC};
		
		if (aLang.equals("fr"))
		{
			LANG = LN_FR;
		}
		else if (aLang.equals("de"))
		{
			LANG = LN_DE;
		}
		else if (aLang.equals("en"))
		{
			LANG = LN_EN;
		}
		else if (aLang.equals("es"))
		{
			LANG = LN_ES;
		}
		else if (aLang.equals("it"))
		{
			LANG = LN_IT;
		}
		else if (aLang.equals("pt"))
		{
			LANG = LN_PT;
		}
		else 
		{
			LANG = LN_EN;
		}
	}
	
	
	
}
