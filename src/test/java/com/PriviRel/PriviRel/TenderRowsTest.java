/*
 * Robolectric tests of the home screen's tender rows: opening, liking, sharing, multi-select
 * deletion, search, the seen tab, offline taps and hot tenders. Each test gets a HomeActivity
 * through helpers inherited from HomeScreen, acts on the row views, and checks the started
 * intents, tab titles, dialogs and toasts that follow. A like is checked twice: in the Liked tab
 * title, and on the server through a direct GetTenders request. Started intents are read with
 * getNextStartedActivity, which takes the next queued intent off, so each expected launch is read
 * once and in order.
 */
package com.PriviRel.PriviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.TTDatabase.DBController;
import com.PriviRel.beans.TenderBean;
import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

public class TenderRowsTest extends HomeScreen {

    /** Whether the server holds the tender as liked by the seed subscriber. */
    private static boolean likedOnServer(String srNo) throws Exception {
        // Fetches the live list for subscriber 1001 from row 30, so the answer reflects the server
        // and not the app's local copy.
        String reply = new NetworkUtility().postHttp("MyTendersService.svc/GetTenders",
                "{\"appuserid\":\"1001\",\"type\":\"live\",\"startrow\":\"30\"}");
        JSONArray rows = new JSONObject(reply).getJSONObject("GetTendersResult").getJSONArray("ListTenderBrief");
        for (int i = 0; i < rows.length(); i++)
            if (rows.getJSONObject(i).getString("SrNo").equals(srNo)) return "1".equals(rows.getJSONObject(i).getString("IsFavourite"));
        // A tender missing from the reply fails the test instead of reading as unliked.
        throw new AssertionError("no tender " + srNo);
    }

    private static String brief(View row) {
        return ((TextView) row.findViewById(R.id.tenderBrief)).getText().toString();
    }

