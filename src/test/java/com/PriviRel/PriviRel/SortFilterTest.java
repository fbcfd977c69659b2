package com.PriviRel.PriviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.PriviRel.JobTest;
import com.PriviRel.TTDatabase.DBContinent;
import com.PriviRel.TTDatabase.DBController;
import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SortFilterTest extends JobTest {

    /** The databases are singletons; each test starts with empty ones in its own app. */
    @Before
    public void freshDatabases() throws Exception {
        for (Class<?> c : new Class<?>[] {DBController.class, DBContinent.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    private void behindLogin(String status, String subNo, String custId, String token, String mobile) {
        loggedIn(status, subNo, custId, token);
        GetPreferences.writePreferences(app, "userGuide_2.3", "1");
        GetPreferences.writePreferences(app, "isMobileNo", "1");
        GetPreferences.writePreferences(app, "mobileNo", mobile);
    }

    private void healthGroup(String filterBy, String filterByText) {
        behindLogin("1", "6002", "3002", "1007", "9876500007");
        if (filterBy != null) {
            GetPreferences.writePreferences(app, Constants.filterBy, filterBy);
            GetPreferences.writePreferences(app, Constants.filterByText, filterByText);
        }
    }

    private HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The briefs of the Fresh tab's rows, as the rows show them, once there are at least min of them. */
    private List<String> freshBriefs(HomeActivity home, final int min) throws Exception {
        final ListView list = (ListView) home.fragmentList.get(0).getView().findViewById(R.id.listView);
        waitFor("fresh rows", new Callable<Boolean>() {
            public Boolean call() { return list.getAdapter() != null && list.getAdapter().getCount() >= min; }
        });
        ListAdapter adapter = list.getAdapter();
        List<String> briefs = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++)
            briefs.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tenderBrief)).getText().toString());
        return briefs;
    }

    /** Chooses an entry of the tools menu and returns the screen it opens. */
    private Intent tools(HomeActivity home, int item) {
        shadowOf(home).clickMenuItem(R.id.menu_tools);
        ((MenuBuilder) home.sub_popupMenu.getMenu()).performIdentifierAction(item, 0);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Opens a MultiSpinner's list, checks the named entries and closes it with OK. */
    private void choose(Activity screen, int spinner, String... names) throws Exception {
        screen.findViewById(spinner).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        for (String name : names) {
            int i = 0;
            while (!name.equals(list.getAdapter().getItem(i).toString())) i++;
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private List<String> entries(Activity screen, int spinner) {
        ((Spinner) screen.findViewById(spinner)).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) l.add(dialog.getListView().getAdapter().getItem(i).toString());
        dialog.cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return l;
    }

    private void waitForEntries(final Activity screen, final int spinner) throws Exception {
        waitFor("entries", new Callable<Boolean>() {
            public Boolean call() { return screen.findViewById(spinner).isShown() && !entries(screen, spinner).isEmpty(); }
        });
    }

    // ---- sorting ----

    private SortActivity sortScreen(Intent intent) {
        return Robolectric.buildActivity(SortActivity.class, intent).setup().get();
    }

    private RadioButton option(SortActivity sort, int i) {
        return (RadioButton) ((RadioGroup) sort.findViewById(R.id.radioGroup1)).getChildAt(i);
    }

    private void sortBy(SortActivity sort, int field, int order) {
        option(sort, field).performClick();
        ((Spinner) sort.findViewById(R.id.spinner1)).setSelection(order);
        click(sort.getWindow().getDecorView(), R.id.ok);
    }

    @Test
    public void sortingOrdersTheListsByTheChosenFieldAndOrder() throws Exception {
        behindLogin("2", "5001", "0", "1001", "9876500001");
        HomeActivity home = home();
        List<String> before = freshBriefs(home, 26);
        assertTrue(before.get(0).startsWith("Resurfacing of the state highway"));

        Intent intent = tools(home, R.id.sub_sort);
        assertEquals(SortActivity.class.getName(), intent.getComponent().getClassName());
        SortActivity sort = sortScreen(intent);
        assertEquals(7, ((RadioGroup) sort.findViewById(R.id.radioGroup1)).getChildCount());
        assertEquals("Company name", option(sort, 1).getText().toString());
        assertTrue(option(sort, 0).isChecked());
        sortBy(sort, 2, 1);
        assertEquals("Sorting applied successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(), shadowOf(sort).getNextStartedActivity().getComponent().getClassName());

        List<String> after = freshBriefs(home(), 26);
        assertTrue(after.get(0).startsWith("Supply of office stationery"));
        assertTrue(after.get(after.size() - 1).startsWith("Resurfacing of the state highway"));
    }

    @Test
    public void eachProfileKeepsItsOwnSort() {
        behindLogin("2", "5002", "0", "1002", "9876500002");
        sortBy(sortScreen(null), 6, 1);

        GetPreferences.writePreferences(app, "subNo", "5003");
        SortActivity other = sortScreen(null);
        assertTrue(option(other, 0).isChecked());
        assertEquals(0, ((Spinner) other.findViewById(R.id.spinner1)).getSelectedItemPosition());

        GetPreferences.writePreferences(app, "subNo", "5002");
        SortActivity back = sortScreen(null);
        assertTrue(option(back, 6).isChecked());
        assertEquals(1, ((Spinner) back.findViewById(R.id.spinner1)).getSelectedItemPosition());
    }

    @Test
    public void aCategoryUserSortsByBuyerNotCompany() throws Exception {
        healthGroup(" continent = 'Asia' COLLATE NOCASE ", "Current Filter%Continent:Asia%");
        SortActivity sort = sortScreen(null);
        assertEquals("Buyer's/Seller's name", option(sort, 1).getText().toString());
        sortBy(sort, 1, 1);
        List<String> briefs = freshBriefs(home(), 26);
        // ascending by department: General Administration, Health Department, Public Works Department
        assertTrue(briefs.get(0).startsWith("Supply of office stationery"));
        assertTrue(briefs.get(briefs.size() - 2).startsWith("Supply of ICU ventilators"));
        assertTrue(briefs.get(briefs.size() - 1).startsWith("Resurfacing of the state highway"));
    }
}
