/*
 * Lets the user pick phone contacts and share the app with them. Contacts are loaded off the UI
 * thread into two parallel lists, then offered both as autocomplete suggestions and in a checkbox
 * dialog. Both pick paths feed listSelected, which backs the on-screen list, the request body and
 * the SMS recipients. Tapping Share posts the chosen numbers with the stored user status and
 * token, and an SMS with the share text goes to each chosen number only after the server reports
 * success.
 */
package com.PriviRel.PriviRel;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.PriviRel.Adapter.GroupMemberAdapter;
import com.PriviRel.Adapter.GroupMemberSelectionAdapter;
import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.beans.GroupMemberBean;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.Constants;
import com.PriviRel.other.ContactSync;
import com.PriviRel.other.CustomeProgressGif;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.RandomNumber;
import com.PriviRel.other.SoftKeybord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareApplication extends ActionBarActivity implements OnClickListener,OnItemClickListener,OnItemSelectedListener,OnScrollListener
{

	/**
	 * Opens the contact selection dialog; it stays disabled until contacts finish loading.
	 */
	private ImageView showDialog; 
	private AutoCompleteTextView addMember;
	private ArrayAdapter<String>adapter;
	private Button share;
	/**
	 * list holds every loaded contact and listSelected the chosen ones; both paths that fill
	 * listSelected add the same bean objects that sit in list.
	 */
	private List<GroupMemberBean>list,listSelected;
	private ListView listView;
	private GroupMemberAdapter groupMemberAdapter;
	private ProgressBar progressBar;
	private ArrayList<String> nameValueArr = new ArrayList<String>();
	/**
	 * Numbers from ContactSync; a contact is flagged as a TT user only when its cleaned number
	 * matches one of these exactly.
	 */
	private ArrayList<String>ttContactList;
	/**
	 * Footer under the selected-members list, shown only while something is selected (see
	 * onScroll).
	 */
	private View footerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_application);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("Share App");
		new SoftKeybord().setupUI(findViewById(R.id.share_application_layout), ShareApplication.this);
		showDialog = (ImageView)findViewById(R.id.create_group);
		addMember = (AutoCompleteTextView)findViewById(R.id.add_member);
		listView = (ListView)findViewById(R.id.listView);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = li.inflate(R.layout.group_member_footer, null, false);
		// The footer is added before the list gets any adapter, which older platform versions
		// require.
		listView.addFooterView(footerView);
		share = (Button)findViewById(R.id.create);
		share.setText("  Share  ");
		list = new ArrayList<GroupMemberBean>();
		ttContactList = new ArrayList<String>();
		listSelected = new ArrayList<GroupMemberBean>();
		// Starts empty and is filled from nameValueArr once ReadContact finishes; the threshold of
		// 1 shows suggestions from the first typed character.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
		addMember.setThreshold(1);
		ContactSync cs = new ContactSync(this);
		// Replaces the empty list from above and must be ready before ReadContact starts, since
		// readContactData checks every number against it.
		ttContactList = cs.getTtContactList();
		addMember.setAdapter(adapter);
		addMember.setOnItemSelectedListener(this);
		addMember.setOnItemClickListener(this);
		new ReadContact().execute();
		showDialog.setOnClickListener(this);
		share.setOnClickListener(this);
		listView.setOnScrollListener(this);
		// The hint is cleared while the field has focus and restored when focus leaves.
		addMember.setOnFocusChangeListener(new OnFocusChangeListener() 
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(!hasFocus)addMember.setHint(getString(R.string.group_add_member));
				else addMember.setHint("");
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow just closes this screen; every other item goes to the superclass.
		boolean ret = true;
	    switch (item.getItemId()) 
	    {
	    case android.R.id.home:
			this.finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
	    }
	    return ret;
	}
	
	/**
	 * Fills list and nameValueArr in step, one entry per contact with a number, so a
	 * name's index in nameValueArr is the same contact's index in list. onItemClick relies on
	 * this. The adapter is filled from nameValueArr once loading ends. Any exception ends the
	 * scan and keeps the entries read so far.
	 */
	private void readContactData()
	{
		new RandomNumber();
		int p ;
		try
		{
			ContentResolver cr = this.getBaseContext().getContentResolver();
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,null, null, null, ContactsContract.Contacts.DISPLAY_NAME);
			try {
			// A null cursor or zero rows skips the scan, and the finally block still closes a
			// non-null cursor.
			if ((cur != null ? cur.getCount() : 0) > 0)
			{
				while (cur != null && cur.moveToNext())
				{
					String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
					String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					int j =0;
					// Contacts without a phone number produce no bean, so they appear in neither
					// list.
					if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) 
					{
						Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id },ContactsContract.Contacts.DISPLAY_NAME);
						// only the first phone number of each contact is used
						try {
						while (pCur.moveToNext()) 
						{
							if(j==0)
							{
								// The number is normalised by stripping spaces, parentheses and
								// hyphens, e.g. "(555) 123-4567" becomes "5551234567"; a plus sign
								// is kept.
								String phoneNo = ("" + pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))).replace(" ", "");
								phoneNo = phoneNo.replace("(", "");
								phoneNo = phoneNo.replace(")", "");
								phoneNo = phoneNo.replace("-", "");
								String photoId =("" + pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)));
								GroupMemberBean bean = new GroupMemberBean();
								bean.setId(id);
								bean.setSelected(false);
								bean.setMobileNo(phoneNo.toString());
								bean.setName(name.toString());
								bean.setTTUser((ttContactList.contains(phoneNo)));
								bean.setPhotoId(photoId);
								// The colour index is drawn anew on each load, so a contact's
								// colour can change between visits.
								p = RandomNumber.randInt(0, 7);
								bean.setContactColor(p);
								list.add(bean);
								nameValueArr.add((name.toString()));
				    			j++;
							}
						}
						} finally {
							pCur.close();
						}
					}
				}
			}
			} finally {
				if(cur!=null){cur.close();}
			}
		}catch(Exception e){}
	}
	
	/**
	 * Builds {"userstatus", "appuserid": token, "moblielist": [{"mobileno": ...}, ...]} and sends
	 * it; if either preference is empty nothing is sent and no message is shown.
	 */
	private void createJson()
	{
		String userStatus,token;
		JSONObject jsonObject=new JSONObject();
		JSONArray jsonArray=new JSONArray();
		userStatus=GetPreferences.getPreferences(getApplicationContext(), Constants.IS_USERSTATUS);
		token=GetPreferences.getPreferences(getApplicationContext(), Constants.TOKEN);
		if(!TextUtils.isEmpty(userStatus)&&!TextUtils.isEmpty(token))
		{
			try
			{
				jsonObject.put("userstatus", userStatus);
				jsonObject.put("appuserid", token);
				// An empty selection is still sent, with an empty moblielist array.
				if(listSelected!=null&&!listSelected.isEmpty())
				{
					for(int i=0;i<listSelected.size();i++)
					{
						jsonArray.put(new JSONObject().put("mobileno", listSelected.get(i).getMobileNo()));
					}
				}
				jsonObject.put("moblielist", jsonArray);
				new sendGroup().execute(jsonObject.toString());
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts the share request while a progress dialog shows. SMS goes out only when
	 * ShareApplicationResult.IsSuccess is "1"; otherwise the server message, or the network error
	 * text, is shown.
	 */
	private class sendGroup extends AsyncTask<String,Void,String>
	{
		CustomeProgressGif cpg = new CustomeProgressGif(ShareApplication.this);
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			cpg.Show();
		}
		@Override
		protected String doInBackground(String... params) 
		{
			return new NetworkUtility().postHttp("SharingApplicationService.svc/ShareApplication",params[0]);
		}
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			if(!TextUtils.isEmpty(result))
			{
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONObject jsonObject1 = null;
					if (jsonObject != null){
						jsonObject1 = jsonObject.optJSONObject("ShareApplicationResult");
						if (jsonObject1 != null){
							String isSuccess = jsonObject1.optString("IsSuccess");
							String messages = jsonObject1.optString("Message");
							if (isSuccess != null && isSuccess.equalsIgnoreCase("1")){
								// An empty server message on success falls back to a fixed text,
								// which sendSms then shows as a toast.
								if (TextUtils.isEmpty(messages)){
									messages = "Share Application Successfully.";
								}
								sendSms(messages);
							}else{
								if (TextUtils.isEmpty(messages)){
									messages = getResources().getString(R.string.NETWORK_ERROR);
								}
								Toast.makeText(getApplicationContext(), messages, Toast.LENGTH_LONG).show();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
			}
			// Runs after every branch, including a caught JSONException, so the progress dialog is
			// always dismissed.
			cpg.Dismiss();
		}
	}
	
	/**
	 * Disables the autocomplete field and the dialog button while contacts load, because
	 * onItemClick and showContactList both index into list.
	 */
	private class ReadContact extends AsyncTask<Void,Void,Void>
	{
		CustomeProgressGif cpg = new CustomeProgressGif(ShareApplication.this);
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			try
			{
				addMember.setEnabled(false);
				showDialog.setEnabled(false);
				cpg.Show();
			}catch(Exception e){}
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			readContactData();
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			try
			{
				// Names are added in nameValueArr order, which is the contact display-name order
				// of the query.
				for (String contactName : nameValueArr) adapter.add(contactName);
				progressBar.setVisibility(View.GONE);
				addMember.setEnabled(true);
				showDialog.setEnabled(true);
				cpg.Dismiss();
			}catch(Exception e){}
		}
	}
	
	/**
	 * Before opening the dialog, each contact in list whose id matches a selected bean is replaced
	 * by that bean, so checked state carries over; all others are reset to unselected. With 500
	 * contacts and 10 selected this compares ids 5000 times.
	 */
	private void showContactList() 
	{
		boolean isPresent;
		for (int j = 0; j < list.size(); j++) 
		{
			isPresent = false;
			for (int i = 0; i < listSelected.size(); i++) 
			{
				if (list.get(j).getId().equalsIgnoreCase(listSelected.get(i).getId()))
				{
					list.set(j,listSelected.get(i));
					isPresent = true;
				}
			}
			// Cancel leaves listSelected as it was, and this reset clears any flags it left on
			// contacts that were not chosen.
			if(!isPresent)list.get(j).setSelected(false);
		}
		final Dialog dialog = new Dialog(this);
		Window window = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.group_member_selection);
		ListView listViewPop = (ListView) dialog.findViewById(R.id.listView);
		GroupMemberSelectionAdapter adapter = new GroupMemberSelectionAdapter(this, list);
		listViewPop.setAdapter(adapter);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		Button ok = (Button) dialog.findViewById(R.id.ok);
		ok.setTransformationMethod(null);
		cancel.setTransformationMethod(null);
		cancel.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Rebuilt from the isSelected flags in list order, so members appear in contact
				// order, not in the order they were picked.
				listSelected = new ArrayList<GroupMemberBean>();
				for (int i = 0; i < list.size(); i++) 
				{
					if (list.get(i).isSelected())listSelected.add(list.get(i));
				}
				groupMemberAdapter = new GroupMemberAdapter(ShareApplication.this, listSelected);
				listView.setAdapter(groupMemberAdapter);
				dialog.dismiss();
			}
		
		});
		dialog.show();
	}
		
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) 
	{
		// The footer is hidden only for an empty selection; a null listSelected shows it.
		if(listSelected!=null&&listSelected.size()==0)
		{
			footerView.setVisibility(View.GONE);
		}
		else
		{
			footerView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id)
	{
		
	}
	
	/**
	 * Hides the keyboard when the autocomplete has no selection.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id)
	{
		// The chosen suggestion is mapped back to its contact by name, and indexOf returns the
		// first match: with two contacts named "Sam", either suggestion selects the first one.
		String name = "" + parent.getItemAtPosition(position);
		int index = nameValueArr.indexOf(name);
		if(index>=0)
		{
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			list.get(index).setSelected(true);
			// The member list is rebuilt only when the contact is newly added; the text field is
			// cleared either way.
			if(!listSelected.contains(list.get(index)))
			{
				listSelected.add(list.get(index));
				groupMemberAdapter = new GroupMemberAdapter(ShareApplication.this, listSelected);
				listView.setAdapter(groupMemberAdapter);
			}
			addMember.setText(null);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.create:
			// Sharing requires a connection; otherwise only a no-internet message is shown.
			if(ConnectionStatus.isOnline(getApplicationContext()))
			{
				createJson();
			}
			else
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.NO_INTERNET), Toast.LENGTH_LONG).show();
			}
			break;
		
		case R.id.create_group:
			// The keyboard is hidden before the dialog opens.
			InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(addMember.getWindowToken(), 0);
			showContactList();
			break;
		}
	}
	
	private void sendSms(String message)
	{
		SmsManager smsManager = SmsManager.getDefault();
		if(listSelected!=null&&!listSelected.isEmpty())
		{
			// The share text comes from a string resource and is split into SMS-sized parts once,
			// then the same parts go to each recipient.
			ArrayList<String> msgAry = smsManager.divideMessage(getString(R.string.share_application_message));
			for(int i=0;i<listSelected.size();i++)
			{
				// Members with a blank number are skipped; no sent or delivery intents are passed,
				// so results are not tracked.
				if(!TextUtils.isEmpty(listSelected.get(i).getMobileNo()))
				{
					smsManager.sendMultipartTextMessage(listSelected.get(i).getMobileNo(), null, msgAry, null, null);
				}
			}
		}
		// Shows the server message even when no SMS was sent.
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}
}
