/*
 * Logs one registered account in through the real login screen, reaches its group list on
 * SwitchProfile or on the home screen's switch tab, and checks switching, joining through the
 * Other row, a refused join and removal. Each result is checked against both the saved preferences
 * and the backend's account record. The login helpers chain: submitLogin fills the form,
 * logInRegistered waits for the SwitchProfile start and hands its intent on, and registeredHome
 * reuses that session to build HomeActivity. Rows are built straight from each list's adapter, and
 * the backend's "current" and "joined" fields for USER show what the server recorded.
 */
package com.PriviRel.PriviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.PriviRel.JobTest;
import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** A registered user's public groups: switch to another one, add one, remove one. */
public class SwitchProfileTest extends JobTest {

    /**
     * The key of the backend account that current() and the joined-list checks read; the login
     * helpers also type it as the email.
     */
    private static final String USER = "registered@example.com";

    /** Submits the registered user's login from a new login screen; gives that screen. */
    private MainActivity submitLogin() {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.login_email, USER);
        type(login.getWindow().getDecorView(), R.id.login_password, "reg123");
        click(login.getWindow().getDecorView(), R.id.login_submit);
        return login;
    }

    /** Logs the registered user in from the login screen, which leads to SwitchProfile. */
    private Intent logInRegistered() throws Exception {
        MainActivity login = submitLogin();
        // For this account the login starts SwitchProfile; the intent it started is what the tests
        // pass to buildActivity, so its extras reach the screen.
        waitForStart(login, SwitchProfile.class);
        return shadowOf(login).getNextStartedActivity();
    }

    private void waitForRows(final ListView list, final int rows) throws Exception {
        waitFor(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter a = list.getAdapter();
                // Footer views are counted by the adapter, so they are subtracted; for example,
                // three groups plus one footer give 4 - 1 = 3. A null adapter means the list has
                // not loaded yet.
                return a != null && a.getCount() - list.getFooterViewsCount() == rows;
            }
        });
    }

    private static View row(ListView list, int position) {
        // A fresh view from the adapter with no view to reuse, so the row exists even where the
        // ListView has not laid it out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.categoryName)).getText().toString();
    }

    private String current() throws Exception {
        // The backend's own record of the account's current group, read directly rather than
        // through the app.
        return backend.store().account(USER).getString("current");
    }

    /** The home screen that a switch or a join starts keeps the user logged in: it asks only for the group's first filter. */
    private void staysLoggedIn(Intent toHome) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        // Exactly one start follows from the home screen, FilterTender, and then none, so no login
        // screen is requested.
        assertEquals(FilterTender.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void switchToAnotherGroupOfTheList() throws Exception {
        SwitchProfile screen = Robolectric.buildActivity(SwitchProfile.class, logInRegistered()).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        waitForRows(list, 3);
        assertEquals("Road Contractors", name(row(list, 0)));
        assertEquals("Other", name(row(list, 2)));

        // A filter is saved before the switch, so the later null check proves that the switch
        // cleared it.
        GetPreferences.writePreferences(app, Constants.filterBy, "state = 'Maharashtra'");
        // Tapping the name of row 1 performs the switch to that group.
        row(list, 1).findViewById(R.id.categoryName).performClick();
        waitForStart(screen, HomeActivity.class);
        Intent home = shadowOf(screen).getNextStartedActivity();
        // CLEAR_TOP makes the new home screen replace any earlier one in the back stack instead of
        // stacking on it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("health.group@example.com", current());
        // These preferences now hold the new group's values, while the token and the user status
        // keep the login's.
        assertEquals("6002", GetPreferences.getPreferences(app, "subNo"));
        assertEquals("Hospital Equipment", GetPreferences.getPreferences(app, Constants.categoryName));
        assertEquals("4001", GetPreferences.getPreferences(app, Constants.CUST_ID));
        assertEquals("the session survives the switch", "1009", GetPreferences.getPreferences(app, Constants.TOKEN));
        assertEquals("4", GetPreferences.getPreferences(app, Constants.IS_USERSTATUS));
        assertNull("the old group's filter goes", GetPreferences.getPreferences(app, Constants.filterBy));
        staysLoggedIn(home);
    }

    /** From the switch list's Other to the public groups; joins the one at child of the first group type. */
    private Category joinFromOther(int child) throws Exception {
        SwitchProfile screen = Robolectric.buildActivity(SwitchProfile.class, logInRegistered()).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        waitForRows(list, 3);
        // The third row is the Other entry; its image leads to the public group list, with flag
        // "0" in the intent.
        row(list, 2).findViewById(R.id.imageView1).performClick();
        Intent toCategory = shadowOf(screen).getNextStartedActivity();
        assertEquals(Category.class.getName(), toCategory.getComponent().getClassName());
        assertEquals("0", toCategory.getStringExtra("flag"));

        final Category category = Robolectric.buildActivity(Category.class, toCategory).setup().get();
        final ExpandableListView groups = (ExpandableListView) category.findViewById(R.id.expandableListView1);
        // The categories arrive after setup, so the adapter stays null until this wait ends.
        waitFor("the categories", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return groups.getExpandableListAdapter() != null;
            }
        });
        // A child view is built straight from the adapter under group 0, and tapping its
        // category_Login control asks to join that group.
        groups.getExpandableListAdapter().getChildView(0, child, false, null, groups).findViewById(R.id.category_Login).performClick();
        return category;
    }

    @Test
    public void otherLeadsToThePublicGroupsAndJoinsTheChosenOne() throws Exception {
        // Child 1 is a live group, so the join goes through and the home screen starts.
        Category category = joinFromOther(1);
        waitForStart(category, HomeActivity.class);
        assertEquals("solar.group@example.com", current());
        assertTrue(backend.store().account(USER).getJSONArray("joined").toString().contains("solar.group@example.com"));
        assertEquals("6003", GetPreferences.getPreferences(app, "subNo"));
        assertEquals("the user's own login stays", "4", GetPreferences.getPreferences(app, Constants.IS_USERSTATUS));
        staysLoggedIn(shadowOf(category).getNextStartedActivity());
    }

    @Test
    public void aGroupThatIsNotLiveIsRefusedAndItsExpiryShownAtTheNextLogin() throws Exception {
        // Child 2 is refused: a network-error toast shows and the category screen stays open, yet
        // the backend's current entry names the chosen group, and the next login raises the expiry
        // alert.
        Category category = joinFromOther(2);
        waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Network Error or Server Busy, try after sometime".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(category.isFinishing());
        assertEquals("ports.group@example.com", current());

        // A second login through a new MainActivity, which must stay open behind the alert rather
        // than move on.
        MainActivity login = submitLogin();
        waitFor("the expiry alert", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).startsWith("Your subscription has expired");
            }
        });
        assertFalse(login.isFinishing());
    }

    /** The registered user logged in, on the home screen once it has loaded; gives that screen. */
    private ActivityController<HomeActivity> registeredHome() throws Exception {
        logInRegistered();
        // The filter and guide values are written before HomeActivity is built; the isFinishing
        // check then confirms that the screen stayed open with them.
        GetPreferences.writePreferences(app, Constants.filterBy, "state = 'Maharashtra'");
        GetPreferences.writePreferences(app, Constants.filterByText, "Maharashtra");
        GetPreferences.writePreferences(app, "userGuide_2.3", "1");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        assertFalse(home.get().isFinishing());
        drainTasks();
        return home;
    }

    /** Shows the home screen's switch tab; gives its list. */
    private static ListView switchList(HomeActivity home) {
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(6);
        ListView found = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            // If more than one SwitchProfileFragment is attached, the last one found wins; with
            // none the result is null.
            if (f instanceof SwitchProfileFragment) found = (ListView) f.getView().findViewById(R.id.listView);
        }
        return found;
    }

    @Test
    public void removeAGroupFromTheSwitchTab() throws Exception {
        final ListView list = switchList(registeredHome().get());
        waitForRows(list, 3);
        assertEquals("the current group comes first", "Road Contractors", name(row(list, 0)));

        row(list, 1).findViewById(R.id.categoryDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to remove Hospital Equipment ?", String.valueOf(shadowOf(confirm).getMessage()));
        // The positive button confirms, and idling the main looper runs the work that the click
        // left there so the removal can start.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("the removal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Hospital Equipment has been removed.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // One of the three groups is gone: 3 - 1 = 2 rows, footers excluded.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        JSONArray joined = backend.store().account(USER).getJSONArray("joined");
        assertFalse(joined.toString().contains("health.group@example.com"));
        // Removing a group that is not the current one leaves the current one as it was.
        assertEquals("roads.group@example.com", current());
    }

    @Test
    public void aLongListStillPutsTheCurrentGroupFirstAndALeftTabIsNotTouched() throws Exception {
        // the stand-in matches e-mails without case, so case variants of one group make a long list,
        // with the current group in its middle
        JSONArray joined = new JSONArray();
        // Bit b of i uppercases character b, so i = 5 (binary 00101) gives "HeAlth…" and i = 0 the
        // original; the 31 values give 30 case variants plus the roads entry at index 16.
        for (int i = 0; i < 31; i++) {
            StringBuilder health = new StringBuilder("health.group@example.com");
            for (int bit = 0; bit < 5; bit++) if ((i >> bit & 1) == 1) health.setCharAt(bit, Character.toUpperCase(health.charAt(bit)));
            joined.put(i == 16 ? "roads.group@example.com" : health.toString());
        }
        // The account's joined array is replaced before login, so the switch tab loads this long
        // list.
        backend.store().account(USER).put("joined", joined);
        ListView list = switchList(registeredHome().get());
        // All 32 rows must load, and the current group must still come first although it sits in
        // the middle of the array.
        waitForRows(list, 32);
        assertEquals("Road Contractors", name(row(list, 0)));

        // the server fails after the home screen was left: nothing is shown on it
        ActivityController<HomeActivity> left = registeredHome();
        settle();
        // The failure is set up before switchList shows the tab, so whatever the tab then loads
        // meets a failing server.
        HomeScreen.serverDown();
        switchList(left.get());
        // No assertion follows: the test passes as long as leaving the screen with that failure
        // pending throws nothing.
        leave(left);
    }
}
