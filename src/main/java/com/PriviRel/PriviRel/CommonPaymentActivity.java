/*
 * Shows the subscription plans for a tender and opens a payment screen for the plan the user
 * picks. onCreate reads the tender extras, fills the collapsible brief and starts GetPlanList.
 * setListview turns the JSON reply into the PlanBean list and the row maps behind the list view,
 * and the two stay aligned by index. The payment radio group switches each row between the plain
 * price and the 130% price, and submit opens PaymentWeb or PayGoogle for the first checked row. A
 * receiver, registered for the activity's lifetime, closes the screen after a successful payment
 * or shows a dialog when it is cancelled.
 */
package com.PriviRel.PriviRel;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.PriviRel.Adapter.ErrorListAdapter;
import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.Payment.PayGoogle;
import com.PriviRel.beans.PlanBean;
import com.PriviRel.other.AlertMessage;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.CustomeProgressGif;
import com.PriviRel.other.GetPreferences;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonPaymentActivity extends ActionBarActivity{
	private ListView listView;
	private NetworkUtility networkUtility;
	private ErrorListAdapter errorListAdapter;
	
	/**
	 * Last row map built by setListview; setListViewChange treats a non-null value as proof that
	 * rows exist, so it is never reset.
	 */
	private HashMap<String,Object> map1;
	private SimpleAdapter adapter;
	private TextView showHideBrief,tenderBrief,TID;
	/**
	 * Current expand state of the brief; showHideBrief flips it on each call.
	 */
	private boolean showBrief = false;
	private Button submit;
	private String stringTID,stringTenderBrief,tSrNo;
	private RadioGroup radioGroupPayment;
	private RelativeLayout layoutPayment;
	private View footerView;
	/**
	 * Plans in server order; null until a plan reply with at least one entry is parsed, and m_data
	 * row i always describes list.get(i).
	 */
	private ArrayList<PlanBean> list;
	public static String ACTION = "com.privirel.tenderviewpager.success";
	private successReceiver successReceiver = new successReceiver();
	/**
	 * One map per plan with keys planName, planAmount and checked; the list and submit listeners
	 * read and write the checked flags directly.
	 */
	private ArrayList<HashMap<String, Object>> m_data = new ArrayList<HashMap<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_payment);
		// Registered here and unregistered in onDestroy, so payment results are handled only while
		// this activity exists.
		registerReceiver(successReceiver, new IntentFilter(ACTION));
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		listView = (ListView) findViewById(R.id.listView);
		networkUtility   	  = new NetworkUtility();
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.common_payment_footer, null, false);
		listView.addFooterView(footerView);
		submit = (Button) findViewById(R.id.ok_payment);
		showHideBrief = (TextView) findViewById(R.id.show_text);
		radioGroupPayment = (RadioGroup) findViewById(R.id.radioGroup_Payment);
		layoutPayment = (RelativeLayout) findViewById(R.id.tender_brief);
		TID = (TextView) findViewById(R.id.tcno);
		tenderBrief = (TextView) findViewById(R.id.tenderBrief);
		RadioButton payGoogle = (RadioButton) findViewById(R.id.pay_with_google);
		RadioButton payOther = (RadioButton) findViewById(R.id.pay_with_other);
		// Both labels get two leading spaces, which is why every comparison against these strings
		// trims the button text first.
		payGoogle.setText("  "+getString(R.string.common_payment_subscription_pay_with_google));
		payOther.setText("  "+getString(R.string.common_payment_subscription_pay_with_other));
		
		
		
		Intent intent = getIntent();
		stringTID = intent.getStringExtra("TID");
		tSrNo = intent.getStringExtra("tsrno");
		stringTenderBrief = intent.getStringExtra("tenderBrief");
		// The TID line is shown only when both the TID and the brief are present; otherwise the
		// TID view is hidden.
		if (!TextUtils.isEmpty(stringTID) && !TextUtils.isEmpty(stringTenderBrief)) {
			TID.setText("TID : "+ stringTID);
			tenderBrief.setText(stringTenderBrief);
		} else {
			TID.setVisibility(TextView.GONE);
		}
		// The first call passes false, so the brief starts collapsed and the field becomes true,
		// making the first tap expand it.
		showHideBrief(false, stringTenderBrief, tenderBrief, showHideBrief);

		String subNo =  GetPreferences.getPreferences(getApplicationContext(), "subNo");
		// Plans are requested only when both the tender serial and the stored subscription number
		// exist; otherwise the list stays empty and list stays null.
		if(tSrNo!=null && subNo!=null)
		{
		if(ConnectionStatus.isOnline(getApplicationContext()))
		new GetPlanList().execute(tSrNo,subNo);
		else
			AlertMessage.setAlert(this, "Internet is not available");
		}
		
		layoutPayment.setVisibility(View.VISIBLE);
		
		/*
		 * Setting ListView Item Click Listener
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				RadioButton rb = (RadioButton) v.findViewById(R.id.radioButton1);
				// A tap on the already checked row does nothing; otherwise every flag is cleared
				// and only the tapped position is set, giving single selection. The position
				// doubles as the index into m_data and list.
				if (rb!=null && adapter != null && m_data!=null && !rb.isChecked()) {
					for (HashMap<String, Object> m : m_data) {
						m.put("checked", false);
					}
					m_data.get(arg2).put("checked", true);
					adapter.notifyDataSetChanged();
					//Showing the tender brief layout only for TOD plans
					if(list.get(arg2).getType().equalsIgnoreCase("TOD"))	
					layoutPayment.setVisibility(View.VISIBLE);
					else
					layoutPayment.setVisibility(View.GONE);
				}
			}
			
        });
		
		/*
		 * Setting click listener on show hide brief textview
		 */
		showHideBrief.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				/*
				 * Custom method by which tenderbrief will be shown and hidden
				 */
				showHideBrief(showBrief, stringTenderBrief, tenderBrief, showHideBrief);
			}
		});
		
		/*
		 * OnCheckedChangeListener arg set on radioGroupPayment
		 * arg - RadioGroup and its checked radio button
		 */
		radioGroupPayment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton button = (RadioButton) findViewById(checkedId);
				if(button.getText().toString().trim().equalsIgnoreCase(getString(R.string.common_payment_subscription_pay_with_other)))
				{
					setListViewChange(list,true);
				}
				else if(button.getText().toString().trim().equalsIgnoreCase(getString(R.string.common_payment_subscription_pay_with_google)))
				{
					setListViewChange(list,false);
				}
			}
        });
		

		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Takes the first checked row; setListview can pre-check several TOD rows, and the
				// earliest of them wins.
				int r=-1;
				for (int i = 0; i < m_data.size(); i++) {
					Boolean x = (Boolean) m_data.get(i).get("checked");
					if (x) {
						r = i;
						break;
					}
				}
				
				if(r==-1)	
					Toast.makeText(getApplicationContext(), "Please select atleast one plan", Toast.LENGTH_LONG).show();
				else if(list!=null && list.size()>0)
				{
					
					 // Both branches match the checked button by its trimmed label, so the label
					 // strings and the resources must stay identical.
					 int selected = radioGroupPayment.getCheckedRadioButtonId();
					 RadioButton button = (RadioButton) findViewById(selected);
					 if(ConnectionStatus.isOnline(getApplicationContext()))
					 {
						 if(button.getText().toString().trim().equalsIgnoreCase(getString(R.string.common_payment_subscription_pay_with_other)))
						 {
							 Intent intent = new Intent(CommonPaymentActivity.this,PaymentWeb.class);
							 // Only TOD plans carry the tender serial; any other plan type sends
							 // "0" as srno.
							 if(list.get(r).getType().equalsIgnoreCase("TOD"))
								 intent.putExtra("srno", tSrNo);
							 else
								 intent.putExtra("srno", "0");
								 intent.putExtra("planId",list.get(r).getId() );
									startActivity(intent);
						 }
						else if(button.getText().toString().trim().equalsIgnoreCase(getString(R.string.common_payment_subscription_pay_with_google)))
						{
							 Intent inAppGoogle = new Intent(CommonPaymentActivity.this,PayGoogle.class);
							 if(list.get(r).getType().equalsIgnoreCase("TOD"))
								 inAppGoogle.putExtra("srno", tSrNo);
							 else
								 inAppGoogle.putExtra("srno", "0");
							 inAppGoogle.putExtra("planId", list.get(r).getId());
							 // The Google route also passes the in-app product id taken from the
							 // plan's InAppProductId field.
							 inAppGoogle.putExtra("googleProductId", list.get(r).getGoogleProductId());
								startActivity(inAppGoogle);
						}
					 }
						else
							 AlertMessage.setAlert(CommonPaymentActivity.this, "Internet is not available");
					
				}
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet;
	    switch(item.getItemId())
	    {
	        // The up arrow enabled in onCreate arrives as android.R.id.home and simply closes the
	        // screen.
	        case android.R.id.home:
	            this.finish();
	            bRet = true;
	            break;
	        default:
	            bRet = super.onOptionsItemSelected(item);
	            break;

	    }
	    return bRet;
	}
	
	/*
	 * Custom Method to set the plannames listview
	 * arg - string result passed by AsyncTask
	 */
	private void setListview(String result) 
	{
		// Expects GetPlanListResult to be a non-empty array whose first object holds
		// ListSubscriptinPlan; any other shape leaves the list unchanged, and a malformed reply is
		// only logged.
		JSONArray jsonArray;
		if(result!=null)
		{
			try {
				JSONObject job = new JSONObject(result);
				jsonArray = job.optJSONArray("GetPlanListResult");
				if(jsonArray!=null && jsonArray.length()>0)
				{
					jsonArray = jsonArray.optJSONObject(0).optJSONArray("ListSubscriptinPlan");
					if(jsonArray!=null && jsonArray.length()>0)
					{
						list = new ArrayList<>();
						for(int i=0;i<jsonArray.length();i++)
						{
							JSONObject jsonObject = jsonArray.optJSONObject(i);
							PlanBean bean = new PlanBean();
							// Both prices are kept: the Google price goes through
							// planAmountAddition, so an Amount of 500 becomes "Rs. 650.00 /-"
							// while the plain price stays "Rs. 500 /-".
							bean.setGooglePlanAmount("Rs. "+planAmountAddition(jsonObject.optString("Amount"))+" /-");
							bean.setAmount("Rs. "+jsonObject.optString("Amount")+" /-");
							bean.setDesc(jsonObject.optString("Description"));
							bean.setId(jsonObject.optString("PlanId"));
							bean.setName(jsonObject.optString("PlanName"));
							bean.setType(jsonObject.optString("PlanType"));
							bean.setGoogleProductId(jsonObject.optString("InAppProductId"));
							list.add(bean);
						}
						if(list!=null && list.size()>0)
						{
							for(int i=0;i<list.size();i++)
							{
								map1 = new HashMap<String, Object>();
								map1.put("planName", "  " +  list.get(i).getName());
								// Rows start with the Google price, which fits the Google radio
								// button being the default choice.
								map1.put("planAmount", " "+  list.get(i).getGooglePlanAmount());
								// TOD plans start checked, so a tender-specific plan is
								// preselected without a tap.
								if(list.get(i).getType().equalsIgnoreCase("TOD"))
									map1.put("checked", true);
								else
									map1.put("checked", false);
								m_data.add(map1);
							}
							// planName and checked are both bound to radioButton1, so the radio
							// button shows the plan name as its text and the flag as its check
							// state.
							adapter = new SimpleAdapter(getApplicationContext(), m_data, R.layout.plan_list_row, 
									new String[] { "planName","planAmount", "checked" }, 
									new int[] { R.id.radioButton1, R.id.plan_amount,R.id.radioButton1 });
							listView.setAdapter(adapter);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Returns the amount raised by 30% with two decimals. For "500": 500 × 130 = 65000, scaled to
	 * 65000.00, then divided by 100 gives "650.00". A non-numeric amount makes the BigDecimal
	 * constructor throw.
	 */
	public String planAmountAddition(String amount)
	{
		String stringAmount = amount.replace("Rs. ", "").replace(" /-", "").trim();
		// Precision 0 means unlimited precision, so the multiply and divide are exact rather than
		// rounded.
		MathContext mc = new MathContext(0);
		BigDecimal bigDecimal = new BigDecimal(stringAmount);
		BigDecimal percent = new BigDecimal(130);
		BigDecimal divide = new BigDecimal(100);

		// A zero amount skips the arithmetic and returns the input text unchanged.
		if(bigDecimal != null && bigDecimal.compareTo(BigDecimal.ZERO) !=  0)
		{
		   BigDecimal Answer = bigDecimal.multiply(percent,mc).setScale(2);
		   Answer = Answer.divide(divide,mc).setScale(2);
		   stringAmount = ""+Answer; 
		}
		else
		{
		   stringAmount = amount;
		}
		return stringAmount;
	}
	
	/**
	 * flag true shows the plain price for the other-payment route, and false shows the 130% Google
	 * price. Names and checked flags are kept, so the current selection survives the switch.
	 */
	private void setListViewChange(ArrayList<PlanBean> list,boolean flag)
	{
		HashMap<String, Object> map1;
		
		if(flag==true)
		{
			if(list!=null && list.size()>0)
			{
				if(this.map1!=null)
				{
					for(int i=0;i<list.size();i++)
					{
						// Relies on m_data holding at least list.size() rows in the same order as
						// list.
						map1 = m_data.get(i);
						map1.put("planName", "  " +  list.get(i).getName());
						map1.put("planAmount", list.get(i).getAmount());
						m_data.set(i, map1);
					}
					// A new adapter is set instead of notifying the old one, so the list redraws
					// with the changed amounts.
					adapter = new SimpleAdapter(getApplicationContext(), m_data, R.layout.plan_list_row, 
							new String[] { "planName","planAmount", "checked" }, 
							new int[] { R.id.radioButton1, R.id.plan_amount,R.id.radioButton1 });
					listView.setAdapter(adapter);
				}
			}
		}
		else
		{
			if(list!=null && list.size()>0)
			{
				if(this.map1!=null)
				{
					for(int i=0;i<list.size();i++)
					{
						map1 = m_data.get(i);
						map1.put("planName", "  " +  list.get(i).getName());
						map1.put("planAmount", list.get(i).getGooglePlanAmount());
						m_data.set(i, map1);
					}
					adapter = new SimpleAdapter(getApplicationContext(), m_data, R.layout.plan_list_row, 
							new String[] { "planName","planAmount", "checked" }, 
							new int[] { R.id.radioButton1, R.id.plan_amount,R.id.radioButton1 });
					listView.setAdapter(adapter);
				}
			}
		}
	}

	/*
	 * Custom Method to display error in the listview
	 * arg - String result(error message) passed by AsynTask
	 */
	private void settingError(String message)
	{
		// Replaces the plan list with a single error entry and hides submit, since there is
		// nothing left to pay for.
		errorListAdapter = new ErrorListAdapter(this, message,false);
		submit.setVisibility(submit.GONE);
		listView.setAdapter(errorListAdapter);
		listView.setDividerHeight(0);
	}

	/*
	 * Custom method by which tenderbrief will be shown and hidden
	 * arg 1 -  showBrief variable 
	 * arg 2 -  stringTenderBrief
	 * arg 3 -  tenderBrief textview
	 * arg 4 -  showHideBrief textview
	 */
	private void showHideBrief(boolean showBrief,String stringTenderBrief,TextView tenderBrief,TextView showHideBrief)
	{
		// The incoming flag is the current state: true collapses to the full-text branch label
		// "show less" after expanding, false shows the short form. Either way the field is set to
		// the opposite, so the next click toggles.
		if(showBrief)
		{
			this.showBrief = false;
			if (!TextUtils.isEmpty(stringTenderBrief)) {
				
					tenderBrief.setText(Html.fromHtml(stringTenderBrief));
					showHideBrief.setText(R.string.share_tender_show_less);
				}
			
			else {
				tenderBrief.setVisibility(TextView.GONE);
				showHideBrief.setVisibility(TextView.GONE);
			}
		}
		else
		{
			this.showBrief = true;
			if (!TextUtils.isEmpty(stringTenderBrief)) {

				// Briefs over 100 characters are cut; a 250-character brief shows its first 100
				// characters plus "..." with a "show more" link, while shorter ones show in full
				// and hide the link.
				if (stringTenderBrief.length() > 100) {
					String subString = stringTenderBrief.substring(0, 100);
					tenderBrief.setText(Html.fromHtml(subString + "..."));
					showHideBrief.setText(R.string.share_tender_show_more);
				} else {
					tenderBrief.setText(Html.fromHtml(stringTenderBrief));
					showHideBrief.setVisibility(TextView.GONE);
				}
			} else {
				tenderBrief.setVisibility(TextView.GONE);
				showHideBrief.setVisibility(TextView.GONE);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver is not left attached to a
		// destroyed activity.
		unregisterReceiver(successReceiver);
	}
	
	 /*
     * Shows the given message in a dialog with a single dismiss button
     * @param response message to display
     */
	private void cancelPaymentMessageDisplay(final String response)
	{
		// Shows the message with one button whose only action is to dismiss the dialog.
		final Dialog dialog = new Dialog(this);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.manual_bid_post_confirmation);
		
		TextView message = (TextView) dialog.findViewById(R.id.title_message);
		message.setText(response);
		
		Button yes = (Button) dialog.findViewById(R.id.yes);
		
		yes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	 /*
     * Receiver for payment result broadcasts
     */
	public class successReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the extra values "success" and "cancel" have an effect; any other value or a
			// missing extra is ignored.
			if(!TextUtils.isEmpty(intent.getStringExtra("success")) && intent.getStringExtra("success").equals("success"))
			{
				// A premium plan payment asks the tender pager to finish, and any other successful
				// payment asks it to reload; this screen closes in both cases.
				if(!TextUtils.isEmpty(intent.getStringExtra("premiumPlan")) && intent.getStringExtra("premiumPlan").equals("premiumPlan"))
				{
					finish();
					Intent intentBroadCast = new Intent();
					intentBroadCast.setAction(TenderDetailViewPager.ACTION);
					intentBroadCast.putExtra("finish","finish");
					sendBroadcast(intentBroadCast);			
				}
				
				else
				{
					finish();
					Intent intentBroadCast = new Intent();
					intentBroadCast.setAction(TenderDetailViewPager.ACTION);
					intentBroadCast.putExtra("reload","reload");
					sendBroadcast(intentBroadCast);
				}
			}
			else if(!TextUtils.isEmpty(intent.getStringExtra("success")) && intent.getStringExtra("success").equals("cancel"))
			{
				// A cancelled payment keeps this screen open so another plan or method can be
				// chosen.
				cancelPaymentMessageDisplay("Payment cancelled");
			}
			
		}
		
	}
	/*
	 * AsyncTask to get Plan ListValues
	 * 1. doInBackground
	 * 2. onPreExecute
	 * 3. onPostExecute
	 */
	private class GetPlanList extends AsyncTask<String, Void, String>
	{
		/**
		 * Progress indicator created with the task, shown before the request and dismissed after
		 * the result is handled.
		 */
		CustomeProgressGif cpg = new CustomeProgressGif(CommonPaymentActivity.this);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cpg.Show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject = new JSONObject();
			try {
				// params[0] is the tender serial and params[1] the subscription number, in the
				// order passed to execute in onCreate.
				jsonObject.put("srno", params[0]);
				jsonObject.put("subno", params[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A null return from postHttp is handled in onPostExecute as a network or server
			// error.
			return networkUtility.postHttp("SubscriptionPlan.svc/GetPlanList", jsonObject.toString());
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null)
				setListview(result);
			else
			{
				Toast.makeText(getApplicationContext(), "Network Error or Server Busy, try after sometime", Toast.LENGTH_LONG).show();
                // The error is shown both as a toast and as the list's only entry.
                settingError("Network Error or Server Busy, try after sometime");
			}
			// Dismissed after either branch so the progress indicator never stays on screen.
			cpg.Dismiss();
		}
		
	}
}
