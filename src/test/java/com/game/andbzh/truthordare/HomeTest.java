/*
 * Robolectric tests for the home screen ControllerActivity: push registration, drawer navigation
 * and the back key, the age gate, adding, deleting and gendering player rows, saving and reloading
 * them, and the extras that Start passes on. name, rows and click are package-visible because
 * GameTest builds its games with them. click and bin idle after clicking, so toasts, saved lists
 * and started intents are in place when a test checks them.
 */
package com.game.andbzh.truthordare;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Button;
import android.widget.TabHost;

import com.game.andbzh.truthordare.data.Gender;
import com.game.andbzh.truthordare.data.Player;
import com.game.andbzh.truthordare.pref.PreferenceManager;
import com.game.andbzh.truthordare.ui.StateButton;
import com.game.andbzh.truthordare.utils.gcm.CommonUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.lang.reflect.Field;
import java.util.List;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    /**
     * llListPlayer holds one child view per player row. Row indexes follow the order on screen.
     */
    static LinearLayout rows(ControllerActivity a) {
        return (LinearLayout) a.findViewById(R.id.llListPlayer);
    }

    /**
     * Sets the text only, with no idle. Any effect waits for the next click.
     */
    static void name(ControllerActivity a, int row, String name) {
        ((EditText) rows(a).getChildAt(row).findViewById(R.id.tbPlayerName)).setText(name);
    }

    /**
     * Gives the row names in order in ArrayList form, for example "[Ann, Bob]", so a whole list is
     * checked in one assertion.
     */
    private static String names(ControllerActivity a) {
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < rows(a).getChildCount(); i++) {
            names.add(((EditText) rows(a).getChildAt(i).findViewById(R.id.tbPlayerName)).getText().toString());
        }
        return names.toString();
    }

    private static void bin(ControllerActivity a, int row) {
        rows(a).getChildAt(row).findViewById(R.id.btDeletePlayer).performClick();
        idle();
    }

    static void click(ControllerActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** The tabs added to a TabHost, which Robolectric's shadow keeps. */
    static int tabCount(TabHost tabs) throws Exception {
        // The tab specs sit in a private field of Robolectric's ShadowTabHost, reached by
        // reflection. A renamed field makes getDeclaredField throw.
        Field specs = ShadowTabHost.class.getDeclaredField("tabSpecs");
        specs.setAccessible(true);
        return ((List<?>) specs.get(shadowOf(tabs))).size();
    }

    private static void back(ControllerActivity a) {
        // A down and an up event are sent, the pair that a real key press produces.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void startShowsHomeWithDrawerMenuRegistersForPushAndBackReturnsHome() throws Exception {
        // Adding a package under the Play services name makes them look installed, so startup
        // sends the push registration.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app().getPackageManager()).installPackage(gms);

        ControllerActivity a = startApp();
        String screen = screenText(a);
        assertTrue(screen, screen.contains(str(R.string.btAddPlayer)));
        assertEquals(str(R.string.menu_pictures), ((Button) a.findViewById(R.id.btPictures)).getText().toString());

        // The first server request must be the registration, carrying this install's unique id.
        waitFor(() -> !CommonUtilities.getRegistrationId(app()).isEmpty());
        String sent = serverRequests().get(0);
        assertTrue(sent, sent.contains("register.php?uniqueId=" + PreferenceManager.getUniqueId(app())));
        assertTrue(sent, sent.contains("regId=YOUR_GCM_SENDER_ID%3A"));

        click(a, R.id.btMenuParameters);
        assertTrue(a.findViewById(R.id.btPrefRefreshDare).isShown());
        // The first back leaves parameters for the home screen without finishing, and the second
        // one finishes the activity.
        back(a);
        assertTrue(a.findViewById(R.id.btStart).isShown());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutPlayServicesNoPushRegistration() throws Exception {
        // Without that package, no registration id is stored and no request reaches the server.
        startApp();
        assertEquals("", CommonUtilities.getRegistrationId(app()));
        assertTrue(serverRequests().isEmpty());
    }

    @Test
    public void underEighteenCapsLevelAtNormalAndHidesAdultTabs() throws Exception {
        // Built directly rather than with startApp, so the birth-date picker shows. It is set to
        // 15 years ago.
        ControllerActivity a = Robolectric.buildActivity(ControllerActivity.class).setup().get();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        Calendar c = Calendar.getInstance();
        picker.updateDate(c.get(Calendar.YEAR) - 15, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // A maximum of 0 leaves only the lowest level to choose.
        assertEquals(0, ((SeekBar) a.findViewById(R.id.sbLevel)).getMax());
        waitForUpdate(a);
        click(a, R.id.btMenuDares);
        TabHost tabs = (TabHost) a.findViewById(android.R.id.tabhost);
        // Only one tab is added on the dares screen for this age.
        assertEquals(1, tabCount(tabs));
    }

    @Test
    public void ageCountsABirthdayTodayAsReached() {
        AccueilFragment home = new AccueilFragment();
        Calendar today = Calendar.getInstance();
        Calendar birth = (Calendar) today.clone();
        birth.add(Calendar.YEAR, -18);
        // A birthday exactly 18 years ago counts as 18. One day later is not reached yet, giving
        // 17. A birth date 12 years in the future gives 0, not a negative age.
        assertEquals(18, home.computeAge(birth.getTimeInMillis(), today.getTimeInMillis()));
        birth.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(17, home.computeAge(birth.getTimeInMillis(), today.getTimeInMillis()));
        birth.add(Calendar.YEAR, 30);
        assertEquals(0, home.computeAge(birth.getTimeInMillis(), today.getTimeInMillis()));
    }

    @Test
    public void playersAreAddedDeletedGenderCycledThenSavedAndLoaded() throws Exception {
        ControllerActivity a = startApp();
        assertEquals(2, rows(a).getChildCount());
        // Adding while the two rows are still unnamed is refused: the row count stays 2 and a name
        // error is shown.
        click(a, R.id.btAddPlayer);
        assertEquals(2, rows(a).getChildCount());
        waitForText(a, str(R.string.crouton_player_name_error));

        name(a, 0, "Ann");
        name(a, 1, "Bob");
        click(a, R.id.btAddPlayer);
        name(a, 2, "Cid");
        assertEquals(3, rows(a).getChildCount());

        StateButton gender = (StateButton) rows(a).getChildAt(1).findViewById(R.id.imGenderPlayer);
        View bin = rows(a).getChildAt(1).findViewById(R.id.btDeletePlayer);
        tap(gender);
        // One tap gives FEMALE and switches the bin icon to ic_femalebin. After five more taps Bob
        // is MALE with ic_malebin. The seventh tap leaves him FEMALE, which the reload at the end
        // checks.
        assertEquals(Gender.FEMALE, gender.getGender());
        assertEquals(R.drawable.ic_femalebin, shadowOf(bin.getBackground()).getCreatedFromResId());
        for (int i = 0; i < 5; i++) {
            tap(gender);
        }
        assertEquals(Gender.MALE, gender.getGender());
        assertEquals(R.drawable.ic_malebin, shadowOf(bin.getBackground()).getCreatedFromResId());
        tap(gender);

        // a bin deletes its own row, before a Start and after one (rows then loaded at start)
        click(a, R.id.btAddPlayer);
        name(a, 3, "Dan");
        bin(a, 2);
        assertEquals("[Ann, Bob, Dan]", names(a));
        // Start saves the list, so later deletions work on rows loaded at start.
        click(a, R.id.btStart);
        bin(a, 0);
        assertEquals("[Bob, Dan]", names(a));
        // Deleting from two rows is refused: both rows stay and the too-few-players message is
        // shown.
        bin(a, 1);
        assertEquals(2, rows(a).getChildCount());
        waitForText(a, str(R.string.crouton_too_few_player));

        // each row keeps its own name through another screen
        click(a, R.id.btStart);
        click(a, R.id.btMenuParameters);
        back(a);
        assertEquals("[Bob, Dan]", names(a));
        // A new activity reloads the saved players. Bob keeps the FEMALE set by the taps above,
        // now at row 0.
        ControllerActivity again = Robolectric.buildActivity(ControllerActivity.class).setup().get();
        assertEquals("[Bob, Dan]", names(again));
        assertEquals(Gender.FEMALE, ((StateButton) rows(again).getChildAt(0).findViewById(R.id.imGenderPlayer)).getGender());
    }

    @Test
    public void aPlayerAddedAfterARefusedAddStartsTheGame() throws Exception {
        ControllerActivity a = startApp();
        name(a, 0, "Ann");
        click(a, R.id.btAddPlayer);
        name(a, 1, "Bob");
        // This add succeeds because row 1 is named now, and the name typed into the new row goes
        // into the started game.
        click(a, R.id.btAddPlayer);
        name(a, 2, "Cid");
        click(a, R.id.btStart);

        Intent game = shadowOf(a).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        ArrayList<Player> players = ((com.game.andbzh.truthordare.application.ToDApplication) app()).getListPlayer();
        assertEquals(3, players.size());
        assertEquals("Cid", players.get(2).getName());
    }

    @Test
    public void startPassesLevelAndRoundsAndIsRefusedWhileDownloading() throws Exception {
        ControllerActivity a = startApp();
        name(a, 0, "Ann");
        name(a, 1, "Bob");
        ((SeekBar) a.findViewById(R.id.sbLevel)).setProgress(2);
        ((SeekBar) a.findViewById(R.id.sbNbGage)).setProgress(3);
        // While onUpdateProgress reports 1, Start opens nothing and shows the updating message.
        // After a report of 2 it goes through.
        a.onUpdateProgress(app(), 1);
        click(a, R.id.btStart);
        assertNull(shadowOf(a).getNextStartedActivity());
        waitForText(a, str(R.string.crouton_dare_updating));

        a.onUpdateProgress(app(), 2);
        click(a, R.id.btStart);
        Intent game = shadowOf(a).getNextStartedActivity();
        assertEquals(2, game.getIntExtra(GameActivity.PARAM_KEY_LEVEL, -1));
        // Level progress 2 is passed through unchanged, and round progress 3 becomes 20 rounds.
        assertEquals(20, game.getIntExtra(GameActivity.PARAM_KEY_NBDARE, -1));
    }
}
