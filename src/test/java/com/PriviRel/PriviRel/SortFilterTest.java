/*
 * Robolectric tests of the tools menu's sort and filter screens, and of FilterTender, the form a
 * healthGroup login without a saved filter is sent to. Tests log in through behindLogin or
 * healthGroup and open SortActivity, FilterActivity or FilterTender. They pick options with
 * choose, entries, waitForEntries and pickBuyer, then check the saved preferences, the query
 * stored on the fake backend, and the tender briefs a newly built HomeActivity lists. State, city
 * and buyer lists fill asynchronously after earlier choices, so the helpers wait for entries
 * before choosing.
 */
package com.PriviRel.PriviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.PriviRel.Adapter.HotTenderListAdapter;
import com.PriviRel.Adapter.TenderListAdapter;
import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.backend.Backend;

public class SortFilterTest extends HomeScreen {

    /**
     * The filterBy clause for the single continent Asia, spaces included. Tests seed it and
     * compare saved queries to it character for character.
     */
    private static final String ASIA = " continent = 'Asia' COLLATE NOCASE ";

    /**
     * Writes all login values before any activity is built, so screens created afterwards read
     * them.
     */
    private void behindLogin(String status, String subNo, String custId, String token, String mobile) {
        loggedIn(status, subNo, custId, token);
        GetPreferences.writePreferences(app, "userGuide_2.3", "1");
        GetPreferences.writePreferences(app, "isMobileNo", "1");
        GetPreferences.writePreferences(app, "mobileNo", mobile);
    }

