/*
 * Feeds push messages to the app the way the device would and checks their effects. These are
 * notifications by id, rows in the local database, shared preferences and the backend's stored
 * accounts. push broadcasts a RECEIVE intent and lets the main looper deliver it. It then takes
 * the service intent the receiver started and runs GCMIntentService on it on the test thread.
 * Direct effects are in place when push returns; later work is waited for with waitFor or
 * drainTasks. Each test first sets a logged-in state with loggedIn, and the app starts out paused.
 */
package com.PriviRel.PriviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.PriviRel.JobTest;
import com.PriviRel.PhoneBook;
import com.PriviRel.TTDatabase.DBContinent;
import com.PriviRel.TTDatabase.DBController;
import com.PriviRel.TTDatabase.DBGroupOperation;
import com.PriviRel.beans.GroupBean;
import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PushMessageTest extends JobTest {

    @Before
    public void appNotShowing() {
        // Marks the app as not showing when messages arrive; a test that needs it showing opens an
        // activity itself.
        ApplicationContext.activityPaused();
    }

    /** Delivers a message as GCM does: a RECEIVE broadcast whose receiver hands it to GCMIntentService. */
    private void push(String message) {
        // The category is the app's package name, as on GCM broadcasts, so the app's receiver
        // picks it up.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).putExtra("message", message));
        // Idling the main looper delivers the broadcast, so the receiver has started its service
        // before the check below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull("the GCM receiver starts no service", service);
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        // handleIntent runs the service's handling on the test thread, so it has finished when
        // push returns.
        Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
    }

    private void push(JSONObject message) {
        push(message.toString());
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Content text of the notification with this id, trimmed; null when no such notification is
     * posted, which tests use to show nothing appeared.
     */
    private String text(int id) {
        Notification n = shadowOf(notifications()).getNotification(id);
        return n == null ? null : String.valueOf(shadowOf(n).getContentText()).trim();
    }

    /**
     * The data string of the intent inside the notification's PendingIntent, which is what tapping
     * it opens; throws if no notification has this id.
     */
    private String opens(int id) {
        return shadowOf(shadowOf(notifications()).getNotification(id).contentIntent).getSavedIntent().getDataString();
    }

    private void waitForNotification(final int id, final String text) throws Exception {
        waitFor("notification " + id + " \"" + text + "\"", () -> text.equals(text(id)));
    }

    /**
     * Returns the first column of the first row, which suits single-value queries such as
     * count(*); the cursor is closed even when reading throws.
     */
    private int count(String sql, String... args) {
        Cursor c = DBController.getInstance(app).getReadableDatabase().rawQuery(sql, args);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    /**
     * Names in the order getGroupList returns them, so list comparisons below also check order.
     */
    private List<String> groupNames() {
        List<String> names = new ArrayList<String>();
        for (GroupBean g : new DBGroupOperation().getGroupList(app)) {
            names.add(g.getGroupName());
        }
        return names;
    }

    @Test
    public void syncNowStoresTheFreshTendersAndTellsHowManyAreNew() throws Exception {
        loggedIn("2", "5001", "0", "1001");
        push("Sync Now");
        // Sync Now stores the tenders under subNo 5001 and reports 30 new ones in notification 1.
        waitForNotification(1, "30 new tender(s) found");
        assertEquals(30, count("select count(*) from tblTenders where subNo = ?", "5001"));
    }

    @Test
    public void syncQueryTakesTheFilterSetOnTheWebForGroupAndRegisteredUsersOnly() throws Exception {
        JSONObject filter = new JSONObject().put("Query", "State in ('Maharashtra')")
                .put("QueryTextDisplay", "State: Maharashtra").put("Searchfor", "road works");
        // The same filter object is placed in both accounts' prefs, under each one's subscription
        // number.
        backend.store().account("subscriber@example.com").put("prefs", new JSONObject().put("5001", filter));
        backend.store().account("registered@example.com").put("prefs", new JSONObject().put("6001", filter));

        loggedIn("2", "5001", "0", "1001");
        push("Sync Query");
        drainTasks();
        // A status 2 subscriber takes no filter from the web.
        assertNull(GetPreferences.getPreferences(app, Constants.filterBy));

        loggedIn("4", "6001", "4001", "1009");
        // The filter object is shared, so this change reaches what the backend serves; a Query
        // holding the literal text null is not taken either.
        filter.put("Query", "null");
        push("Sync Query");
        drainTasks();
        assertNull(GetPreferences.getPreferences(app, Constants.filterBy));

        filter.put("Query", "State in ('Maharashtra')");
        push("Sync Query");
        // With a real query the status 4 user gets notification 2, and the query, its display text
        // and the search text are stored.
        waitForNotification(2, "Filter set on web is available here.");
        assertEquals("State in ('Maharashtra')", GetPreferences.getPreferences(app, Constants.filterBy));
        assertEquals("State: Maharashtra", GetPreferences.getPreferences(app, Constants.filterByText));
        assertEquals("road works", GetPreferences.getPreferences(app, "searchText"));
    }

    @Test
    public void logoutFromTheWebEndsTheSessionHereAndOnTheServer() throws Exception {
        loggedIn("2", "5001", "0", "1001");
        // The stored category name goes into the notice that a Logout push posts as notification
        // 5.
        GetPreferences.writePreferences(app, Constants.categoryName, "Roads and Bridges");
        push("Logout");
        assertNull(GetPreferences.getPreferences(app, Constants.TOKEN));
        assertNull(GetPreferences.getPreferences(app, "subNo"));
        assertEquals("You have removed Roads and Bridges on web", text(5));

        loggedIn("2", "5001", "0", "1001");
        GetPreferences.writePreferences(app, Constants.GCM_ID, "gcm-1001");
        // put returns the account object itself, so the wait below sees the server remove gcmId.
        final JSONObject account = backend.store().account("subscriber@example.com").put("gcmId", "gcm-1001");
        // Logout inside messageJSON also clears the token but keeps GCM_ID, and posts notification
        // 4, which opens the store page.
        push(new JSONObject().put("messageJSON", "Logout"));
        assertNull(GetPreferences.getPreferences(app, Constants.TOKEN));
        assertEquals("gcm-1001", GetPreferences.getPreferences(app, Constants.GCM_ID));
        assertEquals("Update with the Release of New Version of PriviRel.", text(4));
        assertEquals("market://details?id=com.PriviRel.PriviRel", opens(4));
        waitFor("the server logout", () -> !account.has("gcmId"));
    }

    @Test
    public void syncContinentReplacesTheContinentsWithTheServersList() throws Exception {
        loggedIn("2", "5001", "0", "1001");
        DBContinent continents = DBContinent.getInstance(app);
        // Before the push, Asia's country list includes Afghanistan; afterwards the table holds
        // only the server's continents and countries.
        assertTrue(continents.getCountry("Asia").contains("Afghanistan"));
        push("Sync Continent");
        waitFor("the server's countries", () -> continents.getCountry("Asia").equals(Arrays.asList("India", "Nepal")));
        assertEquals(Arrays.asList("Africa", "Asia", "Europe"), continents.getContinent());
        assertEquals(Arrays.asList("Germany"), continents.getCountry("Europe"));
    }

    @Test
    public void aBroadcastMessageIsStoredAndNotifiedWhileTheAppIsAway() throws Exception {
        loggedIn("2", "5001", "0", "1001");
        push("Sync brodcast message");
        waitForNotification(2, "Maintenance");
        // Both broadcast messages are stored for status 2 and not marked deleted.
        assertEquals(2, count("select count(*) from tblAds where userStatus = ? and isDelete = 0", "2"));
    }

    @Test
    public void aBroadcastMessageShowsOnTheHomeScreenWhenItIsOpen() throws Exception {
        loggedIn("2", "5001", "0", "1001");
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(home.findViewById(R.id.adview));
        push("Sync brodcast message");
        waitFor("the ad on the home screen", () -> home.findViewById(R.id.adview) != null);
        assertEquals("Maintenance", ((TextView) home.findViewById(R.id.adTitle)).getText().toString());
        // With the home screen open, the message goes to the screen and notification 2 is not
        // posted.
        assertNull(text(2));
    }

    @Test
    public void groupMessagesSyncLeaveAndRenameGroups() throws Exception {
        loggedIn("2", "5001", "0", "1001");
        GetPreferences.writePreferences(app, "mobileNo", "9876500001");
        // Sets a mobile number and an empty phone book before the group sync.
        PhoneBook.install(new String[0][]);
        push(new JSONObject().put("messageTITLE", "Sync Group").put("messageTEXT", "You were added to a group"));
        assertEquals("You were added to a group", text(6));
        waitFor("the groups", () -> groupNames().equals(Arrays.asList("Bid Desk", "Site Team")));

        // Group messages all use notification 6, so each new one replaces the last text.
        push(new JSONObject().put("messageTITLE", "Exit Group").put("groupId", "2").put("messageTEXT", "You left Bid Desk"));
        assertEquals(Arrays.asList("Site Team"), groupNames());
        assertEquals("You left Bid Desk", text(6));

        // For Update Group, messageTEXT holds the command and messageTITLE the notice, the reverse
        // of Sync Group and Exit Group.
        push(new JSONObject().put("messageTEXT", "Update Group").put("messageTITLE", "Site Team is now Site Crew")
                .put("groupId", "1").put("groupName", "Site Crew"));
        assertEquals(Arrays.asList("Site Crew"), groupNames());
        assertEquals("Site Team is now Site Crew", text(6));

        // After clearing, renaming group 2, which was left above, posts no notice.
        notifications().cancelAll();
        push(new JSONObject().put("messageTEXT", "Update Group").put("messageTITLE", "Bid Desk is now Bids")
                .put("groupId", "2").put("groupName", "Bids"));
        assertNull(text(6));
    }

    @Test
    public void aMessageWithAUrlOpensItAndAPlainTextIsShown() throws Exception {
        loggedIn("2", "5001", "0", "1001");
        push(new JSONObject().put("messageJSON", "New plans are out").put("messageURL", "https://example.com/plans"));
        // A message with a URL uses notification 3 and opens the URL; plain text uses notification
        // 4.
        assertEquals("New plans are out", text(3));
        assertEquals("https://example.com/plans", opens(3));
        push(new JSONObject().put("messageJSON", "Office closed on Friday"));
        assertEquals("Office closed on Friday", text(4));
        // a push without a message shows nothing
        push((String) null);
        // Two notifications in all shows the empty push added none.
        assertEquals(2, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void withPushSwitchedOffInSettingNoMessageIsHandled() throws Exception {
        loggedIn("2", "5001", "0", "1001");
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        // Tapping setting_push switches push off, so none of the three messages below is handled:
        // no notices, no tenders, and token 1001 stays.
        click(setting.getWindow().getDecorView(), R.id.setting_push);
        push("Sync Now");
        push(new JSONObject().put("messageJSON", "Office closed on Friday"));
        push("Logout");
        drainTasks();
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertEquals(0, count("select count(*) from tblTenders"));
        assertEquals("1001", GetPreferences.getPreferences(app, Constants.TOKEN));
    }

    @Test
    public void anExpiredSubscriptionGetsNoTendersBySyncNow() throws Exception {
        loggedIn("3", "5006", "0", "1005");
        push("Sync Now");
        drainTasks();
        // Idling after drainTasks lets any notification posted by finished work reach the manager
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(text(1));
        assertEquals(0, count("select count(*) from tblTenders"));
    }

    @Test
    public void aBroadcastMessageAlreadyStoredIsNotFetchedAgain() throws Exception {
        loggedIn("2", "5001", "0", "1001");
        push("Sync brodcast message");
        waitForNotification(2, "Maintenance");
        // After clearing, a second push of the same message posts nothing and adds no rows, so
        // tblAds still holds 2.
        notifications().cancelAll();
        push("Sync brodcast message");
        drainTasks();
        assertNull(text(2));
        assertEquals(2, count("select count(*) from tblAds"));
    }
}
