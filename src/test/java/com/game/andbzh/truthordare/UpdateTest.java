/*
 * Runs GageUpdaterService as the app runs it, against the HTTP server from AppTestBase, and checks
 * the statuses it reports, the stored version and the rows in DareProvider. The update helper
 * collects each status passed to the listener and waits until the task finishes. A download
 * reports 1 then 2, an up-to-date check reports 1 then 3, and a run with no connection reports 1
 * then -2.
 */
package com.game.andbzh.truthordare;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.game.andbzh.truthordare.data.db.DareProvider;
import com.game.andbzh.truthordare.pref.PreferenceManager;
import com.game.andbzh.truthordare.ws.GageUpdaterService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

/** The dare update, run as the app runs it, against the server stand-in. */
public class UpdateTest extends AppTestBase {

    /**
     * The listener writes to this list and the test thread reads it.
     */
    private final List<Integer> statuses = new CopyOnWriteArrayList<Integer>();

    /** Runs one update and returns the statuses it reported, the last one ending it. */
    private List<Integer> update(boolean force) throws InterruptedException {
        // Cleared on each call, so the returned list holds only this run's statuses. Each call
        // returns the same list, so callers compare it at once.
        statuses.clear();
        AsyncTask<String, Integer, String> task = new GageUpdaterService(app(), new GageUpdaterService.IGageUpdater() {
            @Override
            public void onUpdateProgress(Context aContext, int status) {
                statuses.add(status);
            }
        }, force).execute("");
        // Polls until the task is FINISHED, so the last status is in the list before it is
        // returned.
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        return statuses;
    }

    private static String dareText(int id) {
        try (Cursor c = app().getContentResolver().query(DareProvider.CONTENT_URI_DARES, DareProvider.getProjection(),
                "_id=" + id, null, null)) {
            c.moveToFirst();
            // Column 11 of DareProvider's projection holds the text that the tests compare.
            return c.getString(11);
        }
    }

    private static int count(android.net.Uri uri) {
        // "level>=0" keeps every row with a non-negative level, and the tests expect 12 of them.
        try (Cursor c = app().getContentResolver().query(uri, DareProvider.getProjection(), "level>=0", null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void firstInstallDownloadsAndStoresDaresAndTruths() throws Exception {
        assertEquals("[1, 2]", update(false).toString());
        assertEquals(1, PreferenceManager.getVersionGage(app()));
        assertEquals(12, count(DareProvider.CONTENT_URI_DARES));
        assertEquals(12, count(DareProvider.CONTENT_URI_TRUTHES));
        assertEquals("Do ten push-ups.", dareText(2));
    }

    @Test
    public void upToDateDownloadsNothing() throws Exception {
        update(false);
        // Even when forced, a matching version downloads nothing, and the row count stays at 12.
        assertEquals("[1, 3]", update(true).toString());
        assertEquals(12, count(DareProvider.CONTENT_URI_DARES));
    }

    @Test
    public void aNewerVersionIsFetched() throws Exception {
        update(false);
        File dares = new File(serverData, "dares.json");
        // The server reads its data files on every request, so this edit shows up in the next
        // fetch.
        Files.write(dares.toPath(), new String(Files.readAllBytes(dares.toPath()), StandardCharsets.UTF_8)
                .replace("Do ten push-ups.", "Do fifty push-ups.").getBytes(StandardCharsets.UTF_8));
        File version = new File(serverData, "version_gage.xml");
        Files.write(version.toPath(), "<version><number>2</number></version>".getBytes(StandardCharsets.UTF_8));

        assertEquals("[1, 2]", update(true).toString());
        assertEquals(2, PreferenceManager.getVersionGage(app()));
        assertEquals("Do fifty push-ups.", dareText(2));
        // The count is still 12, so the download replaced the old rows instead of adding to them.
        assertEquals(12, count(DareProvider.CONTENT_URI_DARES));
    }

    @Test
    public void withoutConnectionNothingIsDownloaded() throws Exception {
        server.stop();
        assertEquals("[1, -2]", update(false).toString());
        // -1 is what remains when no version was ever stored.
        assertEquals(-1, PreferenceManager.getVersionGage(app()));
        assertEquals(0, count(DareProvider.CONTENT_URI_DARES));

        // With the server down, a newly started home screen shows the no-connection message.
        ControllerActivity home = Robolectric.buildActivity(ControllerActivity.class).setup().get();
        waitForText(home, str(R.string.error_no_connexion));
    }
}