    private static Intent sharedText(HomeActivity h) {
        // Takes the next started intent off the queue, so each share must be followed by exactly
        // one call here.
        Intent chooser = shadowOf(h).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private static ActionMode mode(ListView l) throws Exception {
        // Reads the adapter's private mMode field by reflection; a null result means no action
        // mode is open.
        Field f = l.getAdapter().getClass().getDeclaredField("mMode");
        f.setAccessible(true);
        return (ActionMode) f.get(l.getAdapter());
    }

    @Test
    public void aRowOpensLikesSharesAndIsDeletedWithOthers() throws Exception {
        HomeActivity h = subscriberHome();
        ListView l = list(h, 0);
        View first = row(l, 0);
        String brief = brief(first);

        // A plain tap with no selection opens the detail pager at the tapped position.
        first.performClick();
        Intent detail = shadowOf(h).getNextStartedActivity();
        assertEquals(TenderDetailViewPager.class.getName(), detail.getComponent().getClassName());
        assertEquals("ViewDetail", detail.getStringExtra("type"));
        assertEquals("0", detail.getStringExtra("isHot"));
        assertEquals(0, detail.getIntExtra("position", -1));
        assertEquals(2, detail.getIntExtra("tabNo", -1));

        first.findViewById(R.id.like).performClick();
        waitForTab(h, 3, "Liked (1)");
        // The server check runs only after the Liked tab shows the change, and the second press
        // toggles the like back off.
        waitFor("the like on the server", () -> likedOnServer("7001"));
        first.findViewById(R.id.like).performClick();
        waitForTab(h, 3, "Liked (0)");
        waitFor("the unlike on the server", () -> !likedOnServer("7001"));

        first.findViewById(R.id.share).performClick();
        assertTrue(sharedText(h).getStringExtra(Intent.EXTRA_TEXT).contains(brief));

        // long-press selects a first row; with one selected it can be shared from the action mode
        assertTrue(row(l, 0).performLongClick());
        assertEquals("1- Tender(s) selected", mode(l).getTitle().toString());
        assertTrue(mode(l).getMenu().findItem(R.id.tender_share).isVisible());
        // The share item is visible only while exactly one row is selected, as the two-row check
        // below confirms.
        mode(l).getMenu().performIdentifierAction(R.id.tender_share, 0);
        assertTrue(sharedText(h).getStringExtra(Intent.EXTRA_TEXT).contains(brief));

        String second = brief(row(l, 1));
        // While the action mode is open, a plain tap adds the row to the selection instead of
        // opening it.
        row(l, 1).performClick();
        assertEquals("2- Tender(s) selected", mode(l).getTitle().toString());
        assertTrue(!mode(l).getMenu().findItem(R.id.tender_share).isVisible());
        mode(l).getMenu().performIdentifierAction(R.id.tender_delete, 0);
        assertEquals("Are you sure you want to delete 2 tender(s) ?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming deletes both rows, so the Fresh tab, the adapter count and every remaining
        // brief must all reflect it, and the action mode must close.
        yes();
        waitForTab(h, 0, "Fresh (24)");
        assertEquals(24, l.getAdapter().getCount());
        for (int i = 0; i < 24; i++) {
            assertTrue(!brief(row(l, i)).equals(brief) && !brief(row(l, i)).equals(second));
        }
        assertEquals(null, mode(l));

        // a deleted tender stays out of a search too
        h.onQueryTextChange(brief.substring(0, 30));
        h.onQueryTextSubmit(brief.substring(0, 30));
        waitFor("no tender found", () -> row(l, 0).findViewById(R.id.error) != null);
    }

    /** The tender that the detail screen shows first. */
    private static String shownFirst(TenderDetailViewPager detail) {
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        // getItem builds the fragment for the pager's current index from the adapter, and its
        // arguments carry the tender it shows.
        Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return ((TenderBean) page.getArguments().getSerializable("tenderBean")).gettSrno();
    }

    @Test
    public void theSeenTabOpensTheTenderTappedNotOneOnlyLiked() throws Exception {
        // These preferences are written before login, so they are already set when the home and
        // detail screens start.
        GetPreferences.writePreferences(app, "userGuide_2.3", "1");
        GetPreferences.writePreferences(app, "userGuideTenderDetail", "1");
        final HomeActivity h = homeFrom(logIn("subscriber@example.com", "sub123"));
        waitFor("the fresh rows", () -> list(h, 0).getAdapter() != null && list(h, 0).getAdapter().getCount() == 26);

        row(list(h, 0), 1).performClick();
        TenderDetailViewPager viewed = Robolectric.buildActivity(TenderDetailViewPager.class, shadowOf(h).getNextStartedActivity()).setup().get();
        String seen = shownFirst(viewed);
        // Waits until the local database records the viewed tender before liking a different row,
        // so the seen tab holds only the viewed one.
        waitFor("the view", () -> DBController.getInstance(app).getAllTenders(app, "5001", "1", 1).size() == 1);
        row(list(h, 0), 0).findViewById(R.id.like).performClick();
        waitForTab(h, 3, "Liked (1)");

        ((ViewPager) h.findViewById(R.id.viewpager)).setCurrentItem(2);
        waitFor("the seen row", () -> list(h, 2).getAdapter() != null && list(h, 2).getAdapter().getCount() == 1);
        row(list(h, 2), 0).performClick();
        TenderDetailViewPager opened = Robolectric.buildActivity(TenderDetailViewPager.class, shadowOf(h).getNextStartedActivity()).setup().get();
        // The seen tab holds one row, so the detail opened from it shows that tender as page 1 of
        // 1.
        assertEquals(seen, shownFirst(opened));
        assertEquals("1/1", ((TextView) opened.findViewById(R.id.currentpage)).getText().toString());
    }

    @Test
    public void aRowOpensNeitherOfflineWithoutItsDetailNorWithoutTheForm() throws Exception {
        HomeActivity h = subscriberHome();
        // Offline with the form filled, a tap shows the connection toast and starts nothing.
        offline();
        row(list(h, 0), 0).performClick();
        assertEquals("Internet is not available", message());
        assertNull(shadowOf(h).getNextStartedActivity());

        // The device stays offline here, yet with the form flag set to "0" the tap still leads to
        // MainActivity.
        GetPreferences.writePreferences(app, Constants.IS_FORM, "0");
        row(list(h, 0), 0).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hotTendersComeFromTheServerAndOpenAndLikeFromTheirRows() throws Exception {
        // Besides login, the mobile number and a country filter are stored, with the filter
        // written as an SQL condition.
        loggedIn("1", "6002", "3002", "1007");
        GetPreferences.writePreferences(app, "userGuide_2.3", "1");
        GetPreferences.writePreferences(app, "isMobileNo", "1");
        GetPreferences.writePreferences(app, "mobileNo", "9876500007");
        GetPreferences.writePreferences(app, Constants.filterBy, "country = 'India' COLLATE NOCASE");
        GetPreferences.writePreferences(app, Constants.filterByText, "Current Filter%Country:India");
        final HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitForTab(h, 0, "Fresh (30)");
        // The hot tab shows 0 until it is selected; selecting it loads two rows from the server.
        assertEquals("Hot (0)", tab(h, 5));

        h.mViewPager.setCurrentItem(5);
        waitForTab(h, 5, "Hot (2)");
        waitFor("the hot rows", () -> list(h, 5).getAdapter().getCount() == 2);
        View hot = row(list(h, 5), 0);

        hot.findViewById(R.id.btnTenderDetail).performClick();
        Intent detail = shadowOf(h).getNextStartedActivity();
        assertEquals(TenderDetailViewPager.class.getName(), detail.getComponent().getClassName());
        assertEquals("Hot", detail.getStringExtra("type"));
        assertEquals("1", detail.getStringExtra("isHot"));

        hot.findViewById(R.id.like).performClick();
        waitForTab(h, 3, "Liked (1)");

        // offline the stored hot rows still show, but a detail needs the connection
        offline();
        // Moving away and back reloads the hot tab while offline, which must still show the two
        // stored rows.
        h.mViewPager.setCurrentItem(0);
        h.mViewPager.setCurrentItem(5);
        waitFor("the stored hot rows", () -> list(h, 5).getAdapter().getCount() == 2);
        row(list(h, 5), 0).findViewById(R.id.btnTenderDetail).performClick();
        assertEquals("Internet is not available", message());
        assertNull(shadowOf(h).getNextStartedActivity());
    }
}
