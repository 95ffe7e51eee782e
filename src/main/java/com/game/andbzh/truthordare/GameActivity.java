/*
 * Runs one truth-or-dare game session and holds its model: whose turn it is, the current round and
 * level, and the total number of rounds. The game screen and the winner screen take turns in one
 * container. The game screen drives play by calling nextPlayer, which moves the turn through the
 * application's shared player list, adds a round each time the list wraps, picks the level for
 * progressive games and refreshes the drawer menu. When the last round ends, the points decide
 * between the winner screen and a tie dialog that can lengthen the game.
 */
package com.game.andbzh.truthordare;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.game.andbzh.truthordare.adapter.PlayerAdapter;
import com.game.andbzh.truthordare.application.ToDApplication;
import com.game.andbzh.truthordare.data.Level;
import com.game.andbzh.truthordare.data.Player;
import com.game.andbzh.truthordare.data.gage.IGage;
import com.game.andbzh.truthordare.gif.CaptureGifActivity;
import com.game.andbzh.truthordare.pref.PreferenceManager;
import com.game.andbzh.truthordare.utils.Constant;
import com.game.andbzh.truthordare.utils.Flurry;

import java.io.File;
import java.util.ArrayList;

public class GameActivity extends ActionBarActivity {

	public static final String INSTANCE_STATE_KEY_MENUSHOWN = "KEY_MENUSHOWN";
	public static final String INSTANCE_STATE_KEY_FRAGMENTSHOWN = "FRAGMENTSHOWN";
	public static final String INSTANCE_STATE_KEY_GAME = "KEY_GAME";

	/**
	 * Intent extras read once in onCreate; when missing, the level falls back to normal and the
	 * round count to 10.
	 */
	public static final String PARAM_KEY_NBDARE = "param_nbdare";
	public static final String PARAM_KEY_LEVEL = "param_level";

	private ActionBarDrawerToggle mDrawerToggle;

	private FrameLayout leftMenuContainer;

	private DrawerLayout mSlidingMenu;

	private Button mBtMenuStopGame;
	private ListView mLvMenuListPlayer;

	private PlayerAdapter mAdapter;
	private TextView tvCurrentLevel, tvCurrentRound;

	// MODEL
	private int mCurrentPlayer;
	/**
	 * Level of the dares for the current round. It equals mLevelFinal unless the game is
	 * progressive, in which case nextPlayer steps it up.
	 */
	private int mCurrentLevel;
	/**
	 * Zero-based round index; the menu shows it plus one.
	 */
	private int mCurrentIterationGage;
	private int mTotalNbGage;
	/**
	 * Level picked at launch. Only its progressive value matters after onCreate, because it makes
	 * nextPlayer recompute mCurrentLevel.
	 */
	private int mLevelFinal;

	/**
	 * Set by the drawer callbacks. With no drawer in the layout it stays true, and setMainFragment
	 * then does nothing with it.
	 */
	private boolean menuIsShown;
	private GameFragment mGameFragment;
	private WinnerFragment mWinnerFragment;
	/**
	 * Tag of the fragment now in the container, saved so that a recreated activity shows the same
	 * screen.
	 */
	private String mTagCurrentFragment;

