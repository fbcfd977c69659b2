/*
 * Lets a signed-in user change their password. onCreate starts GetUserProfile, which posts the
 * stored token and user status to fetch the profile and keeps its email in User_Email. The change
 * button validates the three fields before starting ChangePassword, which posts the subscriber
 * number, the old and new passwords, that email and the token, then reports the result. Both tasks
 * show the shared CustomeProgressGif before the request and dismiss it afterward.
 */
package com.PriviRel.PriviRel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.other.Constants;
import com.PriviRel.other.CustomeProgressGif;
import com.PriviRel.other.GetPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class Change_Password extends AppCompatActivity {

    TextView tv_change;
    EditText input_password,input_password2,input_password3;
    private NetworkUtility networkUtility= new NetworkUtility();
    /**
     * Filled by GetUserProfile and empty until that reply is parsed; ChangePassword sends whatever
     * it holds.
     */
    private String User_Email="";
    CustomeProgressGif cpg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change__password);
        getSupportActionBar().setTitle("Change Password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        cpg=new CustomeProgressGif(this);
        new GetUserProfile().execute();
        input_password=(EditText)findViewById(R.id.input_password);
        input_password2=(EditText)findViewById(R.id.input_password2);
        input_password3=(EditText)findViewById(R.id.input_password3);
        tv_change=(TextView)findViewById(R.id.tv_change);
        tv_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires all three fields, then a matching confirmation, then at least 6
                // characters. For example, "abc12" entered twice is rejected for length.
                if(!input_password.getText().toString().isEmpty() &&
                        !input_password2.getText().toString().isEmpty() &&
                        !input_password3.getText().toString().isEmpty() ){
                    if(!input_password2.getText().toString().equals(input_password3.getText().toString())){
                        Toast.makeText(Change_Password.this,"Confirm Password should be match",Toast.LENGTH_SHORT).show();
                    }else if(input_password2.getText().toString().length()<6){
                        Toast.makeText(Change_Password.this,"Password length should be minimum 6 character",Toast.LENGTH_SHORT).show();
                    }else{
                        new ChangePassword().execute();
                    }
                }else{
                    Toast.makeText(Change_Password.this,"Please enter all fields",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    private class GetUserProfile extends AsyncTask<Void, Void, String>{
        String result;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cpg.Show();
        }

        @Override
        protected String doInBackground(Void... params) {
            JSONObject jsonObject = new JSONObject();

            try {
                // Both values come from stored preferences, so this request needs a prior login
                // that saved them.
                jsonObject.put("appuserid", GetPreferences.getPreferences(getApplicationContext(), Constants.TOKEN));
                jsonObject.put("userstatus", GetPreferences.getPreferences(getApplicationContext(), Constants.IS_USERSTATUS));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (networkUtility != null) {
                result = networkUtility.postHttp("CustomerProfile.svc/GetCustomerProfileDetail", jsonObject.toString());
            }

            return result;
        }

        @Override
        protected void onPostExecute(String values) {
            super.onPostExecute(values);

            // A missing reply or an unreadable profile closes the screen, because the change
            // request would otherwise carry an empty email.
            if (values != null) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    JSONObject profileAllData = jsonObject.getJSONObject("GetCustomerProfileDetailResult");
                    User_Email=profileAllData.optString("emailid");
                }catch (Exception ex){
                    ex.printStackTrace();
                    Toast.makeText(Change_Password.this, "try after some time", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                Toast.makeText(Change_Password.this, "try after some time", Toast.LENGTH_SHORT).show();
                finish();
            }
            cpg.Dismiss();
        }

    }

    private class ChangePassword extends AsyncTask<Void, Void, String>{
        String result;
   String old_pass,confirm_pass;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cpg.Show();
            // The inputs are captured here on the UI thread, so doInBackground works only with
            // these strings.
            confirm_pass=input_password3.getText().toString();
            old_pass=input_password.getText().toString();
        }

        @Override
        protected String doInBackground(Void... params) {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("subno", GetPreferences.getPreferences(getApplicationContext(), "subNo"));
                // The confirmation is sent as the new password; the click handler already required
                // it to equal input_password2.
                jsonObject.put("newpassword",confirm_pass);
                jsonObject.put("password",old_pass);
                jsonObject.put("emailid", User_Email);
                jsonObject.put("appuserid", GetPreferences.getPreferences(getApplicationContext(), Constants.TOKEN));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (networkUtility != null) {
                result = networkUtility.postHttp("LoginService.svc/ChangePassword", jsonObject.toString());
            }

            return result;
        }

        @Override
        protected void onPostExecute(String values) {
            super.onPostExecute(values);

            if (values != null) {
                try {
                    JSONObject jsonObject = new JSONObject(values);
                    JSONObject childjsonObject = jsonObject.getJSONObject("ChangePasswordResult");
                    // optInt yields 0 when issuccess is missing, so a reply without it is reported
                    // as a wrong current password. Any non-zero value counts as success and closes
                    // the screen.
                    int success=childjsonObject.optInt("issuccess");
                    if(success==0){
                        Toast.makeText(Change_Password.this,"Current Password is wrong",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(Change_Password.this,"Password Changed successfully.",Toast.LENGTH_SHORT).show();
                        finish();
                    }

                }catch (Exception ex){
                    ex.printStackTrace();
                    // A parse failure keeps the screen open so the user can retry, unlike a null
                    // reply, which closes it.
                    Toast.makeText(Change_Password.this, "try after some time", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(Change_Password.this, "try after some time", Toast.LENGTH_SHORT).show();
                finish();
            }
            cpg.Dismiss();
        }

    }
}
