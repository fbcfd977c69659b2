/*
 * Robolectric tests for helper classes. The network call gives null when the connection is
 * refused, and `Validation` reports special characters and gives each profile's settings name.
 * `CommentValidation` sets its error text on the field, and `ClearData.logout` clears data
 * differently for a profile switch and a full logout. The tests share the application's
 * preferences and database, so each test writes what it checks.
 */
package com.PriviRel.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.widget.EditText;

import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.TTDatabase.DBController;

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
        // Only the network test sets this property; clearing it after every test keeps later tests
        // from aiming at the closed port.
        System.clearProperty("privirel.server");
    }

    @Test
    public void postHttpGivesNullWhenTheServerRefuses() throws Exception {
        // Port 0 takes a free port from the system. Closing the socket leaves nothing listening
        // there, so the request below is refused at once.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        System.setProperty("privirel.server", "http://127.0.0.1:" + port + "/");
        assertNull(new NetworkUtility().postHttp("LoginService.svc/GetloginDetailObj", "{}"));
    }

    @Test
    public void specialCharactersAreAnythingButLettersAndDigits() {
        assertFalse(Validation.HasSpecialCharacter("Tender42"));
        // A space counts as special, so only letters and digits pass.
        assertTrue(Validation.HasSpecialCharacter("road works"));
        assertTrue(Validation.HasSpecialCharacter("a&b"));
    }

    @Test
    public void eachProfileKeepsItsOwnSettingsName() {
        GetPreferences.writePreferences(context, Constants.CUST_ID, "17");
        // Statuses "1" and "4" give the same name even with different second arguments, while "2"
        // and "3" each give a name of their own.
        String customer = Validation.getSubNo(context, "1", "900");
        assertEquals(customer, Validation.getSubNo(context, "4", "901"));
        assertNotEquals(customer, Validation.getSubNo(context, "2", "900"));
        assertNotEquals(Validation.getSubNo(context, "2", "900"), Validation.getSubNo(context, "3", "901"));
        // Removing the key makes `getPreferences` give null, not an empty string.
        GetPreferences.removePreferences(context, Constants.CUST_ID);
        assertNull(GetPreferences.getPreferences(context, Constants.CUST_ID));
    }

    @Test
    public void aCommentIsRequiredShortAndOfPlainCharacters() {
        CommentValidation validation = new CommentValidation();
        EditText field = new EditText(context);
        assertFalse(validation.isValidate(context, "", field));
        assertEquals("Enter Comment", field.getError().toString());
        // Builds 1001 'a' characters (the NUL chars replaced). Together with the 1000-character
        // pass below, this shows the limit is 1000 inclusive.
        assertFalse(validation.isValidate(context, new String(new char[1001]).replace('\0', 'a'), field));
        assertEquals("Max 1000 Characters are allowed", field.getError().toString());
        // '%' is rejected, while the last case lists the punctuation and the newline that are
        // accepted.
        assertFalse(validation.isValidate(context, "5% off", field));
        assertTrue(validation.isValidate(context, new String(new char[1000]).replace('\0', 'a'), field));
        assertTrue(validation.isValidate(context, "Bid (lot 2): roads & drains, 10/12 - o'clock.\nok_+", field));
    }

    @Test
    public void aProfileSwitchKeepsTheSessionAndAFullLogoutDropsIt() {
        String[] session = {Constants.TOKEN, Constants.IS_USERSTATUS, Constants.GCM_ID};
        // First a profile switch (false), then a full logout (true). Each round writes its keys
        // and a tender row again, so the second round does not rely on what the first left.
        for (boolean full : new boolean[]{false, true}) {
            for (String key : session) {
                GetPreferences.writePreferences(context, key, "v");
            }
            GetPreferences.writePreferences(context, "subNo", "5002");
            ContentValues row = new ContentValues();
            row.put("tsrno", "7001");
            // SQLite's insert gives -1 on failure, so this confirms the row exists before logout
            // has to remove it.
            assertNotEquals(-1L, DBController.getInstance(context).getWritableDatabase().insert("tblTenders", null, row));

            new ClearData().logout(context, full);

            // Both kinds of logout drop "subNo", keep `GCM_ID` and empty `tblTenders`; only a full
            // logout also clears `TOKEN` and `IS_USERSTATUS`.
            assertNull(GetPreferences.getPreferences(context, "subNo"));
            assertEquals("v", GetPreferences.getPreferences(context, Constants.GCM_ID));
            assertEquals(full ? null : "v", GetPreferences.getPreferences(context, Constants.TOKEN));
            assertEquals(full ? null : "v", GetPreferences.getPreferences(context, Constants.IS_USERSTATUS));
            assertEquals(0, DBController.getInstance(context).getReadableDatabase()
                    .rawQuery("select * from tblTenders", null).getCount());
        }
    }
}
