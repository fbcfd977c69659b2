/*
 * Waits up to two minutes for a verification code delivered by a "SmsMessage.intent.MAIN"
 * broadcast while a progress bar fills. It then posts the code with the verification id, token and
 * user status to the GetVerificationResponse service. The receiver is registered in onResume and
 * removed in onPause, so codes are only taken while the screen is in the foreground. A confirmed
 * reply stores the number and opens HomeActivity. A timeout, a missing code, a rejection or a
 * network failure hands the id, number and code to MobileVerifyCodeManual through changeLayout.
 */
package com.PriviRel.PriviRel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.other.Constants;
import com.PriviRel.other.CustomeProgressGif;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.Validation;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileVerifyCodeAuto extends ActionBarActivity{
	private String verificationId = null,mobileNo= null, countryCode=null;
	private ProgressBar progressBar;
	private CountDownTimer waitTimer;
	private TextView mobile;
	private BroadcastReceiver mIntentReceiver;
	/**
	 * Set when the first code is accepted, so later broadcasts cannot start a second request.
	 */
	private boolean flag=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_verify_progress);
		getSupportActionBar();
		/* 
		 * get intent details. 
		 * get verification id, mobile No and country code.
		 */
		Intent intent = getIntent();
		verificationId = intent.getStringExtra("verificationId");
		mobileNo=intent.getStringExtra("mobileNo");
		countryCode =intent.getStringExtra("countryCode");

		// Without all three extras there is nothing to verify, so the user is sent back to enter a
		// number.
		if(TextUtils.isEmpty(mobileNo) || TextUtils.isEmpty(verificationId) || TextUtils.isEmpty(countryCode)){
			Intent intent1 = new Intent(MobileVerifyCodeAuto.this, MobileVerify.class);
			startActivity(intent1);
			this.finish();
		}
		// set mobile number on layout
		mobile=(TextView) findViewById(R.id.mobile_no);
		progressBar=(ProgressBar) findViewById(R.id.progressBar);
		// The maximum matches the 120 seconds of the countdown, so each one-second tick advances
		// one step.
		progressBar.setMax(120);
		if(TextUtils.isEmpty(mobileNo) || TextUtils.isEmpty(countryCode))
			mobile.setVisibility(View.INVISIBLE);
		else
			mobile.setText(countryCode+mobileNo);

		waitTimer = new CountDownTimer(120000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// The cast applies before the division. With 95000 ms left, 95000/1000 is 95 and
				// the progress becomes 25.
				progressBar.setProgress(120 - (int) millisUntilFinished / 1000);
			}

			@Override
			public void onFinish() {
				Toast.makeText(getApplicationContext(), getString(R.string.mobile_verify_fail), Toast.LENGTH_LONG).show();
				changeLayout();
			}
		}.start();
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Matches a broadcast action that carries the code in a "code" extra.
		IntentFilter intentFilter = new IntentFilter("SmsMessage.intent.MAIN");

		mIntentReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// get values from SMS receiver.
				String code = intent.getStringExtra("code");

				// A broadcast with no code, or one arriving after a code was already accepted,
				// goes to the manual screen.
				if(!TextUtils.isEmpty(code) && !flag){
					flag=true;
					String token = GetPreferences.getPreferences(getApplicationContext(), Constants.TOKEN);
					String userStatus = GetPreferences.getPreferences(getApplicationContext(), Constants.IS_USERSTATUS);

					// Stopping the timer here keeps onFinish from switching screens while the
					// request runs. Without a token or user status the user is sent to log in
					// instead.
					if(!TextUtils.isEmpty(userStatus) && !TextUtils.isEmpty(token)){
						waitTimer.cancel();
						progressBar.setVisibility(View.GONE);
						// call send verification 
						new SendVerification().execute(verificationId,code,token,userStatus);
					}else{
						Validation.sendLogin(MobileVerifyCodeAuto.this);
					}


				}else{
					changeLayout();
				}
			}
		};

		registerReceiver(mIntentReceiver, intentFilter);

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Unregisters the receiver created in the matching onResume.
		unregisterReceiver(mIntentReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown ends with the screen, whichever way it was left.
		waitTimer.cancel();
	}

	


	/** change layout from auto to manual */
	public void changeLayout() {
		// Passes the same three values the manual screen reads, then finishes this screen.
		Intent intent = new Intent(MobileVerifyCodeAuto.this, MobileVerifyCodeManual.class);
		intent.putExtra("verificationId", verificationId);
		intent.putExtra("mobileNo", mobileNo);
		intent.putExtra("countryCode", countryCode);
		startActivity(intent);
		this.finish();

	}

	/**
	 * Params are verification id, code, token and user status, in that order.
	 */
	private class SendVerification extends AsyncTask<String, Void, String>{
		CustomeProgressGif cpg = new CustomeProgressGif(MobileVerifyCodeAuto.this);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cpg.Show();
		}

		@Override
		protected String doInBackground(String... param) {

			JSONObject jObj = new JSONObject();
			try {
				jObj.put("verificationid",param[0]);
				jObj.put("verificationcode",param[1]);
				jObj.put("appuserid", param[2]);
				jObj.put("userstatus", param[3]);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Runs even if building the JSON threw, sending whatever fields were added.
			String result = new NetworkUtility().postHttp("MobileVerification.svc/GetVerificationResponse", jObj.toString());
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			String message=null;
			super.onPostExecute(result);
			if(result !=null){
				try {
					// A missing result object also falls back to manual entry. The overlay is
					// dismissed before the early return because the final dismiss is skipped.
					JSONObject jObj = new JSONObject(result).optJSONObject("GetVerificationResponseResult");
					if(jObj==null){
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
						changeLayout();
						cpg.Dismiss();
						return;
					}
					String  isVerify= jObj.optString("IsVerify");
					message = jObj.optString("Message");

					// Only an IsVerify of "1" counts as verified. An empty message is replaced
					// with a default text.
					if(!TextUtils.isEmpty(isVerify) && isVerify.equalsIgnoreCase("1")){
						message=(TextUtils.isEmpty(message))?"Verification Completed Successfully.":message;
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
						// isMobileNo and mobileNo mark the number as verified in preferences
						// before the stack is cleared to HomeActivity with groupSync set.
						GetPreferences.writePreferences(getApplicationContext(), "isMobileNo", "1");
						GetPreferences.writePreferences(getApplicationContext(), "mobileNo", mobileNo);
						Intent intent = new Intent(MobileVerifyCodeAuto.this, HomeActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("groupSync", "1");
						startActivity(intent);
						MobileVerifyCodeAuto.this.finish();
					}else{
						message=(TextUtils.isEmpty(message))?"Not Verified.":message;
						Toast.makeText(getApplicationContext(),message, Toast.LENGTH_LONG).show();
						// The timer is stopped and back is off, so the code is typed on the manual screen.
						changeLayout();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
					changeLayout();
				}
			}else{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
				changeLayout();
			}
			cpg.Dismiss();
		}


	}

}
