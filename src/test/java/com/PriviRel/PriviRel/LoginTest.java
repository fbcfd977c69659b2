/*
 * Drives the login screen end to end under Robolectric against the test backend from JobTest. Each
 * test builds a new MainActivity, types into its fields and taps a button, then checks where
 * control went: the next started activity, a toast or an alert. It also checks what ended up in
 * shared preferences or in the backend's stored accounts. The helpers build on each other:
 * loginScreen creates the screen, logIn fills and submits the form, logInAndLand also waits for a
 * target screen and returns its intent, and waitForAlert waits for a showing dialog. The result of
 * a submit is waited for before any check.
 */
package com.PriviRel.PriviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.PriviRel.JobTest;
import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;
import com.google.android.gcm.GCMBaseIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class LoginTest extends JobTest {

    /**
     * setup() takes the activity through create, start and resume with its views attached, so the
     * form can be typed into at once; each call gives a new instance.
     */
    private MainActivity loginScreen() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Looks up both fields and the button through the decor view, so IDs are found anywhere in the
     * window; returns right after the tap without waiting for any result.
     */
    private void logIn(MainActivity screen, String email, String password) {
        type(screen.getWindow().getDecorView(), R.id.login_email, email);
        type(screen.getWindow().getDecorView(), R.id.login_password, password);
        click(screen.getWindow().getDecorView(), R.id.login_submit);
    }

    /**
     * Runs a whole login and requires that the login screen finished itself after starting
     * screenClass; the email is the assertion message, so a failure names the account.
     * getNextStartedActivity consumes the intent, so the caller gets it once.
     */
    private Intent logInAndLand(String email, String password, Class<?> screenClass) throws Exception {
        MainActivity screen = loginScreen();
        logIn(screen, email, password);
        waitForStart(screen, screenClass);
        assertTrue(email, screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Waits until the newest alert is showing and its message contains text; String.valueOf turns
     * a null message into the word null instead of throwing, so a dialog without a message just
     * keeps the wait going.
     */
    private void waitForAlert(final String text) throws Exception {
        waitFor("an alert saying " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text);
            }
        });
    }

    @Test
    public void aVerifiedSubscriberLandsOnTheHomeScreen() throws Exception {
        MainActivity screen = loginScreen();
        logIn(screen, "subscriber@example.com", "sub123");
        waitForStart(screen, HomeActivity.class);
        // The login stores the status string 2 for this account and keeps the typed email under
        // username_mainscreen.
        assertEquals("2", GetPreferences.getPreferences(app, Constants.IS_USERSTATUS));
        assertEquals("subscriber@example.com", GetPreferences.getPreferences(app, "username_mainscreen"));
    }

    @Test
    public void eachStatusIsRoutedToItsOwnScreen() throws Exception {
        // One account per route, run one after another on the same preferences: each login
        // overwrites the last one's values, so every check reads right after its own login.
        Intent form = logInAndLand("roads.group@example.com", "roads123", UserForm.class);
        assertNotNull(form.getExtras());
        // The roads group account lands on UserForm with extras, a form flag of 0 and its customer
        // id 3001.
        assertEquals("0", GetPreferences.getPreferences(app, Constants.IS_FORM));
        assertEquals("3001", GetPreferences.getPreferences(app, Constants.CUST_ID));
        logInAndLand("health.group@example.com", "health123", HomeActivity.class);
        assertEquals("Hospital Equipment", GetPreferences.getPreferences(app, Constants.categoryName));
        logInAndLand("unverified@example.com", "unv123", MobileVerify.class);
        logInAndLand("expired@example.com", "exp123", HomeActivity.class);
        // Changing this account's stored status on the backend leaves its route unchanged: the
        // next login still lands on MobileVerify.
        backend.store().setStatus("unverified@example.com", "3", "1");
        logInAndLand("unverified@example.com", "unv123", MobileVerify.class);
        logInAndLand("registered@example.com", "reg123", SwitchProfile.class);
        assertEquals("1009", GetPreferences.getPreferences(app, Constants.TOKEN));
        // The new user gets Category with flag 0, and status 4 is what this last login stored.
        Intent category = logInAndLand("newuser@example.com", "new123", Category.class);
        assertEquals("0", category.getStringExtra("flag"));
        assertEquals("4", GetPreferences.getPreferences(app, Constants.IS_USERSTATUS));
    }

    @Test
    public void aPhoneWithAGoogleAccountSendsItsPushIdAtLogin() throws Exception {
        // A device account of type com.google plus a registration already handled by
        // GCMIntentService give the app a push id; the login is then expected to pass it on,
        // stored as gcmId on the account.
        shadowOf(AccountManager.get(app)).addAccount(new Account("asha.rao@gmail.com", "com.google"));
        Intent registration = new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("registration_id", "gcm-reg-42");
        Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
        logInAndLand("subscriber@example.com", "sub123", HomeActivity.class);
        assertEquals("gcm-reg-42", backend.store().account("subscriber@example.com").getString("gcmId"));
    }

    @Test
    public void aWrongPasswordIsRefusedWithAToast() throws Exception {
        MainActivity screen = loginScreen();
        logIn(screen, "subscriber@example.com", "wrong");
        // The refusal is only a toast with this exact text; the screen stays open, nothing is
        // started and no token is written.
        waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Invalid email ID or Password".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(started(screen));
        assertFalse(screen.isFinishing());
        assertNull(GetPreferences.getPreferences(app, Constants.TOKEN));
    }

    @Test
    public void aLapsedSubscriptionShowsTheExpiryAlertAndStays() throws Exception {
        MainActivity screen = loginScreen();
        logIn(screen, "lapsed@example.com", "lap123");
        // A lapsed subscription is stopped by an alert instead of a toast and, like a wrong
        // password, starts nothing and stores no token.
        waitForAlert("Your subscription has expired");
        assertNull(started(screen));
        assertNull(GetPreferences.getPreferences(app, Constants.TOKEN));
    }

    @Test
    public void anAppBelowTheCurrentVersionIsAskedToUpdate() throws Exception {
        // Raising the backend's current version to 1.1 holds even a valid login at an update
        // alert, and no screen is started.
        backend.store().setVersion("1.1");
        MainActivity screen = loginScreen();
        logIn(screen, "subscriber@example.com", "sub123");
        waitForAlert("Version 1.1 is available. Please update the app.");
        assertNull(started(screen));
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnyCall() throws Exception {
        MainActivity screen = loginScreen();
        View root = screen.getWindow().getDecorView();
        // Each blank field is caught on the form itself, with its error text taken from the string
        // resources.
        logIn(screen, "", "sub123");
        assertEquals(screen.getString(R.string.login_email_empty), ((EditText) root.findViewById(R.id.login_email)).getError());
        logIn(screen, "subscriber@example.com", "");
        assertEquals(screen.getString(R.string.login_password_empty), ((EditText) root.findViewById(R.id.login_password)).getError());
        // The short sleep and a main looper drain give any background work the chance to show a
        // progress dialog or start a screen, so the null checks below show that no request began,
        // not just that one is still pending.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull("no progress, so no call", ShadowDialog.getLatestDialog());
        assertNull(started(screen));
        // No gcmId on the stored account shows that no login reached the backend for this account.
        assertFalse(backend.store().account("subscriber@example.com").has("gcmId"));
    }

    @Test
    public void rememberMeFillsTheNextLoginScreen() throws Exception {
        MainActivity screen = loginScreen();
        ((CheckBox) screen.findViewById(R.id.login_remember)).setChecked(true);
        logIn(screen, "subscriber@example.com", "sub123");
        waitForStart(screen, HomeActivity.class);
        // With remember me ticked, the flag and the password are stored as strings, and a new
        // login screen reads email, password and the tick back into its views.
        assertEquals("true", GetPreferences.getPreferences(app, "checked_mainscreen"));
        assertEquals("sub123", GetPreferences.getPreferences(app, "password_mainscreen"));
        MainActivity next = loginScreen();
        assertEquals("subscriber@example.com", ((EditText) next.findViewById(R.id.login_email)).getText().toString());
        assertEquals("sub123", ((EditText) next.findViewById(R.id.login_password)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.login_remember)).isChecked());

        ((CheckBox) next.findViewById(R.id.login_remember)).setChecked(false);
        logIn(next, "subscriber@example.com", "sub123");
        waitForStart(next, HomeActivity.class);
        assertEquals("", ((EditText) loginScreen().findViewById(R.id.login_email)).getText().toString());
    }

    @Test
    public void severalProfilesAreOfferedAndTheChosenOneLogsIn() throws Exception {
        MainActivity screen = loginScreen();
        logIn(screen, "multi@example.com", "multi123");
        waitFor("the profile choice", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && "Select profile to proceed".equals(String.valueOf(shadowOf(d).getTitle()));
            }
        });
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Items are zero based, so index 1 is the second profile, IT Hardware; the login goes on
        // only after it is selected and the positive button confirms it.
        assertEquals("IT Hardware", String.valueOf(shadowOf(choice).getItems()[1]));
        shadowOf(choice).clickOnItem(1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStart(screen, HomeActivity.class);
        // The choice stores that profile's subNo 5003 and moves the account's cur index on the
        // backend to it, checked by reading profiles[cur].
        assertEquals("5003", GetPreferences.getPreferences(app, "subNo"));
        assertEquals("IT Hardware", backend.store().account("multi@example.com").getJSONArray("profiles").getJSONObject(
                backend.store().account("multi@example.com").getInt("cur")).getString("name"));
    }

    @Test
    public void forgotPasswordMailsItAndComesBackWithTheEmailFilledIn() throws Exception {
        MainActivity screen = loginScreen();
        type(screen.getWindow().getDecorView(), R.id.login_email, "health.group@example.com");
        click(screen.getWindow().getDecorView(), R.id.login_forgot);
        // The forgot link carries the typed email; Robolectric does not launch the started
        // activity, so it is built from this intent.
        Intent toForgot = shadowOf(screen).getNextStartedActivity();
        assertEquals(ForgotPassword.class.getName(), toForgot.getComponent().getClassName());
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class, toForgot).setup().get();
        assertEquals("health.group@example.com", ((EditText) forgot.findViewById(R.id.forgotEmail)).getText().toString());
        click(forgot.getWindow().getDecorView(), R.id.forgotSubmit);
        waitForAlert("Your Password has been sent to your Email id.");
        // The backend's outbox records the mail, so the exact sentence with the account's password
        // shows the right password went to the right address.
        assertTrue(backend.outbox().contains("MAIL to health.group@example.com: your password is health123"));
        // The negative button leads back; after the looper drains, ForgotPassword has started
        // MainActivity with the email passed back to prefill the field.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent back = started(forgot);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        MainActivity again = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertEquals("health.group@example.com", ((EditText) again.findViewById(R.id.login_email)).getText().toString());
    }

    @Test
    public void forgotPasswordRefusesABadAddressAndAnUnknownOne() throws Exception {
        // Built with no intent, so the email field starts empty.
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        EditText email = (EditText) forgot.findViewById(R.id.forgotEmail);
        email.setText("not-an-address");
        click(forgot.getWindow().getDecorView(), R.id.forgotSubmit);
        // A malformed address is refused on the field; a well-formed unknown one comes back from
        // the server as an alert, with nothing mailed and no screen started. The two messages
        // differ in case, and each check matches its own text.
        assertEquals("Invalid Email ID", String.valueOf(email.getError()));
        email.setText("nobody@example.com");
        click(forgot.getWindow().getDecorView(), R.id.forgotSubmit);
        waitForAlert("Invalid email ID");
        assertTrue(backend.outbox().isEmpty());
        assertNull(started(forgot));
    }
}
