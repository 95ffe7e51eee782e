/*
 * Drives the game's setup screen: a level slider, a dare-count slider and an editable list of
 * player rows, ending in a launch of GameActivity. Saved players are loaded into rows when the
 * view is created. mListPlayer and the children of llListPlayer are paired index for index, and
 * every add, delete and validation relies on that pairing. On first display a date picker that
 * cannot be cancelled asks for a birth date, and computeAge turns it into the over-18 preference;
 * without that preference the level slider is capped at 0. Starting checks the names, writes them
 * back into the players, saves the list and passes the level and dare count to the game.
 */
package com.game.andbzh.truthordare;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.game.andbzh.truthordare.application.ToDApplication;
import com.game.andbzh.truthordare.data.Gender;
import com.game.andbzh.truthordare.data.Level;
import com.game.andbzh.truthordare.data.Player;
import com.game.andbzh.truthordare.pref.PreferenceManager;
import com.game.andbzh.truthordare.ui.StateButton;
import com.game.andbzh.truthordare.utils.Log;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AccueilFragment extends Fragment {

	/**
	 * Kept from onCreateView so buildPlayerView can inflate rows later, after view creation has
	 * returned.
	 */
	private LayoutInflater mInflater;
	private SeekBar sbLevel, sbNbGage;
	private TextView tvLevel, tvNbGage;
	private LinearLayout llListPlayer;
	/**
	 * Players in the same order as the rows in llListPlayer: entry i belongs to child i, so any
	 * insert or removal must touch both.
	 */
	private ArrayList<Player> mListPlayer = new ArrayList<Player>();
	public final static String TAG = "AccueilFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.d(TAG,
				"############# AccueilFragment created view ################ ");

		View view = inflater.inflate(R.layout.fragment_accueil, container,
				false);

		this.mInflater = inflater;

		tvLevel = (TextView) view.findViewById(R.id.tvLevel);
		tvNbGage = (TextView) view.findViewById(R.id.tvNbGages);

		sbLevel = (SeekBar) view.findViewById(R.id.sbLevel);
		sbNbGage = (SeekBar) view.findViewById(R.id.sbNbGage);

		Button btAddPlayer = (Button) view.findViewById(R.id.btAddPlayer);
		Button btStart = (Button) view.findViewById(R.id.btStart);
		llListPlayer = (LinearLayout) view.findViewById(R.id.llListPlayer);

		sbLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				tvLevel.setText(getString(
						R.string.lbLevel,
						Level.getLevel(getActivity(),
								progress)));
			}
		});

		sbNbGage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Slider steps map to dare counts in fives: progress 0 shows 5 and progress 3
				// shows (3+1)*5 = 20. The launch extra uses the same formula.
				tvNbGage.setText(getString(R.string.lbNbGages,
						((progress + 1) * 5)));
			}
		});

		// The listeners fire only on change, so both labels are filled once here from the sliders'
		// starting positions.
		tvLevel.setText(getString(
				R.string.lbLevel,
				Level.getLevel(getActivity(),
						sbLevel.getProgress())));

		tvNbGage.setText(getString(R.string.lbNbGages,
				((sbNbGage.getProgress() + 1) * 5)));

		btAddPlayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A new row starts blank and male. Null means an existing row still has a blank
				// name, and then nothing is added to the list.
				Player p = addNewPlayer("",
						Gender.MALE, true);
				if (p != null)
					mListPlayer.add(p);
			}
		});

		btStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				validateFormAndLaunchGame();
			}
		});

		// Must run after llListPlayer is assigned, since it clears and refills that layout.
		initPlayers();

		return view;
	}


    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

		boolean haveShowWarning = PreferenceManager
				.getHaveShowWarning(getActivity());
		// Shown until a date has been picked once; the flag is saved in onDateSet, not when the
		// dialog opens.
		if (!haveShowWarning) {
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

            mContext = getActivity();
			// The null check stops a second dialog from being built if the view is created again
			// on the same fragment instance.
			if (mDatePicker == null) {
                mDatePicker = new DatePickerDialog(mContext,
                        listenerDatePicker, year, month, day);
                mDatePicker.setTitle(R.string.menu_age);
                // Not cancelable, so choosing a date is the only way to close it.
                mDatePicker.setCancelable(false);
			    mDatePicker.show();
			}

		}

		if (!PreferenceManager.getOver18(getActivity())) {
			// A max of 0 pins the level slider to its first step and clamps any higher progress
			// down to 0.
			sbLevel.setMax(0);
		}

	}

    /**
     * Kept in a field so onPause and onResume can hide and reshow the same dialog.
     */
    DatePickerDialog mDatePicker;
    private Context mContext;

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed so the dialog window does not outlive the paused activity. onResume shows it
        // again while no date has been set.
        if (mDatePicker != null) {
            mDatePicker.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once onDateSet has saved the flag, the dialog is not shown again.
        if (mDatePicker != null && !PreferenceManager.getHaveShowWarning(getActivity())) {
            mDatePicker.show();
        }
    }

    DatePickerDialog.OnDateSetListener listenerDatePicker = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// Saved before the age check, so the question is not asked again, whatever age
			// results.
			PreferenceManager.saveHaveShowWarning(mContext, true);
			Calendar c = Calendar.getInstance();
			long now = c.getTimeInMillis();
			// set changes only the date fields, so the birthday keeps the current time of day. On
			// the 18th birthday itself, the date moved into this year equals now, is not after it,
			// and the age counts as 18.
			c.set(year, monthOfYear, dayOfMonth);
			long playerBirthday = c.getTimeInMillis();

			if (computeAge(playerBirthday, now) >= 18) {
				PreferenceManager.saveOver18(getActivity(), true);
			} else {
				PreferenceManager.saveOver18(getActivity(), false);
			}

			if (!PreferenceManager.getOver18(getActivity())) {
				sbLevel.setMax(0);
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	private void initPlayers() {

		// Clearing both first keeps the list and the rows aligned if this runs more than once.
		mListPlayer.clear();
		llListPlayer.removeAllViews();

		ArrayList<Player> listP = ((ToDApplication) getActivity()
				.getApplication()).loadListPlayer();
		// Rows are built while mListPlayer is still empty, so addNewPlayer's blank-name loop
		// checks no rows and each non-null saved player gets one. The list is filled afterwards,
		// skipping the same nulls, so the indexes match.
		addNewPlayers(listP, false);

		for (Player p : listP) {

			if (p != null) {
				mListPlayer.add(p);
			}
		}

	}

	private void addNewPlayers(ArrayList<Player> aListPlayer, boolean autoAdd) {

		for (Player p : aListPlayer) {

			if (p != null) {
				addNewPlayer(p.getName(), p.getGender(), autoAdd);
			}
		}

	}

	private Player addNewPlayer(String name, Gender aGender,
			boolean autoAdd) {

		// Only the first mListPlayer.size() rows are checked, which covers every row as long as
		// the list and the rows stay aligned.
		for (int i = 0; i < mListPlayer.size(); i++) {

			View view = llListPlayer.getChildAt(i);

			if (view != null) {

				EditText tbName = getEdit(view);

				if (tbName.getText().toString().trim().equals("")) {

					Crouton.showText(getActivity(),
							R.string.crouton_player_name_error, Style.ALERT);
					tbName.requestFocus();
					return null;
				}
			}
		}

		Player aPlayer = new Player(name, aGender);
		View aView = buildPlayerView(aPlayer, autoAdd);
		llListPlayer.addView(aView);
		llListPlayer.requestLayout();

		// A blank new row takes the focus so its name can be typed at once.
		if (name.trim().equals("")) {
			getEdit(aView).requestFocus();
		}

		return aPlayer;

	}

	private void setName(EditText tbName, String aName) {
		// aName must not be null, since new String throws NullPointerException on it.
		tbName.setText(new String(aName));
	}

	/**
	 * Returns the last EditText among the row's direct children, or null when the row has no
	 * children. The row root must be a RelativeLayout or the cast fails.
	 */
	private EditText getEdit(View aParentView) {

		EditText edit = null;
		RelativeLayout parent = ((RelativeLayout) aParentView);

		if (parent != null && parent.getChildCount() > 0) {
			for (int i = 0; i < parent.getChildCount(); i++) {

				View tmp = parent.getChildAt(i);

				if (tmp instanceof EditText) {
					edit = (EditText) tmp;
				}

			}

			return edit;

		} else {
			Log.i("accueil", "getedit null");
		}

		return edit;
	}

	private View buildPlayerView(final Player aPlayer, boolean autoAdd) {

		// Inflated with llListPlayer as parent only for layout parameters, not attached;
		// addNewPlayer adds it to the layout.
		View aView = mInflater
				.inflate(R.layout.item_player, llListPlayer, false);
		final EditText tbName = getEdit(aView);
		final StateButton imGender = (StateButton) aView
				.findViewById(R.id.imGenderPlayer);
		final ImageButton btDelete = (ImageButton) aView
				.findViewById(R.id.btDeletePlayer);

		setName(tbName, aPlayer.getName());
		imGender.setPlayer(aPlayer);

		// The delete icon follows the gender: the three male genders get the male bin and any
		// other gender gets the female bin.
		if (aPlayer.getGender() == Gender.MALE
				|| aPlayer.getGender() == Gender.BI_MALE
				|| aPlayer.getGender() == Gender.GAY_MALE) {
			btDelete.setBackgroundResource(R.drawable.ic_malebin);
		} else {
			btDelete.setBackgroundResource(R.drawable.ic_femalebin);

		}

		imGender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Reads the button's gender after the click so the bin icon matches what the
				// button now shows.
				Gender gender = imGender.getGender();

				if (gender == Gender.MALE || gender == Gender.BI_MALE
						|| gender == Gender.GAY_MALE) {
					btDelete.setBackgroundResource(R.drawable.ic_malebin);
				} else {
					btDelete.setBackgroundResource(R.drawable.ic_femalebin);

				}
			}
		});

        btDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // At least two players must remain: with three rows one can be deleted, and
                    // with two a notice is shown instead.
                    if (mListPlayer.size() > 2) {

                        // The tapped row and the player at the same index go together, which
                        // keeps them aligned.
                        int i = llListPlayer.indexOfChild((View) v.getParent());
                        mListPlayer.remove(i);
                        llListPlayer.removeViewAt(i);

                    } else {
                        Crouton.showText(getActivity(),
                                R.string.crouton_too_few_player, Style.INFO);
                    }
                }
        });

		return aView;
	}

	/**
	 * Every row needs a non-blank name. Trimmed names and the button genders are copied into the
	 * players and their points reset to 0, then the list is saved before launch.
	 */
	private void validateFormAndLaunchGame() {

		for (int i = 0; i < mListPlayer.size(); i++) {

			if (mListPlayer.get(i) != null) {

				View view = llListPlayer.getChildAt(i);
				EditText tbName = getEdit(view);

				// A row without an EditText stops the launch before anything is saved.
				if (tbName == null) {
					Log.e("Accueil",
							"Error nbPlayer");
					return;
				}

				if (tbName.getText().toString().trim().equals("")) {
					Crouton.showText(getActivity(),
							R.string.crouton_player_name_error, Style.ALERT);
					tbName.requestFocus();
					return;
				}

				StateButton imGender = (StateButton) view
						.findViewById(R.id.imGenderPlayer);

				mListPlayer.get(i).setName(tbName.getText().toString().trim());
				mListPlayer.get(i).setGender(imGender.getGender());
				mListPlayer.get(i).setNbPoint(0);
			}
		}

		((ToDApplication) getActivity().getApplication())
				.saveListPlayer(mListPlayer);
		((ToDApplication) getActivity().getApplication()).getPlayerManager()
				.refreshOpponent();

		// The list is already saved at this point, even when the launch is refused below.
		ControllerActivity act = ((ControllerActivity) getActivity());

		if (act.canStartPlaying()) {

			Intent intentInGame = new Intent(getActivity(), GameActivity.class);
			// The level is the raw slider progress, which is always 0 while the slider is capped
			// for players under 18.
			intentInGame.putExtra(GameActivity.PARAM_KEY_LEVEL, sbLevel.getProgress());
			intentInGame.putExtra(GameActivity.PARAM_KEY_NBDARE,
					((sbNbGage.getProgress() + 1) * 5));
			startActivity(intentInGame);

		} else {

			Crouton.showText(getActivity(), R.string.crouton_dare_updating,
					Style.ALERT);
		}
	}

	/**
	 * Compute the age from the date of birth
	 * 
	 * @param birthday
	 *            the birthdate in long
	 * @param today
	 *            today's date in long but could be a date in the past or future
	 *            to compute the age for.
	 * @return the age in full years, never negative
	 */
	public int computeAge(long birthday, long today) {

		// Example: a person born on the 15th of a month, checked on the 14th of that month 18
		// years later, gives a yearDiff of 18. Their birthday moved into today's year falls after
		// today, so the result is 17. On the 15th it is 18.
		Calendar cBirthday = new GregorianCalendar();
		Calendar cToday = new GregorianCalendar();

		cBirthday.setTimeInMillis(birthday);
		cToday.setTimeInMillis(today);

		int yearDiff = cToday.get(Calendar.YEAR)
				- cBirthday.get(Calendar.YEAR);

		cBirthday.set(Calendar.YEAR, cToday.get(Calendar.YEAR));
		if (cBirthday.after(cToday)) {
			// Math.max keeps a birth date later in the current year from giving -1.
			yearDiff = Math.max(0, yearDiff - 1);
		}

		return yearDiff;
	}

}
