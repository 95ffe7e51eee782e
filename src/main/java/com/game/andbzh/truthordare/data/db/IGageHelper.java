/*
 * Converts stored truth and dare rows into gage objects, and gage objects back into rows.
 * cursorToAction and cursorToVerite read one cursor row using the column positions fixed in
 * ToDSQLite, and put the description into the language field picked by ToDSQLite.LANG.
 * getBulkInsertString and bindValuesInBulkInsert build and fill one INSERT OR REPLACE statement
 * that carries all six language texts. getDesc renders a gage's text for one player by
 * substituting player and opponent tokens. Reading depends on the static language state in
 * ToDSQLite, so changeLang has to run before queries are built and rows are read.
 */
package com.game.andbzh.truthordare.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.game.andbzh.truthordare.data.Player;
import com.game.andbzh.truthordare.data.PlayerManager;
import com.game.andbzh.truthordare.data.gage.Action;
import com.game.andbzh.truthordare.data.gage.IGage;
import com.game.andbzh.truthordare.data.gage.Verite;

public class IGageHelper 
{
	/**
	 * Bound in place of a missing translation, because SQLiteStatement.bindString does not accept
	 * null; such a text is stored as an empty string rather than NULL.
	 */
	private static final String NULL_STR = "";
	
	/**
	 * Replaces #P# with the player's name. Only when the manager returns an opponent are the
	 * tokens #ST#, #SS#, #OS#, #O#, #F1# and #H1# replaced with the matching opponent values; with
	 * no opponent, those tokens stay in the text. Example: "#P# kisses #O#" with player name X and
	 * other name Y gives "X kisses Y". A null gage or a gage without text throws
	 * NotCompatibleDare.
	 */
	public static String getDesc(IGage aGage, Player aPlayer, PlayerManager aManager) throws NotCompatibleDare
	{
	
		if(aGage==null || aGage.mEnonce == null)
		{
			throw new NotCompatibleDare();
		}
		String res = aGage.mEnonce;
		res = res.replace("#P#", aPlayer.getName());

		PlayerManager.PlayerOpponent opponent = aManager.getOpponent(aPlayer);
		if(opponent != null)
		{
			if (res.contains("#ST#"))
			{
				res = res.replace("#ST#", opponent.getaST());
			}
			if (res.contains("#SS#"))
			{
				res = res.replace("#SS#", opponent.getaSS());
			}
			if (res.contains("#OS#"))
			{
				res = res.replace("#OS#", opponent.getaOS());
			}
			if (res.contains("#O#"))
			{
				res = res.replace("#O#", opponent.getaOther());
			}
			if (res.contains("#F1#"))
			{
				res = res.replace("#F1#", opponent.getaOtherFemale());
			}
			if (res.contains("#H1#"))
			{
				res = res.replace("#H1#", opponent.getaOtherMale());
			}
		}
		return res;
	}
	
	
	/**
	 * Reads the row the cursor already points at and never moves the cursor, so the caller must
	 * position it first. Returns null for a null or empty cursor. The column indices are the
	 * ToDSQLite NUM_COL_* values, which follow the order of ToDSQLite.ALL_COL, so the query must
	 * use that projection.
	 */
	public static Action cursorToAction(Cursor c)
	{
		Action gage;
		if ((c==null) || (c.getCount() == 0))
		{
			gage = null;
		}
		else
		{		
			gage = new Action();
			gage.mId = c.getInt(ToDSQLite.NUM_COL_ID);
			
			// Each integer flag maps 0 to false and any other value to true.
			gage.mIsActive = c.getInt(ToDSQLite.NUM_COL_IS_ACTIF)==0?false:true;

			gage.mIsCustom = c.getInt(ToDSQLite.NUM_COL_IS_CUSTOM)==0?false:true;
			
			// Index 0 of each audience array comes from the h-prefixed columns and index 1 from
			// the f-prefixed ones, matching the bind order in bindValuesInBulkInsert.
			gage.mIsForHetero[0] = c.getInt(ToDSQLite.NUM_COL_HH)==0?false:true;
			gage.mIsForGay[0] = c.getInt(ToDSQLite.NUM_COL_HG)==0?false:true;
			gage.mIsForBi[0] = c.getInt(ToDSQLite.NUM_COL_HB)==0?false:true;
			
			gage.mIsForHetero[1] = c.getInt(ToDSQLite.NUM_COL_FH)==0?false:true;
			gage.mIsForGay[1] = c.getInt(ToDSQLite.NUM_COL_FG)==0?false:true;
			gage.mIsForBi[1] = c.getInt(ToDSQLite.NUM_COL_FB)==0?false:true;
			
			gage.mTo = c.getInt(ToDSQLite.NUM_COL_TO);
			
			// Position 11 holds COL_DESC, the current-language column. The same text goes into
			// mEnonce and into the one language field chosen below, and the other language fields
			// stay unset.
			gage.mEnonce = c.getString(ToDSQLite.NUM_COL_DESC);
			
			
			switch (ToDSQLite.LANG) {
			
		        // A LANG value outside the known codes is handled like English.
		        default:
		        case ToDSQLite.LN_EN:
		        	gage.mEnonceEN = c.getString(ToDSQLite.NUM_COL_DESC);
		        	break;
		        case ToDSQLite.LN_FR:
		        	gage.mEnonceFR = c.getString(ToDSQLite.NUM_COL_DESC);
		        	break;
		        case ToDSQLite.LN_IT:
		        	gage.mEnonceIT = c.getString(ToDSQLite.NUM_COL_DESC);
		        	break;
		        case ToDSQLite.LN_ES:
		        	gage.mEnonceES = c.getString(ToDSQLite.NUM_COL_DESC);
		        	break;
		        case ToDSQLite.LN_DE:
		        	gage.mEnonceDE = c.getString(ToDSQLite.NUM_COL_DESC);
		        	break;
		        case ToDSQLite.LN_PT:
		        	gage.mEnoncePT = c.getString(ToDSQLite.NUM_COL_DESC);
		        	break;
		    }
		         
			gage.mType = c.getInt(ToDSQLite.NUM_COL_NIVEAU);
			// Every loaded gage starts with mShow at 0.
			gage.mShow = 0; 
		
		}
		return gage;
	}

	
	/**
	 * Applies the same mapping as cursorToAction, over the same column layout, to produce a
	 * Verite.
	 */
	public static Verite cursorToVerite(Cursor c)
	{
		Verite gage;
		if ((c==null) || (c.getCount() == 0))
		{
			gage = null;
		}
		else
		{		
			gage = new Verite();
			gage.mId = c.getInt(ToDSQLite.NUM_COL_ID);
			
			gage.mIsActive = c.getInt(ToDSQLite.NUM_COL_IS_ACTIF)==0?false:true;

			gage.mIsCustom = c.getInt(ToDSQLite.NUM_COL_IS_CUSTOM)==0?false:true;
			
			gage.mIsForHetero[0] = c.getInt(ToDSQLite.NUM_COL_HH)==0?false:true;
			gage.mIsForGay[0] = c.getInt(ToDSQLite.NUM_COL_HG)==0?false:true;
			gage.mIsForBi[0] = c.getInt(ToDSQLite.NUM_COL_HB)==0?false:true;
			
			gage.mIsForHetero[1] = c.getInt(ToDSQLite.NUM_COL_FH)==0?false:true;
			gage.mIsForGay[1] = c.getInt(ToDSQLite.NUM_COL_FG)==0?false:true;
			gage.mIsForBi[1] = c.getInt(ToDSQLite.NUM_COL_FB)==0?false:true;
			
			gage.mTo = c.getInt(ToDSQLite.NUM_COL_TO);
			
			gage.mEnonce = c.getString(ToDSQLite.NUM_COL_DESC);
			
			
			switch (ToDSQLite.LANG) {
			
		        default:
		        case ToDSQLite.LN_EN:
		        	gage.mEnonceEN = c.getString(ToDSQLite.NUM_COL_DESC);
		        	break;
		        case ToDSQLite.LN_FR:
		        	gage.mEnonceFR = c.getString(ToDSQLite.NUM_COL_DESC);
		        	break;
		        case ToDSQLite.LN_IT:
		        	gage.mEnonceIT = c.getString(ToDSQLite.NUM_COL_DESC);
		        	break;
		        case ToDSQLite.LN_ES:
		        	gage.mEnonceES = c.getString(ToDSQLite.NUM_COL_DESC);
		        	break;
		        case ToDSQLite.LN_DE:
		        	gage.mEnonceDE = c.getString(ToDSQLite.NUM_COL_DESC);
		        	break;
		        case ToDSQLite.LN_PT:
		        	gage.mEnoncePT = c.getString(ToDSQLite.NUM_COL_DESC);
		        	break;
		    }
		         
			gage.mType = c.getInt(ToDSQLite.NUM_COL_NIVEAU);
			gage.mShow = 0; 
		
		}
		return gage;
	}
	
	

