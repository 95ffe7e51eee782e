/*
 * Drives the turn screen. onCreateView wires six buttons to one listener and opens in the choosing
 * state. A truth or dare press queries the provider for the current player and level, and shows
 * the first shuffled row whose text can be built. Done or not done scores, advances the player in
 * GameActivity and resets the screen. mGage links the drawn entry to the upload started from
 * onActivityResult, and mPhotoFile links the camera request to its result; the host activity must
 * be a GameActivity, since every step casts to it.
 */
package com.game.andbzh.truthordare;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.andbzh.truthordare.application.ToDApplication;
import com.game.andbzh.truthordare.data.Level;
import com.game.andbzh.truthordare.data.Player;
import com.game.andbzh.truthordare.data.db.DareProvider;
import com.game.andbzh.truthordare.data.db.IGageHelper;
import com.game.andbzh.truthordare.data.db.NotCompatibleDare;
import com.game.andbzh.truthordare.data.gage.IGage;
import com.game.andbzh.truthordare.pref.PreferenceManager;
import com.game.andbzh.truthordare.utils.ImageDownloader;
import com.game.andbzh.truthordare.utils.ImageUtils;
import com.game.andbzh.truthordare.utils.Log;
import com.game.andbzh.truthordare.utils.NetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * One turn of the game: the current player chooses truth or dare, an entry is drawn and shown,
 * then done (a point) or not done moves on to the next player. Photos and GIFs can be taken while
 * a dare is shown.
 */
public class GameFragment extends Fragment {
	public final static String TAG = "GameFragment";
	/** Request code of GameActivity.takeVideo; takePhoto uses GameActivity.MEDIA_TYPE_CAMERA. */
	static final int REQUEST_GIF = 19;

