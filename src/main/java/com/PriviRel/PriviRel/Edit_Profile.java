/*
 * Shows a profile editing screen that loads the signed-in user's details from a web service into
 * nine text fields and posts the edited values back. On creation the activity starts
 * GetUserProfile, whose reply fills the fields; a null or unparsable reply closes the screen.
 * Tapping the change button starts UpdateProfile, which copies the fields and posts them with the
 * same stored token and user status, closing the screen on success. Both tasks share the progress
 * indicator cpg, showing it before each request and dismissing it once the reply is handled.
 */
package com.PriviRel.PriviRel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.other.Constants;
import com.PriviRel.other.CustomeProgressGif;
import com.PriviRel.other.GetPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class Edit_Profile extends AppCompatActivity {

    /**
     * Bound once by findViews; both tasks read or write these, so findViews must run before either
     * task starts.
     */
    private EditText ed_name, ed_designation,ed_address,ed_city,ed_state,ed_country,ed_pincode,ed_phone_no,ed_fax_no;

    Button tv_change;

    private NetworkUtility networkUtility = new NetworkUtility();
    CustomeProgressGif cpg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit__profile);
        getSupportActionBar().setTitle("Edit Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        findViews();

        // cpg must exist before GetUserProfile executes, because its onPreExecute calls cpg.Show()
        // straight away on the UI thread.
        cpg = new CustomeProgressGif(this);
        new GetUserProfile().execute();

        tv_change = (Button) findViewById(R.id.tv_change);

        // Each tap builds a new UpdateProfile, since an AsyncTask instance can be executed only
        // once.
        tv_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UpdateProfile().execute();
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up arrow enabled in onCreate arrives as android.R.id.home and is handled here; other
        // items fall through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void findViews() {
        ed_name = (EditText) findViewById(R.id.ed_name);
        ed_designation = (EditText) findViewById(R.id.ed_designation);
        ed_address = (EditText) findViewById(R.id.ed_address);
        ed_city = (EditText) findViewById(R.id.ed_city);
        ed_state = (EditText) findViewById(R.id.ed_state);
        ed_country = (EditText) findViewById(R.id.ed_country);
        ed_pincode = (EditText) findViewById(R.id.ed_pincode);
        ed_phone_no = (EditText) findViewById(R.id.ed_phone_no);
        ed_fax_no = (EditText) findViewById(R.id.ed_fax_no);
    }

    /**
     * Sends the edited profile; a null result from postHttp reaches onPostExecute and is treated
     * as a failure.
     */
    private class UpdateProfile extends AsyncTask<Void, Void, String> {

        String result ;
        String str_name,str_designation,str_address,str_city,str_state,str_country,str_pincode,str_phoneno,str_faxno;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cpg.Show();
            // Text is read here on the UI thread before doInBackground runs, so the worker thread
            // never touches the views.
            str_name = ed_name.getText().toString();
            str_designation = ed_designation.getText().toString();
            str_address =ed_address.getText().toString();
            str_city = ed_city.getText().toString();
            str_state = ed_state.getText().toString();
            str_country =ed_country.getText().toString();
            str_pincode = ed_pincode.getText().toString();
            str_phoneno = ed_phone_no.getText().toString();
            str_faxno = ed_fax_no.getText().toString();

        }

        @Override
        protected String doInBackground(Void... params) {
            JSONObject jsonObject = new JSONObject();
            // On a JSONException the remaining keys are skipped, but the request is still posted
            // with whatever keys were already added.
            try {

                // Sends the same identity pair that GetUserProfile sends, so the update targets
                // the profile that was loaded.
                jsonObject.put("appuserid", GetPreferences.getPreferences(getApplicationContext(), Constants.TOKEN));
                jsonObject.put("userstatus", GetPreferences.getPreferences(getApplicationContext(), Constants.IS_USERSTATUS));
                jsonObject.put("customername", str_name);
                jsonObject.put("designation",str_designation);
                jsonObject.put("address", str_address);
                jsonObject.put("city", str_city);
                jsonObject.put("state", str_state);
                jsonObject.put("country",str_country);
                jsonObject.put("pincode", str_pincode);
                jsonObject.put("phoneno", str_phoneno);
                jsonObject.put("faxno",str_faxno);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(networkUtility != null) {
                result = networkUtility.postHttp("CustomerProfile.svc/UpdateCustomerProfileDetail", jsonObject.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The reply wraps its fields in UpdateCustomerProfileDetailResult; if that key
                    // is missing the exception is only logged and the screen stays open.
                    jsonObject = jsonObject.getJSONObject("UpdateCustomerProfileDetailResult");
                    // optInt gives 0 when issuccess is absent or not numeric. So {"issuccess":1}
                    // shows the success toast and closes the screen, while {} or {"issuccess":0}
                    // keeps it open for another try.
                    if (jsonObject.optInt("issuccess") == 0) {
                        Toast.makeText(Edit_Profile.this, "Try Again..", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Edit_Profile.this, "Profile Updated successfully.", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no response at all the screen closes instead of offering a retry.
                Toast.makeText(Edit_Profile.this, "try after some time", Toast.LENGTH_SHORT).show();
                finish();
            }
            // Reached on every path, including a caught parse error, so the indicator is always
            // dismissed.
            cpg.Dismiss();
        }
    }

    /**
     * Fetches the current profile when the screen opens; its request carries only the identity
     * pair, not any field values.
     */
    private class GetUserProfile extends AsyncTask<Void, Void, String> {

        String result ;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cpg.Show();
        }

        @Override
        protected String doInBackground(Void... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The identity comes from values stored under Constants.TOKEN and
                // Constants.IS_USERSTATUS, read again on every request.
                jsonObject.put("appuserid", GetPreferences.getPreferences(getApplicationContext(), Constants.TOKEN));
                jsonObject.put("userstatus", GetPreferences.getPreferences(getApplicationContext(), Constants.IS_USERSTATUS));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(networkUtility != null) {
                result = networkUtility.postHttp("CustomerProfile.svc/GetCustomerProfileDetail"

                        , jsonObject.toString());
            }
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing result wrapper throws here; the catch below then shows the retry
                    // toast and closes the screen.
                    JSONObject getprofileAllData = jsonObject.getJSONObject("GetCustomerProfileDetailResult");
                    // optString returns an empty string for a missing key, so an absent field
                    // shows blank instead of throwing.
                    ed_address.setText(""+getprofileAllData.optString("address"));
                    ed_city.setText(""+getprofileAllData.optString("city"));
                    ed_name.setText(""+getprofileAllData.optString("customername"));
                    ed_country.setText(""+getprofileAllData.optString("country"));
                    ed_designation.setText(""+getprofileAllData.optString("designation"));
                    ed_state.setText(""+getprofileAllData.optString("state"));
                    ed_phone_no.setText(""+getprofileAllData.optString("phoneno"));
                    ed_pincode.setText(""+getprofileAllData.optString("pincode"));
                    ed_fax_no.setText(""+getprofileAllData.optString("faxno"));


                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Edit_Profile.this, "try after some time", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                Toast.makeText(Edit_Profile.this, "try after some time", Toast.LENGTH_SHORT).show();
                finish();
            }
            // Runs after both the success path and the failure paths that call finish, so the
            // indicator is dismissed even when the screen closes.
            cpg.Dismiss();
        }
    }

}
