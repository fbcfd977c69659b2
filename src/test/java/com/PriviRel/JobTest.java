package com.PriviRel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.PriviRel.TTDatabase.DBContinent;
import com.PriviRel.TTDatabase.DBController;
import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.backend.Backend;

/**
 * Runs a job of the app against the stand-in backend, started on a free port for each test.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class JobTest {

    protected Backend backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        // The databases are singletons; drop the ones a previous test opened on its own application.
        for (Class<?> c : new Class<?>[] {DBController.class, DBContinent.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    if (f.get(null) instanceof SQLiteOpenHelper) {
                        ((SQLiteOpenHelper) f.get(null)).close();
                    }
                    f.set(null, null);
                }
            }
        }
        app = RuntimeEnvironment.getApplication();
        backend = Backend.start(0);
        System.setProperty("privirel.server", backend.url());
    }

    @After
    public void stopBackend() throws Exception {
        // The test's background tasks end with it, so that nothing they post reaches the next test's main looper.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        while (tasks.getActiveCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        System.clearProperty("privirel.server");
        backend.stop();
    }

    /** Lets the main looper and the background work run until the condition holds, for up to 20 seconds. */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the background tasks started so far have run (AsyncTask runs them one after another). */
    protected void drainTasks() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor("the background tasks", () -> done.getCount() == 0);
    }

    /** Lets the screens' loading run its course: the tasks started so far and those their results start in turn. */
    protected void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            drainTasks();
        }
    }

    /** Ends the screen as the system does once the user has left it, then lets the replies still on their way arrive. */
    protected void leave(ActivityController<?> screen) throws Exception {
        screen.pause().stop().destroy();
        drainTasks();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the phone off every network. */
    protected void offline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    }

    /** The activity that the given one started last, or null. */
    protected Intent started(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }

    protected void waitForStart(final Activity activity, final Class<?> screen) throws Exception {
        waitFor(screen.getSimpleName() + " to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent = started(activity);
                return intent != null && intent.getComponent() != null
                        && intent.getComponent().getClassName().equals(screen.getName());
            }
        });
    }

    /** What login writes, so a test may begin behind it. */
    protected void loggedIn(String status, String subNo, String custId, String token) {
        GetPreferences.writePreferences(app, Constants.IS_USERSTATUS, status);
        GetPreferences.writePreferences(app, "subNo", subNo);
        GetPreferences.writePreferences(app, Constants.CUST_ID, custId);
        GetPreferences.writePreferences(app, Constants.TOKEN, token);
        GetPreferences.writePreferences(app, Constants.IS_FORM, "1");
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }
}