	/**
	 * The column list and the 17 placeholders must keep the order used by bindValuesInBulkInsert.
	 * The table name is inserted verbatim, so for "dare" the result begins "INSERT OR REPLACE INTO dare (
	 * _id, hh, hg, ...".
	 */
	static String getBulkInsertString(String tableName)
	{
		StringBuilder str = new StringBuilder("INSERT OR REPLACE INTO ");
		str.append(tableName).append(" ( ");
		
		str.append(ToDSQLite.COL_ID).append(", ");
		str.append(ToDSQLite.COL_HH).append(", ");
		str.append(ToDSQLite.COL_HG).append(", ");
		str.append(ToDSQLite.COL_HB).append(", ");
		str.append(ToDSQLite.COL_FH).append(", ");
		str.append(ToDSQLite.COL_FG).append(", ");
		str.append(ToDSQLite.COL_FB).append(", ");
		str.append(ToDSQLite.COL_TO).append(", ");
		str.append(ToDSQLite.COL_NIVEAU).append(", ");
		str.append(ToDSQLite.COL_IS_CUSTOM).append(", ");
		str.append(ToDSQLite.COL_IS_ACTIF).append(", ");
		str.append(ToDSQLite.COL_DESC_FR).append(", ");
		str.append(ToDSQLite.COL_DESC_EN).append(", ");
		str.append(ToDSQLite.COL_DESC_IT).append(", ");
		str.append(ToDSQLite.COL_DESC_ES).append(", ");
		str.append(ToDSQLite.COL_DESC_DE).append(", ");
		str.append(ToDSQLite.COL_DESC_PT).append("");
				
		str.append(" ) ");
		str.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		
		return str.toString();
	}
	
	
	/**
	 * Fills the statement built by getBulkInsertString; binding indices run from 1 to 17 in the
	 * same column order, so adding or moving a column means editing both methods together. Truths
	 * and dares share this code because it reads only IGage fields.
	 */
	static void bindValuesInBulkInsert(SQLiteStatement stmt, IGage aGage)
	{
		int index = 1;
		// The id is written explicitly, so the row keeps the gage's own id. A newer download
		// replaces the row that has the same id.
		stmt.bindLong(index++, aGage.mId);
		// Booleans are stored as 1 or 0, and the cursor readers turn them back into values by
		// testing for zero.
		stmt.bindLong(index++, (aGage.mIsForHetero[0]?1:0));
		stmt.bindLong(index++, (aGage.mIsForGay[0]?1:0));
		stmt.bindLong(index++, (aGage.mIsForBi[0]?1:0));
		stmt.bindLong(index++, (aGage.mIsForHetero[1]?1:0));
		stmt.bindLong(index++, (aGage.mIsForGay[1]?1:0));
		stmt.bindLong(index++, (aGage.mIsForBi[1]?1:0));
		stmt.bindLong(index++, aGage.mTo);
		stmt.bindLong(index++, aGage.mType);
		stmt.bindLong(index++, (aGage.mIsCustom?1:0));
		stmt.bindLong(index++, (aGage.mIsActive?1:0));
		// All six language texts are written, not only the current one, so the row stays usable
		// after changeLang.
		stmt.bindString(index++, IGageHelper.getStringValue(aGage.mEnonceFR));
		stmt.bindString(index++, IGageHelper.getStringValue(aGage.mEnonceEN));
		stmt.bindString(index++, IGageHelper.getStringValue(aGage.mEnonceIT));
		stmt.bindString(index++, IGageHelper.getStringValue(aGage.mEnonceES));
		stmt.bindString(index++, IGageHelper.getStringValue(aGage.mEnonceDE));
		stmt.bindString(index++, IGageHelper.getStringValue(aGage.mEnoncePT));
		
	}
	

	/**
	 * Returns NULL_STR for null and any other value unchanged.
	 */
	private static String getStringValue(String aValue)
	{
		String val;
		if(aValue == null)
		{
			val = NULL_STR;
		}
		else
		{
			val = aValue;
		}
		
		return val;
	}

}
