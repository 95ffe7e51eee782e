package com.game.andbzh.truthordare;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.andbzh.truthordare.pref.PreferenceManager;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import gameserver.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the game's server stand-in (stubs/server), reached as the app reaches it
 * outside tests: through the JVM's HTTP proxy properties. Each test gets its own copy of the
 * stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected GameServerStub server;
    protected File serverData;
    protected File serverUploads;

    @Before
    public void startServer() throws IOException {
        // Crouton's queue is a process-wide singleton: a message left by an earlier test would hold it.
        Crouton.cancelAllCroutons();
        serverData = tmp.newFolder("data");
        serverUploads = tmp.newFolder("uploads");
        for (File f : new File("stubs/server/data").listFiles()) {
            Files.copy(f.toPath(), new File(serverData, f.getName()).toPath());
        }
        server = GameServerStub.start(0, serverData, serverUploads);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() throws IOException {
        server.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, while background work goes on. The clock
     * moves on with it, for the updater's pause (ConditionVariable.block reads the clock).
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Starts the app past the age question, and waits for the first dare download. */
    protected ControllerActivity startApp() throws InterruptedException {
        PreferenceManager.saveHaveShowWarning(app(), true);
        ControllerActivity activity = Robolectric.buildActivity(ControllerActivity.class).setup().get();
        waitForUpdate(activity);
        return activity;
    }

    protected static void waitForUpdate(ControllerActivity activity) throws InterruptedException {
        waitFor(() -> PreferenceManager.getVersionGage(app()) >= 1 && activity.canStartPlaying());
    }

    /** Every text shown in the activity's window, one a line. */
    protected static String screenText(Activity activity) {
        idle();
        StringBuilder text = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Waits for a text to be shown, e.g. a Crouton, which waits for the one before it to go. */
    protected static void waitForText(Activity activity, String text) throws InterruptedException {
        waitFor(() -> screenText(activity).contains(text));
    }

    /** A finger tap, for views that act on touch events (StateButton). */
    protected static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** The requests the stand-in logged (uploads, suggestions, registrations). */
    protected List<String> serverRequests() throws IOException {
        File log = new File(serverUploads, "requests.log");
        return log.exists() ? Files.readAllLines(log.toPath()) : Collections.<String>emptyList();
    }

    protected static String str(int id, Object... args) {
        return app().getString(id, args);
    }
}