	private TextView tvPlayer, tvGage;
	/**
	 * Panels swapped by showTurn and drawGage: llChoice while choosing, llGage once an entry is
	 * drawn, llMedia only when that entry is a dare.
	 */
	private View llChoice, llGage, llMedia;
	private IGage mGage;
	/**
	 * Set when the camera is started and read back in onActivityResult to find the shot; it keeps
	 * its value until the next photo.
	 */
	private File mPhotoFile;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "GameFragment created view");
		View view = inflater.inflate(R.layout.fragment_game, container, false);
		tvPlayer = (TextView) view.findViewById(R.id.tvGamePlayer);
		tvGage = (TextView) view.findViewById(R.id.tvGameGage);
		llChoice = view.findViewById(R.id.llGameChoice);
		llGage = view.findViewById(R.id.llGameGage);
		llMedia = view.findViewById(R.id.llGameMedia);

		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btGameTruth || v.getId() == R.id.btGameDare) {
					drawGage(v.getId() == R.id.btGameTruth);
				} else if (v.getId() == R.id.btGameDone || v.getId() == R.id.btGameNotDone) {
					endTurn(v.getId() == R.id.btGameDone);
				} else if (v.getId() == R.id.btGamePhoto) {
					// The returned file is kept because the camera result that comes back is
					// matched only by request code.
					mPhotoFile = getGActivity().takePhoto();
				} else if (v.getId() == R.id.btGameGif) {
					getGActivity().takeVideo();
				}
			}
		};
		for (int id : new int[] { R.id.btGameTruth, R.id.btGameDare, R.id.btGameDone, R.id.btGameNotDone,
				R.id.btGamePhoto, R.id.btGameGif }) {
			view.findViewById(id).setOnClickListener(click);
		}
		// Every new view starts in the choosing state, so an entry drawn before the view was
		// recreated is not shown again.
		showTurn();
		return view;
	}

	/**
	 * Unchecked cast: if the host is not a GameActivity, every call here throws
	 * ClassCastException.
	 */
	public GameActivity getGActivity() {
		return (GameActivity) super.getActivity();
	}

	/** The entry on screen, or null while the player has not chosen. */
	public IGage getGage() {
		return mGage;
	}

	private void showTurn() {
		// drawGage never clears mGage itself and relies on this reset to tell after its loop
		// whether an entry was found.
		mGage = null;
		tvPlayer.setText(getString(R.string.gage_turn, getGActivity().getCurrentPlayer().getName()));
		tvGage.setText("");
		llChoice.setVisibility(View.VISIBLE);
		llGage.setVisibility(View.GONE);
	}

	/**
	 * Draws at random an active entry of the current level that fits the player's gender. An entry
	 * whose placeholders need an opponent the player lacks is skipped.
	 */
	private void drawGage(boolean isTruth) {
		GameActivity act = getGActivity();
		Player player = act.getCurrentPlayer();
		// A too-young player is held to the NORMAL level whatever level is selected.
		int level = act.isTooYoung() ? Level.getValue(Level.NORMAL) : act.getCurrentLevel();
		Cursor c = act.getContentResolver().query(isTruth ? DareProvider.CONTENT_URI_TRUTHES : DareProvider.CONTENT_URI_DARES,
				DareProvider.getProjection(), DareProvider.getParameters(player, level, null), null, null);
		// Shuffling positions rather than reading rows in order tries each candidate once in
		// random order, e.g. 4 rows may be tried as 2, 0, 3, 1.
		ArrayList<Integer> positions = new ArrayList<Integer>();
		for (int i = 0; i < c.getCount(); i++) {
			positions.add(i);
		}
		Collections.shuffle(positions);
		for (int position : positions) {
			c.moveToPosition(position);
			IGage gage = isTruth ? IGageHelper.cursorToVerite(c) : IGageHelper.cursorToAction(c);
			// getDesc throws NotCompatibleDare before any screen state changes, so a rejected
			// entry leaves nothing half shown and the loop moves on.
			try {
				tvGage.setText(IGageHelper.getDesc(gage, player, ((ToDApplication) act.getApplication()).getPlayerManager()));
				mGage = gage;
				llChoice.setVisibility(View.GONE);
				llGage.setVisibility(View.VISIBLE);
				llMedia.setVisibility(isTruth ? View.GONE : View.VISIBLE);
				break;
			} catch (NotCompatibleDare e) {
				Log.d(TAG, "no opponent for entry " + gage.mId);
			}
		}
		c.close();
		// Still null when no row matched or every row was rejected; the choice panel stays
		// visible, so the player can pick the other kind.
		if (mGage == null) {
			tvGage.setText(R.string.gage_none);
		}
	}

	private void endTurn(boolean isDone) {
		if (isDone) {
			// The point goes to the current player before nextPlayer moves on; reversing these two
			// calls would credit the next player.
			getGActivity().getCurrentPlayer().addPoint();
		}
		getGActivity().nextPlayer();
		showTurn();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// The photo is checked to exist, then resized through its path before uploading.
		if (requestCode == GameActivity.MEDIA_TYPE_CAMERA && mPhotoFile != null && mPhotoFile.exists()) {
			ImageUtils.resizeBitmap(mPhotoFile.getAbsolutePath());
			upload(mPhotoFile.getAbsolutePath(), true);
		} else if (requestCode == REQUEST_GIF && data != null) {
			upload(data.getStringExtra("path"), false);
		}
	}

	/**
	 * With auto upload on, sends a face-masked copy of the photo, or the GIF, off the UI thread.
	 */
	private void upload(final String aPath, final boolean isPhoto) {
		// The activity and the entry are captured on the UI thread, so the upload is tagged with
		// the dare that was on screen even if the turn moves on meanwhile.
		final Activity act = getActivity();
		final IGage gage = mGage;
		if (!PreferenceManager.getAutoUpload(act)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isPhoto) {
					// Only a photo whose masking returned a result is sent; a null result means
					// nothing is uploaded.
					String masked = ImageUtils.detectAndMaskFaces(ImageDownloader.decodeFile(aPath));
					if (masked != null) {
						NetUtils.uploadPhoto(act, masked, gage);
					}
				} else {
					NetUtils.uploadVideo(act, aPath, gage, true);
				}
			}
		}).start();
	}
}
