/*
 * Robolectric tests that play GameActivity from the home screen to the winner screen. startGame
 * fills in the player rows on ControllerActivity, presses Start and builds GameActivity from the
 * intent that Start fired. It keeps both the home activity and the activity controller in fields,
 * so a test can recreate the game, rotate it, or press Start again later. onlyActiveDares sets the
 * isactif column through the dare content provider, so each draw comes from a known set. turn and
 * play call idle so that pending main-looper work finishes before anything is read back.
 */
package com.game.andbzh.truthordare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.game.andbzh.truthordare.application.ToDApplication;
import com.game.andbzh.truthordare.data.Player;
import com.game.andbzh.truthordare.data.db.DareProvider;
import com.game.andbzh.truthordare.gif.CaptureGifActivity;
import com.game.andbzh.truthordare.pref.PreferenceManager;
import com.game.andbzh.truthordare.utils.ImageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameTest extends AppTestBase {

    /**
     * Set by startGame and reused after the game ends, when Start is pressed again on the same
     * home screen.
     */
    private ControllerActivity home;
    /**
     * Kept so that a test can call recreate or configurationChange and get the new GameActivity
     * instance.
     */
    private ActivityController<GameActivity> gameController;

    /** Players named on the home screen (the last one added there), 5 rounds, Start pressed. */
    private GameActivity startGame(String... names) throws Exception {
        home = startApp();
        for (int i = 0; i < names.length; i++) {
            // The home screen starts with two rows. Only the third name onward needs an added row
            // first, so three names cause exactly one click on btAddPlayer.
            if (i >= 2) {
                HomeTest.click(home, R.id.btAddPlayer);
            }
            HomeTest.name(home, i, names[i]);
        }
        ((SeekBar) home.findViewById(R.id.sbNbGage)).setProgress(0);
        HomeTest.click(home, R.id.btStart);
        // getNextStartedActivity returns the intent that Start fired, and setup runs the activity
        // through create, start and resume.
        gameController = Robolectric.buildActivity(GameActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        return gameController.get();
    }

    /** Only the given dares stay active. */
    private static void onlyActiveDares(int... ids) {
        ContentValues inactive = new ContentValues();
        inactive.put("isactif", 0);
        // Every dare from 1 to 12 is switched off first, so only the ids passed in stay drawable.
        // An id passed twice is simply set active twice.
        for (int id = 1; id <= 12; id++) {
            app().getContentResolver().update(Uri.parse(DareProvider.CONTENT_URI_DARES + "/" + id), inactive, null, null);
        }
        ContentValues active = new ContentValues();
        active.put("isactif", 1);
        for (int id : ids) {
            app().getContentResolver().update(Uri.parse(DareProvider.CONTENT_URI_DARES + "/" + id), active, null, null);
        }
    }

    private static GameFragment turn(GameActivity game) {
        // Idling first lets pending fragment transactions commit, so the current turn's fragment
        // is found in the container.
        idle();
        return (GameFragment) game.getSupportFragmentManager().findFragmentById(R.id.layoutMainContainer);
    }

    private static String shown(GameActivity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /**
     * Picks truth or dare, then ends the turn as done or not done. The idle call brings up the
     * next turn before the caller asserts.
     */
    private static void play(GameActivity game, boolean truth, boolean done) {
        game.findViewById(truth ? R.id.btGameTruth : R.id.btGameDare).performClick();
        game.findViewById(done ? R.id.btGameDone : R.id.btGameNotDone).performClick();
        idle();
    }

    @Test
    public void aWholeGameIsPlayedToTheWinner() throws Exception {
        GameActivity game = startGame("Ann", "Bob");
        // Five rounds of two turns each. Ann always ends her turn as done and Bob as not done, so
        // Ann must win.
        for (int round = 0; round < 5; round++) {
            for (String player : new String[] {"Ann", "Bob"}) {
                // The recreation happens before Bob picks, in the third round, so the round
                // counter must still read 3/5.
                if (round == 2 && player.equals("Bob")) {
                    // the activity made again: the same player and round
                    game = gameController.recreate().get();
                    assertEquals(str(R.string.menu_game_current_round, "3/5"), shown(game, R.id.tvMenuCurrentRound));
                }
                assertEquals(str(R.string.gage_turn, player), shown(game, R.id.tvGamePlayer));
                // Even rounds draw a dare and odd rounds draw a truth, so both kinds are
                // exercised.
                game.findViewById(round % 2 == 0 ? R.id.btGameDare : R.id.btGameTruth).performClick();
                String text = shown(game, R.id.tvGameGage);
                // An empty text, or a leftover '#' from a placeholder, means the entry was not
                // filled in.
                assertFalse(text, text.isEmpty() || text.contains("#"));
                String entry = turn(game).getGage().getEnonce();
                // The raw entry is read from the fragment. When it names an opponent (#O#), the
                // shown text must contain the other player's name.
                if (entry.contains("#O#")) {
                    assertTrue(text, text.contains(player.equals("Ann") ? "Bob" : "Ann"));
                }
                if (round == 1 && player.equals("Ann")) {
                    // the phone turned: the same player, entry and round
                    Configuration land = new Configuration(game.getResources().getConfiguration());
                    land.orientation = Configuration.ORIENTATION_LANDSCAPE;
                    // Width and height are swapped. The height is read from the activity's
                    // unchanged configuration, not from land, whose width was already overwritten.
                    land.screenWidthDp = land.screenHeightDp;
                    land.screenHeightDp = game.getResources().getConfiguration().screenWidthDp;
                    game = gameController.configurationChange(land).get();
                    idle();
                    assertEquals(str(R.string.gage_turn, player), shown(game, R.id.tvGamePlayer));
                    assertEquals(text, shown(game, R.id.tvGameGage));
                    assertEquals(str(R.string.menu_game_current_round, "2/5"), shown(game, R.id.tvMenuCurrentRound));
                }
                // Only on the very first turn: menu item 0 starts an intent that wraps the real
                // mail intent in EXTRA_INTENT, and its text must carry the raw entry.
                if (round == 0 && player.equals("Ann")) {
                    RoboMenu menu = new RoboMenu(game);
                    game.onCreateOptionsMenu(menu);
                    ((RoboMenuItem) menu.getItem(0)).click();
                    Intent mail = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
                    assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(entry));
                }
                game.findViewById(player.equals("Ann") ? R.id.btGameDone : R.id.btGameNotDone).performClick();
            }
            // After round r the counter shows r + 2, capped at 5. Round 0 gives 2/5, and round 4
            // gives min(6, 5), so 5/5 stays on the last round.
            assertEquals(str(R.string.menu_game_current_round, Math.min(round + 2, 5) + "/5"), shown(game, R.id.tvMenuCurrentRound));
        }
        idle();
        assertEquals(str(R.string.tvWinnerIs, "Ann"), shown(game, R.id.tvWinnerIs));
        game.findViewById(R.id.btFinishWinner).performClick();
        assertTrue(game.isFinishing());

        // A second game started from the same home screen must begin with every player back at 0
        // points.
        HomeTest.click(home, R.id.btStart);
        Robolectric.buildActivity(GameActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        for (Player player : ((ToDApplication) app()).getListPlayer()) {
            assertEquals(0, player.getNbPoint());
        }
    }

    @Test
    public void aTieGoesOnTenRoundsOrStopsWithBothWinners() throws Exception {
        GameActivity game = startGame("Ann", "Bob");
        // Ten not-done turns make five rounds of two players with no points, a 0–0 tie.
        for (int i = 0; i < 10; i++) {
            play(game, true, false);
        }
        AlertDialog tie = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the tie dialog continues the game, and the counter becomes 6/15, ten more
        // rounds.
        tie.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(str(R.string.menu_game_current_round, "6/15"), shown(game, R.id.tvMenuCurrentRound));
        // Twenty done turns are those ten extra rounds, with each player scoring every turn, so
        // the tie remains. Declining this time ends the game with both names joined by ", ".
        for (int i = 0; i < 20; i++) {
            play(game, false, true);
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(str(R.string.tvWinnerAre, "Ann, Bob"), shown(game, R.id.tvWinnerIs));
    }

    @Test
    public void progressiveModeRaisesTheLevelByThirds() {
        Intent intent = new Intent(app(), GameActivity.class).putExtra(GameActivity.PARAM_KEY_LEVEL, 3).putExtra(GameActivity.PARAM_KEY_NBDARE, 6);
        ((com.game.andbzh.truthordare.application.ToDApplication) app()).loadListPlayer();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        int[] levels = new int[6];
        for (int round = 0; round < 6; round++) {
            levels[round] = game.getCurrentLevel();
            // Two nextPlayer calls make one round, which assumes the loaded list holds two
            // players.
            game.nextPlayer();
            game.nextPlayer();
        }
        // Six rounds split into thirds, and each third is one level higher: 0, 0, 1, 1, 2, 2,
        // staying below the requested level 3.
        assertEquals("[0, 0, 1, 1, 2, 2]", java.util.Arrays.toString(levels));
    }

    @Test
    public void entriesWithoutAFittingOpponentAreSkippedAndNoFitIsSaid() throws Exception {
        GameActivity game = startGame("Ann", "Bob");
        onlyActiveDares(8); // "Kiss #F1# on the cheek.": no woman plays
        game.findViewById(R.id.btGameDare).performClick();
        // With no fitting entry, gage_none is shown and the dare button stays visible, so the
        // player can pick again.
        assertEquals(str(R.string.gage_none), shown(game, R.id.tvGameGage));
        assertTrue(game.findViewById(R.id.btGameDare).isShown());

        // Dare 8 still has no fitting opponent and is skipped, so dare 2 is the only one left to
        // draw. After a real draw the dare button is hidden.
        onlyActiveDares(8, 2);
        game.findViewById(R.id.btGameDare).performClick();
        assertEquals("Do ten push-ups.", shown(game, R.id.tvGameGage));
        assertFalse(game.findViewById(R.id.btGameDare).isShown());
    }

    @Test
    public void aPlayerAddedOnTheHomeScreenHasOpponents() throws Exception {
        GameActivity game = startGame("Ann", "Bob", "Cid");
        onlyActiveDares(1); // "#P#, sing a song chosen by #O#."
        // Nine draws make three full rounds of three players. Every text must have both #P# and
        // #O# replaced, including on Cid's turns, so the added row must count as a player and as
        // an opponent.
        for (int i = 0; i < 9; i++) {
            game.findViewById(R.id.btGameDare).performClick();
            String text = shown(game, R.id.tvGameGage);
            assertFalse(text, text.contains("#"));
            game.findViewById(R.id.btGameNotDone).performClick();
        }
    }

    @Test
    public void aPhotoAndAGifTakenDuringADareAreUploaded() throws Exception {
        PreferenceManager.saveAutoUpload(app(), true);
        GameActivity game = startGame("Ann", "Bob");
        game.findViewById(R.id.btGameTruth).performClick();
        // A truth shows neither the photo nor the GIF button. The dare drawn next shows both.
        assertFalse(game.findViewById(R.id.btGamePhoto).isShown() || game.findViewById(R.id.btGameGif).isShown());
        game.findViewById(R.id.btGameNotDone).performClick();
        game.findViewById(R.id.btGameDare).performClick();
        assertTrue(game.findViewById(R.id.btGamePhoto).isShown() && game.findViewById(R.id.btGameGif).isShown());
        int gageId = turn(game).getGage().mId;

        game.findViewById(R.id.btGamePhoto).performClick();
        Intent camera = shadowOf(game).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test writes a 64×48 JPEG to the camera's EXTRA_OUTPUT path, as a camera app would,
        // and only then delivers RESULT_OK.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(game).receiveResult(camera, Activity.RESULT_OK, null);

        game.findViewById(R.id.btGameGif).performClick();
        Intent capture = shadowOf(game).getNextStartedActivity();
        assertEquals(CaptureGifActivity.class.getName(), capture.getComponent().getClassName());
        CaptureGifActivity recorder = Robolectric.buildActivity(CaptureGifActivity.class, capture).setup().get();
        // surfaceCreated is called by hand because no real surface is created here, and it gives
        // the recorder its camera.
        recorder.surfaceCreated(((SurfaceView) recorder.findViewById(R.id.svPreview)).getHolder());
        Camera.Size size = MediaTest.camera(recorder).getParameters().getPreviewSize();
        recorder.findViewById(R.id.btRecord).performClick();
        // One preview frame of width × height × 3/2 bytes, the size of an NV21 frame, is recorded
        // between the start and stop clicks.
        shadowOf(MediaTest.camera(recorder)).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        recorder.findViewById(R.id.btRecord).performClick();
        waitFor(recorder::isFinishing);
        // The recorder's result code and intent are handed back to the game, as the system would
        // on finish.
        shadowOf(game).receiveResult(capture, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        assertEquals(1, ImageUtils.getListVideo().size());

        // With auto upload on, the photo and the GIF each cause one POST, both tagged with the
        // drawn dare's id and level 0.
        waitFor(() -> {
            try {
                return serverRequests().size() == 2;
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        });
        assertTrue(serverRequests().contains("POST http://app-server.example/upPhoto.php?idGage=" + gageId + "&niveau=0"));
        assertTrue(serverRequests().contains("POST http://app-server.example/upVideo.php?idGage=" + gageId + "&niveau=0"));
    }
}
