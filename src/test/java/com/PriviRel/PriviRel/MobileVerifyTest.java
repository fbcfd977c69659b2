/*
 * Covers mobile number verification for an account that logs in without a verified number. The
 * login lands on MobileVerify, the number is confirmed in a dialog, and a code goes out by SMS
 * through the test backend. MobileVerifyCodeAuto then waits for that SMS, and
 * MobileVerifyCodeManual is where the code is typed by hand. Every later screen is built from the
 * intent the one before it started, because Robolectric does not launch it. Codes are read back
 * from the newest outbox entry, and an incoming SMS is simulated as an SMS_RECEIVED broadcast
 * carrying a PDU built here. Success is checked in local preferences and in the backend's account.
 */
package com.PriviRel.PriviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.PriviRel.JobTest;
import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;
import com.android.internal.telephony.GsmAlphabet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** A subscriber without a verified number: the number, the code by SMS, or typed in. */
public class MobileVerifyTest extends JobTest {

    /**
     * Every test verifies this one account, which the login sends to MobileVerify.
     */
    private static final String USER = "unverified@example.com";

    /**
     * Logs in, waits for MobileVerify and builds it from the started intent, so it gets whatever
     * extras the login passed.
     */
    private MobileVerify verifyScreenAfterLogin() throws Exception {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.login_email, USER);
        type(login.getWindow().getDecorView(), R.id.login_password, "unv123");
        click(login.getWindow().getDecorView(), R.id.login_submit);
        waitForStart(login, MobileVerify.class);
        return Robolectric.buildActivity(MobileVerify.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Enters the number, confirms it and waits for the next screen; gives its intent. */
    private Intent sendNumber(MobileVerify screen, String number) throws Exception {
        // The country code field is prefilled with +91, and the confirm dialog must show it joined
        // to the number before yes is tapped.
        assertEquals("+91", ((EditText) screen.findViewById(R.id.country_code)).getText().toString());
        type(screen.getWindow().getDecorView(), R.id.mobile_no, number);
        click(screen.getWindow().getDecorView(), R.id.submit);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.notice)).getText().toString().contains("+91" + number));
        confirm.findViewById(R.id.yes).performClick();
        waitForStart(screen, MobileVerifyCodeAuto.class);
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Returns the text after the last space of the newest outbox entry, which for a code SMS is
     * the code: "SMS to +919876500099: your verification code is 4821" gives 4821. An empty outbox
     * makes get(-1) throw.
     */
    private String lastCode() {
        List<String> out = backend.outbox();
        String last = out.get(out.size() - 1);
        return last.substring(last.lastIndexOf(' ') + 1);
    }

    /** An SMS as the phone's radio delivers it (GSM SMS-DELIVER, 7-bit text) from the sender 1234. */
    private static byte[] deliverPdu(String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] head = {0x00, 0x04, 0x04, (byte) 0x81, 0x21, 0x43, 0x00, 0x00, 0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00};
        pdu.write(head, 0, head.length);
        // The fixed header is written first, then the text packed into 7-bit GSM form by the
        // platform's GsmAlphabet, so only the message text varies.
        byte[] body = GsmAlphabet.stringToGsm7BitPacked(text);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    private void waitForToast(final String text) throws Exception {
        waitFor("the toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An exact match, unlike the contains check used for alerts.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Verification must show on both sides: isMobileNo and mobileNo in preferences, mobileVerified
     * and mobile on the backend's account.
     */
    private void assertVerified(String number) throws Exception {
        assertEquals("1", GetPreferences.getPreferences(app, "isMobileNo"));
        assertEquals(number, GetPreferences.getPreferences(app, "mobileNo"));
        assertEquals("1", backend.store().account(USER).getString("mobileVerified"));
        assertEquals(number, backend.store().account(USER).getString("mobile"));
    }

    @Test
    public void theCodeArrivesBySmsAndVerifiesTheNumber() throws Exception {
        MobileVerify screen = verifyScreenAfterLogin();
        Intent auto = sendNumber(screen, "9876500099");
        // The first outbox entry is the code SMS to the full number, while preferences keep the
        // bare number without the country code.
        assertTrue(backend.outbox().get(0).startsWith("SMS to +919876500099: your verification code is "));
        assertEquals("9876500099", GetPreferences.getPreferences(app, "mobileVerifyMobileNo"));

        MobileVerifyCodeAuto waiting = Robolectric.buildActivity(MobileVerifyCodeAuto.class, auto).setup().get();
        assertEquals("+919876500099", ((TextView) waiting.findViewById(R.id.mobile_no)).getText().toString());
        // The SMS body after ": " is delivered back as an incoming message, so the auto screen
        // reads the real code and verifies without typing.
        String sms = backend.outbox().get(0);
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {deliverPdu(sms.substring(sms.indexOf(": ") + 2))}));
        waitForStart(waiting, HomeActivity.class);
        // Once verified, the home screen is opened with groupSync set to 1.
        assertEquals("1", shadowOf(waiting).getNextStartedActivity().getStringExtra("groupSync"));
        assertVerified("9876500099");
    }

    @Test
    public void aRefusedCodeBySmsLeadsToTypingItAndNoCountdownOutlivesItsScreen() throws Exception {
        MobileVerify screen = verifyScreenAfterLogin();
        MobileVerifyCodeAuto waiting = Robolectric.buildActivity(MobileVerifyCodeAuto.class, sendNumber(screen, "9876500099")).setup().get();
        // Sends a code that cannot match: 1111 if the real code is 0000, otherwise 0000.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {deliverPdu("your verification code is " + ("0000".equals(lastCode()) ? "1111" : "0000"))}));
        waitForToast("Invalid verification code.");
        assertEquals(MobileVerifyCodeManual.class.getName(), shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());

        // without its extras the screen goes back to the number at once, and its countdown ends with it
        ActivityController<MobileVerifyCodeAuto> bare = Robolectric.buildActivity(MobileVerifyCodeAuto.class).setup();
        // Without extras the screen starts MobileVerify during setup.
        assertEquals(MobileVerify.class.getName(), shadowOf(bare.get()).getNextStartedActivity().getComponent().getClassName());
        bare.pause().stop().destroy();
        // 121 seconds is past the countdown that, in the next test, ends with a toast and a switch
        // to manual entry; here nothing may start.
        shadowOf(Looper.getMainLooper()).idleFor(121, TimeUnit.SECONDS);
        assertNull(shadowOf(bare.get()).getNextStartedActivity());
    }

    @Test
    public void withoutTheSmsTheCodeIsTypedAfterAResend() throws Exception {
        MobileVerify screen = verifyScreenAfterLogin();
        MobileVerifyCodeAuto waiting = Robolectric.buildActivity(MobileVerifyCodeAuto.class, sendNumber(screen, "9876500099")).setup().get();
        String firstCode = lastCode();
        // Moving the main looper clock on by 121 seconds with no SMS runs the countdown out, which
        // shows the failure toast and starts manual entry.
        shadowOf(Looper.getMainLooper()).idleFor(121, TimeUnit.SECONDS);
        assertEquals(waiting.getString(R.string.mobile_verify_fail), ShadowToast.getTextOfLatestToast());
        Intent toManual = shadowOf(waiting).getNextStartedActivity();
        assertEquals(MobileVerifyCodeManual.class.getName(), toManual.getComponent().getClassName());

        MobileVerifyCodeManual manual = Robolectric.buildActivity(MobileVerifyCodeManual.class, toManual).setup().get();
        View root = manual.getWindow().getDecorView();
        // An empty code is refused on the field before any request.
        click(root, R.id.verify);
        assertEquals("Please enter verification code.", String.valueOf(((EditText) root.findViewById(R.id.verify_code)).getError()));

        // Regenerate sends a second SMS, so the outbox holds two entries and lastCode now reads
        // the new code.
        click(root, R.id.regenerate);
        waitForToast("Verification code sent to +91 9876500099.");
        assertEquals(2, backend.outbox().size());
        // Types the first code, or 0000 when the resend repeated it, and expects a refusal with no
        // screen started.
        type(root, R.id.verify_code, firstCode.equals(lastCode()) ? "0000" : firstCode);
        click(root, R.id.verify);
        waitForToast("Invalid verification code.");
        assertNull(started(manual));

        // The current code from the newest SMS is accepted.
        type(root, R.id.verify_code, lastCode());
        click(root, R.id.verify);
        waitForStart(manual, HomeActivity.class);
        assertVerified("9876500099");
    }

    @Test
    public void anUnfinishedVerificationResumesAndTheNumberCanBeEdited() throws Exception {
        MobileVerify screen = verifyScreenAfterLogin();
        // After a number is sent, a MobileVerify built without an intent finds the pending
        // verification and jumps to manual entry with the number in the mobileNo extra.
        sendNumber(screen, "9876500099");
        MobileVerify again = Robolectric.buildActivity(MobileVerify.class).setup().get();
        Intent resumed = shadowOf(again).getNextStartedActivity();
        assertEquals(MobileVerifyCodeManual.class.getName(), resumed.getComponent().getClassName());
        assertEquals("9876500099", resumed.getStringExtra("mobileNo"));

        MobileVerifyCodeManual manual = Robolectric.buildActivity(MobileVerifyCodeManual.class, resumed).setup().get();
        // Edit mobile returns to MobileVerify and clears mobileVerifyId, and the screen built from
        // that intent stays where it is instead of resuming again.
        click(manual.getWindow().getDecorView(), R.id.edit_mobile);
        Intent edit = shadowOf(manual).getNextStartedActivity();
        assertEquals(MobileVerify.class.getName(), edit.getComponent().getClassName());
        assertNull(GetPreferences.getPreferences(app, "mobileVerifyId"));
        MobileVerify editing = Robolectric.buildActivity(MobileVerify.class, edit).setup().get();
        assertNull("no jump back to the code screen", started(editing));
        // The new number gets its own SMS as the second outbox entry, and the account stays
        // unverified with mobileVerified 0.
        sendNumber(editing, "9876500077");
        assertTrue(backend.outbox().get(1).startsWith("SMS to +919876500077: "));
        assertEquals("0", backend.store().account(USER).getString("mobileVerified"));
    }

    @Test
    public void aMissingOrRefusedNumberStaysOnTheScreen() throws Exception {
        MobileVerify screen = verifyScreenAfterLogin();
        // Clears earlier dialogs so the null check below sees only what this click opened.
        ShadowDialog.reset();
        click(screen.getWindow().getDecorView(), R.id.submit);
        assertEquals(screen.getString(R.string.mobile_verify_mobile_empty),
                String.valueOf(((EditText) screen.findViewById(R.id.mobile_no)).getError()));
        assertNull("no confirmation without a number", ShadowDialog.getLatestDialog());

        // A three-digit number passes the empty check and the confirm dialog, but after yes it is
        // refused with a toast. Nothing is stored or sent, and the user status stays 2.
        type(screen.getWindow().getDecorView(), R.id.mobile_no, "123");
        click(screen.getWindow().getDecorView(), R.id.submit);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        waitForToast("Please enter a valid mobile number.");
        assertNull(started(screen));
        assertNull(GetPreferences.getPreferences(app, "mobileVerifyId"));
        assertTrue(backend.outbox().isEmpty());
        assertEquals("2", GetPreferences.getPreferences(app, Constants.IS_USERSTATUS));
    }
}
