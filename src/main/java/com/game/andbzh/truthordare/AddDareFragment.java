/*
 * Screen for writing a new truth or dare or editing an existing one, returned to the caller as the
 * "gage" extra of the result. The "type" and "gage" intent extras choose the mode. With no entry,
 * Done builds a custom, active Action or Verite and inserts it through the content provider. With
 * an entry, Done updates that entry's row in the current language and can send the old and new
 * text to SuggestFixDare in the background. Custom entries can also be deleted from the menu,
 * which ends with RESULT_OK_SUPPRESS. The action-or-truth choice is a Switch from API 14 and two
 * radio buttons below that, reached only through three helpers.
 */
package com.game.andbzh.truthordare;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;

import com.game.andbzh.truthordare.data.db.DareProvider;
import com.game.andbzh.truthordare.data.db.ToDSQLite;
import com.game.andbzh.truthordare.data.gage.Action;
import com.game.andbzh.truthordare.data.gage.IGage;
import com.game.andbzh.truthordare.data.gage.Verite;
import com.game.andbzh.truthordare.pref.PreferenceManager;
import com.game.andbzh.truthordare.ui.InsertCodeDialogFragment;
import com.game.andbzh.truthordare.utils.Log;
import com.game.andbzh.truthordare.ws.SuggestFixDare;

public class AddDareFragment extends ActionBarActivity implements InsertCodeDialogFragment.InsertCodeDialogListener {

	
	/**
	 * Result code for a deletion, different from RESULT_OK and RESULT_CANCELED so the caller can
	 * tell the outcomes apart.
	 */
	public static final int RESULT_OK_SUPPRESS = 256; 

	/**
	 * Null when creating. Otherwise it is the entry being edited, and Done changes it in place.
	 */
	private IGage mCurrentDare;
	private EditText tbDare;
	private Spinner spLevel;
	private Switch swType;
	private RadioButton rbAction;
	private RadioButton rbVerite;
	private CheckBox cbHomme;
	private CheckBox cbFemme;
	private CheckBox cbHGay;
	private CheckBox cbFGay;
	private CheckBox cbHBi;
	private CheckBox cbFBi;
	
	private CheckBox cbSuggestAdmin;
	/**
	 * Holds the suggestion task while it runs; onPostExecute sets it back to null.
	 */
	private AsyncTask<IGage, Void, Void> mSuggestFixTask;

	@SuppressLint("NewApi") @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		LayoutInflater inflater = (LayoutInflater) getSupportActionBar().getThemedContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflate a "Done/Discard" custom action bar view
        final View customActionBarView = inflater.inflate(
                R.layout.actionbar_custom_view_done_discard, null);
        customActionBarView.findViewById(R.id.actionbar_done).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	
                	IGage aGage;
                	// New entries are always custom and active. Their kind comes from the toggle,
                	// which stays enabled only in this mode.
                	if (mCurrentDare == null) {
	                	if (isActionChecked()) {
	                		aGage = new Action();
	    				} else {
	    					aGage = new Verite();
	    				}
	                	aGage.setIsCustom(true);
	                	aGage.mIsActive = true;
                	} else {
                		aGage = mCurrentDare;
                		aGage.setIsCustom(mCurrentDare.isCustom());
                		aGage.mIsActive = mCurrentDare.mIsActive;
                		
                	}
                    // Read before setEnonce because, in edit mode, aGage is mCurrentDare itself,
                    // and the old text would otherwise be lost for the suggestion.
                    final String prevDesc = aGage.getEnonce();
                    aGage.setEnonce(tbDare.getText().toString());
				    aGage.setGenreHomme(cbHomme.isChecked(), cbHGay.isChecked(), cbHBi.isChecked());
				    aGage.setGenreFemme(cbFemme.isChecked(), cbFGay.isChecked(), cbFBi.isChecked());
				    // The spinner position is stored directly as the level, matching
				    // setSelection(getType()) when an entry is loaded.
				    aGage.setType(spLevel.getSelectedItemPosition());

				    Intent data = new Intent();
	            	data.putExtra("gage", aGage);
	            	
