package com.PriviRel.PriviRel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.PriviRel.JobTest;
import com.PriviRel.other.GetPreferences;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** The home screen behind login, and the few ways a test reads and works it. */
public abstract class HomeScreen extends JobTest {

    /** The app keeps its scroll gate and sync flag in statics, which outlive a test. */
    @Before
    public void freshStatics() {
        FreshTenderFragment.scrollFresh = 1;
        GCMIntentService.isFlag = false;
    }

    /** The seed subscriber as login leaves it (guide seen, mobile verified), on the home screen with its first fresh tenders. */
    protected HomeActivity subscriberHome() throws Exception {
        loggedIn("2", "5001", "0", "1001");
        GetPreferences.writePreferences(app, "userGuide_2.3", "1");
        GetPreferences.writePreferences(app, "isMobileNo", "1");
        GetPreferences.writePreferences(app, "mobileNo", "9876500001");
        final HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitForTab(h, 0, "Fresh (26)");
        waitFor("the fresh rows", () -> list(h, 0).getAdapter().getCount() == 26);
        return h;
    }

    /** Logs in from the login screen as the user does; gives that screen. */
    protected MainActivity logIn(String email, String password) {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.login_email, email);
        type(login.getWindow().getDecorView(), R.id.login_password, password);
        click(login.getWindow().getDecorView(), R.id.login_submit);
        return login;
    }

    /** The home screen that the given screen started last. */
    protected HomeActivity homeFrom(Activity screen) throws Exception {
        waitForStart(screen, HomeActivity.class);
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    /** In the profile choice on screen, picks the profile at position and selects it. */
    protected void pickProfile(final Activity screen, int position) throws Exception {
        waitFor("the profile choice", new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && "Select profile to proceed".equals(String.valueOf(shadowOf(d).getTitle()));
            }
        });
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(position);
        while (shadowOf(screen).getNextStartedActivity() != null) {
        }
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStart(screen, HomeActivity.class);
    }

    protected void waitForTab(final HomeActivity h, final int i, final String title) throws Exception {
        waitFor("tab " + i + " to read " + title, new Callable<Boolean>() {
            public Boolean call() {
                return title.equals(tab(h, i));
            }
        });
    }

    /** The title a tab shows, with its count. */
    protected static String tab(HomeActivity h, int i) {
        ViewGroup strip = (ViewGroup) ((TabLayout) h.findViewById(R.id.tabs)).getChildAt(0);
        return ((TextView) ((ViewGroup) strip.getChildAt(i)).getChildAt(1)).getText().toString();
    }

    protected static ListView list(HomeActivity h, int tab) {
        return (ListView) h.fragmentList.get(tab).getView().findViewById(R.id.listView);
    }

    /** A row of a list as its adapter draws it. */
    protected static View row(ListView list, int position) {
        Adapter a = list.getAdapter();
        return a.getView(position, null, list);
    }

    /** Clicks the drawer row that reads label. */
    protected static void drawer(HomeActivity h, String label) {
        ListView d = (ListView) h.findViewById(R.id.drawer);
        for (int i = 0; i < d.getAdapter().getCount(); i++) {
            View v = d.getAdapter().getView(i, null, d);
            TextView t = (TextView) v.findViewById(R.id.syncNow_text);
            if (t != null && label.contentEquals(t.getText())) {
                d.performItemClick(v, i, i);
                return;
            }
        }
        throw new AssertionError("no drawer row " + label);
    }

    /** Points the app at a port where nothing listens, as when the server is down. */
    protected static void serverDown() throws Exception {
        java.net.ServerSocket s = new java.net.ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        System.setProperty("privirel.server", "http://127.0.0.1:" + port + "/");
    }

    protected static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Answers the dialog on screen with its positive button. */
    protected static void yes() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
