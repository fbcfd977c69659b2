/*
 * Collects a country code and mobile number, asks the user to confirm them in a dialog, then posts
 * them with the stored token and user status to the SendVerificationMsg service on a background
 * task. The country list is parsed from an XML asset into countryCodeList, whose rows hold a
 * display name at index 0 and a dialling code at index 1. The spinner shows the names, and its
 * selection listener copies the matching code into the disabled code field. A successful reply
 * saves the verification id, number and code in preferences and opens MobileVerifyCodeAuto. When
 * those three preferences already exist at start, the screen forwards to MobileVerifyCodeManual
 * instead.
 */
package com.PriviRel.PriviRel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.Constants;
import com.PriviRel.other.CustomeProgressGif;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.GetXML;
import com.PriviRel.other.SoftKeybord;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MobileVerify extends ActionBarActivity{

	private  EditText countryCode, mobileNo;
	/**
	 * Set from the id in a successful send reply and passed on to the next screen.
	 */
	private String verificationId;
	/**
	 * Rows parsed from the country asset: index 0 is the name shown in the spinner and index 1 is
	 * the code copied into countryCode. Spinner positions index this list directly.
	 */
	private List<Object[]> countryCodeList;
	private Spinner countryCombo;
	private Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_verifry);
		getSupportActionBar();
		getSupportActionBar().setTitle("Mobile Verification");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		/*
		 * retrieve previous mobile verification details.
		 */
		String mobileVerificationId = GetPreferences.getPreferences(getApplicationContext(), "mobileVerifyId")	;
		String mobileVerifyNo = GetPreferences.getPreferences(getApplicationContext(), "mobileVerifyMobileNo")	;
		String mobileVerifyCountryCode = GetPreferences.getPreferences(getApplicationContext(), "mobileVerifyCountryCode")	;
		// All three saved values must be non-empty. They are written together in
		// checkPostMobileCall, so a number already sent for verification goes straight to entering
		// the code by hand.
		if(!TextUtils.isEmpty(mobileVerifyCountryCode) && !TextUtils.isEmpty(mobileVerifyNo) && !TextUtils.isEmpty(mobileVerificationId) ){
			Intent intent = new Intent(MobileVerify.this, MobileVerifyCodeManual.class);
			intent.putExtra("verificationId", mobileVerificationId);
			intent.putExtra("countryCode", mobileVerifyCountryCode);	
			intent.putExtra("mobileNo", mobileVerifyNo);	
			startActivity(intent);
			finish();
		}
		
		
		new SoftKeybord().setupUI(findViewById(R.id.mobile_verify_layout), MobileVerify.this);
		countryCombo = (Spinner) findViewById(R.id.country_combo);
		countryCode = (EditText) findViewById(R.id.country_code);
		mobileNo = (EditText) findViewById(R.id.mobile_no);
		submit =(Button) findViewById(R.id.submit);
		// The code field is read-only and only changes when the spinner selection changes, so the
		// submitted code comes from the asset list.
		countryCode.setEnabled(false);
		setSpinner(countryCombo, "CountryCode.xml");

		getIntent().getStringExtra("hideSkip");

		mobileNo.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Pressing delete clears any validation error left on the number field. Returning
				// false lets the key still edit the text.
				if(keyCode==KeyEvent.KEYCODE_DEL){
					if(!TextUtils.isEmpty(mobileNo.getError())){
						mobileNo.setError(null);
					}
				}
				return false;
			}
		});

		mobileNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The hint is hidden while the field has focus and restored when focus leaves.
				if(!hasFocus){
					mobileNo.setHint(getString(R.string.mobileno));
				}else{
					mobileNo.setHint("");
				}
				
			}
		});
		
		countryCombo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Position maps one-to-one to countryCodeList because the adapter was built from
				// that list in the same order.
				countryCode.setText(countryCodeList.get(position)[1].toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String stringMobile=mobileNo.getText().toString();
				String stringcountryCode=countryCode.getText().toString();

				// The keyboard is hidden and connectivity checked only after both fields pass
				// validation. Offline input shows a toast and sends nothing.
				if(checkValidation(stringMobile,stringcountryCode)){
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mobileNo.getWindowToken(), 0);
					if(ConnectionStatus.isOnline(getApplicationContext())){
						String token =GetPreferences.getPreferences(getApplicationContext(), Constants.TOKEN);
						String userStatus =GetPreferences.getPreferences(getApplicationContext(), Constants.IS_USERSTATUS);
						userConfirmation(token,stringcountryCode,stringMobile,userStatus);
					}else{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.NO_INTERNET), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
	}

	/**
	 * Shows the code and number joined as they will be sent; code 44 and number 7700 appear as
	 * 447700. Edit closes the dialog and returns focus to the number. Yes closes it and starts
	 * SendVerifyMobile with the four values in the order its doInBackground reads them.
	 */
	private void userConfirmation(final String token, final String stringCountryCode, final String stringMobile,final String userStatus) {
		final Dialog dialog= new Dialog(MobileVerify.this);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_mobile_verify);
		TextView message = (TextView) dialog.findViewById(R.id.notice);
		message.append("\n"+stringCountryCode+stringMobile);
		Button edit = (Button) dialog.findViewById(R.id.edit);
		Button yes = (Button) dialog.findViewById(R.id.yes);
		// A null transformation shows the button labels as written rather than transformed by the
		// theme.
		edit.setTransformationMethod(null);
		yes.setTransformationMethod(null);
		
		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mobileNo.requestFocus();
				

			}
		});
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				new SendVerifyMobile().execute(token,stringCountryCode,stringMobile,userStatus);

			}
		});

		dialog.show();
		
	}

	/**
	 * Both errors are cleared first so a corrected field does not keep a stale message. The
	 * country code is checked before the number, so only one field gets an error at a time.
	 * Returns false when either string is empty.
	 */
	private  boolean checkValidation(String mobileNo,String countryCode) {

		boolean flag = true;

		this.countryCode.setError(null);
		this.mobileNo.setError(null);

		if(TextUtils.isEmpty(countryCode)){
			flag=false;
			this.countryCode.requestFocus();
			this.countryCode.setError( getResources().getString(R.string.mobile_verify_code_empty));
		}else if(TextUtils.isEmpty(mobileNo)){
			flag=false;
			this.mobileNo.requestFocus();
			this.mobileNo.setError(	getResources().getString(R.string.mobile_verify_mobile_empty));
		}
		return flag;
	}


	/**
	 * Parses the XML asset through GetXML into countryCodeList and fills the spinner with the
	 * names. Any exception is only printed, which leaves the spinner empty. The stream is closed
	 * in finally on every path.
	 */
	private  void setSpinner(Spinner s,String file){
		InputStream is = null;
		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserFactory.newPullParser();
			is = getApplicationContext().getAssets().open(file);
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

			if (is != null) {
				parser.setInput(is, null);

				countryCodeList = new GetXML().parserXml(parser);

				if(countryCodeList!=null && !countryCodeList.isEmpty()){

					List<String> countryCodeNameList = new ArrayList<String>();
					for(int i=0 ; i < countryCodeList.size();i++){
						countryCodeNameList.add(countryCodeList.get(i)[0].toString());
					}

					if(!countryCodeNameList.isEmpty()){
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.mobile_country_combo, countryCodeNameList);
						s.setAdapter(adapter);

						// Preselects position 91 and writes that row's code directly, so the field
						// holds a value right after setup.
						s.setSelection(91);		       
						countryCode.setText(countryCodeList.get(s.getSelectedItemPosition())[1].toString());
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} 
		catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Posts the send request off the UI thread while a progress overlay is shown. Params are
	 * token, country code, number and user status, in that order.
	 */
	private class SendVerifyMobile extends  AsyncTask<String, Void, String>{
		CustomeProgressGif cpg = new CustomeProgressGif(MobileVerify.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cpg.Show();
		}

		@Override
		protected String doInBackground(String... param) {
			JSONObject jObj = new JSONObject();
			// Stays null if building the JSON or the request throws, which onPostExecute treats as
			// a network error.
			String result= null;

			try {
				jObj.put("appuserid", param[0]);
				jObj.put("countrycode", param[1]);
				jObj.put("mobileno", param[2]);
				jObj.put("userstatus", param[3]);
				result= new NetworkUtility().postHttp("MobileVerification.svc/SendVerificationMsg", jObj.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(!TextUtils.isEmpty(result)){
				try {
					// The payload is expected under SendVerificationMsgResult. A missing object,
					// unparsable JSON or an empty result all show the generic network error.
					JSONObject jObj = new JSONObject(result).optJSONObject("SendVerificationMsgResult");
					if(jObj!=null){
						String message = jObj.optString("Message");
						String verifyMessage=jObj.optString("VerficationMessage");
						String id =	jObj.optString("VerificationId");
						checkPostMobileCall(message,verifyMessage,id);
					}else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();

					e.printStackTrace();
				}
			}else{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
			}

			// The overlay is dismissed on every path through this method.
			cpg.Dismiss();
		}

	}

	/**
	 * Needs all three reply fields to be non-empty. "Success", in any case, saves the id, number
	 * and code so a restart resumes at the manual screen, then opens the auto screen and closes
	 * this one. "Invalid" shows the server message and keeps the form. Any other non-empty status
	 * does nothing.
	 */
	private  void checkPostMobileCall(String message,String verifyMessage,String id){
		
		if(!TextUtils.isEmpty(message) && !TextUtils.isEmpty(verifyMessage) && !TextUtils.isEmpty(id)){
			if(verifyMessage.equalsIgnoreCase("Success")){
				/*
				 * mobileVerifyId,mobileVerifyMobileNo,mobileVerifyCountryCode
				 */
				GetPreferences.writePreferences(getApplicationContext(), "mobileVerifyId", id);
				// Number and code are read from the fields when the reply arrives, not taken from
				// the values that were sent.
				GetPreferences.writePreferences(getApplicationContext(), "mobileVerifyMobileNo", mobileNo.getText().toString());
				GetPreferences.writePreferences(getApplicationContext(), "mobileVerifyCountryCode", countryCode.getText().toString());
				
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
				verificationId=id;	
				Intent intent = new Intent(MobileVerify.this, MobileVerifyCodeAuto.class);
				intent.putExtra("verificationId", verificationId);
				intent.putExtra("mobileNo", mobileNo.getText().toString());
				intent.putExtra("countryCode", countryCode.getText().toString());
				startActivity(intent);
				this.finish();
			}else if(verifyMessage.equalsIgnoreCase("Invalid")){
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		}else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag;
		switch (item.getItemId()) {
		case android.R.id.home:
			flag=false;
			break;
		default:
			flag=super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}
	
	/**
	 * The empty body makes the back key do nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

}
