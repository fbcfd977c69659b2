package com.PriviRel.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.PriviRel.Network.NetworkUtility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        System.clearProperty("privirel.server");
    }

    @Test
    public void postHttpGivesNullWhenTheServerRefuses() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        System.setProperty("privirel.server", "http://127.0.0.1:" + port + "/");
        assertNull(new NetworkUtility().postHttp("LoginService.svc/GetloginDetailObj", "{}"));
    }

    @Test
    public void specialCharactersAreAnythingButLettersAndDigits() {
        assertFalse(Validation.HasSpecialCharacter("Tender42"));
        assertTrue(Validation.HasSpecialCharacter("road works"));
        assertTrue(Validation.HasSpecialCharacter("a&b"));
    }

    @Test
    public void eachProfileKeepsItsOwnSettingsName() {
        GetPreferences.writePreferences(context, Constants.CUST_ID, "17");
        String customer = Validation.getSubNo(context, "1", "900");
        assertEquals(customer, Validation.getSubNo(context, "4", "901"));
        assertNotEquals(customer, Validation.getSubNo(context, "2", "900"));
        assertNotEquals(Validation.getSubNo(context, "2", "900"), Validation.getSubNo(context, "3", "901"));
        GetPreferences.removePreferences(context, Constants.CUST_ID);
        assertNull(GetPreferences.getPreferences(context, Constants.CUST_ID));
    }
}
