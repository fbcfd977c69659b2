/*
 * Lets a user ask for a forgotten password to be sent by email. onCreate prefills the email field
 * from the "emailId" extra. The submit click checks connectivity and validates the address, then
 * an AsyncTask posts {"emailid": ...} to the ForgotPassword service off the UI thread.
 * onPostExecute reads GetForgotPasswordObjResult.SuccessMessage: "Success" in any case opens a
 * dialog that returns to MainActivity with the email, and anything else shows an alert. The
 * progress gif is shown in onPreExecute and dismissed at the end of onPostExecute, whichever
 * branch ran.
 */
package com.PriviRel.PriviRel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.other.AlertMessage;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.CustomeProgressGif;
import com.PriviRel.other.SoftKeybord;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends ActionBarActivity implements View.OnClickListener {
	
	private EditText email;
	private Button submit;
	/**
	 * The field has the same name as its class, so a Java expression such as
	 * NetworkUtility.postHttp in the task resolves to this instance rather than to a static
	 * member.
	 */
	private NetworkUtility NetworkUtility;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot);
		// Enabling the Up arrow here is what lets onOptionsItemSelected receive android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("Forgot Password");
		
		new SoftKeybord().setupUI(findViewById(R.id.forgot_mainlayout), this);
		NetworkUtility = new NetworkUtility();
		submit = (Button) findViewById(R.id.forgotSubmit);
		email = (EditText) findViewById(R.id.forgotEmail);
		
		Intent i = new Intent();
		String stringUsername = getIntent().getStringExtra("emailId");
		// A missing extra gives null, and TextUtils.isEmpty covers both null and "", so the field
		// is only prefilled when a real value arrives.
		if(!TextUtils.isEmpty(stringUsername)){
			email.setText(stringUsername);
		}
		
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
			case R.id.forgotSubmit:
				String email1 = email.getText().toString();
				// Connectivity is checked before validation, so when offline the alert appears and
				// no field error is set.
				boolean flag = ConnectionStatus.isOnline(getApplicationContext());
				if (flag) {
					if (ForgotPassword.this.isValidate(email1)) { // validation here
						// A fresh task is created on each click because an AsyncTask instance can
						// be executed only once.
						new getForgotPassword().execute(email1);	
					}
				} else {							
					AlertMessage.setAlert(this,	"Internet is not available");
				}					
				break;
		}
	}
	
	/**
	 * for action on menu items
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
		
		
		private boolean isValidate(String UserName) {	
			boolean chkValid = true;			
			email.setError(null);	
			if (TextUtils.isEmpty(UserName)) {									
				chkValid = false;
				email.setError("Enter Email ID");
				email.requestFocus();			
			} else if (UserName.length() < 6 || UserName.length() > 50) {					
				chkValid = false;
				email.setError("Min. 6 & Max. 50 Characters are allowed");
				email.requestFocus();					
			} else if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {		
				chkValid = false;
				email.setError("Invalid Email ID");
				email.requestFocus();					
			}		
			return chkValid;	
		}
		
		private class getForgotPassword extends AsyncTask<String, Void, String> {
			CustomeProgressGif cpg;
			
			/**
			 * Kept from the request so the success dialog's callback can hand the address back to
			 * MainActivity.
			 */
			String emailId = null;
			
			public getForgotPassword(){
				// Built in the constructor, which runs on the UI thread from onClick, so the
				// progress view belongs to this activity.
				cpg  = new CustomeProgressGif(ForgotPassword.this);
			}
			
		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();		        
		        cpg.Show();
		    }

			@Override
			protected String doInBackground(String... params) {
				JSONObject jsonObject = new JSONObject();
				try {
					emailId = params[0];
					jsonObject.put("emailid", params[0]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return NetworkUtility.postHttp("ForgotPassword.svc/GetForgotPasswordObj", jsonObject.toString());
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						
						JSONObject resultObject = jsonObject.optJSONObject("GetForgotPasswordObjResult");
						// optString returns "" for a missing key, and a missing result object
						// gives null; neither equals "Success", so both lead to the "Invalid email
						// ID" alert.
						String message = resultObject != null ? resultObject.optString("SuccessMessage") : null;
						if (message != null && message.equalsIgnoreCase("Success")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPassword.this);
							builder.setMessage("Your Password has been sent to your Email id.")
									.setCancelable(false)
									.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
										public void onClick(final DialogInterface dialog,int id) {
											Intent intent = new Intent(ForgotPassword.this,MainActivity.class);
											// With CLEAR_TOP, an existing MainActivity in the task
											// has the activities above it removed instead of a
											// second copy being stacked.
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											if(emailId != null){
												intent.putExtra("emailId", emailId);
											}
											startActivity(intent);
											finish();
										}
									});
							AlertDialog alert = builder.create();
							alert.show();
						} else {
							AlertMessage.setAlert(ForgotPassword.this,	"Invalid email ID");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						AlertMessage.setAlert(ForgotPassword.this,	"Network Error or Server Busy, try after sometime");
					}
				} else {					
					AlertMessage.setAlert(ForgotPassword.this,	"Network Error or Server Busy, try after sometime");
				}
				// Reached after every branch, because the only exception parsing can throw is
				// caught above.
				cpg.Dismiss();	
			}

		}
	
}