	            	if (mCurrentDare == null) {
	                	ContentValues values = DareProvider.getContentValue(aGage);
	                	Uri uriInsert = null;
	                	// The kind decides the table: actions go to the dares URI and truths to
	                	// the truthes URI.
	                	if (aGage instanceof Action) {
	                		uriInsert = getContentResolver().insert(DareProvider.CONTENT_URI_DARES, values);
	    				} else {
	    					uriInsert = getContentResolver().insert(DareProvider.CONTENT_URI_TRUTHES, values);
	    				}
	                	Log.e(TAG, "uriInsert = " + uriInsert);
	            	} else {
	            		Uri uri = DareProvider.getUriForSpecificDare(aGage);
	            		ContentValues values = DareProvider.getContentValue(aGage);
	            		// The entry was read in the current language only, so only that text is
	            		// written and the other languages keep theirs.
	            		for (String lang : new String[] {"desc_fr", "desc_en", "desc_it", "desc_es", "desc_de", "desc_pt"}) {
	            			if (!lang.equals(ToDSQLite.COL_DESC)) {
	            				values.remove(lang);
	            			}
	            		}
	            		int nbUpdate = getContentResolver().update(uri, values , null, null);
	            		Log.e(TAG, "nbUpdate = " + nbUpdate);
	            		
	            		// Built on every edit but executed only when the suggestion checkbox is
	            		// both visible and ticked.
	            		mSuggestFixTask = new  AsyncTask<IGage, Void, Void>() {

	            			@Override 
	            			protected void onPostExecute(Void result) {
        						mSuggestFixTask = null;
        					}
	            			
							@Override
	        					protected Void doInBackground(IGage... params) {
									// Runs off the main thread with the edited entry, its previous
									// text and the language preference.
									SuggestFixDare.suggestDare(getApplicationContext(), params[0], prevDesc, PreferenceManager.getLanguage(getApplicationContext()));
						        return null;
						}
						};
						
						if (cbSuggestAdmin != null && cbSuggestAdmin.getVisibility() == View.VISIBLE) {
							if (cbSuggestAdmin.isChecked()) {
								mSuggestFixTask.execute(aGage);
							}
						}
	            	}
	            	
