/*
 * Drives the logged-in home screen through Robolectric against the test backend set up by the base
 * classes: tab titles and paged loading on scroll, the extra tabs another login gets, switching
 * profiles from the drawer, drawer-started sync and live fetches online, offline and with the
 * server unreachable, search with its input checks and match marking, and the timed group-comment
 * poll. Most tests start from subscriberHome; the profile test starts from a real login instead.
 * Loading runs off the main thread, so results are awaited with waitFor or by sleeping and then
 * idling the main looper. serverDown sets a system property that outlives the test, and only
 * aFailedGroupPollStopsPolling puts the old value back.
 */
package com.PriviRel.PriviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.TTDatabase.DbGroupsCommentsOperation;
import com.PriviRel.other.Constants;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class HomeTest extends HomeScreen {

    /** A phone's search service answers an empty list of global searchables, never null. */
    @Implements(SearchManager.class)
    public static class PhoneSearch extends ShadowSearchManager {
        @Implementation
        protected List<SearchableInfo> getSearchablesInGlobalSearch() {
            return new ArrayList<SearchableInfo>();
        }
    }

    private static void scrollToEnd(ListView l) {
        // Calls the list's own registered scroll listener with first visible 0 and visible count
        // equal to the total, so the last row counts as visible; with 28 rows this is onScroll(l,
        // 0, 28, 28).
        AbsListView.OnScrollListener s = shadowOf(l).getOnScrollListener();
        s.onScroll(l, 0, l.getCount(), l.getCount());
    }

    /** A screen with room for one row, so that only a test's scroll reaches the end of a list. */
    private static void oneRowHigh(ListView l) {
        l.getLayoutParams().height = 1;
        // The new height takes effect only on the next layout pass, which requestLayout asks for.
        l.requestLayout();
    }

    @Test
    public void theTabsShowTheirCountsAndTheNextPageComesOnScrolling() throws Exception {
        final HomeActivity h = subscriberHome();
        // This login gets five tabs; the login in publicUsersAlsoGetTheHotAndSwitchTabs gets
        // seven. The Group title carries no count.
        assertEquals(5, ((TabLayout) h.findViewById(R.id.tabs)).getTabCount());
        assertEquals("Live (28)", tab(h, 1));
        assertEquals("Seen (0)", tab(h, 2));
        assertEquals("Liked (0)", tab(h, 3));
        assertEquals("Group", tab(h, 4));
        assertEquals(26, list(h, 0).getAdapter().getCount());

        // Both lists are shrunk before their first scroll, so each later page comes only from
        // scrollToEnd.
        oneRowHigh(list(h, 0));
        oneRowHigh(list(h, 1));
        // Live: past its stored rows, each scroll to the end fetches the next page from the server.
        h.mViewPager.setCurrentItem(1);
        waitFor("live rows", () -> list(h, 1).getAdapter().getCount() == 28);
        scrollToEnd(list(h, 1));
        // Live goes from 28 stored rows to 30 after the first scroll and to 40 after the second,
        // and only after the second does its title change from 28 to 40.
        waitFor("the second live page", () -> list(h, 1).getAdapter().getCount() == 30);
        scrollToEnd(list(h, 1));
        waitForTab(h, 1, "Live (40)");
        waitFor("the third live page", () -> list(h, 1).getAdapter().getCount() == 40);

        // Fresh: 38 stored now, shown 30 a page; selecting the tab reloads it, the scroll reads the next page locally.
        h.mViewPager.setCurrentItem(0);
        waitFor("the first fresh page", () -> list(h, 0).getAdapter().getCount() == 30);
        assertEquals("Fresh (38)", tab(h, 0));
        scrollToEnd(list(h, 0));
        // 30 shown plus 8 from storage makes 38, matching the title, so no further scroll is
        // needed.
        waitFor("the second fresh page", () -> list(h, 0).getAdapter().getCount() == 38);
    }

    @Test
    public void publicUsersAlsoGetTheHotAndSwitchTabs() throws Exception {
        loggedIn("1", "6002", "3002", "1007");
        com.PriviRel.other.GetPreferences.writePreferences(app, "userGuide_2.3", "1");
        com.PriviRel.other.GetPreferences.writePreferences(app, "isMobileNo", "1");
        com.PriviRel.other.GetPreferences.writePreferences(app, "mobileNo", "9876500007");
        // These preferences are written before the activity is built, as subscriberHome does for
        // its own login, so they are in place when the home screen starts; this login then shows
        // Fresh (30).
        com.PriviRel.other.GetPreferences.writePreferences(app, Constants.filterBy, "country = 'India' COLLATE NOCASE");
        com.PriviRel.other.GetPreferences.writePreferences(app, Constants.filterByText, "Current Filter%Country:India");
        HomeActivity h = org.robolectric.Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitForTab(h, 0, "Fresh (30)");
        assertEquals(7, ((TabLayout) h.findViewById(R.id.tabs)).getTabCount());
        assertEquals("Hot (0)", tab(h, 5));
        // Like Group, Switch has no count, so its tab text is read directly.
        assertEquals("Switch", ((TabLayout) h.findViewById(R.id.tabs)).getTabAt(6).getText().toString());
    }

    /** The briefs of the Live tab's rows, once it shows count of them. */
    private List<String> liveBriefs(final HomeActivity h, final int count) throws Exception {
        h.mViewPager.setCurrentItem(1);
        // The null check covers a fragment whose list has no adapter yet; the wait ends only at
        // exactly count rows.
        waitFor("the live rows", () -> list(h, 1).getAdapter() != null && list(h, 1).getAdapter().getCount() == count);
        List<String> briefs = new ArrayList<String>();
        // Each row is drawn by the adapter and its tenderBrief text is read.
        for (int i = 0; i < count; i++) briefs.add(((TextView) row(list(h, 1), i).findViewById(R.id.tenderBrief)).getText().toString());
        return briefs;
    }

    @Test
    public void eachProfileShowsItsOwnTenders() throws Exception {
        // There is no loggedIn here, so the guide flag is written by hand before the login screen
        // runs.
        com.PriviRel.other.GetPreferences.writePreferences(app, "userGuide_2.3", "1");
        MainActivity login = logIn("multi@example.com", "multi123");
        // Position 0 is the profile with the ventilator tender and position 1 the one with desktop
        // computers; switching back to 0 at the end checks the first profile's tenders return
        // rather than the last profile's staying.
        pickProfile(login, 0);
        HomeActivity medical = homeFrom(login);
        assertTrue(liveBriefs(medical, 1).get(0).startsWith("Supply of ICU ventilators"));
        // The Profiles row reopens the same choice from the home screen, and each pick starts a
        // new HomeActivity, which homeFrom builds from the screen that started it.
        drawer(medical, "Profiles");
        pickProfile(medical, 1);
        HomeActivity hardware = homeFrom(medical);
        assertTrue(liveBriefs(hardware, 1).get(0).startsWith("Supply of 300 desktop computers"));
        drawer(hardware, "Profiles");
        pickProfile(hardware, 0);
        assertTrue(liveBriefs(homeFrom(hardware), 1).get(0).startsWith("Supply of ICU ventilators"));
    }

    @Test
    public void syncNowAndLiveTendersFromTheDrawer() throws Exception {
        HomeActivity h = subscriberHome();
        drawer(h, "Live tenders");
        // Live tenders asks first with Constants.LIVE_MESSAGE; confirming brings Live to 30.
        assertEquals(Constants.LIVE_MESSAGE, message());
        yes();
        waitForTab(h, 1, "Live (30)");

        drawer(h, "Sync now");
        assertEquals("Sync now to check for fresh tenders?", message());
        yes();
        // After Sync now, Fresh reaches 38 and Live 40, the same totals the first test reaches by
        // scrolling.
        waitForTab(h, 0, "Fresh (38)");
        assertEquals("Live (40)", tab(h, 1));
    }

    @Test
    public void offlineTheDrawerSyncSaysSoAndFetchesNothing() throws Exception {
        HomeActivity h = subscriberHome();
        // Both drawer actions answer with the same message.
        offline();
        drawer(h, "Sync now");
        yes();
        assertEquals("Internet is not available", message());
        drawer(h, "Live tenders");
        yes();
        assertEquals("Internet is not available", message());
        // The sleep and the idle give any background work time to post back before the titles are
        // checked unchanged at 26 and 28.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fresh (26)", tab(h, 0));
        assertEquals("Live (28)", tab(h, 1));
    }

    @Test
    public void aServerFailureWhileFetchingKeepsTheStoredTendersAndSaysSo() throws Exception {
        final HomeActivity h = subscriberHome();
        // The server is taken down only after the home screen has loaded, so the first load still
        // used the working server.
        serverDown();
        drawer(h, "Live tenders");
        yes();
        // Polled, because the message appears only after the connection attempt fails.
        waitFor("the failure message", () -> "Network Error or Server Busy, try after sometime".equals(message()));
        assertEquals("Live (28)", tab(h, 1));
        assertEquals("Fresh (26)", tab(h, 0));
        // The stored rows stay in the list itself, not only in the tab titles.
        assertEquals(26, list(h, 0).getAdapter().getCount());
    }

    @Test
    @Config(shadows = PhoneSearch.class)
    public void searchMarksTheMatchesAndRefusesBadText() throws Exception {
        final HomeActivity h = subscriberHome();
        MenuItem item = HomeActivity.menu1.findItem(R.id.menu_search);
        // The action view is expanded before the SearchView is taken from the menu item.
        h.onOptionsItemSelected(item);
        MenuItemCompat.expandActionView(item);
        SearchView search = (SearchView) MenuItemCompat.getActionView(item);

        search.setQuery("ventilators", true);
        // Submitting filters Fresh, and its title carries the match count.
        waitForTab(h, 0, "Fresh (1)");
        TextView brief = (TextView) row(list(h, 0), 0).findViewById(R.id.tenderBrief);
        String text = brief.getText().toString();
        assertEquals("Supply of ICU ventilators and patient monitors", text);
        Spanned marked = (Spanned) brief.getText();
        ForegroundColorSpan[] spans = marked.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // The brief holds one span, on the matched word only: "ventilators" starts at index 14 of
        // the brief, so the span runs from 14 to 14 + 11 = 25.
        assertEquals(text.indexOf("ventilators"), marked.getSpanStart(spans[0]));
        assertEquals(text.indexOf("ventilators") + "ventilators".length(), marked.getSpanEnd(spans[0]));

        search.setQuery("lot 1", true);
        waitForTab(h, 0, "Fresh (11)");

        // 101 NUL characters, each replaced by 'a'; the length toast appears here, while the 100
        // characters of tooLong.substring(1) are searched, so the limit lies between 100 and 101.
        String tooLong = new String(new char[101]).replace('\0', 'a');
        search.setQuery(tooLong, true);
        assertEquals(app.getString(R.string.search_tender_length), ShadowToast.getTextOfLatestToast());
        search.setQuery("pipes#12", true);
        // The '#' makes this query fail the character check.
        assertEquals(app.getString(R.string.search_tender_sp_char), ShadowToast.getTextOfLatestToast());
        search.setQuery("", false);
        // The empty query is cleared without submitting and is then given to the activity's submit
        // handler directly.
        h.onQueryTextSubmit("");
        assertEquals(app.getString(R.string.search_tender_empty), ShadowToast.getTextOfLatestToast());
        // The rejected queries leave the last result, Fresh (11), in place.
        assertEquals("Fresh (11)", tab(h, 0));

        // a hundred characters are still a search
        search.setQuery(tooLong.substring(1), true);
        waitForTab(h, 0, "Fresh (0)");
        // With no matches the list still has a row, carrying Constants.NO_RECORD_SEARCH in its
        // error view, while the title reads 0.
        assertEquals(Constants.NO_RECORD_SEARCH, ((TextView) row(list(h, 0), 0).findViewById(R.id.error)).getText().toString());

        MenuItemCompat.collapseActionView(item);
        // Collapsing the search brings back all 26 fresh rows.
        waitForTab(h, 0, "Fresh (26)");
    }

    @Test
    public void theGroupPollBringsCommentsAndRepeatsEveryFiveMinutes() throws Exception {
        HomeActivity h = subscriberHome();
        final DbGroupsCommentsOperation comments = new DbGroupsCommentsOperation();
        assertEquals(0, comments.getMaxId(app));
        // No comments are stored at first; 30 seconds of main looper time bring the first poll,
        // which also writes groupSyncDate on the backend account.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor("the group comments", () -> comments.getMaxId(app) > 0);
        assertTrue(backend.store().account("subscriber@example.com").has("groupSyncDate"));
        final int before = comments.getMaxId(app);

        String reply = new NetworkUtility().postHttp("MyGroupService.svc/SharedComments",
                "{\"appuserid\":\"1002\",\"groupid\":\"1\",\"srno\":\"7001\",\"comments\":\"Bid bond is ready.\"}");
        assertTrue(reply, reply.contains("Comment posted."));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // Four more minutes of looper time bring nothing new, then one more minute brings the
        // comment; the sleep and idle between let a running request finish first.
        assertEquals(before, comments.getMaxId(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor("the new comment", () -> comments.getMaxId(app) > before);
        // The home screen is still running after the polls.
        assertFalse(h.isFinishing());
    }

    @Test
    public void aFailedGroupPollStopsPolling() throws Exception {
        subscriberHome();
        // Kept so it can be restored after serverDown, since the property outlives the test.
        String server = System.getProperty("privirel.server");
        serverDown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        System.setProperty("privirel.server", server);
        // With the server back, ten more minutes cover two five-minute periods, yet no comment and
        // no groupSyncDate arrive: the failed first poll at 30 seconds was the last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new DbGroupsCommentsOperation().getMaxId(app));
        assertFalse(backend.store().account("subscriber@example.com").has("groupSyncDate"));
    }
}
