/*
 * Shows the groups linked to the signed-in user in a list fetched from a remote service, with a
 * footer button that leaves for the group picker. onCreate builds the list and footer first, then
 * starts the background task only when the connection check passes; otherwise it shows an alert
 * and fetches nothing. The task reads the token, user status and sub number from preferences on a
 * worker thread and posts them as JSON. Back on the UI thread, it parses the reply into beans
 * stored in list and binds them through the adapter.
 */
package com.PriviRel.PriviRel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.PriviRel.Adapter.SwitchProfileAdapter1;
import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.beans.SwitchProfileBean;
import com.PriviRel.other.AlertMessage;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.Constants;
import com.PriviRel.other.CustomeProgressGif;
import com.PriviRel.other.GetPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchProfile extends ActionBarActivity implements View.OnClickListener {

	SwitchProfileAdapter1 adapter;
	
	private View footerView;
	private ListView listView;
	private Button clickMore;
	private List<SwitchProfileBean> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switch_profile);
		
		getSupportActionBar().setTitle("Your current groups");
		
		listView = (ListView)findViewById(R.id.listView);
		LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = layoutInflater.inflate(R.layout.listview_footer1, null,false);
		// The footer is attached here, before the task sets an adapter, because older Android
		// versions reject footers added after setAdapter.
		listView.addFooterView(footerView);
		listView.setFooterDividersEnabled(false);
		
		
		clickMore = (Button)findViewById(R.id.clickHere);
		clickMore.setTextColor(Color.parseColor("#006699"));
		
		SpannableString content = new SpannableString("Add more groups");
       // Flags of 0 apply the underline over the whole label, from index 0 to its length.
       content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		clickMore.setText(content);
		clickMore.setTextSize(13);
		
		clickMore.setOnClickListener(this);
		
		if(ConnectionStatus.isOnline(getApplicationContext())){
			new getProfileList().execute();
		}else{
			AlertMessage.setAlert(this, "Internet is not available");
		}
	}

	/**
	 * AsyncTask runs doInBackground off the UI thread and onPreExecute and onPostExecute on it, so
	 * the progress indicator is shown and dismissed on the UI thread.
	 */
	private class getProfileList extends AsyncTask<String, Void, String>{

		
		CustomeProgressGif cpg;
		
		public getProfileList() {
			super();
			cpg = new CustomeProgressGif(SwitchProfile.this);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cpg.Show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			String response = null;
			
			String token = GetPreferences.getPreferences(getApplicationContext(), Constants.TOKEN);
			String userstatus = GetPreferences.getPreferences(getApplicationContext(), Constants.IS_USERSTATUS);
			String subno = GetPreferences.getPreferences(getApplicationContext(), "subNo");
			
			// A missing sub number is sent as "0" rather than left out of the request.
			if(TextUtils.isEmpty(subno)){
				subno="0";
			}
			
			JSONObject jsonObject = new JSONObject();
			try {
				// With no stored token, no request is made and response stays null, which
				// onPostExecute reports as a network error.
				if (!TextUtils.isEmpty(token)) {
					jsonObject.put("userstatus", userstatus);
					jsonObject.put("appuserid", token);
					jsonObject.put("subno", subno);
					
					NetworkUtility networkUtility = new NetworkUtility();
					response = networkUtility.postHttp("SwitchCategoryService.svc/GetSwitchCategoryList", jsonObject.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null){
				try {
					JSONObject jsonObject;
					// Expected reply shape:
					// {"GetSwitchCategoryListResult":[{"ListSwitchCategoryBrief":[{"CategoryName":..,"Emailid":..,"Password":..,"IsLogin":..},
					// ...]}]}; only the first element of the outer array is read.
					JSONArray jsonArray = new JSONObject(result).optJSONArray("GetSwitchCategoryListResult");
					jsonObject = jsonArray != null ? jsonArray.optJSONObject(0) : null;
					
					if(jsonArray != null && jsonArray.length()>0){
						jsonArray = jsonObject.optJSONArray("ListSwitchCategoryBrief");
						// A fresh list is made only when the outer array is non-empty; otherwise
						// list keeps its earlier value, which is null on the first run.
						list = new ArrayList<SwitchProfileBean>();
						if(jsonArray != null && jsonArray.length()>0){
							for(int i=0;i<jsonArray.length();i++){
								SwitchProfileBean bean = new SwitchProfileBean();
								jsonObject = jsonArray.optJSONObject(i);
								
								bean.setCategoryName(jsonObject.optString("CategoryName"));
								bean.setEmail(jsonObject.optString("Emailid"));
								bean.setPassword(jsonObject.optString("Password"));
								bean.setIsLogin(jsonObject.optString("IsLogin"));
								
								list.add(bean);
							}
						}
					}
					
					// An empty outer or inner array leaves list null or empty and falls through to
					// the "No record found" toast.
					if (list != null && list.size() > 0) {
						adapter = new SwitchProfileAdapter1(SwitchProfile.this, list);
						listView.setAdapter(adapter);
						
					} else {
						Toast.makeText(getApplicationContext(),
								"No record found for selected category", Toast.LENGTH_LONG).show();
					}				
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							"Network Error or Server Busy, try after sometime", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(getApplicationContext(),
						"Network Error or Server Busy, try after sometime", Toast.LENGTH_LONG).show();
			}
			// Reached on every path that does not throw, so the progress indicator closes after
			// success, empty results and errors alike.
			cpg.Dismiss();
			
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.clickHere:
			Intent intent = new Intent(SwitchProfile.this, Category.class);
			// Category receives flag "0", and finish removes this screen, so Back from the picker
			// does not return here.
			intent.putExtra("flag", "0");
			startActivity(intent);
			finish();
			break;
		}
			
	}
	
}