                    // The result is set before finishing, so the caller receives the entry in both
                    // modes.
                    setResult(RESULT_OK, data);
                    cleanAndFinish();
                }
            });
        customActionBarView.findViewById(R.id.actionbar_discard).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	
                    setResult(RESULT_CANCELED);
                    cleanAndFinish();
                }
            });

        // Show the custom action bar view and hide the normal Home icon and title.
        final ActionBar actionBar = getSupportActionBar();
        // Only DISPLAY_SHOW_CUSTOM is set, inside a mask that also holds HOME and TITLE, so those
        // two are switched off.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
        		ActionBar.DISPLAY_SHOW_CUSTOM
                        | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		// The type extra picks the cast, so it must match the class of the gage extra. A missing
		// gage extra makes getSerializableExtra return null, which leaves the screen in create
		// mode.
		int type = getIntent().getIntExtra("type", DareProvider.DARES);
		
		if (type == DareProvider.TRUTHES) {
			mCurrentDare = (Verite) getIntent().getSerializableExtra("gage");
		} else {
			mCurrentDare = (Action) getIntent().getSerializableExtra("gage");
		}
		

		// findViewById below finds nothing until this layout is set.
		setContentView(R.layout.activity_add_dare);

		// The Switch exists from API 14; older devices use the radio pair, so only one set of
		// fields is assigned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			swType = (Switch) findViewById(R.id.swType);
		} else {
			rbAction = (RadioButton) findViewById(R.id.rbAction);
			rbVerite = (RadioButton) findViewById(R.id.rbVerite);
		}
		
		spLevel = (Spinner) findViewById(R.id.spLevel);
		tbDare = (EditText) findViewById(R.id.tbTextDare);
		cbHomme = (CheckBox) findViewById(R.id.cbHomme);
		cbFemme = (CheckBox) findViewById(R.id.cbFemme);
		cbHGay = (CheckBox) findViewById(R.id.cbHGay);
		cbFGay = (CheckBox) findViewById(R.id.cbFGay);
		cbHBi = (CheckBox) findViewById(R.id.cbHBi);
		cbFBi = (CheckBox) findViewById(R.id.cbFBi);
		cbSuggestAdmin = (CheckBox) findViewById(R.id.cbSuggestAdmin);
		
		Button btInsert = (Button) findViewById(R.id.btInsertCode);
		btInsert.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				insertCodeClick();
			}
		});

		if (mCurrentDare != null) {
			
			// The suggestion checkbox appears only when editing and only when the auto-suggest
			// preference is on.
			if (PreferenceManager.getAutoSuggestFixDare(getApplicationContext())) {
				cbSuggestAdmin.setVisibility(View.VISIBLE);
			} else {
				cbSuggestAdmin.setVisibility(View.GONE);
			}
			
			setActionChecked(mCurrentDare instanceof Action);
			
			spLevel.setSelection(mCurrentDare.getType());
			tbDare.setText(mCurrentDare.getEnonce());

			// Index 0 of each gender array feeds a man's box and index 1 a woman's box; Done
			// writes the boxes back through setGenreHomme and setGenreFemme.
			cbHomme.setChecked(mCurrentDare.mIsForHetero[0]);
			cbFemme.setChecked(mCurrentDare.mIsForHetero[1]);
			cbHGay.setChecked(mCurrentDare.mIsForGay[0]);
			cbFGay.setChecked(mCurrentDare.mIsForGay[1]);
			cbHBi.setChecked(mCurrentDare.mIsForBi[0]);
			cbFBi.setChecked(mCurrentDare.mIsForBi[1]);
			// The kind is locked when editing because the update goes to the entry's own URI and
			// never moves it to the other table.
			setTypeEnabled(false);

		} else {
			cbSuggestAdmin.setVisibility(View.GONE);
		}

	}



    private final static String TAG = "AddDareFragment";

    @SuppressLint("NewApi")
	private boolean isActionChecked() {

		// True means Action: the Switch is checked on API 14 and up, or the action radio button
		// below that.
		boolean res;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			res = swType.isChecked();
		} else {
			res = rbAction.isChecked();
		}

		return res;
	}

	@SuppressLint("NewApi")
	private void setTypeEnabled(boolean enabled) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			swType.setEnabled(enabled);
		} else {
			rbAction.setEnabled(enabled);
			rbVerite.setEnabled(enabled);
		}
	}


	@SuppressLint("NewApi")
	private void setActionChecked(boolean check) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			swType.setChecked(check);
		} else {
			// Only the matching radio button is checked here; the other one is not touched.
			if (check) {
				rbAction.setChecked(true);
			} else {
				rbVerite.setChecked(true);
			}
		}
	}

    


	@SuppressLint("NewApi") @Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Delete is offered only for custom entries being edited, and deleteDare checks the same
		// condition again.
		if (mCurrentDare != null && mCurrentDare.mIsCustom) {
			
			MenuItem itemAdd = menu.add(Menu.NONE, 0, 1, "Delete");
			itemAdd.setIcon(android.R.drawable.ic_menu_delete);
			// setShowAsAction exists only after API 10; the item stays in the overflow menu.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				itemAdd.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}

			itemAdd.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {

					deleteDare();

					return true;
				}
			});
		}

		return super.onCreateOptionsMenu(menu);
	}


	private void deleteDare() {
		
		if (mCurrentDare != null && mCurrentDare.mIsCustom) {
			Uri uri = DareProvider.getUriForSpecificDare(mCurrentDare);
    		int nbupdate = getContentResolver().delete(uri, null, null);
    		// The screen stays open when no row was deleted, and RESULT_OK_SUPPRESS is set only on
    		// success.
    		if (nbupdate > 0) {
    			setResult(RESULT_OK_SUPPRESS);
    			cleanAndFinish();
    		}
		}
	}

	private void cleanAndFinish() {
		// Finished with this Activity, so finish it out
		finish();
	}

	private void insertCodeClick() {
		// Create an instance of the dialog fragment and show it
		DialogFragment newFragment = new InsertCodeDialogFragment();
	    // The dialog reports the chosen code back through onDialogItemClick, which this activity
	    // implements.
	    newFragment.show(getSupportFragmentManager(), "InsertCode");
	}
	
	/**
	 * The code is padded with a space on each side so it stays apart from the words around it; any
	 * double spaces are kept in the saved text.
	 */
	@Override
    public void onDialogItemClick(DialogFragment dialog, String code) {
        // Insert the chosen code into the dare text
		
		tbDare.append(" "+code+" ");
    }

}
