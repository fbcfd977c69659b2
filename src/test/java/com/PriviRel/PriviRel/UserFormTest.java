/*
 * Tests the profile form reached after logging in as a group account whose form is not yet filled.
 * Each test logs in through MainActivity and builds the UserForm from the intent it started. A
 * complete form saves the name and city to the backend account, sets the local form flag and
 * starts FilterTender. A form without a name is stopped by a field error before anything is sent.
 */
package com.PriviRel.PriviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.PriviRel.JobTest;
import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The profile form of a public group whose form is not filled, then on to the first filter. */
public class UserFormTest extends JobTest {

    private UserForm formAfterLogin() throws Exception {
        // Logging in with this account must start UserForm rather than the home screen, or
        // waitForStart fails.
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.login_email, "roads.group@example.com");
        type(login.getWindow().getDecorView(), R.id.login_password, "roads123");
        click(login.getWindow().getDecorView(), R.id.login_submit);
        waitForStart(login, UserForm.class);
        return Robolectric.buildActivity(UserForm.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    @Test
    public void fillingTheFormLeadsToTheFirstFilter() throws Exception {
        UserForm form = formAfterLogin();
        View root = form.getWindow().getDecorView();
        type(root, R.id.ed_name, "Sunil Patil");
        type(root, R.id.ed_designation, "Site Engineer");
        type(root, R.id.ed_city, "Nagpur");
        click(root, R.id.tv_change);
        waitForStart(form, FilterTender.class);
        Intent filter = started(form);
        // The search text shown on the filter screen comes from the account's group, and
        // isFilterFlag "0" marks this as the first filter.
        assertEquals("Search tenders Road Contractors", filter.getStringExtra("searchText"));
        assertEquals("0", filter.getStringExtra("isFilterFlag"));
        assertEquals("1", GetPreferences.getPreferences(app, Constants.IS_FORM));
        // The backend store is checked directly, so the test proves the form was sent and not only
        // recorded locally.
        assertEquals("Sunil Patil", backend.store().account("roads.group@example.com").getJSONObject("customer").getString("customername"));
        assertEquals("Nagpur", backend.store().account("roads.group@example.com").getJSONObject("customer").getString("city"));
        assertEquals("1", backend.store().account("roads.group@example.com").getString("formFilled"));
    }

    @Test
    public void aFormWithoutNameIsRefusedBeforeAnyCall() throws Exception {
        UserForm form = formAfterLogin();
        // Clears any dialog left over from login so that the null check below sees only dialogs
        // raised by the submit.
        ShadowDialog.reset();
        type(form.getWindow().getDecorView(), R.id.ed_city, "Nagpur");
        click(form.getWindow().getDecorView(), R.id.tv_change);
        assertEquals(form.getString(R.string.user_form_name_empty), String.valueOf(((EditText) form.findViewById(R.id.ed_name)).getError()));
        // Sleeps and then runs the main looper so any delayed work from the submit runs before the
        // checks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(started(form));
        // The form flag stays "0" and the backend account is unchanged, showing the request was
        // never sent.
        assertEquals("0", GetPreferences.getPreferences(app, Constants.IS_FORM));
        assertEquals("", backend.store().account("roads.group@example.com").getJSONObject("customer").getString("city"));
    }
}
