/*
 * Checks the in-app user guide: a logged-in user who has not yet seen it is sent there from the
 * home screen, pages through it, and is not sent again. `loggedInWithoutGuide` sets up the
 * session, and the two tests then build each activity that the one before it started, because
 * Robolectric only records a started intent. The guide is ended by its last page's finish button
 * or by skip. Both write "userGuide_2.3" = "1" and start `HomeActivity`, and the drawer entry
 * reopens the guide from home.
 */
package com.PriviRel.PriviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.PriviRel.other.GetPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UserGuideTest extends HomeScreen {

    /**
     * Must follow the pager's page order, since the loop pairs index i with the page shown at item
     * i. Its length of 8 matches the adapter count asserted below.
     */
    private static final Class<?>[] PAGES = {UserGuideBroadcast.class, UserGuideTenderBrief.class,
            UserGuideMultipleTenderSelect.class, UserGuideTenderComments.class, UserGuideTenderScan.class,
            UserGuideTenderSharedInformation.class, UserGuideTTUser.class, UserGuideTenderFilter.class};

    /**
     * Returns the fragment whose class is exactly `type` (a subclass would not match) and whose
     * view exists. A page that has no view yet, or whose view was destroyed, is skipped. The null
     * check covers null slots in the fragment list.
     */
    private static Fragment page(UserGuide guide, Class<?> type) {
        for (Fragment f : guide.getSupportFragmentManager().getFragments())
            if (f != null && f.getClass() == type && f.getView() != null) return f;
        // Fails the test with the page's name instead of returning null, so a missing page shows
        // up here rather than as a `NullPointerException` later.
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * Leaves "userGuide_2.3" unwritten, which the first test confirms with `assertNull` just
     * before finishing the guide.
     */
    private void loggedInWithoutGuide() {
        loggedIn("2", "5001", "0", "1001");
        GetPreferences.writePreferences(app, "isMobileNo", "1");
        GetPreferences.writePreferences(app, "mobileNo", "9876500001");
    }

    @Test
    public void theFirstRunGoesThroughTheEightPagesOnceThenHome() throws Exception {
        loggedInWithoutGuide();
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // `HomeActivity` hands over to the guide at setup and finishes itself, so the user cannot
        // go back to it.
        assertEquals(UserGuide.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // Robolectric does not launch the recorded intent, so the guide is built here by hand.
        UserGuide guide = Robolectric.buildActivity(UserGuide.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        assertEquals(8, pager.getAdapter().getCount());
        // Runs 7 times, for i = 0 to 6: each pass checks that page i is current and clicks its
        // next button. The last page is left for its finish button.
        for (int i = 0; i < PAGES.length - 1; i++) {
            assertEquals(i, pager.getCurrentItem());
            View shown = page(guide, PAGES[i]).getView();
            if (PAGES[i] == UserGuideMultipleTenderSelect.class)
                assertTrue(((TextView) shown.findViewById(R.id.description)).getText().toString().startsWith("Multiple tender select"));
            shown.findViewById(R.id.next).performClick();
            // Runs the main-thread tasks queued by the click, such as the page change, before the
            // next pass reads the current item and looks up the fragment.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(7, pager.getCurrentItem());
        // The flag stays unset while paging; only finish (or skip) writes it.
        assertNull(GetPreferences.getPreferences(app, "userGuide_2.3"));
        page(guide, PAGES[7]).getView().findViewById(R.id.finish).performClick();
        assertEquals("1", GetPreferences.getPreferences(app, "userGuide_2.3"));
        assertEquals(HomeActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The second home screen is not redirected: it stays open and fills the first tab.
        waitForTab(again, 0, "Fresh (26)");
        assertTrue(!again.isFinishing());
    }

    @Test
    public void skipEndsTheGuideAndTheDrawerShowsItAgain() throws Exception {
        loggedInWithoutGuide();
        UserGuide guide = Robolectric.buildActivity(UserGuide.class).setup().get();
        ((TextView) guide.findViewById(R.id.skip)).performClick();
        assertEquals("1", GetPreferences.getPreferences(app, "userGuide_2.3"));
        assertEquals(HomeActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        HomeActivity h = subscriberHome();
        drawer(h, "User guide");
        Intent again = shadowOf(h).getNextStartedActivity();
        assertEquals(UserGuide.class.getName(), again.getComponent().getClassName());
        // "isHome" = "1" marks a guide opened from the drawer.
        assertEquals("1", again.getStringExtra("isHome"));
        assertTrue(h.isFinishing());

        // from home, back on the first page leads home again
        UserGuide fromHome = Robolectric.buildActivity(UserGuide.class, again).setup().get();
        fromHome.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(fromHome).getNextStartedActivity().getComponent().getClassName());
    }
}
