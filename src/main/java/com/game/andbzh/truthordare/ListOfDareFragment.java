/*
 * Lists the dares or truths of one level, optionally narrowed by a text filter, through a
 * CursorLoader on the content provider. changeData derives a loader id from language, type, level
 * and filter, ends the previous loader and starts the new one. onCreateLoader reads the type back
 * from that id to build the query, and onLoadFinished hands the cursor to the adapter.
 * changeStateAllDare stores an active flag for the matching items and reloads. Tapping an item
 * opens the edit screen, and its result refreshes the list.
 */
package com.game.andbzh.truthordare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.game.andbzh.truthordare.adapter.GageAdapter;
import com.game.andbzh.truthordare.data.db.DareProvider;
import com.game.andbzh.truthordare.data.db.GagesDataSource;
import com.game.andbzh.truthordare.data.db.ToDSQLite;
import com.game.andbzh.truthordare.data.gage.IGage;
import com.game.andbzh.truthordare.utils.Log;
import com.game.andbzh.truthordare.utils.TextUtils;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

@SuppressWarnings("ALL")
public class ListOfDareFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = "ListOfDareFragment";

	// This is the Adapter being used to display the list's data.
	private GageAdapter mAdapter;

	// If non-null, this is the current filter the user has provided.
	private String mCurFilter;
	/**
	 * -1 matches no list type, so the first changeData call always starts a loader.
	 */
	private int mCurrentType = -1;
	
	/**
	 * Type bases of the loader id; onCreateLoader rounds the id down to a multiple of
	 * DARE_LIST_LOADER to tell them apart.
	 */
	private final static int DARE_LIST_LOADER = 10000;
	private final static int TRUTH_LIST_LOADER = 50000;
	/**
	 * Raised for each new non-blank filter text so that the text gets its own loader id.
	 */
	private int mCurrentFilterNumber = 1;
	private int mLevel;
	/** The id of the one loader that fills this list; 0 before the first. */
	private int mLoaderId;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Give some text to display if there is no data.
		setEmptyText("Loading ...");

		setHasOptionsMenu(true);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Create an empty adapter we will use to display the loaded data.
		// We pass null for the cursor, then update it in
		// onLoadFinished()
        Bundle b = getArguments();
        mLevel = b.getInt("level");
        // Type defaults to DARES and level to 0 when the arguments lack them. changeData runs
        // before the adapter exists, so its mIsAction update is skipped and is done below instead.
        changeData(b.getInt("type", DareProvider.DARES),mLevel,null,false);
		mAdapter = new GageAdapter(getActivity(), null);
		setListAdapter(mAdapter);
        mAdapter.mIsAction = mCurrentType == DareProvider.DARES;
        

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		Log.i("LoaderCustom", "Item clicked: " + id);
		Intent intent = new Intent(getActivity(),AddDareFragment.class);
        IGage aGage = mAdapter.getGage(position);
		intent.putExtra("gage",aGage);
        intent.putExtra("type", mCurrentType);
		// Request code 0 is the one onActivityResult handles. Started from the activity, whose result
		// reaches this tab through DaresListFragment.
		getActivity().startActivityForResult(intent, 0);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case (0):
            // Either handled result refreshes the rows; any other result code changes nothing.
            if (resultCode == Activity.RESULT_OK) {
                mAdapter.notifyDataSetChanged();
            } else if (resultCode == AddDareFragment.RESULT_OK_SUPPRESS) {
                Crouton.makeText(getActivity(), R.string.crouton_suppress_ok, Style.CONFIRM).show();

                mAdapter.notifyDataSetChanged();
            }
			break;
		}
	}

    public void changeStateAllDare(int type,int level,String filter,boolean isActif){
        saveStateAllDare(getActivity(), type, level, filter, isActif);
        // Passing reset true makes restartLoader drop data already held under the same id.
        changeData(type,level,filter,true);

    }

    /** The stored part of changeStateAllDare, also for a level that has no list fragment. */
    static void saveStateAllDare(Context aContext,int type,int level,String filter,boolean isActif){
        // After the write the matching URI is notified so loaders watching it reload; any type
        // other than DARES counts as truths.
        GagesDataSource dataProvider = new GagesDataSource(aContext);
        if (type == DareProvider.DARES) {
            dataProvider.setActiveAllDare(level,isActif,filter);
            aContext.getContentResolver().notifyChange(DareProvider.CONTENT_URI_DARES, null);
        } else {
            dataProvider.setActiveAllTruth(level,isActif,filter);
            aContext.getContentResolver().notifyChange(DareProvider.CONTENT_URI_TRUTHES, null);
        }
        dataProvider.close();
    }

    public void changeData(int type,int level,String filter,boolean reset){
        // TextUtils.isEquals compares filters that may be null; with type, level and filter all
        // unchanged nothing reloads.
        if (mCurrentType != type || mLevel != level || !TextUtils.isEquals(filter,mCurFilter)){

            Bundle b = new Bundle();
            int variantFilter = 0;
            // A null or blank filter gives variant 0 and no filter argument. If only type or level
            // changed, the same filter keeps its variant number.
            if (filter != null && !filter.trim().equals("")){
                if (TextUtils.isEquals(filter,mCurFilter)){
                    variantFilter = mCurrentFilterNumber;
                } else {
                    mCurrentFilterNumber ++;
                    variantFilter = mCurrentFilterNumber;
                }
                b.putString("filter",filter);
            }
            b.putInt("level",level);
            Log.e(TAG, "changeType Type=" + type + " level=" + level + " filter=" + filter + " lang=" + ToDSQLite.COL_DESC + "(" + ToDSQLite.LANG + ")");

            // The previous loader ends, so only the current type, level and filter fill the list.
            getLoaderManager().destroyLoader(mLoaderId);
            // Example: LANG 1, dares, level 2 and variant 3 give 1000 + 10000 + 200 + 3 = 11203.
            // The decoding in onCreateLoader holds only while LANG*1000 + level*100 + variant
            // stays below 10000.
            mLoaderId = ToDSQLite.LANG*1000 + (type == DareProvider.DARES ? DARE_LIST_LOADER : TRUTH_LIST_LOADER) + (level * 100) + variantFilter;
            Log.e(TAG, "changeType loader=" + mLoaderId);
            // initLoader reuses a loader that already has this id, as after the fragment is
            // recreated.
            if (reset) {
                getLoaderManager().restartLoader(mLoaderId, b, this);
            } else {
                getLoaderManager().initLoader(mLoaderId, b, this);
            }
            mCurrentType = type;
            mLevel = level;
            mCurFilter = filter;

        }
        // Guarded because the first call comes from onCreate, before the adapter is created.
        if (mAdapter != null) mAdapter.mIsAction = mCurrentType == DareProvider.DARES;
    }
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// The loader id encodes the list type in its ten-thousands part.
		Log.e(TAG, "onCreateLoader id=" + id);
		String[] projection = DareProvider.getProjection();
		String filter = null;
        int level = 0;
		if (args != null){
            if (args.containsKey("filter"))
                filter = args.getString("filter");
            level = args.getInt("level");
		
        }
        // Level and filter become the selection clause, and no selection arguments or sort order
        // are passed. Missing args give level 0 and no filter.
        filter = DareProvider.getParameters(null, level, filter);
        CursorLoader cursorLoader = null;
		// Integer division drops the lower digits: 11203 gives 10000 for dares, and 51203 gives
		// 50000 for truths.
		if (TRUTH_LIST_LOADER == (id/DARE_LIST_LOADER)*DARE_LIST_LOADER) {
			cursorLoader = new CursorLoader(
			getActivity(), DareProvider.CONTENT_URI_TRUTHES, projection,
				filter, null, null);

		} else if (DARE_LIST_LOADER == (id/DARE_LIST_LOADER)*DARE_LIST_LOADER) {
			cursorLoader = new CursorLoader(
					getActivity(), DareProvider.CONTENT_URI_DARES, projection,
					filter, null, null);
		}

		Log.e(TAG, "Chargement de la liste n°" + id);
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
		Log.e(TAG, "Fin du chargement de la liste n°" + loader.getId());
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The adapter lets go of the cursor that the loader is about to release.
		mAdapter.swapCursor(null);
		Log.e(TAG, "Déchargement de la liste n°" + loader.getId());
	}

}
