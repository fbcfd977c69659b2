/*
 * Follows broadcast messages from the home screen's web ad, through the banner that
 * GCMIntentService's GetBrodcastMessage task brings, its expanded dialog and its close and delete
 * actions, to the inbox in AdsActivity, checking the rows DBAdOperation reads back after each
 * removal. A further test deletes a fresh tender from the database and checks that the
 * HomeActivity.ACTION broadcast reloads the Fresh list. Each test starts from subscriberHome, and
 * results that arrive off the main thread are awaited with waitFor.
 */
package com.PriviRel.PriviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.PriviRel.TTDatabase.DBAdOperation;
import com.PriviRel.TTDatabase.DBController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class InboxTest extends HomeScreen {

    @Test
    public void broadcastMessagesShowAsABannerAndInTheInbox() throws Exception {
        final HomeActivity h = subscriberHome();
        final WebView web = (WebView) h.findViewById(R.id.webView2);
        // The web ad shows first; the banner is absent until the service task runs.
        waitFor("the web ad", () -> web.getVisibility() == View.VISIBLE);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("tender alerts by group"));
        assertNull(h.findViewById(R.id.adview));

        // a push asks the service for the messages; with the app in front it tells the home screen
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        // The task is an inner class, so it is created on the service instance before it runs.
        service.new GetBrodcastMessage().execute();
        waitFor("the ad banner", () -> h.findViewById(R.id.adview) != null);
        assertEquals("Maintenance", ((TextView) h.findViewById(R.id.adTitle)).getText().toString());

        h.findViewById(R.id.adContainer).performClick();
        // getNextStartedActivity takes the intent off the queue, so later checks see only newer
        // starts.
        Intent open = shadowOf(h).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/maintenance", open.getDataString());

        h.findViewById(R.id.adExpand).performClick();
        // Idling lets the fragment transaction run so the dialog can be found by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) h.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
        assertEquals("Maintenance", ((TextView) dialog.getDialog().findViewById(R.id.adTitle)).getText().toString());
        dialog.dismiss();

        h.findViewById(R.id.adClose).performClick();
        assertNull(h.findViewById(R.id.adview));
        assertEquals(app.getString(R.string.ad_remove), ShadowToast.getTextOfLatestToast());
        // Closing removes the banner, shows the ad_remove toast, and leaves getOneAd returning
        // null.
        assertNull(new DBAdOperation().getOneAd(app));

        drawer(h, "Inbox");
        assertEquals(AdsActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
        // The drawer only records the start of AdsActivity, so the test builds that screen itself.
        AdsActivity inbox = Robolectric.buildActivity(AdsActivity.class).setup().get();
        ListView l = (ListView) inbox.findViewById(R.id.listView);
        // The inbox still lists two messages after the banner was closed.
        assertEquals(2, l.getAdapter().getCount());
        // The row is found by title, so the test does not rest on the order of the rows.
        int maintenance = "Maintenance".contentEquals(((TextView) row(l, 0).findViewById(R.id.adTitle)).getText()) ? 0 : 1;
        l.performItemClick(row(l, maintenance), maintenance, maintenance);
        assertEquals("https://example.com/maintenance", shadowOf(inbox).getNextStartedActivity().getDataString());

        row(l, maintenance).findViewById(R.id.adDelete).performClick();
        // Deleting asks first; once confirmed, both the list and the stored messages drop to one,
        // Welcome.
        yes();
        assertEquals(1, l.getAdapter().getCount());
        assertEquals(1, new DBAdOperation().getAllAds(app).size());
        assertEquals("Welcome", ((TextView) row(l, 0).findViewById(R.id.adTitle)).getText().toString());
    }

    @Test
    public void theBannerDialogDeletesTheMessage() throws Exception {
        final HomeActivity h = subscriberHome();
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        service.new GetBrodcastMessage().execute();
        waitFor("the ad banner", () -> h.findViewById(R.id.adview) != null);
        h.findViewById(R.id.adExpand).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) h.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
        dialog.getDialog().findViewById(R.id.adDelete).performClick();
        // Deleting from the expanded dialog asks the same question as deleting in the inbox.
        assertEquals("Are you sure you want to delete this message?", message());
        yes();
        assertNull(h.findViewById(R.id.adview));
        assertEquals(1, new DBAdOperation().getAllAds(app).size());
        // After the confirmation the banner is gone, one message is left stored, and the dialog is
        // no longer added.
        assertTrue(!dialog.isAdded());
    }

    @Test
    public void theRefreshBroadcastReloadsTheTabShowing() throws Exception {
        final HomeActivity h = subscriberHome();
        // One stored fresh tender is deleted, asserted to report true, before the broadcast, so
        // the reload has 25 rows where there were 26.
        assertTrue(DBController.getInstance(app).deleteTender("5001", "8001"));
        app.sendBroadcast(new Intent(HomeActivity.ACTION));
        waitFor("the reloaded list", () -> list(h, 0).getAdapter().getCount() == 25);
        assertEquals("Fresh (25)", tab(h, 0));
    }
}