	private View.OnClickListener menuElementClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == mBtMenuStopGame.getId()) {
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_activity);

		mLevelFinal = this.getIntent().getIntExtra(PARAM_KEY_LEVEL, Level.getValue(Level.NORMAL));
		mTotalNbGage = this.getIntent().getIntExtra(PARAM_KEY_NBDARE, 10);
		mCurrentIterationGage = 0;

		// A progressive game begins at the normal level.
		if (mLevelFinal != Level.getValue(Level.PROGRESSIF)) {
			mCurrentLevel = mLevelFinal;
		} else {
			mCurrentLevel = Level.getValue(Level.NORMAL);
		}

		// A recreated activity goes on with the player, round, level and total it had.
		int[] game = savedInstanceState != null ? savedInstanceState.getIntArray(INSTANCE_STATE_KEY_GAME) : null;
		// Index order must match the array written in onSaveInstanceState: player, round, level,
		// total.
		if (game != null) {
			mCurrentPlayer = game[0];
			mCurrentIterationGage = game[1];
			mCurrentLevel = game[2];
			mTotalNbGage = game[3];
		}

		leftMenuContainer = (FrameLayout) this.findViewById(R.id.layoutMenu);

		mSlidingMenu = (DrawerLayout) this.findViewById(R.id.drawer_layout);
		mBtMenuStopGame = (Button) leftMenuContainer.findViewById(R.id.btMenuStopGame);
		mBtMenuStopGame.setOnClickListener(menuElementClick);

		mLvMenuListPlayer = (ListView) this.findViewById(R.id.lvMenuListPlayer);
		tvCurrentLevel = (TextView) this.findViewById(R.id.tvMenuCurrentLevel);
		tvCurrentRound = (TextView) this.findViewById(R.id.tvMenuCurrentRound);

		// The adapter is given the application's player list itself, so refreshDataMenu only needs
		// to notify it.
		mAdapter = new PlayerAdapter(this, ((ToDApplication) this.getApplication()).getListPlayer());
		mLvMenuListPlayer.setAdapter(mAdapter);

		setGlobalInfoMenu();

		mGameFragment = new GameFragment();
		mWinnerFragment = new WinnerFragment();

		if (savedInstanceState != null && savedInstanceState.getString(INSTANCE_STATE_KEY_FRAGMENTSHOWN) != null) {
			setMainFragment(savedInstanceState.getString(INSTANCE_STATE_KEY_FRAGMENTSHOWN));
		} else {
			setMainFragment("GameFragment");
		}

		// The layout may have no drawer, so every use of mSlidingMenu here is guarded.
		if (mSlidingMenu != null) {
			menuIsShown = false;
			mDrawerToggle = new ActionBarDrawerToggle(this, mSlidingMenu, R.drawable.ic_drawer, R.string.drawer_open,
					R.string.drawer_close) {

				/** Called when a drawer has settled in a completely closed state. */
				public void onDrawerClosed(View view) {
					menuIsShown = false;
				}

				public void onDrawerOpened(View drawerView) {
					menuIsShown = true;
				}
			};
			mSlidingMenu.setDrawerListener(mDrawerToggle);
			mDrawerToggle.setDrawerIndicatorEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		} else {
			menuIsShown = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, Flurry.API);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(0, 0, 0, R.string.menu_send_error);

		// setShowAsAction exists only on API levels above 10, so older devices skip the call.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}

		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The error report only opens a mail chooser when the game fragment holds a dare;
				// its statement and id go into the body.
				IGage aGage = mGameFragment.getGage();
				if (aGage != null) {
					final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/html");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { "contact@app.example" });
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[TruthOrDare] Error in dare");

					String email = getString(R.string.mail_send_error, aGage.getEnonce(), Integer.valueOf(aGage.mId));
					emailIntent.putExtra(Intent.EXTRA_TEXT, email);
					startActivity(Intent.createChooser(emailIntent, "Send Email"));
				}

				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Called after every turn change so that the level, the round and the highlighted player in
	 * the drawer match the model.
	 */
	public void refreshDataMenu() {
		setGlobalInfoMenu();
		mAdapter.setCurrentPlayerIndex(getCurrentPlayerIndex());
		mAdapter.notifyDataSetChanged();
	}

	private void setGlobalInfoMenu() {
		tvCurrentLevel.setText(getString(R.string.menu_game_level, Level.getLevel(this, getCurrentLevel())));
		// Example: with round index 0 and a total of 10, the menu reads "1/10".
		tvCurrentRound.setText(getString(R.string.menu_game_current_round, (getCurrentGageNumber() + 1) + "/"
				+ getTotalGageNumber()));
	}

	public void setMainFragment(String fragmentName) {
		// The swap is skipped when the same tag is passed again; the check compares String
		// references, and the callers pass literals.
		if (mTagCurrentFragment != fragmentName) {
			// A new transaction is begun only when there were no pending transactions to run. A
			// name other than the two known tags commits an empty transaction and leaves the tag
			// unchanged.
			if (!getSupportFragmentManager().executePendingTransactions()) {
				FragmentTransaction fragmentT = getSupportFragmentManager().beginTransaction();

				if (fragmentName.equals("GameFragment")) {
					mTagCurrentFragment = fragmentName;
					fragmentT.replace(R.id.layoutMainContainer, mGameFragment);
				} else if (fragmentName.equals("WinnerFragment")) {
					mTagCurrentFragment = fragmentName;
					fragmentT.replace(R.id.layoutMainContainer, mWinnerFragment);
				}

				fragmentT.commit();
			}
		}

		// Changing the screen also closes an open drawer.
		if (mSlidingMenu != null) {
			if (menuIsShown) {
				mSlidingMenu.closeDrawers();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The drawer toggle handles the home icon first; the switch runs only for items it
		// ignores.
		if (!mDrawerToggle.onOptionsItemSelected(item)) {
			switch (item.getItemId()) {
			case android.R.id.home:
				mSlidingMenu.closeDrawers();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
			}
		}
		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(INSTANCE_STATE_KEY_MENUSHOWN, menuIsShown);
		outState.putString(INSTANCE_STATE_KEY_FRAGMENTSHOWN, mTagCurrentFragment);
		// Packs the model into one array that onCreate reads back by position.
		outState.putIntArray(INSTANCE_STATE_KEY_GAME,
				new int[] { mCurrentPlayer, mCurrentIterationGage, mCurrentLevel, mTotalNbGage });
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, including the camera's, is passed on to the game fragment, which tells
		// them apart by request code.
		mGameFragment.onActivityResult(requestCode, resultCode, data);
	}

	public void takeVideo() {
		Intent takeVideo = new Intent(this, CaptureGifActivity.class);
		startActivityForResult(takeVideo, GameFragment.REQUEST_GIF);
	}

	/**
	 * Request code used for the camera capture in takePhoto.
	 */
	static final int MEDIA_TYPE_CAMERA = 9;

	public File takePhoto() {
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// The photo folder on external storage is created on first use.
		File file = new File(Environment.getExternalStorageDirectory(), Constant.getFolder());
		if (!file.exists()) {
			file.mkdirs();
		}
		// The timestamp makes each capture write to a new file.
		File outputFile = new File(file.getAbsolutePath() + File.separator + "camera" + System.currentTimeMillis()
				+ ".jpg");
		Uri uri = Uri.fromFile(outputFile);

		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(imageCaptureIntent, MEDIA_TYPE_CAMERA);

		// Returned so that the caller knows where the photo will be once the camera result
		// arrives.
		return outputFile;
	}

	protected ArrayList<Player> getListPlayer() {
		return ((ToDApplication) this.getApplication()).getListPlayer();
	}

	protected boolean isTooYoung() {
		return !PreferenceManager.getOver18(this);
	}

	protected int getCurrentPlayerIndex() {
		return mCurrentPlayer;
	}

	protected Player getCurrentPlayer() {
		// Returns null for an index past the end of the list.
		return mCurrentPlayer < getListPlayer().size() ? getListPlayer().get(mCurrentPlayer) : null;
	}

	protected int getCurrentLevel() {
		return mCurrentLevel;
	}

	public int getCurrentGageNumber() {
		return mCurrentIterationGage;
	}

	public int getTotalGageNumber() {
		return mTotalNbGage;
	}

	/**
	 * Advances the turn and may end the game. Example with 3 players: index 2 wraps to 0 and the
	 * round index grows by one, while index 0 simply moves to 1.
	 */
	public void nextPlayer() {
		if (mCurrentPlayer >= getListPlayer().size() - 1) {
			mCurrentPlayer = 0;
			mCurrentIterationGage++;
		} else {
			mCurrentPlayer++;
		}

		// An empty slot is skipped: the call for the next slot does the end check and the menu.
		if (getCurrentPlayer() == null) {
			nextPlayer();
			return;
		}

		// Once the round index reaches the total, the game ends here instead of refreshing the
		// menu.
		if (mCurrentIterationGage >= mTotalNbGage) {
			boolean egalite = false;
			int nbPoint = -1;

			// Tracks the highest score seen and whether another player matches it; a strictly
			// higher score clears the tie. Points 5, 3, 5 end as a tie at 5. Points 5, 5, 7 end
			// with no tie, because 7 resets the flag.
			for (int i = 0; i < getListPlayer().size(); i++) {
				if (getListPlayer().get(i) != null) {
					if (getListPlayer().get(i).getNbPoint() > nbPoint) {
						nbPoint = getListPlayer().get(i).getNbPoint();
						egalite = false;
					} else if (nbPoint == getListPlayer().get(i).getNbPoint()) {
						egalite = true;
					}
				}
			}

			// On a tie the players choose between extending the game and the winner screen;
			// without a tie, the winner screen shows at once.
			if (egalite) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.gage_partie_fin);
				builder.setMessage(R.string.gage_pas_gagnant);
				builder.setPositiveButton(R.string.gage_btcontinue, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						continueTheGame();
					}
				});
				builder.setNegativeButton(R.string.gage_btstop, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						finishGame();
					}
				});
				builder.show();
			} else {
				finishGame();
			}
			return;
		}

		if (mLevelFinal == Level.getValue(Level.PROGRESSIF)) {
			// A progressive game splits its rounds into thirds using integer division. With 10
			// rounds, 10/3 = 3, so rounds 1–3 are normal, 4–6 sexy and 7–10 hot.
			if (mCurrentIterationGage + 1 <= (mTotalNbGage / 3)) {
				mCurrentLevel = Level.getValue(Level.NORMAL);
			} else if (mCurrentIterationGage + 1 <= (mTotalNbGage / 3) * 2) {
				mCurrentLevel = Level.getValue(Level.SEXY);
			} else {
				mCurrentLevel = Level.getValue(Level.HOT);
			}
		}

		refreshDataMenu();
	}

	private void finishGame() {
		setMainFragment("WinnerFragment");
	}

	private void continueTheGame() {
		// Extends the game by 10 rounds and stays on the game screen; the next wrap after those
		// rounds checks the scores again.
		mTotalNbGage += 10;
		refreshDataMenu();
	}
}
