package com.PriviRel.PriviRel;

import static org.junit.Assert.assertEquals;

import com.PriviRel.JobTest;
import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends JobTest {

    private MainActivity loginScreen() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void logIn(MainActivity screen, String email, String password) {
        type(screen.getWindow().getDecorView(), R.id.login_email, email);
        type(screen.getWindow().getDecorView(), R.id.login_password, password);
        click(screen.getWindow().getDecorView(), R.id.login_submit);
    }

    @Test
    public void aVerifiedSubscriberLandsOnTheHomeScreen() throws Exception {
        MainActivity screen = loginScreen();
        logIn(screen, "subscriber@example.com", "sub123");
        waitForStart(screen, HomeActivity.class);
        assertEquals("2", GetPreferences.getPreferences(app, Constants.IS_USERSTATUS));
        assertEquals("subscriber@example.com", GetPreferences.getPreferences(app, "username_mainscreen"));
    }
}
