/*
 * Checks the home screen's drawer rows for a subscriber session. Contact us should show the
 * server's list, start a mail intent, and fall back to a built-in list offline. Logout should fail
 * with the server unreachable and succeed otherwise, clearing the session. The tests also cover
 * the Credit popup, Setting and About us, and Verify no. for an unverified number. The @Before
 * writes the preferences of a logged-in status-2 user with a verified mobile number.
 */
package com.PriviRel.PriviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.Backend;

/** The drawer rows of the home screen that lead to the account jobs. */
public class DrawerAccountTest extends HomeScreen {

    @Before
    public void behindLogin() {
        // Status "2" is neither 1 nor 4, so Validation.getSubNo keys this profile's settings as
        // "s5001".
        loggedIn("2", "5001", "0", "1001");
        GetPreferences.writePreferences(app, "userGuide_2.3", "1");
        GetPreferences.writePreferences(app, "isMobileNo", "1");
        GetPreferences.writePreferences(app, "mobileNo", "9876500001");
        GetPreferences.writePreferences(app, "username", "subscriber@example.com");
    }

    /**
     * Builds a new HomeActivity on each call, so a test can reopen the screen after changing
     * preferences or the network.
     */
    private HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Reads the name of every row in the latest dialog's list, getting each view from the adapter
     * so rows off screen count too.
     */
    private List<String> contactRows() {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.name)).getText().toString());
        }
        return rows;
    }

    @Test
    public void contactUsListsTheServersContactsAndOfflineTheBuiltInOnes() throws Exception {
        HomeActivity home = home();
        drawer(home, "Contact us");
        // The list dialog appears only after the server answers, so the test polls for it.
        waitFor("the contact list", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null);
        List<String> rows = contactRows();
        assertEquals("support@example.com", rows.get(0));
        assertEquals("Sales desk\n+91 20 5550 1000", rows.get(1));
        assertEquals(3, rows.size());

        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Clicking the first row's view button is expected to start a chooser-style Intent that
        // carries an ACTION_SEND with the address in EXTRA_EMAIL.
        list.getAdapter().getView(0, null, list).findViewById(R.id.view).performClick();
        Intent mail = shadowOf(home).getNextStartedActivity();
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("support@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // With no network the screen uses its own list, which has four rows and a different first
        // address.
        offline();
        home = home();
        drawer(home, "Contact us");
        rows = contactRows();
        assertEquals("support@company.example", rows.get(0));
        assertEquals(4, rows.size());
    }

    @Test
    public void logoutReturnsToTheLoginScreenWithTheSessionCleared() throws Exception {
        HomeActivity home = home();
        // Starting and then stopping a backend yields a URL where nothing listens, so the logout
        // request cannot connect.
        Backend gone = Backend.start(0);
        gone.stop();
        System.setProperty("privirel.server", gone.url());
        drawer(home, "Logout");
        waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Network Error or Server Busy, try after sometime",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A failed logout leaves the token in place.
        assertEquals("1001", GetPreferences.getPreferences(app, Constants.TOKEN));

        // Points back at the running backend and gives the server account and the phone the same
        // push id, so that logout's removal of it can be checked.
        System.setProperty("privirel.server", backend.url());
        backend.store().account("subscriber@example.com").put("gcmId", "device-1");
        GetPreferences.writePreferences(app, Constants.GCM_ID, "device-1");
        drawer(home, "Logout");
        waitForStart(home, MainActivity.class);
        assertEquals("Logout Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
        // Logout clears the server-side push id, the token and subNo, but keeps the username.
        assertNull(backend.store().account("subscriber@example.com").opt("gcmId"));
        assertNull(GetPreferences.getPreferences(app, Constants.TOKEN));
        assertNull(GetPreferences.getPreferences(app, "subNo"));
        assertEquals("subscriber@example.com", GetPreferences.getPreferences(app, "username"));
    }

    /**
     * Depth-first search that returns the first TextView it finds, or null when the tree has none.
     */
    private static TextView firstText(View view) {
        if (view instanceof TextView) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null) return text;
        }
        return null;
    }

    /** The text of the window added last: the popup beside the drawer row. */
    private String popupText() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The popup is its own window, so its view is the last one the window manager recorded.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        return firstText(views.get(views.size() - 1)).getText().toString();
    }

    @Test
    public void creditShowsTheFreeViewsLeft() throws Exception {
        // The row title carries the credit count. Without the credit preference the title is just
        // "Credit", and the popup shows the credit_0 text.
        GetPreferences.writePreferences(app, "credit", "3");
        drawer(home(), "Credit (3)");
        assertEquals("You can view 3 tender(s) for free. To earn credit, share this app. with your group.", popupText());

        GetPreferences.removePreferences(app, "credit");
        drawer(home(), "Credit");
        assertEquals(app.getString(R.string.credit_0), popupText());
    }

    @Test
    public void settingAndAboutUsOpenFromTheDrawer() throws Exception {
        HomeActivity home = home();
        drawer(home, "Setting");
        assertEquals(Setting.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        drawer(home, "About us");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutUs.class.getName(), intent.getComponent().getClassName());
        AboutUs about = Robolectric.buildActivity(AboutUs.class, intent).setup().get();
        assertEquals("About us", about.getSupportActionBar().getTitle());
        ViewGroup content = (ViewGroup) about.findViewById(android.R.id.content);
        // The about text is the first child of the content view's first child.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(app.getString(R.string.about_us_text), text.getText().toString());
        // The action bar's home button finishes About us.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void anUnverifiedNumberIsOfferedTheVerificationFromTheDrawer() throws Exception {
        GetPreferences.removePreferences(app, "isMobileNo");
        HomeActivity home = home();
        // Drains the activities the home screen started while opening, so that the next
        // getNextStartedActivity returns the one the drawer row starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the home screen opened by itself
        }
        drawer(home, "Verify no.");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MobileVerify.class.getName(), intent.getComponent().getClassName());
        // When opened from the drawer, verification is expected to carry hideSkip set to "1".
        assertEquals("1", intent.getStringExtra("hideSkip"));
    }
}
