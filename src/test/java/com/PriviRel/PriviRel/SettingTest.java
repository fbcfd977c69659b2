/*
 * Robolectric tests for the settings screen and the screens it opens: editing the profile,
 * changing the password, the push-message switch and the auto-sync interval. Each test starts
 * logged in through behindLogin. Most then go through open, which clicks a Setting button and
 * builds the activity named by the intent that click started. Results are checked in toasts, in
 * the fake backend's stored account, in shared preferences, and in the services Robolectric
 * recorded as started or stopped. The two preference keys below are used by the sync-interval
 * test, and the poll test seeds them directly.
 */
package com.PriviRel.PriviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.PriviRel.JobTest;
import com.PriviRel.TTDatabase.DBController;
import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.MyAutoService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SettingTest extends JobTest {

    /**
     * Preference key for the interval picked in the auto-sync spinner, stored as a millisecond
     * string such as "3600000"; picking entry 0 removes it.
     */
    private static final String OPTION = "time_millis_of_selected_option_preff";
    /**
     * Preference key for the time in milliseconds when the next poll is due. The spinner sets it
     * to now plus the interval, and a due poll moves it forward again.
     */
    private static final String DUE = "time_millis_after_selected_hour_preff";

    /**
     * The Setting activity last built by openSetting. open reuses it, so later buttons are clicked
     * on the same screen.
     */
    private Setting setting;

    @Before
    public void behindLogin() {
        // Every test here starts with the same login values; freshTenders counts rows for subNo
        // 5001, the second of them.
        loggedIn("2", "5001", "0", "1001");
    }

    private Setting openSetting() {
        // Builds a new Setting on each call and keeps it in the field, so reopening after a change
        // shows what the screen restores from storage.
        return setting = Robolectric.buildActivity(Setting.class).setup().get();
    }

    /**
     * Clicks the button on the Setting screen and checks that the started activity is screen. It
     * then builds that activity from the same intent, so any extras reach the new screen.
     */
    private <T extends Activity> T open(int button, Class<T> screen) {
        if (setting == null) openSetting();
        click(setting.getWindow().getDecorView(), button);
        // getNextStartedActivity takes the intent off Robolectric's queue, so a later open after
        // another click reads the new intent, not the old one.
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private void waitForToast(final String text) throws Exception {
        // Polls until the latest toast shows exactly text. These toasts follow a server reply, so
        // an immediate check could still see an older one.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theEditedProfileIsSaved() throws Exception {
        final Edit_Profile screen = open(R.id.setting_edit_profile, Edit_Profile.class);
        final EditText name = (EditText) screen.findViewById(R.id.ed_name);
        // Waits for the name returned by the backend, so the city check and the edit both run on
        // the loaded form.
        waitFor("the profile", () -> "Asha Rao".equals(name.getText().toString()));
        assertEquals("Pune", ((EditText) screen.findViewById(R.id.ed_city)).getText().toString());

        type(screen.getWindow().getDecorView(), R.id.ed_city, "Nashik");
        click(screen.getWindow().getDecorView(), R.id.tv_change);
        waitForToast("Profile Updated successfully.");
        // On success the screen finishes itself. The backend's customer record then holds the new
        // city, and the name stays as it was loaded.
        assertTrue(screen.isFinishing());
        JSONObject customer = backend.store().account("subscriber@example.com").getJSONObject("customer");
        assertEquals("Nashik", customer.getString("city"));
        assertEquals("Asha Rao", customer.getString("customername"));
    }

    private void changePassword(Change_Password screen, String current, String fresh) {
        View root = screen.getWindow().getDecorView();
        type(root, R.id.input_password, current);
        type(root, R.id.input_password2, fresh);
        type(root, R.id.input_password3, fresh);
        click(root, R.id.tv_change);
    }

    @Test
    public void aChangedPasswordLogsInAndAWrongCurrentOneIsRefused() throws Exception {
        Change_Password screen = open(R.id.setting_change_password, Change_Password.class);
        // A wrong current password brings its toast asynchronously. The form stays open and the
        // stored password is still "sub123".
        changePassword(screen, "wrong1", "newpass1");
        waitForToast("Current Password is wrong");
        assertFalse(screen.isFinishing());
        assertEquals("sub123", backend.store().account("subscriber@example.com").getString("password"));

        // The up button's parent is Setting, so the next open starts again from the same Setting
        // screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(Setting.class.getName(), NavUtils.getParentActivityIntent(screen).getComponent().getClassName());

        screen = open(R.id.setting_change_password, Change_Password.class);
        changePassword(screen, "sub123", "newpass1");
        waitForToast("Password Changed successfully.");
        assertTrue(screen.isFinishing());

        // Logging in with the new password must reach HomeActivity, which shows the backend stored
        // it.
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.login_email, "subscriber@example.com");
        type(login.getWindow().getDecorView(), R.id.login_password, "newpass1");
        click(login.getWindow().getDecorView(), R.id.login_submit);
        waitForStart(login, HomeActivity.class);
    }

    @Test
    public void thePasswordFormRefusesWhatItCannotSend() throws Exception {
        Change_Password screen = open(R.id.setting_change_password, Change_Password.class);
        // Each check below reads the toast right after the click, with no wait. The three refusals
        // are an empty new password, a confirmation that differs, and five characters where six is
        // the minimum.
        changePassword(screen, "sub123", "");
        assertEquals("Please enter all fields", ShadowToast.getTextOfLatestToast());
        type(screen.getWindow().getDecorView(), R.id.input_password2, "newpass1");
        type(screen.getWindow().getDecorView(), R.id.input_password3, "newpass2");
        click(screen.getWindow().getDecorView(), R.id.tv_change);
        assertEquals("Confirm Password should be match", ShadowToast.getTextOfLatestToast());
        changePassword(screen, "sub123", "short");
        assertEquals("Password length should be minimum 6 character", ShadowToast.getTextOfLatestToast());
        // Runs whatever the clicks posted to the main looper, then confirms that none of the
        // refused attempts changed the stored password.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("sub123", backend.store().account("subscriber@example.com").getString("password"));
    }

    @Test
    public void aProfileTheServerRefusesKeepsTheFormOpen() throws Exception {
        // Replaces the token with a value other than the one loggedIn wrote. The update then ends
        // with the "Try Again.." toast, the form stays open and the stored name is unchanged.
        GetPreferences.writePreferences(app, Constants.TOKEN, "9999");
        Edit_Profile screen = open(R.id.setting_edit_profile, Edit_Profile.class);
        type(screen.getWindow().getDecorView(), R.id.ed_name, "Somebody");
        click(screen.getWindow().getDecorView(), R.id.tv_change);
        waitForToast("Try Again..");
        assertFalse(screen.isFinishing());
        assertEquals("Asha Rao", backend.store().account("subscriber@example.com").getJSONObject("customer").getString("customername"));
    }

    private List<Notification> notifications() {
        // Every notification posted so far through the app's NotificationManager, read from its
        // Robolectric shadow.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Delivers the message and waits until the service has handled it. */
    private void push(String payload) throws Exception {
        // A GCM receive intent with the payload under the "message" extra, handed to the service
        // as its start intent.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", payload);
        final GCMIntentService service = Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 1).get();
        waitFor("the message handled", () -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void pushMessagesAreDroppedWhileSwitchedOff() throws Exception {
        CheckBox box = (CheckBox) openSetting().findViewById(R.id.setting_push);
        // Push starts switched on; this click turns it off before the first message arrives.
        assertTrue(box.isChecked());
        box.performClick();
        push("{\"messageJSON\":\"Tender fair on Monday\"}");

        // A newly built Setting still shows the box unchecked, so the switch was stored and not
        // just held by the view. The click turns it back on for the second message.
        box = (CheckBox) openSetting().findViewById(R.id.setting_push);
        assertFalse(box.isChecked());
        box.performClick();
        push("{\"messageJSON\":\"Bid desk opens at ten\"}");

        // Only the second message produced a notification. Its text is the messageJSON value
        // followed by one space.
        assertEquals(1, notifications().size());
        assertEquals("Bid desk opens at ten ", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void theAutoSyncIntervalStartsAndStopsThePoll() throws Exception {
        Spinner interval = (Spinner) openSetting().findViewById(R.id.setting_auto_sync);
        long before = System.currentTimeMillis();
        // Entry 1 stores "3600000" as the interval, sets the due time to now plus 3600000 (checked
        // against the clock before and after), and starts MyAutoService.
        interval.setSelection(1);
        // The spinner's selection callback runs through the main looper, so it is idled before the
        // preferences are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("3600000", GetPreferences.getPreferences(app, OPTION));
        long due = Long.parseLong(GetPreferences.getPreferences(app, DUE));
        assertTrue(due >= before + 3600000 && due <= System.currentTimeMillis() + 3600000);
        assertEquals(MyAutoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        interval = (Spinner) openSetting().findViewById(R.id.setting_auto_sync);
        // A new screen restores entry 1 from the stored interval.
        assertEquals(1, interval.getSelectedItemPosition());
        interval.setSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Entry 0 removes both keys and stops the service, and no new start is queued.
        assertNull(GetPreferences.getPreferences(app, OPTION));
        assertNull(GetPreferences.getPreferences(app, DUE));
        assertEquals(MyAutoService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }

    private int freshTenders() {
        // count(*) always gives exactly one row, so moveToFirst and getInt(0) read the number of
        // tender rows stored for subNo 5001.
        Cursor c = DBController.getInstance(app).getReadableDatabase()
                .rawQuery("select count(*) from tblTenders where subNo = ?", new String[] {"5001"});
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void aDuePollFetchesFreshTendersAndRearms() throws Exception {
        // Seeds the interval and a due time 1000 ms in the past, so the service finds a poll
        // already due when it starts.
        GetPreferences.writePreferences(app, OPTION, "3600000");
        final long start = System.currentTimeMillis();
        GetPreferences.writePreferences(app, DUE, String.valueOf(start - 1000));
        ServiceController<MyAutoService> service = Robolectric.buildService(MyAutoService.class).create().startCommand(0, 1);
        try {
            // The poll stores 30 tenders for this subscriber and moves the due time to at least
            // start plus the 3600000 interval.
            waitFor("fresh tenders in SQLite", () -> freshTenders() == 30);
            assertTrue(Long.parseLong(GetPreferences.getPreferences(app, DUE)) >= start + 3600000);
        } finally {
            // Destroying the service in finally tears it down even when a wait or an assertion
            // fails.
            service.destroy();
        }
    }
}
