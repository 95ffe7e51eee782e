/*
 * Drives the settings screen through the running app. Toggling the check boxes writes straight to
 * PreferenceManager, and choosing the first language entry switches both the stored language and
 * the dare description column. The refresh button is disabled while a fetch runs and shows one of
 * three toasts: success when the server's version is higher, an error when nothing is newer, and a
 * no-connection message once the server is stopped.
 */
package com.game.andbzh.truthordare;

import android.widget.CheckBox;
import android.widget.Spinner;

import com.game.andbzh.truthordare.data.db.ToDSQLite;
import com.game.andbzh.truthordare.pref.PreferenceManager;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTestBase {

    @Test
    public void settingsAreSavedTheLanguageSwitchesAndDaresAreRefreshed() throws Exception {
        ControllerActivity a = startApp();
        HomeTest.click(a, R.id.btMenuParameters);
        ((CheckBox) a.findViewById(R.id.cbPrefOver18)).setChecked(false);
        ((CheckBox) a.findViewById(R.id.cbPrefAutoUploadPic)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.cbSuggestAdmin)).setChecked(true);
        // No save action runs, so each check box must store its value as soon as it changes.
        assertFalse(PreferenceManager.getOver18(app()));
        assertTrue(PreferenceManager.getAutoUpload(app()));
        assertTrue(PreferenceManager.getAutoSuggestFixDare(app()));

        ((Spinner) a.findViewById(R.id.spPrefChangeLang)).setSelection(0);
        // Lets the spinner's selection listener run on the main looper before the preference is
        // read.
        idle();
        assertEquals("fr", PreferenceManager.getLanguage(app()));
        // COL_DESC is a static field that the language change rewrites, so later queries read the
        // French column.
        assertEquals("desc_fr", ToDSQLite.COL_DESC);
        waitForText(a, str(R.string.pref_toast_change_lang));

        // Raising the served version to 2 is what gives the refresh something newer to download.
        Files.write(new File(serverData, "version_gage.xml").toPath(),
                "<version><number>2</number></version>".getBytes(StandardCharsets.UTF_8));
        a.findViewById(R.id.btPrefRefreshDare).performClick();
        // The button stays disabled until a result arrives, which blocks a second fetch from
        // starting.
        assertFalse(a.findViewById(R.id.btPrefRefreshDare).isEnabled());
        waitForText(a, str(R.string.pref_toast_refresh_dare_well));
        assertTrue(a.findViewById(R.id.btPrefRefreshDare).isEnabled());
        assertEquals(2, PreferenceManager.getVersionGage(app()));

        a.findViewById(R.id.btPrefRefreshDare).performClick();
        waitForText(a, str(R.string.pref_toast_refresh_dare_error)); // nothing newer
        server.stop();
        a.findViewById(R.id.btPrefRefreshDare).performClick();
        waitForText(a, str(R.string.error_no_connexion));
        // The button is enabled again after a failure too, not only after success.
        assertTrue(a.findViewById(R.id.btPrefRefreshDare).isEnabled());

        HomeTest.click(a, R.id.btMenuDares);
        // Opening the second list shows the dares in French once the refresh and language change
        // have run.
        a.getSupportActionBar().setSelectedNavigationItem(1);
        waitForText(a, "Fais dix pompes.");
    }
}