    /**
     * With filterBy null both filter keys stay unset, and the first-filter tests then see
     * HomeActivity hand over to FilterTender. Otherwise both keys are seeded as an already applied
     * filter.
     */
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
        // Fragment 0 of the home pager holds the Fresh list.
        final ListView list = (ListView) home.fragmentList.get(0).getView().findViewById(R.id.listView);
        // Rows arrive in the background, so the wait needs both the TenderListAdapter and at least
        // min rows before anything is read.
        waitFor("fresh rows", new Callable<Boolean>() {
            public Boolean call() { return list.getAdapter() instanceof TenderListAdapter && list.getAdapter().getCount() >= min; }
        });
        ListAdapter adapter = list.getAdapter();
        List<String> briefs = new ArrayList<String>();
        // Each row view is built through the adapter and its tenderBrief text is read, so the
        // briefs keep the order shown.
        for (int i = 0; i < adapter.getCount(); i++)
            briefs.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tenderBrief)).getText().toString());
        return briefs;
    }

    /** Chooses an entry of the tools menu and returns the screen it opens. */
    private Intent tools(HomeActivity home, int item) {
        // Opening menu_tools builds sub_popupMenu. Its item is fired through MenuBuilder, and the
        // intent started in response is returned, or null if none was.
        shadowOf(home).clickMenuItem(R.id.menu_tools);
        ((MenuBuilder) home.sub_popupMenu.getMenu()).performIdentifierAction(item, 0);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Opens a MultiSpinner's list, checks the named entries and closes it with OK. */
    private void choose(Activity screen, int spinner, String... names) throws Exception {
        // Clicking the spinner opens its checklist as the latest AlertDialog.
        screen.findViewById(spinner).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        for (String name : names) {
            // Scans the items by text until name matches. Each click toggles that entry, so naming
            // an entry that is already checked would uncheck it.
            int i = 0;
            while (!name.equals(list.getAdapter().getItem(i).toString())) i++;
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper after OK lets whatever reacts to the choice run before the next
        // step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Opens the spinner's dialog, copies every item's text and cancels the dialog, so nothing gets
     * chosen.
     */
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
        // Passes once the spinner is visible and its list is not empty; each poll opens and
        // cancels the dialog through entries.
        waitFor("entries", new Callable<Boolean>() {
            public Boolean call() { return screen.findViewById(spinner).isShown() && !entries(screen, spinner).isEmpty(); }
        });
    }

    /** Picks Asia, India, Gujarat and Ahmedabad, waiting for the lists that the server fills. */
    private void chooseAhmedabad(Activity filter) throws Exception {
        choose(filter, R.id.continent, "Asia");
        choose(filter, R.id.country, "India");
        waitForEntries(filter, R.id.state);
        choose(filter, R.id.state, "Gujarat");
        waitForEntries(filter, R.id.city);
        choose(filter, R.id.city, "Ahmedabad");
    }

    private void pickBuyer(Activity screen, String name) throws Exception {
        final Spinner buyer = (Spinner) screen.findViewById(R.id.tender_buyer);
        // The buyer list fills asynchronously and has 5 entries once loaded. The match compares
        // the adapter item itself, not its toString.
        waitFor("buyers", new Callable<Boolean>() {
            public Boolean call() { return buyer.getAdapter() != null && buyer.getAdapter().getCount() == 5; }
        });
        int i = 0;
        while (!name.equals(buyer.getAdapter().getItem(i))) i++;
        buyer.setSelection(i);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // ---- sorting ----

    private SortActivity sortScreen(Intent intent) {
        return Robolectric.buildActivity(SortActivity.class, intent).setup().get();
    }

    private RadioButton option(SortActivity sort, int i) {
        return (RadioButton) ((RadioGroup) sort.findViewById(R.id.radioGroup1)).getChildAt(i);
    }

    private void sortBy(SortActivity sort, int field, int order) {
        // field is the radio button index and order the spinner position. ok saves both under the
        // current subNo, as eachProfileKeepsItsOwnSort shows.
        option(sort, field).performClick();
        ((Spinner) sort.findViewById(R.id.spinner1)).setSelection(order);
        click(sort.getWindow().getDecorView(), R.id.ok);
    }

    @Test
    public void sortingOrdersTheListsByTheChosenFieldAndOrder() throws Exception {
        behindLogin("2", "5001", "0", "1001", "9876500001");
        HomeActivity home = home();
        // With the default sort, the Fresh tab begins with the highway resurfacing tender.
        List<String> before = freshBriefs(home, 26);
        assertTrue(before.get(0).startsWith("Resurfacing of the state highway"));

        Intent intent = tools(home, R.id.sub_sort);
        assertEquals(SortActivity.class.getName(), intent.getComponent().getClassName());
        // For this login the tools menu offers no filter entry.
        assertNull(home.sub_popupMenu.getMenu().findItem(R.id.sub_filter));
        SortActivity sort = sortScreen(intent);
        // There are seven sort fields and index 1 is labelled Company name. Index 0 is preselected
        // when no sort is saved.
        assertEquals(7, ((RadioGroup) sort.findViewById(R.id.radioGroup1)).getChildCount());
        assertEquals("Company name", option(sort, 1).getText().toString());
        assertTrue(option(sort, 0).isChecked());
        // Field 2 with order 1 shows a toast and returns to HomeActivity. A new home then lists
        // the stationery tender first and the resurfacing tender last.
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
        // A sort screen built with no intent reads the saved sort for the current subNo; writing
        // subNo directly switches which one it reads.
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
    public void aProfileSwitchFromTheDrawerKeepsTheSortOfTheProfileLeft() throws Exception {
        GetPreferences.writePreferences(app, "userGuide_2.3", "1");
        // Profile 0 of this multi-profile login is expected to write subNo 5002.
        pickProfile(logIn("multi@example.com", "multi123"), 0);
        assertEquals("5002", GetPreferences.getPreferences(app, "subNo"));
        sortBy(sortScreen(null), 2, 1);

        HomeActivity home = home();
        drawer(home, "Profiles");
        // Switching to profile 1 through the drawer writes subNo 5003. Restoring 5002 afterwards
        // shows that the sort set before the switch is still there.
        pickProfile(home, 1);
        assertEquals("5003", GetPreferences.getPreferences(app, "subNo"));
        GetPreferences.writePreferences(app, "subNo", "5002");
        SortActivity back = sortScreen(null);
        assertTrue(option(back, 2).isChecked());
        assertEquals(1, ((Spinner) back.findViewById(R.id.spinner1)).getSelectedItemPosition());
    }

    @Test
    public void aCategoryUserSortsByBuyerNotCompany() throws Exception {
        healthGroup(ASIA, "Current Filter%Continent:Asia%");
        SortActivity sort = sortScreen(null);
        // For this login the field at index 1 is labelled for buyer or seller instead of company.
        assertEquals("Buyer's/Seller's name", option(sort, 1).getText().toString());
        sortBy(sort, 1, 1);
        List<String> briefs = freshBriefs(home(), 26);
        // ascending by department: General Administration, Health Department, Public Works Department
        assertTrue(briefs.get(0).startsWith("Supply of office stationery"));
        assertTrue(briefs.get(briefs.size() - 2).startsWith("Supply of ICU ventilators"));
        assertTrue(briefs.get(briefs.size() - 1).startsWith("Resurfacing of the state highway"));
    }

    // ---- filtering ----

    private FilterActivity filterScreen(Intent intent) {
        return Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
    }

    @Test
    public void filteringSavesTheCriteriaAndTheListsShowOnlyWhatPasses() throws Exception {
        healthGroup(ASIA, "Current Filter%Continent:Asia%");
        // For this login the tools menu does offer Filter.
        Intent intent = tools(home(), R.id.sub_filter);
        assertEquals(FilterActivity.class.getName(), intent.getComponent().getClassName());
        final FilterActivity filter = filterScreen(intent);
        // The current-filter list shows filterByText split into rows. Row 1 holds the pair
        // Continent and Asia.
        ListAdapter current = ((ListView) filter.findViewById(R.id.listView)).getAdapter();
        assertEquals("Continent", ((Object[]) current.getItem(1))[0]);
        assertEquals("Asia", ((Object[]) current.getItem(1))[1]);

        click(filter.getWindow().getDecorView(), R.id.reset);
        choose(filter, R.id.continent, "Asia");
        assertTrue(entries(filter, R.id.country).contains("Nepal"));
        choose(filter, R.id.country, "India");
        waitForEntries(filter, R.id.state);
        // India's states come from the server; there are six here.
        assertEquals(6, entries(filter, R.id.state).size());
        choose(filter, R.id.state, "Maharashtra");
        waitForEntries(filter, R.id.city);
        // Two cities are chosen in one dialog; filterByText lists them joined by a comma and a
        // space.
        choose(filter, R.id.city, "Mumbai", "Pune");
        pickBuyer(filter, "Public Works Department");
        ((Spinner) filter.findViewById(R.id.tender_value_spinner)).setSelection(2);
        // Value spinner position 2 with 1000000 typed becomes the ">= 1000000" condition in
        // filterByText.
        type(filter.getWindow().getDecorView(), R.id.tender_value_edittext, "1000000");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(filter.getWindow().getDecorView(), R.id.submit);
        waitForStart(filter, HomeActivity.class);

        assertEquals("Filter applied successfully.", ShadowToast.getTextOfLatestToast());
        // filterByText starts with Current Filter, then adds each criterion as label:value, with %
        // between them.
        assertEquals("Current Filter%Continent:Asia%Country:India%State:Maharashtra%City:Mumbai, Pune%Tender Value:>= 1000000%Buyer:Public Works Department",
                GetPreferences.getPreferences(app, Constants.filterByText));
        assertEquals("Search tenders Hospital Equipment", GetPreferences.getPreferences(app, "searchText"));
        String query = GetPreferences.getPreferences(app, Constants.filterBy);
        // The backend keeps the same query under prefs for subNo 6002, the value healthGroup logs
        // in with.
        assertEquals(query, backend.store().account("health.group@example.com").getJSONObject("prefs").getJSONObject("6002").getString("Query"));
        List<String> briefs = freshBriefs(home(), 1);
        // Only the highway resurfacing tender passes this filter.
        assertEquals(1, briefs.size());
        assertTrue(briefs.get(0).startsWith("Resurfacing of the state highway"));
    }

    @Test
    public void theFormRefusesAnEmptyFilterAndAValueThatIsNoNumber() throws Exception {
        healthGroup(ASIA, "Current Filter%Continent:Asia%");
        FilterActivity filter = filterScreen(null);
        click(filter.getWindow().getDecorView(), R.id.reset);
        choose(filter, R.id.continent, "Asia");
        // A single continent shows the country spinner. clear hides it and leaves nothing chosen,
        // so submit is refused with a toast and starts nothing.
        assertTrue(filter.findViewById(R.id.country).isShown());
        click(filter.getWindow().getDecorView(), R.id.clear);
        assertFalse(filter.findViewById(R.id.country).isShown());
        click(filter.getWindow().getDecorView(), R.id.submit);
        assertEquals("Please select filter criteria.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(filter).getNextStartedActivity());

        choose(filter, R.id.continent, "Asia", "Europe");
        // With two continents the country spinner stays hidden.
        assertFalse(filter.findViewById(R.id.country).isShown());
        // A lone dot puts an error on the value field, yet the filter is still applied without any
        // value condition.
        type(filter.getWindow().getDecorView(), R.id.tender_value_edittext, ".");
        click(filter.getWindow().getDecorView(), R.id.submit);
        assertEquals("Enter Only numbers (0-9).", ((TextView) filter.findViewById(R.id.tender_value_edittext)).getError().toString());
        waitForStart(filter, HomeActivity.class);
        // Several continents give an in clause, while a single one gives the = form of ASIA.
        assertEquals(" continent COLLATE NOCASE  in ( 'Asia','Europe' ) ", GetPreferences.getPreferences(app, Constants.filterBy));
        assertEquals("Current Filter%Continent:Asia, Europe%", GetPreferences.getPreferences(app, Constants.filterByText));
    }

    @Test
    public void outsideIndiaTheStatesAreProvincesAndHaveNoCities() throws Exception {
        healthGroup(ASIA, "Current Filter%Continent:Asia%");
        FilterActivity filter = filterScreen(null);
        click(filter.getWindow().getDecorView(), R.id.reset);
        choose(filter, R.id.continent, "Africa");
        choose(filter, R.id.country, "Kenya");
        waitForEntries(filter, R.id.state);
        filter.findViewById(R.id.state).performClick();
        // For Kenya the state picker is titled Select province.
        assertEquals("Select province", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        choose(filter, R.id.state, "Kiambu");
        // No city spinner appears after a province is chosen.
        assertFalse(filter.findViewById(R.id.city).isShown());
    }

    @Test
    public void aFilterSetOnTheWebIsReadBackAndApplied() throws Exception {
        healthGroup(ASIA, "Current Filter%Continent:Asia%");
        // Seeds a backend filter for subNo 6002 that differs from the seeded Asia filter: a
        // Gujarat Query, its display text and a Searchfor text.
        backend.store().account("health.group@example.com").put("prefs", new org.json.JSONObject().put("6002", new org.json.JSONObject()
                .put("Query", " state = 'Gujarat' COLLATE NOCASE ").put("QueryTextDisplay", "Current Filter%State:Gujarat")
                .put("Searchfor", "Search hospital tenders")));
        GCMIntentService push = Robolectric.buildService(GCMIntentService.class).create().get();
        // onMessage is called directly with "Sync Query". The searchText preference changing to
        // the Searchfor value marks the web filter as read.
        push.onMessage(app, new Intent().putExtra("message", "Sync Query"));
        waitFor("the web filter", new Callable<Boolean>() {
            public Boolean call() { return "Search hospital tenders".equals(GetPreferences.getPreferences(app, "searchText")); }
        });
        // The web Query and QueryTextDisplay become filterBy and filterByText unchanged.
        assertEquals(" state = 'Gujarat' COLLATE NOCASE ", GetPreferences.getPreferences(app, Constants.filterBy));
        assertEquals("Current Filter%State:Gujarat", GetPreferences.getPreferences(app, Constants.filterByText));

        List<String> notes = new ArrayList<String>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            notes.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A notification with the text "Filter set on web is available here. " is posted.
        assertTrue(notes.contains("Filter set on web is available here. "));
        HomeActivity home = home();
        List<String> briefs = freshBriefs(home, 1);
        assertEquals(1, briefs.size());
        assertTrue(briefs.get(0).startsWith("Supply of ICU ventilators"));
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(5);
        // Page 5 of the pager holds the HotTenderListAdapter list, which the same filter narrows
        // to one row.
        final ListView hot = (ListView) home.fragmentList.get(5).getView().findViewById(R.id.listView);
        waitFor("hot rows", new Callable<Boolean>() {
            public Boolean call() { return hot.getAdapter() instanceof HotTenderListAdapter && hot.getAdapter().getCount() > 0; }
        });
        assertEquals(1, hot.getAdapter().getCount());
        assertTrue(((TextView) hot.getAdapter().getView(0, null, hot).findViewById(R.id.tenderBrief)).getText().toString().startsWith("Supply of ICU"));
        shadowOf(home).clickMenuItem(R.id.menu_tools);
        // After the web filter, the tools menu offers neither sort nor filter.
        assertNull(home.sub_popupMenu.getMenu().findItem(R.id.sub_sort));
        assertNull(home.sub_popupMenu.getMenu().findItem(R.id.sub_filter));
        ListAdapter current = ((ListView) filterScreen(null).findViewById(R.id.listView)).getAdapter();
        // FilterActivity's current-filter list shows Gujarat in row 1, taken from the web display
        // text.
        assertEquals("Gujarat", ((Object[]) current.getItem(1))[1]);
    }

    // ---- the first filter ----

    private FilterTender firstFilter(Intent intent) {
        return Robolectric.buildActivity(FilterTender.class, intent).setup().get();
    }

    @Test
    public void aCategoryUserWithoutAFilterMustSetOneFirst() throws Exception {
        healthGroup(null, null);
        HomeActivity home = home();
        // Without a saved filter, the home screen finishes at once and starts FilterTender, and a
        // back press does not close it.
        assertTrue(home.isFinishing());
        FilterTender filter = firstFilter(shadowOf(home).getNextStartedActivity());
        filter.onBackPressed();
        assertFalse(filter.isFinishing());

        chooseAhmedabad(filter);
        pickBuyer(filter, "Health Department");
        // Submitting the Ahmedabad chain with the Health Department buyer applies the filter and
        // returns to HomeActivity.
        click(filter.getWindow().getDecorView(), R.id.submit);
        waitForStart(filter, HomeActivity.class);
        assertTrue(filter.isFinishing());
        assertEquals("Filter applied successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("Current Filter%Continent:Asia%Country:India%State:Gujarat%City:Ahmedabad%Buyer:Health Department",
                GetPreferences.getPreferences(app, Constants.filterByText));

        List<String> briefs = freshBriefs(home(), 1);
        assertEquals(1, briefs.size());
        assertTrue(briefs.get(0).startsWith("Supply of ICU ventilators"));
    }

    @Test
    public void anotherContinentDropsTheStateAndCityPickedUnderTheFirst() throws Exception {
        healthGroup(null, null);
        FilterTender filter = firstFilter(shadowOf(home()).getNextStartedActivity());
        chooseAhmedabad(filter);
        // choose toggles Europe on while Asia stays checked. With two continents, the state and
        // city chosen under Asia are dropped, as the saved text shows.
        choose(filter, R.id.continent, "Europe");
        assertFalse(filter.findViewById(R.id.state).isShown());
        click(filter.getWindow().getDecorView(), R.id.submit);
        waitForStart(filter, HomeActivity.class);
        assertEquals("Current Filter%Continent:Asia, Europe%", GetPreferences.getPreferences(app, Constants.filterByText));
    }

    @Test
    public void theFirstFilterHoldsAtTheNextLogin() throws Exception {
        GetPreferences.writePreferences(app, "userGuide_2.3", "1");
        // userGuide_2.3 is written before logIn, so the home screen it reaches reads it.
        HomeActivity first = homeFrom(logIn("health.group@example.com", "health123"));
        FilterTender filter = firstFilter(shadowOf(first).getNextStartedActivity());
        choose(filter, R.id.continent, "Asia");
        choose(filter, R.id.country, "India");
        waitForEntries(filter, R.id.state);
        choose(filter, R.id.state, "Gujarat");
        click(filter.getWindow().getDecorView(), R.id.submit);
        waitForStart(filter, HomeActivity.class);
        HomeActivity home = home();
        // Waits for the Live tab title "Live (1)" and calls drainTasks before logging out through
        // the drawer.
        waitForTab(home, 1, "Live (1)");
        drainTasks();
        drawer(home, "Logout");
        waitForStart(home, MainActivity.class);

        // The second login goes straight to home with the same filter text and one Fresh row, so
        // the first filter was kept across logout.
        HomeActivity next = homeFrom(logIn("health.group@example.com", "health123"));
        assertFalse("no first filter again", next.isFinishing());
        assertEquals("Current Filter%Continent:Asia%Country:India%State:Gujarat", GetPreferences.getPreferences(app, Constants.filterByText));
        List<String> briefs = freshBriefs(next, 1);
        assertEquals(1, briefs.size());
        assertTrue(briefs.get(0).startsWith("Supply of ICU ventilators"));
    }

    /** FilterTender as UserForm hands on a filter saved before that is not in force (isFilter "0"). */
    private FilterTender firstFilterWithSavedOne() {
        healthGroup(null, null);
        // The filterQuery extra has no leading space, but once applied, filterBy and the backend
        // Query both begin with one.
        return firstFilter(new Intent(app, FilterTender.class).putExtra("isFilterFlag", "0")
                .putExtra("filterQuery", "state = 'Maharashtra' COLLATE NOCASE ").putExtra("filterText", "Current Filter%State:Maharashtra")
                .putExtra("searchText", "Search hospital tenders"));
    }

    @Test
    public void theFirstFilterCanApplyTheFilterSavedBefore() throws Exception {
        FilterTender filter = firstFilterWithSavedOne();
        // With a saved filter handed on, Apply Same is shown and row 1 of the list holds
        // Maharashtra.
        assertTrue(filter.findViewById(R.id.applySame).isShown());
        assertEquals("Maharashtra", ((Object[]) ((ListView) filter.findViewById(R.id.listView)).getAdapter().getItem(1))[1]);
        click(filter.getWindow().getDecorView(), R.id.applySame);
        waitForStart(filter, HomeActivity.class);
        assertEquals(" state = 'Maharashtra' COLLATE NOCASE ", GetPreferences.getPreferences(app, Constants.filterBy));
        assertEquals("Current Filter%State:Maharashtra", GetPreferences.getPreferences(app, Constants.filterByText));
        assertEquals(" state = 'Maharashtra' COLLATE NOCASE ",
                backend.store().account("health.group@example.com").getJSONObject("prefs").getJSONObject("6002").getString("Query"));

        // The Maharashtra filter lets 29 Fresh rows through, and none of them is the ICU tender.
        List<String> briefs = freshBriefs(home(), 29);
        assertEquals(29, briefs.size());
        for (String brief : briefs) assertFalse(brief.startsWith("Supply of ICU ventilators"));
    }

    @Test
    public void theFirstFilterRefusesAValueThatIsNoNumber() throws Exception {
        healthGroup(null, null);
        FilterTender filter = firstFilter(null);
        choose(filter, R.id.continent, "Asia");
        type(filter.getWindow().getDecorView(), R.id.tender_value_edittext, ".");
        click(filter.getWindow().getDecorView(), R.id.submit);
        assertEquals("Enter Only numbers (0-9).", ((TextView) filter.findViewById(R.id.tender_value_edittext)).getError().toString());
        // As in FilterActivity, the dot only raises a field error. The filter is applied with the
        // continent alone, equal to ASIA.
        waitForStart(filter, HomeActivity.class);
        assertEquals(ASIA, GetPreferences.getPreferences(app, Constants.filterBy));
    }

    @Test
    public void withoutTheServerTheFormSaysSoAndHidesTheBuyers() throws Exception {
        healthGroup(ASIA, "Current Filter%Continent:Asia%");
        // Starts a backend only to get a URL, points privirel.server at it and stops it, so
        // requests to that address fail.
        Backend gone = Backend.start(0);
        System.setProperty("privirel.server", gone.url());
        gone.stop();
        final FilterActivity filter = filterScreen(null);
        click(filter.getWindow().getDecorView(), R.id.reset);
        choose(filter, R.id.continent, "Asia");
        choose(filter, R.id.country, "India");
        // After India is chosen, the failed request shows as the network toast. The buyer spinner
        // stays hidden and the state list stays empty.
        waitFor("the network message", new Callable<Boolean>() {
            public Boolean call() { return "Network Error or Server Busy, try after sometime".equals(ShadowToast.getTextOfLatestToast()); }
        });
        assertFalse(filter.findViewById(R.id.tender_buyer).isShown());
        assertTrue(entries(filter, R.id.state).isEmpty());
    }

    @Test
    public void theFirstFilterAsksForTheProfileFormFirst() {
        healthGroup(null, null);
        // IS_FORM "0" makes FilterTender start UserForm and finish at once.
        GetPreferences.writePreferences(app, Constants.IS_FORM, "0");
        FilterTender filter = firstFilter(null);
        assertEquals(UserForm.class.getName(), shadowOf(filter).getNextStartedActivity().getComponent().getClassName());
        assertTrue(filter.isFinishing());
    }

    @Test
    public void theFirstFilterCanSetANewOneInsteadOfTheSavedOne() throws Exception {
        FilterTender filter = firstFilterWithSavedOne();
        // reset2 sets the saved filter aside: Apply Same disappears and Submit appears.
        click(filter.getWindow().getDecorView(), R.id.reset2);
        assertFalse(filter.findViewById(R.id.applySame).isShown());
        assertTrue(filter.findViewById(R.id.submit).isShown());
        // The latest dialog is the progress shown while the buyers load; once it closes, the five
        // buyers are in place.
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("the buyers", new Callable<Boolean>() {
            public Boolean call() { return !progress.isShowing(); }
        });
        assertEquals(5, ((Spinner) filter.findViewById(R.id.tender_buyer)).getAdapter().getCount());
    }
}
