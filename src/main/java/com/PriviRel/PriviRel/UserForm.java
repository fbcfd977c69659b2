/*
 * Reuses the edit-profile layout with its own title and button text, and requires a typed name and
 * a connection before posting the form through SubmitForm. The JSON is built on the main thread in
 * onPreExecute and sent in doInBackground. The reply is handled back on the main thread: a missing
 * or unreadable result raises an alert, and an issuccess of 0 asks for a retry. Any other result
 * marks the form as sent and moves on to FilterTender, carrying the filter extras this screen was
 * opened with.
 */
package com.PriviRel.PriviRel;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.other.AlertMessage;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.Constants;
import com.PriviRel.other.CustomeProgressGif;
import com.PriviRel.other.GetPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profile form a public-group user fills before seeing tenders; then on to the filter screen.
 */
public class UserForm extends AppCompatActivity {

    private EditText ed_name, ed_designation, ed_address, ed_city, ed_state, ed_country, ed_pincode, ed_phone_no, ed_fax_no;
    private NetworkUtility networkUtility = new NetworkUtility();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared with the profile screen, so the title and the submit button's text
        // are replaced here instead of in the layout.
        setContentView(R.layout.activity_edit__profile);
        getSupportActionBar().setTitle(R.string.user_form_title);
        ed_name = (EditText) findViewById(R.id.ed_name);
        ed_designation = (EditText) findViewById(R.id.ed_designation);
        ed_address = (EditText) findViewById(R.id.ed_address);
        ed_city = (EditText) findViewById(R.id.ed_city);
        ed_state = (EditText) findViewById(R.id.ed_state);
        ed_country = (EditText) findViewById(R.id.ed_country);
        ed_pincode = (EditText) findViewById(R.id.ed_pincode);
        ed_phone_no = (EditText) findViewById(R.id.ed_phone_no);
        ed_fax_no = (EditText) findViewById(R.id.ed_fax_no);
        Button submit = (Button) findViewById(R.id.tv_change);
        submit.setText(R.string.user_form_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is required, and the check trims it; every other field may be sent
                // empty.
                if (TextUtils.isEmpty(ed_name.getText().toString().trim())) {
                    ed_name.setError(getString(R.string.user_form_name_empty));
                    ed_name.requestFocus();
                } else if (!ConnectionStatus.isOnline(getApplicationContext())) {
                    AlertMessage.setAlert(UserForm.this, "Internet is not available");
                } else {
                    new SubmitForm().execute();
                }
            }
        });
    }

    private class SubmitForm extends AsyncTask<Void, Void, String> {

        /**
         * Each submission creates its own progress view. It is shown in onPreExecute and dismissed
         * first thing in onPostExecute.
         */
        CustomeProgressGif cpg = new CustomeProgressGif(UserForm.this);
        JSONObject jsonObject = new JSONObject();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cpg.Show();
            // Field values are read here because views must be touched on the main thread;
            // doInBackground only sends the finished string.
            try {
                // If a preference lookup returns null, its key is left out, because JSONObject.put
                // with a null value removes the name.
                jsonObject.put("appuserid", GetPreferences.getPreferences(getApplicationContext(), Constants.TOKEN));
                jsonObject.put("userstatus", GetPreferences.getPreferences(getApplicationContext(), Constants.IS_USERSTATUS));
                // The name is sent as typed, untrimmed, even though the emptiness check trimmed
                // it.
                jsonObject.put("customername", ed_name.getText().toString());
                jsonObject.put("designation", ed_designation.getText().toString());
                jsonObject.put("address", ed_address.getText().toString());
                jsonObject.put("city", ed_city.getText().toString());
                jsonObject.put("state", ed_state.getText().toString());
                jsonObject.put("country", ed_country.getText().toString());
                jsonObject.put("pincode", ed_pincode.getText().toString());
                jsonObject.put("phoneno", ed_phone_no.getText().toString());
                jsonObject.put("faxno", ed_fax_no.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the main thread. A null reply from postHttp is passed on to onPostExecute
            // unchanged.
            return networkUtility.postHttp("CustomerProfile.svc/UpdateCustomerProfileDetail", jsonObject.toString());
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            cpg.Dismiss();
            JSONObject result = null;
            try {
                // A null or non-JSON response makes the constructor throw, and the catch of
                // Exception covers both. A reply lacking the result object gives null from
                // optJSONObject, so all three cases end with result null.
                result = new JSONObject(response).optJSONObject("UpdateCustomerProfileDetailResult");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result == null) {
                AlertMessage.setAlert(UserForm.this, "Network Error or Server Busy, try after sometime");
            } else if (result.optInt("issuccess") == 0) {
                Toast.makeText(UserForm.this, "Try Again..", Toast.LENGTH_SHORT).show();
            } else {
                // IS_FORM set to "1" records that the form was sent.
                GetPreferences.writePreferences(getApplicationContext(), Constants.IS_FORM, "1");
                Intent intent = new Intent(UserForm.this, FilterTender.class);
                Intent given = getIntent();
                // The four extras are copied by name, unchanged. Any extra that was absent is
                // passed on as null.
                intent.putExtra("isFilterFlag", given.getStringExtra("isFilterFlag"));
                intent.putExtra("filterText", given.getStringExtra("filterText"));
                intent.putExtra("filterQuery", given.getStringExtra("filterQuery"));
                intent.putExtra("searchText", given.getStringExtra("searchText"));
                startActivity(intent);
                // Finishing removes the form from the back stack, so Back from FilterTender does
                // not return to it.
                finish();
            }
        }
    }
}
