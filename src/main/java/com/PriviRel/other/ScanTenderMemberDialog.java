/*
 * Builds a dialog that lets the user pick phone contacts as members of a named group and then
 * posts a JSON "create" request that shares one scanned image or several scan-tender records with
 * them. The constructor wires the views and starts ReadContact, which loads device contacts in the
 * background into two parallel lists, then fills the autocomplete adapter on the UI thread.
 * Members are added either by picking a name in the autocomplete or through the checkbox popup in
 * showContactList. Both paths update listSelected, which the Create button turns into the request
 * body. The two upload tasks store the server reply through DBGroupOperation and then close the
 * dialog or finish the activity.
 */
package com.PriviRel.other;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.PriviRel.Adapter.GroupMemberAdapter;
import com.PriviRel.Adapter.GroupMemberSelectionAdapter;
import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.TTDatabase.DBGroupOperation;
import com.PriviRel.PriviRel.R;
import com.PriviRel.beans.GroupMemberBean;
import com.PriviRel.beans.ScanTenderBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether scanTenderList is null decides the mode. Null means a single image identified by imageId
 * and the base64 key. Non-null means several ScanTenderBean records sent by id.
 */
public class ScanTenderMemberDialog extends Dialog {
	private GroupMemberAdapter groupMemberAdapter;
	/**
	 * Members chosen so far; this is the only list read when the request is built. It is replaced
	 * wholesale when the popup's OK is pressed, so hold no long-lived reference to it.
	 */
	private List<GroupMemberBean> listSelected;
	private Activity activity;
	private Bundle bundle;
	private String imageId = null,iamge64key = null;
	private EditText comment;
	private String fileName;
	private String groupName;
	private ArrayList<ScanTenderBean> scanTenderList;

	/**
	 * Starts empty and receives names only in ReadContact.onPostExecute, so autocomplete offers
	 * nothing until contacts finish loading.
	 */
	final ArrayAdapter<String> adapter;
	/**
	 * Phone-number strings compared against each normalized contact number to set the TT-user
	 * flag.
	 */
	private ArrayList<String> ttContactList;

	/**
	 * Expects a bundle with the keys read below. A missing "ScanTenderList" leaves scanTenderList
	 * null, which selects the single-image request.
	 */
	public ScanTenderMemberDialog(final Activity activity, Bundle bundle) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.activity = activity;
		final ArrayList<String> nameValueArr  = new ArrayList<String>();
		
		setContentView(R.layout.group_creation_share_alert);

		final TextView title = (TextView) findViewById(R.id.title_group);
		final ListView listView = (ListView) findViewById(R.id.listView);
		final AutoCompleteTextView addMember = (AutoCompleteTextView) findViewById(R.id.group_name);
		final ImageView showDialog = (ImageView) findViewById(R.id.create_group);
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		comment = (EditText) findViewById(R.id.addComment);
		groupName = bundle.getString("groupName");
		iamge64key = bundle.getString("image64key");
		fileName = bundle.getString("fileName");
		imageId = bundle.getString("imageId");
		scanTenderList = (ArrayList<ScanTenderBean>) bundle.getSerializable("ScanTenderList");
		Button create = (Button) findViewById(R.id.create);
		create.setTransformationMethod(null);

		title.setText(groupName);
		ttContactList = new ArrayList<String>();

		final List<GroupMemberBean> list = new ArrayList<GroupMemberBean>();
		listSelected = new ArrayList<GroupMemberBean>();


		// Filled before ReadContact runs, because readContactData reads ttContactList while
		// building beans.
		ContactSync ContactSync = new ContactSync(activity);
		ttContactList = ContactSync.getTtContactList();


		groupMemberAdapter = new GroupMemberAdapter(activity, listSelected);


		adapter = new ArrayAdapter<String>(
				this.activity, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());

		// A threshold of 1 starts suggestions after one typed character.
		addMember.setThreshold(1);
		addMember.setAdapter(adapter);
		// list and nameValueArr are shared with the listeners below; they stay empty until the
		// background read completes.
		ReadContact readContact = new ReadContact(addMember,showDialog , progressBar,adapter, list,nameValueArr);
		readContact.execute();

		showDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// popup
				showContactList(list,listView);
			}
		});


		addMember.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		addMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// nameValueArr and list are appended together, so the same index finds the
				// matching bean. With two contacts of the same display name, indexOf returns the
				// first, so picking either adds the first one.
				int index = nameValueArr.indexOf("" + arg0.getItemAtPosition(arg2));
				if (index >= 0) {

					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(addMember.getWindowToken(), 0);


					// A contact already in listSelected is not added to it twice.
					list.get(index).setSelected(true);
					if (!listSelected.contains(list.get(index)))
					{
						listSelected.add(list.get(index));
						// A new adapter is set instead of notifying the old one, so the visible
						// member list always reflects the current listSelected object.
						groupMemberAdapter = new GroupMemberAdapter(activity, listSelected);
						listView.setAdapter(groupMemberAdapter);

					}
					// Clears the field so the next name can be typed right away.
					addMember.setText(null);
				}
			}

		});

		create.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				// The connectivity check runs before any JSON is built; offline, only a toast
				// appears and nothing is sent.
				if (ConnectionStatus.isOnline(activity)) {
					
					if(scanTenderList == null)
				   		createJson();
					else
						createGroupAndShareMultipleScanTender();

				} else {
					Toast.makeText(activity,activity.getString(R.string.NO_INTERNET), Toast.LENGTH_LONG).show();	
				}
			}
		});

	}
	
	
	/**
	 * Loads contacts off the UI thread, keeping input disabled meanwhile so the item listener and
	 * popup never run on partly filled lists.
	 */
	private class ReadContact extends AsyncTask<Void, Void, Void> {

		ProgressBar progressBar;
		ImageView showDialog;
		AutoCompleteTextView addMember;
		ArrayAdapter<String> adapter;
		List<GroupMemberBean> list;
		ArrayList<String> nameValueArr;
		
		 public ReadContact(AutoCompleteTextView addMember, ImageView showDialog2, 
				 ProgressBar progressBar2, ArrayAdapter<String> adapter2, 
				 List<GroupMemberBean> list,
				 ArrayList<String> nameValueArr) {
			 this.addMember = addMember;
			 showDialog = showDialog2;
			 progressBar = progressBar2;
			 this.adapter = adapter2;
			 this.list = list;
			 this.nameValueArr = nameValueArr;
		}
		
		
		 /**
		  * Exceptions here and in onPostExecute are swallowed, so a view failure leaves the
		  * controls in whatever state was reached.
		  */
		 @Override
			protected void onPreExecute() {
				super.onPreExecute();
				 try {
					 	addMember.setEnabled(false);
					 	showDialog.setEnabled(false);
						showDialog.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
			}
		 
		@Override
		protected Void doInBackground(Void... params) {
			readContactData(adapter, list, nameValueArr);
			return null;
		}
		 
		 /**
		  * Runs on the UI thread, which is why adapter.add is done here rather than in
		  * doInBackground.
		  */
		 @Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
						for (String contactName : nameValueArr) adapter.add(contactName);
						progressBar.setVisibility(View.GONE);
					 	addMember.setEnabled(true);
					 	showDialog.setEnabled(true);
					 	showDialog.setVisibility(View.VISIBLE);
					
				} catch (Exception e) {
				}
			}
	}
	
	/**
	 * Single-image request: returns without a toast when the comment fails validation or the
	 * stored status or token is empty. For two members the body looks like
	 * {"command":"create","appuserid":token,"scanimage":key,"groupname":name,"userstatus":status,"usermobileno":[{"mobileno":"a"},{"mobileno":"b"}]}.
	 */
	private void createJson() {
		
		if(listSelected!=null && listSelected.size()!=0){
			JSONObject nameValuePairs1 = new JSONObject();
			JSONArray arrNameValuePairs = new JSONArray();;
				String userStatus = GetPreferences.getPreferences(activity.getApplicationContext(), Constants.IS_USERSTATUS);
				String userId = GetPreferences.getPreferences(activity.getApplicationContext(), Constants.TOKEN);
				String strComment = comment.getText().toString();
				// An empty comment skips validation; a non-empty one must pass CommentValidation
				// before anything is sent.
				if (TextUtils.isEmpty(strComment) || new CommentValidation().isValidate(activity, strComment, comment)) {
					if (!TextUtils.isEmpty(userStatus) && !TextUtils.isEmpty(userId)) {
						
						try {
							
							nameValuePairs1.put("command", "create");
							nameValuePairs1.put("appuserid", userId);
							nameValuePairs1.put("scanimage", iamge64key);
							nameValuePairs1.put("groupname", groupName);
							nameValuePairs1.put("userstatus",userStatus);
							if (!TextUtils.isEmpty(strComment)) {
								nameValuePairs1.put("comments", strComment);
							}
							
							// "imgid" is a single string here, unlike the array form used for
							// multiple scan tenders.
							if(!TextUtils.isEmpty(imageId))
								nameValuePairs1.put("imgid", imageId);
							
							if(listSelected!=null && !listSelected.isEmpty())
						   	{
								int size = listSelected.size();
								for (int i = 0; i < size; i++) {
									JSONObject objNameValuePairs = new JSONObject().put("mobileno", listSelected.get(i).getMobileNo());
									arrNameValuePairs.put(objNameValuePairs);
								}
						   	}
							
							nameValuePairs1.put("usermobileno", arrNameValuePairs);
							sendGroup sendingGroup = new sendGroup();
							// The request body travels as the first task parameter and is posted
							// as a string.
							sendingGroup.execute(new String[] {nameValuePairs1.toString()});

						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
				
			
		}else{
			Toast.makeText(activity,"please select contact", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Multi-record request: same gating as createJson, but sends no "scanimage" and puts an
	 * "imgid" array of {"ScanImgId": id} objects, one per ScanTenderBean.
	 */
	private void createGroupAndShareMultipleScanTender() {
		
		if(listSelected!=null && listSelected.size()!=0){
			JSONObject nameValuePairs1 = new JSONObject();
			JSONArray arrNameValuePairs = new JSONArray();
				String userStatus = GetPreferences.getPreferences(activity.getApplicationContext(), Constants.IS_USERSTATUS);
				String userId = GetPreferences.getPreferences(activity.getApplicationContext(), Constants.TOKEN);
				String strComment = comment.getText().toString();
				if (TextUtils.isEmpty(strComment) || new CommentValidation().isValidate(activity, strComment, comment)) {
					if (!TextUtils.isEmpty(userStatus) && !TextUtils.isEmpty(userId)) {
						try {
							
							nameValuePairs1.put("command", "create");
							nameValuePairs1.put("appuserid", userId);
							nameValuePairs1.put("groupname", groupName);
							nameValuePairs1.put("userstatus", userStatus);
							if (!TextUtils.isEmpty(strComment)) {
								nameValuePairs1.put("comments", strComment);
							}
							
							if(scanTenderList!=null && scanTenderList.size()>0){
								JSONArray arrImageID = new JSONArray();
								int size = scanTenderList.size();
								for (int i = 0; i < size; i++) {
									JSONObject objNameValuePairs = new JSONObject().put("ScanImgId", scanTenderList.get(i).getId());
									arrImageID.put(objNameValuePairs);
								}
								
								nameValuePairs1.put("imgid", arrImageID);
								
								if(listSelected!=null && !listSelected.isEmpty())
							   	{
									size = listSelected.size();
									for (int i = 0; i < size; i++) {
										JSONObject objNameValuePairs = new JSONObject().put("mobileno", listSelected.get(i).getMobileNo());
										arrNameValuePairs.put(objNameValuePairs);
									}
							   	}
								
								nameValuePairs1.put("usermobileno", arrNameValuePairs);
								shareScanTender shareScan = new shareScanTender();
								shareScan.execute(new String[] {nameValuePairs1.toString()});
							}else{
								// An empty scanTenderList closes the dialog without contacting the
								// server.
								dismiss();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
				
			
		}else{
			Toast.makeText(activity,"please select contact", Toast.LENGTH_LONG).show();
		}
	}
	
/**
 * Runs on the background thread and only appends to the passed lists. Any exception, including a
 * null cursor, is caught and silently ends the load with whatever was read so far.
 */
private void readContactData(ArrayAdapter<String> adapter,List<GroupMemberBean> list,ArrayList<String> nameValueArr) {
		
		new RandomNumber();
		try {
			ContentResolver cr = activity.getBaseContext().getContentResolver();
			// Rows come sorted by display name, so names appear alphabetically in both the
			// autocomplete and the popup.
			Cursor cur = cr.query(Contacts.CONTENT_URI, null, null, null, "display_name");
			try {

			if (cur.getCount() > 0) {

				while (cur.moveToNext()) {
					String id = cur
							.getString(cur
									.getColumnIndex(Contacts._ID));
					String name = cur
							.getString(cur
									.getColumnIndex(Contacts.DISPLAY_NAME));

					// HAS_PHONE_NUMBER is read as text and parsed; contacts with 0 are skipped and
					// get no bean.
					if (Integer
							.parseInt(cur
									.getString(cur
											.getColumnIndex(Contacts.HAS_PHONE_NUMBER))) > 0) {
						Cursor pCur = cr.query(
								Phone.CONTENT_URI,
								null,
								Phone.CONTACT_ID + " = ?",
								new String[] { id }, "display_name");
						try {


						int i=0;

						// only the first phone number of each contact is used
						while (pCur.moveToNext()) {
							
							if(i==0){
								String phoneNo = ""+pCur.getString(pCur.getColumnIndex(Phone.NUMBER));
							    // Strips spaces, parentheses and dashes, so "(12) 345-678" becomes
							    // "12345678" before it is compared with ttContactList and sent as
							    // "mobileno".
							    phoneNo = phoneNo.replace(" ", "").replace("(", "").replace(")", "").replace("-", "");
								String photoUriString = "" +pCur.getString(pCur
										.getColumnIndex(Phone.PHOTO_URI));

								GroupMemberBean userAccount = new GroupMemberBean();
								userAccount.setId(id);
								userAccount.setSelected(false);
								userAccount.setMobileNo(phoneNo.toString());
								userAccount.setName(name.toString());
								userAccount.setTTUser((ttContactList.contains(phoneNo) ? true : false));
								userAccount.setPhotoId(photoUriString);
								// Each bean gets a color index from randInt(0, 7).
								userAccount.setContactColor(RandomNumber.randInt(0, 7));
								list.add(userAccount);
								nameValueArr.add(name.toString());
								i++;
							}	

						}
						} finally {
							pCur.close();
						}
					}
				}
			}
			} finally {
				cur.close();
			}
		} catch (Exception e) {

		}
		
	}
	
	
	/**
	 * Before showing the popup, each entry in list whose id matches a selected member
	 * (case-insensitive) is replaced by that selected bean, and every other entry is marked
	 * unselected. The popup therefore starts from the current selection.
	 */
	private void showContactList(List<GroupMemberBean> list,final ListView listView) {
		for (int i = 0; i < list.size(); i++) {
			boolean set = false;
			for (int j = 0; j < listSelected.size(); j++) {
				if(list.get(i).getId().equalsIgnoreCase(listSelected.get(j).getId()))
				{
					// Replacing the element rather than copying the flag makes list and
					// listSelected share the same bean objects.
					list.set(i, listSelected.get(j));
					set = true;
				}
			}

			if(!set)
			{
				list.get(i).setSelected(false);
			}
		}


		final Dialog dialog = new Dialog(activity);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.group_member_selection);
		final ListView listViewPop = (ListView) dialog.findViewById(R.id.listView);
		final GroupMemberSelectionAdapter adapter = new GroupMemberSelectionAdapter(activity, list);
		listViewPop.setAdapter(adapter);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		Button ok = (Button) dialog.findViewById(R.id.ok);

		cancel.setTransformationMethod(null);
		ok.setTransformationMethod(null);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel leaves listSelected as it was; flags changed in the popup are reset on
				// the next open by the loop above.
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// OK rebuilds the selection from the isSelected flags in list, in contact order,
				// dropping anything not checked.
				listSelected = new ArrayList<GroupMemberBean>();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).isSelected()) {
						listSelected.add(list.get(i));
					}
				}
				groupMemberAdapter = new GroupMemberAdapter(activity, listSelected);
				listView.setAdapter(groupMemberAdapter);

				dialog.dismiss();
			}
		});
		dialog.show();
	}


	/**
	 * Posts the single-image body to CreateGroupAndShareScanTender, showing the progress indicator
	 * until the reply arrives.
	 */
	private class sendGroup extends AsyncTask<String, Void, String> {
		CustomeProgressGif cpg=new CustomeProgressGif(activity);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cpg.Show();
		} 

		@Override
		protected String doInBackground(String... params) {
			return new NetworkUtility().postHttp("ScanImage.svc/CreateGroupAndShareScanTender", params[0]);
		}

		/**
		 * Any non-empty reply is passed to DBGroupOperation even when it is not valid JSON;
		 * message then stays empty and no toast appears. An empty reply only shows the
		 * network-error toast and keeps the dialog open.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			cpg.Dismiss();
			String message = "";
			if (!TextUtils.isEmpty(result)) {
			
				try {
	        		JSONObject resultJson = new JSONObject(result); // parse string into a JSONObject
	        		message = resultJson.optString("Message");
					
				} catch (JSONException e) {
		        	e.printStackTrace();
				} 
				DBGroupOperation dbGroupOperation = new DBGroupOperation();
				boolean flag = dbGroupOperation.addGroupCreateScanTender(activity, result, fileName, null);
		      	if(flag)
		      	{
		      		if(!TextUtils.isEmpty(message))
		    			Toast.makeText(activity.getApplicationContext(),message, Toast.LENGTH_LONG).show();
		      	}else{
		      		if(!TextUtils.isEmpty(message))
		    			Toast.makeText(activity.getApplicationContext(),message, Toast.LENGTH_LONG).show();
		      	}
		      	// Without an imageId the whole activity is finished; with one, only this dialog
		      	// closes.
		      	if(TextUtils.isEmpty(imageId))
			      	activity.finish();
		      	else
		      		dismiss();
			}else{
				Toast.makeText(activity.getApplicationContext(),activity.getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
			}

		} 
	}
	
	/**
	 * Posts the multi-record body to CreateGroupAndShareMultipleScanTender; the reply handling
	 * matches sendGroup apart from the two steps noted below.
	 */
	private class shareScanTender extends AsyncTask<String, Void, String> {
		CustomeProgressGif cpg=new CustomeProgressGif(activity);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cpg.Show();
		} 

		@Override
		protected String doInBackground(String... params) {
			return new NetworkUtility().postHttp("ScanImage.svc/CreateGroupAndShareMultipleScanTender", params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			cpg.Dismiss();
			String message = "";
			if (!TextUtils.isEmpty(result)) {
			
				try {
	        		JSONObject resultJson = new JSONObject(result); // parse string into a JSONObject
	        		message = resultJson.optString("Message");
					
				} catch (JSONException e) {
		        	e.printStackTrace();
				} 
				DBGroupOperation dbGroupOperation = new DBGroupOperation();
				// Passes scanTenderList to the database call, where sendGroup passes null.
				boolean flag = dbGroupOperation.addGroupCreateScanTender(activity, result, fileName, scanTenderList);
		      	if(flag)
		      	{
		      		if(!TextUtils.isEmpty(message))
		    			Toast.makeText(activity.getApplicationContext(),message, Toast.LENGTH_LONG).show();
		      	}else{
		      		if(!TextUtils.isEmpty(message))
		    			Toast.makeText(activity.getApplicationContext(),message, Toast.LENGTH_LONG).show();
		      	}
		      	// After a non-empty reply this task only closes the dialog and never finishes the
		      	// activity.
		      	dismiss();
			}else{
				Toast.makeText(activity.getApplicationContext(),activity.getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
			}

		} 
	}

}
