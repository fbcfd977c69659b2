/*
 * Shows the subscription plans that the server offers for a tender serial number and the stored
 * subscriber number, and lets the user choose one and go on to payment. GetPlanList posts both
 * values in the background, and onPostExecute hands the JSON to jsonExtract. jsonExtract fills the
 * plan list, the contact list and the email address. setListView then turns the plans into radio
 * rows backed by m_data. The submit, call and mail buttons read that shared state afterwards, so
 * they only have fetched data once the task has finished.
 */
package com.PriviRel.PriviRel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.PriviRel.Adapter.ErrorListAdapter;
import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.beans.PlanBean;
import com.PriviRel.other.AlertMessage;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.CustomeProgressGif;
import com.PriviRel.other.GetPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanDisplay extends ActionBarActivity implements View.OnClickListener{
	private ListView listView;
	private NetworkUtility networkUtility;
	private ErrorListAdapter errorListAdapter;
	/**
	 * One map per plan row, in the same order as list. Each map holds "planName", "planAmount" and
	 * the Boolean "checked" flag that the click handlers read and write.
	 */
	final ArrayList<HashMap<String, Object>> m_data = new ArrayList<HashMap<String, Object>>();
    SimpleAdapter  adapter;
    private Button submit,call,mail;
    private View footerView;
	/**
	 * Plans parsed from the last server reply. Submit uses the selected row index directly as an
	 * index into this list.
	 */
	List<PlanBean> list;
    /**
     * Each entry is {name, mobile number}, taken from the reply's contact block. When it is empty,
     * the call button falls back to callUs.
     */
    private List<Object[]> listObject=new ArrayList<Object[]>();
    /**
     * Support address from the reply. It stays null until jsonExtract finds a contact block, and
     * mailUs substitutes a fixed address when it is empty.
     */
    private String emailAddress=null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_display);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		networkUtility = new NetworkUtility();
		listView = (ListView) findViewById(R.id.listView);
		// changes for get selected item
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// The footer holds the action buttons, so they scroll with the plan rows.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.plandisplay_footer, null,false);
		listView.addFooterView(footerView);
		submit = (Button) findViewById(R.id.clickHere);
		submit.setText("  Submit  ");
		call=(Button)findViewById(R.id.call);
		mail=(Button)findViewById(R.id.mail);
		// The serial number is read once and captured by the submit listener, which forwards it
		// for plans of type TOD.
		final String tenderSerialNo = getIntent().getStringExtra("srno");
		String subNo=GetPreferences.getPreferences(getApplicationContext(),"subNo");
		// Without either value nothing is fetched, the list stays empty and Submit only shows the
		// selection toast.
		if(tenderSerialNo!=null && subNo!=null){
			if (ConnectionStatus.isOnline(getApplicationContext()))
			{
				new GetPlanList().execute(new String[]{tenderSerialNo,subNo
				});
			}
			else
			{
				AlertMessage.setAlert(PlanDisplay.this, "Internet is not available");
			}

		}

		// changes for get selected item

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				// Rows without this radio view, or clicks before the adapter exists, are ignored
				// by the check below.
				RadioButton rb = (RadioButton) v.findViewById(R.id.radioButton1);

				if (rb != null && adapter != null && m_data != null) {

					if (!rb.isChecked()) {

						// only one plan can be selected at a time
						for (HashMap<String, Object> m : m_data) {
							m.put("checked", false);
						}

						// Selection is stored in the data rather than read from the views.
						// notifyDataSetChanged rebinds every row, so only this row's radio shows
						// as checked.
						m_data.get(arg2).put("checked", true);

						adapter.notifyDataSetChanged();
					}
				}
			}

		});		
		call.setOnClickListener(this);
		mail.setOnClickListener(this);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finds the first row whose "checked" flag is true. For example, with three plans
				// and the second tapped, r becomes 1 and list.get(1) is submitted.
				int r = -1;
				for (int i = 0; i < m_data.size(); i++) {
					Boolean x = (Boolean) m_data.get(i).get("checked");
					// Unboxing is safe here because setListView puts a Boolean "checked" into
					// every map it creates.
					if (x) {
						r = i;
						break;
					}
				}
				if (r == -1) {
					Toast.makeText(getApplicationContext(),"Please select atleast one plan", Toast.LENGTH_LONG).show();
				} else {
					if(list!=null && list.size()>0){
						if(ConnectionStatus.isOnline(getApplicationContext())){
							Intent intent=new Intent(PlanDisplay.this,PaymentWeb.class);
							// For TOD plans the real serial number is passed. For any other type,
							// "0" is sent so the payment page treats the plan as not tied to this
							// tender.
							if(list.get(r).getType().equalsIgnoreCase("TOD")){
								intent.putExtra("srno", tenderSerialNo);
							}else{
								intent.putExtra("srno", "0");
							}
							intent.putExtra("planId", list.get(r).getId());
							startActivity(intent);
						}else{
							AlertMessage.setAlert(PlanDisplay.this, "Internet is not available");
						}
					}
				}
			}
		});
	}	


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean value = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			value = true;
			break;
		default:
			value = super.onOptionsItemSelected(item);
			break;
		}
		return value;
	}
	/**
	 * Runs the plan request off the main thread. It shows a progress animation from onPreExecute
	 * until onPostExecute has parsed the reply.
	 */
	private class GetPlanList extends AsyncTask<String,Void,String>{
		CustomeProgressGif cpg=new CustomeProgressGif(PlanDisplay.this);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cpg.Show();
		}
		@Override
		protected String doInBackground(String... params) {
		// A JSONException from put is only logged, so the request would go out without the failing
		// field.
		JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("srno", params[0]);
				jsonObject.put("subno", params[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// postHttp's return value is handed to onPostExecute, where null is treated as a
			// network or server failure.
			return networkUtility.postHttp("SubscriptionPlan.svc/GetPlanList", jsonObject.toString());
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty or unparsable reply leaves the list blank with no message. Only a null
			// reply shows the error row.
			if(result!=null){
				list=jsonExtract(result);
				if(list!=null && list.size()>0)
					setListView(list);
			}else{
				Toast.makeText(getApplicationContext(), "Network Error or Server Busy, try after sometime", Toast.LENGTH_LONG).show();
				settingError("Network Error or Server Busy, try after sometime");
			}
			// The progress animation is dismissed on both paths, after the list or error view has
			// been set.
			cpg.Dismiss();
		}
	}
	/**
	 * Replaces the list content with a single error row and hides Submit, so nothing can be
	 * submitted.
	 */
	private void settingError(String msg) {
		errorListAdapter = new ErrorListAdapter(PlanDisplay.this, msg, false);
		submit.setVisibility(View.GONE);
		listView.setAdapter(errorListAdapter);
		listView.setDividerHeight(0);
	}
	/**
	 * Builds one map per plan with "checked" false, so no plan starts selected. The rows are
	 * appended to m_data rather than replacing its contents.
	 */
	private void setListView(List<PlanBean> list2) {
		if(list2!=null && list2.size()>0){
			for(int i=0;i<list2.size();i++){
			    HashMap<String, Object> map1 = new HashMap<String, Object>();
			    map1.put("planName",list2.get(i).getName());
			    map1.put("planAmount",list2.get(i).getAmount());
			    map1.put("checked",false);
			    m_data.add(map1); 	       
			}
	         // The radio button is bound twice. SimpleAdapter sets its text from the String
	         // "planName" and, because a RadioButton is Checkable, sets its checked state from the
	         // Boolean "checked".
	         adapter = new SimpleAdapter(getApplicationContext(),m_data, 
	    		R.layout.plan_list_row, new String[] {"planName","planAmount","checked"},
	    		new int[] {R.id.radioButton1,R.id.plan_amount,R.id.radioButton1});
	         listView.setAdapter(adapter);
			
		}else{
			Toast.makeText(getApplicationContext(), "Internet is not available", Toast.LENGTH_LONG).show();
		}
	        
	}
	/**
	 * Parses the reply into plans and also fills listObject and emailAddress as side effects. If a
	 * JSONException is thrown, the plans parsed so far are returned.
	 */
	private List<PlanBean> jsonExtract(String result) {
	List<PlanBean> listt=new ArrayList<PlanBean>();
	try {
		JSONArray jsonArray=null;
		// Only the first element of GetPlanListResult is read. Both the contact block and the plan
		// array live inside it.
		JSONObject jsonObject=new JSONObject(result).optJSONArray("GetPlanListResult").optJSONObject(0);
		JSONArray contactArray=jsonObject.optJSONArray("ListDomainContactusBrief");
		JSONObject jsonObject2=contactArray!=null?contactArray.optJSONObject(0):null;
		if(jsonObject2!=null){
			emailAddress=jsonObject2.optString("Emailid");
			// The contact entries are a nested array that uses the same key as the outer one,
			// inside its first object.
			jsonArray=jsonObject2.optJSONArray("ListDomainContactusBrief");
		}
		if(jsonArray!=null && jsonArray.length()>0){
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject1=jsonArray.optJSONObject(i);
				if(!TextUtils.isEmpty(jsonObject1.optString("MobileNo"))){
					Object[] objects={jsonObject1.optString("Name"),jsonObject1.optString("MobileNo")};
					listObject.add(objects);	
				}
 
			}						
		}
		// jsonArray is reused here, now for the plan array of the same result object.
		jsonArray=jsonObject.optJSONArray("ListSubscriptinPlan");
		if(jsonArray!=null && jsonArray.length()>0){
			for(int i=0;i<jsonArray.length();i++){
				jsonObject=jsonArray.optJSONObject(i);
				PlanBean planBean=new PlanBean();
				planBean.setAmount(jsonObject.optString("Amount"));		
				planBean.setDesc(jsonObject.optString("Description"));		
				planBean.setId(jsonObject.optString("PlanId"));		
				// The leading spaces become part of the name shown in the radio row.
				planBean.setName("  "+jsonObject.optString("PlanName"));		
				planBean.setType(jsonObject.optString("PlanType"));		
				planBean.setGoogleProductId(jsonObject.optString("InAppProductId"));		
				listt.add(planBean);				
			}			
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
	return listt;
}
	
	/**
	 * Opens a chooser for any app that handles the email MIME type, with the recipient and subject
	 * prefilled.
	 */
	private void mailUs(){
		if(TextUtils.isEmpty(emailAddress)){
			emailAddress="app@tenders.example";
		}
		Intent email=new Intent(android.content.Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL,new String[] {emailAddress });
		email.putExtra(Intent.EXTRA_SUBJECT, "Mail from app:");
		// The message/rfc822 type limits the chooser to email clients rather than every app that
		// can share text.
		email.setType("message/rfc822");
		startActivity(Intent.createChooser(email, "Choose an Email client :"));
		
		
	}
	private void callUs(){
		// These two arrays are parallel: the entry tapped at index which in the display labels
		// dials the number at the same index.
		final CharSequence[] items1 = {"+10000000001","+10000000002","+10000000003"};
		final CharSequence[] displayItems1={"Contact One \n+10000000001","Contact Two \n+10000000002","Contact Three\n+10000000003"};
        final AlertDialog.Builder builder11 = new AlertDialog.Builder(this);
        builder11.setTitle("Select phone number");
        builder11.setItems(displayItems1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// ACTION_DIAL only opens the dialer with the number filled in. The user still
            	// places the call.
            	Intent callIntent = new Intent(Intent.ACTION_DIAL);
            	callIntent.setData(Uri.parse("tel:"+items1[which]));
            	startActivity(callIntent);
            }
        });
        AlertDialog alert1 = builder11.create();
        alert1.show();
	}
	
	/**
	 * Handles the footer's call and mail buttons, plus a title logo id that closes the screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_logo:
			finish();
			break;
		case R.id.call:
			// Contacts parsed from the server take priority. The fixed list in callUs is used only
			// when none had a mobile number.
			if(listObject!=null && listObject.size()>0){
				final CharSequence[] items1 = new CharSequence[listObject.size()];
				final CharSequence[] displayItems1 = new CharSequence[listObject.size()];

				// Builds parallel arrays: the labels show the name and number on two lines, and
				// the tapped index selects the bare number to dial.
				for (int i=0;i< listObject.size();i++){
					items1[i]=listObject.get(i)[1].toString();
					displayItems1[i]=listObject.get(i)[0].toString()+"\n"+listObject.get(i)[1].toString();
				}
		        final AlertDialog.Builder builder11 = new AlertDialog.Builder(this);
		        builder11.setTitle("Select phone number");
		        builder11.setItems(displayItems1, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	Intent callIntent = new Intent(Intent.ACTION_DIAL);
		            	callIntent.setData(Uri.parse("tel:"+items1[which]));
		            	startActivity(callIntent);
		            }
		        });
		        AlertDialog alert1 = builder11.create();
		        alert1.show();
			}else{
				callUs();
			}
			break;
		case R.id.mail:
			mailUs();
			break;
		default:
			break;
		}
	}
}
