/*
 * Lets the user enter the numeric code sent to their mobile number and checks it with the
 * MobileVerification service; the user can also resend the code or go back to number entry.
 * onCreate reads the verification id, mobile number and country code from the launching intent,
 * and returns to MobileVerify if any of them is missing. Tapping verify runs SendVerification with
 * the stored token and user status. Tapping regenerate runs SendVerifyMobile, whose reply goes
 * through checkPostMobileCall and may replace verificationId, so the next verify uses the new id.
 * On a confirmed code the number is saved to preferences and HomeActivity opens.
 */
package com.PriviRel.PriviRel;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.other.Constants;
import com.PriviRel.other.CustomeProgressGif;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.SoftKeybord;
import com.PriviRel.other.Validation;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileVerifyCodeManual extends ActionBarActivity implements
		View.OnClickListener {
	private EditText code;
	private Button verify;
	/**
	 * Holds the id from the send step; a successful resend replaces it, so a verify tap after that
	 * posts the new id.
	 */
	private String verificationId = null;
	private String mobileNo = null;
	private String countryCode = null;
	private TextView editMobile;
	private TextView regenerate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_verify_code);
		getSupportActionBar();

		// setup the UI
		new SoftKeybord().setupUI(findViewById(R.id.mobile_verification_manual_layout),
				MobileVerifyCodeManual.this);

		// get views
		code = (EditText) findViewById(R.id.verify_code);
		verify = (Button) findViewById(R.id.verify);
		editMobile = (TextView) findViewById(R.id.edit_mobile);
		regenerate = (TextView) findViewById(R.id.regenerate);

		// get bundle(message from previous activity)
		Intent intent = getIntent();
		verificationId = intent.getStringExtra("verificationId");
		mobileNo = intent.getStringExtra("mobileNo");
		countryCode = intent.getStringExtra("countryCode");
		// Any missing extra leaves nothing to verify, so the screen hands off to MobileVerify and
		// finishes; the rest of onCreate still runs before the activity is torn down.
		if (TextUtils.isEmpty(mobileNo) || TextUtils.isEmpty(verificationId)
				|| TextUtils.isEmpty(countryCode)) {
			Intent intent1 = new Intent(MobileVerifyCodeManual.this,
					MobileVerify.class);
			startActivity(intent1);
			finish();
		}
		// The field takes digits only and is masked like a password.
		code.setInputType(InputType.TYPE_CLASS_NUMBER);
		code.setTransformationMethod(PasswordTransformationMethod.getInstance());
		code.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The hint is cleared when the field gains focus and restored when it loses focus.
				if (!hasFocus) {
					code.setHint(getString(R.string.mobile_verify_code_hint));
				} else {
					code.setHint("");
				}

			}
		});
		verify.setOnClickListener(this);
		editMobile.setOnClickListener(this);
		regenerate.setOnClickListener(this);
	}

	/**
	 * No super call, so Back does not leave this screen; it ends only through the finish() calls
	 * in the handlers below or in onCreate.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verify:
			String VCode = code.getText().toString();
			// Clears any earlier error before the field is checked again.
			code.setError(null);
			if (!TextUtils.isEmpty(VCode)) {
				// hide the softkeybord
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
				String token = GetPreferences.getPreferences(
						getApplicationContext(), Constants.TOKEN);
				String userStatus = GetPreferences.getPreferences(
						getApplicationContext(), Constants.IS_USERSTATUS);
				// The request needs both the token and the user status from preferences; if either
				// is empty, Validation.sendLogin is called and nothing is posted.
				if (!TextUtils.isEmpty(userStatus)
						&& !TextUtils.isEmpty(token)) {
					// Order matters: SendVerification reads its params as id, code, token, status.
					new SendVerification().execute(verificationId, VCode,
							token, userStatus);
				} else {
					Validation.sendLogin(this);
				}
			} else {
				code.requestFocus();
				code.setError("Please enter verification code.");
			}
			break;

		case R.id.regenerate:
			String tokenRegenerate = GetPreferences.getPreferences(
					getApplicationContext(), Constants.TOKEN);
			String userStatusRegenerate = GetPreferences.getPreferences(
					getApplicationContext(), Constants.IS_USERSTATUS);
			// The typed code is cleared because a successful resend swaps in a new verificationId.
			code.setText("");
			code.setError(null);
			// Order is token, country code, number, status, matching the keys SendVerifyMobile
			// puts in its JSON.
			new SendVerifyMobile().execute(tokenRegenerate, countryCode,
					mobileNo, userStatusRegenerate);
			break;

		case R.id.edit_mobile:
			// remove the stored verification details.
			GetPreferences.removePreferences(getApplicationContext(),
					"mobileVerifyId");
			GetPreferences.removePreferences(getApplicationContext(),
					"mobileVerifyCountryCode");
			GetPreferences.removePreferences(getApplicationContext(),
					"mobileVerifyMobileNo");
			// open edit number screen
			Intent intent = new Intent(MobileVerifyCodeManual.this,
					MobileVerify.class);
			intent.putExtra("hideSkip", "1");
			startActivity(intent);
			finish();
			break;
		}
	}

	/**
	 * This method will execute post verification result.
	 */
	private void checkPostMobileCall(String message, String verifyMessage,
			String id) {
		// An empty field, including a key missing from the reply (optString gives ""), is shown as
		// a network error. Only "Success" (case-insensitive) updates verificationId. "Invalid"
		// just shows the server message, and any other status shows nothing.
		if (TextUtils.isEmpty(message) || TextUtils.isEmpty(verifyMessage)
				|| TextUtils.isEmpty(id)) {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.NETWORK_ERROR),
					Toast.LENGTH_LONG).show();
		} else if (verifyMessage.equalsIgnoreCase("Success")) {
			Toast.makeText(getApplicationContext(), message,
					Toast.LENGTH_LONG).show();
			verificationId = id;
		} else if (verifyMessage.equalsIgnoreCase("Invalid")) {
			Toast.makeText(getApplicationContext(), message,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Resends the code by posting token, country code, number and status to SendVerificationMsg
	 * off the UI thread, then passes the parsed reply to checkPostMobileCall. The progress gif is
	 * shown before the request and dismissed at the end of onPostExecute in every branch.
	 */
	private class SendVerifyMobile extends AsyncTask<String, Void, String> {

		CustomeProgressGif cpg = new CustomeProgressGif(
				MobileVerifyCodeManual.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cpg.Show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null if building or posting throws, and onPostExecute shows that as a network
			// error.
			String result = null;
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("appuserid", params[0]);
				jsonObject.put("countrycode", params[1]);
				jsonObject.put("mobileno", params[2]);
				jsonObject.put("userstatus", params[3]);

				NetworkUtility networkUtility = new NetworkUtility();
				result = networkUtility.postHttp(
						"MobileVerification.svc/SendVerificationMsg",
						jsonObject.toString());

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {

				try {
					// optJSONObject gives null when the wrapper key is absent, which the else
					// below handles; text that is not JSON throws JSONException instead.
					JSONObject jsonObject = new JSONObject(result)
							.optJSONObject("SendVerificationMsgResult");
					if (jsonObject != null) {
						String Message = jsonObject.optString("Message");
						String VerficationMessage = jsonObject
								.optString("VerficationMessage");
						String VerificationId = jsonObject
								.optString("VerificationId");
						checkPostMobileCall(Message, VerficationMessage,
								VerificationId);
					} else {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(R.string.NETWORK_ERROR),
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.NETWORK_ERROR),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.NETWORK_ERROR),
						Toast.LENGTH_LONG).show();
			}
			cpg.Dismiss();
		}

	}

	/**
	 * Posts id, code, token and status to GetVerificationResponse, and treats an IsVerify of "1"
	 * as a verified number.
	 */
	private class SendVerification extends AsyncTask<String, Void, String> {

		CustomeProgressGif cpg = new CustomeProgressGif(
				MobileVerifyCodeManual.this);

		protected void onPreExecute() {
			super.onPreExecute();
			cpg.Show();
		}

		@Override
		protected String doInBackground(String... params) {
			// A JSONException here is only logged, and the request is still sent with whatever
			// keys were added.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("verificationid", params[0]);
				jsonObject.put("verificationcode", params[1]);
				jsonObject.put("appuserid", params[2]);
				jsonObject.put("userstatus", params[3]);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			NetworkUtility networkUtility = new NetworkUtility();
			String result = networkUtility.postHttp(
					"MobileVerification.svc/GetVerificationResponse",
					jsonObject.toString());

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				JSONObject jsonObject;
				try {
					// getJSONObject throws when the wrapper key is missing, so that case falls
					// into the catch and shows a network error.
					jsonObject = new JSONObject(result)
							.getJSONObject("GetVerificationResponseResult");
					String IsVerify = jsonObject.optString("IsVerify");
					String Message = jsonObject.optString("Message");
					// Example: {"GetVerificationResponseResult":{"IsVerify":"1","Message":""}}
					// shows the default success text, because an empty Message keeps the fallback.
					if (!TextUtils.isEmpty(IsVerify)
							&& IsVerify.equalsIgnoreCase("1")) {
						// present the home activity
						String message = "Verification Completed Successfully.";
						if (!TextUtils.isEmpty(Message)) {
							message = Message;
						}

						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_LONG).show();
						// Stores the verified flag as "1" and the number under the mobileNo key.
						GetPreferences.writePreferences(
								getApplicationContext(), "isMobileNo",
								"1");
						GetPreferences.writePreferences(
								getApplicationContext(), "mobileNo",
								mobileNo);
						Intent intent = new Intent(MobileVerifyCodeManual.this,
								HomeActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
						// HomeActivity in its task; groupSync "1" is passed along.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("groupSync", "1");
						startActivity(intent);
						finish();

					} else {
						String message = "Not Verified.";
						if (!TextUtils.isEmpty(Message)) {
							message = Message;
						}
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.NETWORK_ERROR),
							Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.NETWORK_ERROR),
						Toast.LENGTH_LONG).show();
			}
			cpg.Dismiss();

		}

	}

}
