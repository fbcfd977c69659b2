/*
 * Robolectric test that the Share App screen, opened from the home drawer, texts an invitation to
 * the contacts picked in its dialog, and that the backend credits the inviter. Setup registers a
 * proxy SMS binder under "isms" and installs a fixed phone book, then logs in. invite walks from
 * the drawer through the picker to the send button. The test checks what ShadowSmsManager
 * recorded, the backend outbox, the toast and the stored credit.
 */
package com.PriviRel.PriviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Binder;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.PriviRel.JobTest;
import com.PriviRel.PhoneBook;
import com.android.internal.telephony.ISms;
import com.PriviRel.other.GetPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

public class ShareApplicationTest extends JobTest {

    /** The phone's contacts: id, name, number. */
    private static final String[][] PEOPLE = {
            {"1", "Asha Kulkarni", "98123 45678"}, {"2", "Bala Iyer", "+91 98765-00002"}, {"3", "Chitra Sen", "(022) 555-0199"}};

    /** The phone's SMS service (GSM, no IMS): it names the subscription that sends; what is sent stays with ShadowSmsManager. */
    private static ISms smsService() {
        // The proxy answers getPreferredSmsSubscription with 1, asBinder with a new Binder, any
        // method returning boolean with false, and every other call with null. This lets
        // SmsManager find a subscription to send from.
        return (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
                (proxy, method, args) -> method.getName().equals("getPreferredSmsSubscription") ? (Object) 1
                        : method.getName().equals("asBinder") ? new Binder()
                        : method.getReturnType() == boolean.class ? (Object) false : null);
    }

    @Before
    public void phone() {
        // Registered before any screen is built, so SMS sending in later screens reaches this
        // proxy.
        ShadowServiceManager.addBinderService("isms", ISms.class, smsService());
        PhoneBook.install(PEOPLE);
        loggedIn("2", "5001", "0", "1001");
        // Written after loggedIn and before openFromDrawer builds HomeActivity, so the home screen
        // reads them when it is created.
        GetPreferences.writePreferences(app, "userGuide_2.3", "1");
        GetPreferences.writePreferences(app, "isMobileNo", "1");
        GetPreferences.writePreferences(app, "mobileNo", "9876500001");
    }

    private ShareApplication openFromDrawer() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView drawer = (ListView) home.findViewById(R.id.drawer);
        // Builds each drawer row and clicks the one whose syncNow_text reads "Share App"; rows
        // without that view are skipped.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            TextView text = (TextView) row.findViewById(R.id.syncNow_text);
            if (text != null && "Share App".equals(text.getText().toString())) drawer.performItemClick(row, i, i);
        }
        // Builds Share App from the intent that the drawer click started on the home screen.
        return Robolectric.buildActivity(ShareApplication.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Opens Share App from the drawer, picks the contacts at these positions and sends the invitation. */
    private void invite(int... positions) throws Exception {
        final ShareApplication screen = openFromDrawer();
        // The contacts load in the background; the progress bar turning GONE marks them as ready.
        waitFor("the contacts", () -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        click(screen.getWindow().getDecorView(), R.id.create_group);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView people = (ListView) picker.findViewById(R.id.listView);
        // The picker lists all three installed contacts; positions refer to rows of this list.
        assertEquals(3, people.getAdapter().getCount());
        for (int i : positions) {
            ((CheckBox) people.getAdapter().getView(i, null, people).findViewById(R.id.checkBox)).setChecked(true);
        }
        picker.findViewById(R.id.ok).performClick();
        // The screen's list holds one row more than the chosen contacts, hence the minus one.
        assertEquals(positions.length, ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount() - 1);
        click(screen.getWindow().getDecorView(), R.id.create);
    }

    @Test
    public void theAppIsSharedBySmsWithTheChosenContacts() throws Exception {
        invite(1, 2);
        final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        waitFor("the SMS", () -> sms.getLastSentMultipartTextMessageParams() != null);
        // The last SMS goes to the number at position 2 with spaces, brackets and dashes removed.
        // Its parts joined together give the share message.
        assertEquals("0225550199", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(app.getString(R.string.share_application_message), TextUtils.join("", sms.getLastSentMultipartTextMessageParams().getParts()));
        // The backend outbox holds a message to the position 1 number, written in +91 form.
        assertTrue(backend.outbox().toString().contains("SMS to +919876500002: "));
        // Bala Iyer's number already holds an account: only Chitra Sen's earns a credit.
        assertEquals("Invitation sent to 2 contact(s). Your credit is now 1.", ShadowToast.getTextOfLatestToast());
        assertEquals("1", backend.store().account("subscriber@example.com").getString("credit"));

        // Inviting the same position 2 contact again sends to one contact, but the credit stays at
        // 1.
        invite(2);
        waitFor("the second invitation", () -> "Invitation sent to 1 contact(s). Your credit is now 1.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("an invited number earns nothing again", "1", backend.store().account("subscriber@example.com").getString("credit"));
    }
}
