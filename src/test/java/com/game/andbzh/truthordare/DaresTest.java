/*
 * Exercises the dares list and the entry editor in Robolectric against the server started by
 * AppTestBase: tabs, search, the activate and deactivate menu items, export and import, adding,
 * editing and deleting an entry, a deletion confirmed on the list, and an edit suggested to the
 * server. The helpers find fragments by tag, read row text from column 11 of the provider
 * projection, and click menu items by their numeric ids, so the tests depend on the ids the
 * fragment assigns.
 */
package com.game.andbzh.truthordare;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.MenuInflater;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TabHost;

import com.game.andbzh.truthordare.data.db.DareProvider;
import com.game.andbzh.truthordare.data.db.ToDSQLite;
import com.game.andbzh.truthordare.data.gage.Action;
import com.game.andbzh.truthordare.data.gage.IGage;
import com.game.andbzh.truthordare.pref.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DaresTest extends AppTestBase {

    private ControllerActivity home;
    private DaresListFragment dares;
    /**
     * Built by hand from the fragment's onCreateOptionsMenu, so its items can be clicked directly.
     */
    private RoboMenu menu;

    /** The dares list opened from the drawer, dares selected in the action bar, with its options menu. */
    private void openDares() throws Exception {
        home = startApp();
        HomeTest.click(home, R.id.btMenuDares);
        dares = (DaresListFragment) home.getSupportFragmentManager().findFragmentById(R.id.layoutMainContainer);
        home.getSupportActionBar().setSelectedNavigationItem(1);
        idle();
        menu = new RoboMenu(home);
        dares.onCreateOptionsMenu(menu, new MenuInflater(home));
    }

    private ListView list(String tab) {
        // Each tab is a child fragment tagged with its level name; these tests use "normal" and
        // "sexy".
        return ((ListOfDareFragment) dares.getChildFragmentManager().findFragmentByTag(tab)).getListView();
    }

    /** Types in the action bar's search field. */
    private void search(String text) {
        ((SearchView) shadowOf(home).getOptionsMenu().findItem(1).getActionView()).setQuery(text, false);
        // Runs the main looper so the query reaches the lists before the caller checks them.
        idle();
    }

    private static ArrayList<String> texts(ListView list) {
        ArrayList<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Column 11 is read as the row's text, the value the tests compare against.
            texts.add(((Cursor) list.getAdapter().getItem(i)).getString(11));
        }
        return texts;
    }

    private static int activeCount(String where) {
        // Counts only active dares matching the caller's clause, e.g. "level=0" for the normal
        // tab's entries.
        try (Cursor c = app().getContentResolver().query(DareProvider.CONTENT_URI_DARES, DareProvider.getProjection(),
                where + " and isactif=1", null, null)) {
            return c.getCount();
        }
    }

    private static void insertCustomDare(String text) {
        Action custom = new Action();
        custom.mEnonce = text;
        custom.mIsCustom = true;
        custom.mIsActive = true;
        custom.setGenreHomme(true, true, true);
        app().getContentResolver().insert(DareProvider.CONTENT_URI_DARES, DareProvider.getContentValue(custom));
    }

    @Test
    public void theListShowsTabsSearchesActivatesExportsAndImports() throws Exception {
        // Inserted before the list opens, which is why the normal tab counts 5: its four bundled
        // entries plus this one.
        insertCustomDare("Juggle three oranges");
        openDares();
        assertEquals(3, HomeTest.tabCount((TabHost) home.findViewById(android.R.id.tabhost)));
        waitFor(() -> list("normal").getAdapter().getCount() == 5);
        assertTrue(texts(list("normal")).contains("Juggle three oranges"));

        // Unticking the second row's box drops the active count of level 0 from 5 to 4.
        CheckBox active = (CheckBox) list("normal").getChildAt(1).findViewById(R.id.cbActif);
        active.performClick();
        waitFor(() -> activeCount("level=0") == 4);
        ((RoboMenuItem) menu.findItem(4)).click();
        waitFor(() -> activeCount("level=0") == 0);
        assertEquals(0, activeCount("level=2")); // the hot tab was never opened
        ((RoboMenuItem) menu.findItem(3)).click();
        waitFor(() -> activeCount("level=0") == 5);
        assertEquals(4, activeCount("level=2"));

        ((RoboMenuItem) menu.findItem(2)).click();
        // AddDareFragment is an activity, started by item 2 to add an entry.
        assertEquals(AddDareFragment.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        ((RoboMenuItem) menu.findItem(5)).click();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        waitFor(() -> downloads.list() != null && downloads.list().length == 1);
        File exported = downloads.listFiles()[0];
        assertTrue(exported.getName(), exported.getName().startsWith("DareList_") && exported.getName().endsWith(".tod"));

        // imported entries are custom ones
        ((RoboMenuItem) menu.findItem(6)).click();
        // The first item of the import dialog picks the export just made, which doubles the custom
        // entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> texts(list("normal")).stream().filter("Juggle three oranges"::equals).count() == 2);
        assertEquals(2, app().getContentResolver().query(DareProvider.CONTENT_URI_CUSTOM_DARES, DareProvider.getProjection(),
                "iscustom=1", null, null).getCount());

        // an export holds the custom entries of now
        new ToDSQLite(app()).getWritableDatabase().delete("darecust", null, null);
        // Removing the first export keeps the wait for a single file meaningful.
        exported.delete();
        ((RoboMenuItem) menu.findItem(5)).click();
        waitFor(() -> downloads.list().length == 1);
        assertFalse(new String(Files.readAllBytes(downloads.listFiles()[0].toPath()), StandardCharsets.UTF_8).contains("Juggle"));

        // each tab shows its level of the search, and all again once it is cleared
        TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
        // The search is typed once and each tab filters its own level; "kiss" matches one sexy
        // entry.
        search("kiss");
        tabs.setCurrentTabByTag("sexy");
        idle();
        waitFor(() -> texts(list("sexy")).equals(Arrays.asList("Kiss #F1# on the cheek.")));
        search("");
        waitFor(() -> list("sexy").getAdapter().getCount() == 4);
        tabs.setCurrentTabByTag("normal");
        idle();
        // Back to 4 with the search cleared, because emptying darecust removed both custom copies.
        waitFor(() -> list("normal").getAdapter().getCount() == 4);
        assertTrue(texts(list("normal")).contains("Do ten push-ups."));
    }

    private AddDareFragment editor(IGage gage, int type) {
        Intent intent = new Intent(app(), AddDareFragment.class);
        if (gage != null) {
            // The entry and type extras travel together; with a null entry the editor starts
            // blank.
            intent.putExtra("gage", gage).putExtra("type", type);
        }
        return Robolectric.buildActivity(AddDareFragment.class, intent).setup().get();
    }

    @Test
    public void anEntryIsAddedWithACodeThenEditedThenDeleted() throws Exception {
        startApp();
        AddDareFragment add = editor(null, 0);
        ((Switch) add.findViewById(R.id.swType)).setChecked(true);
        ((Spinner) add.findViewById(R.id.spLevel)).setSelection(1);
        ((EditText) add.findViewById(R.id.tbTextDare)).setText("Hug");
        ((CheckBox) add.findViewById(R.id.cbFemme)).setChecked(true);
        // Item 1 of the insert-code dialog appends a code, stored as "#O# " after the typed "Hug".
        add.findViewById(R.id.btInsertCode).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The done button sits in the action bar's custom view; pressing it saves the entry and
        // finishes the editor.
        add.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        assertTrue(add.isFinishing());

        Action added;
        try (Cursor c = app().getContentResolver().query(DareProvider.CONTENT_URI_CUSTOM_DARES, DareProvider.getProjection(),
                "iscustom=1", null, null)) {
            c.moveToFirst();
            added = DareProvider.getAction(c).get(0);
        }
        assertEquals("Hug #O# ", added.getEnonce());
        // Type 1 follows from the type switch turned on above.
        assertEquals(1, added.getType());
        // Only the female box was ticked, so index 1 is set and index 0 is not.
        assertTrue(added.mIsForHetero[1] && !added.mIsForHetero[0]);

        AddDareFragment edit = editor(added, 100);
        assertEquals("Hug #O# ", ((EditText) edit.findViewById(R.id.tbTextDare)).getText().toString());
        ((EditText) edit.findViewById(R.id.tbTextDare)).setText("Hug #O# twice");
        edit.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        // Saving an edit updates the existing row instead of adding a second one.
        assertEquals(1, app().getContentResolver().query(DareProvider.CONTENT_URI_CUSTOM_DARES, DareProvider.getProjection(),
                "desc_en='Hug #O# twice'", null, null).getCount());

        AddDareFragment delete = editor(added, 100);
        RoboMenu options = new RoboMenu(delete);
        delete.onCreateOptionsMenu(options);
        ((RoboMenuItem) options.getItem(0)).click();
        // The first options item deletes the entry and ends with RESULT_OK_SUPPRESS, the code the
        // list reacts to in the next test.
        assertEquals(AddDareFragment.RESULT_OK_SUPPRESS, shadowOf(delete).getResultCode());
        assertEquals(0, app().getContentResolver().query(DareProvider.CONTENT_URI_CUSTOM_DARES, DareProvider.getProjection(),
                "iscustom=1", null, null).getCount());
    }

    @Test
    public void deletingATappedCustomEntryIsConfirmedOnTheList() throws Exception {
        insertCustomDare("Juggle three oranges");
        openDares();
        waitFor(() -> list("normal").getAdapter().getCount() == 5);
        int row = texts(list("normal")).indexOf("Juggle three oranges");
        // Clicking the custom row starts the editor; its intent is captured so the result can be
        // fed back.
        list("normal").performItemClick(null, row, row);
        Intent edit = shadowOf(home).getNextStartedActivity();

        AddDareFragment editor = Robolectric.buildActivity(AddDareFragment.class, edit).setup().get();
        RoboMenu options = new RoboMenu(editor);
        editor.onCreateOptionsMenu(options);
        ((RoboMenuItem) options.getItem(0)).click();
        // The editor's result is handed to the list's activity by hand through its shadow.
        shadowOf(home).receiveResult(edit, shadowOf(editor).getResultCode(), null);

        // The Crouton confirms the deletion, then the row leaves the list.
        waitForText(home, str(R.string.crouton_suppress_ok));
        waitFor(() -> !texts(list("normal")).contains("Juggle three oranges"));
    }

    @Test
    public void anEditedEntryIsStoredAndSuggestedToTheServer() throws Exception {
        // Auto-suggest must be on before saving for the edit to reach the server.
        PreferenceManager.setAutoSuggestFixDare(app(), true);
        openDares();
        waitFor(() -> list("normal").getAdapter().getCount() == 4);
        // Row 1 is the bundled entry with id 2, "Do ten push-ups.", as the logged request
        // confirms.
        list("normal").performItemClick(null, 1, 1);
        AddDareFragment editor = Robolectric.buildActivity(AddDareFragment.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.tbTextDare)).setText("Do twenty push-ups.");
        ((CheckBox) editor.findViewById(R.id.cbSuggestAdmin)).setChecked(true);
        editor.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();

        waitFor(() -> texts(list("normal")).contains("Do twenty push-ups."));
        waitFor(() -> {
            try {
                // Exactly one logged request is expected: the suggestion.
                return serverRequests().size() == 1;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        // The request carries the old and new text URL-encoded, the entry id and the language.
        assertEquals("GET http://gage-server.example/up/editGage.php?descOri=Do+ten+push-ups.&descNew=Do+twenty+push-ups.&id=2&lang=en",
                serverRequests().get(0));
        try (Cursor c = app().getContentResolver().query(DareProvider.CONTENT_URI_DARES, new String[] {"desc_fr"}, "_id=2", null, null)) {
            c.moveToFirst();
            // The French text is unchanged; the edit touched only the English column.
            assertEquals("Fais dix pompes.", c.getString(0));
        }
    }
}
