/*
 * Shows a dialog for choosing phone contacts and sending a group-creation request that shares
 * either one tender or a list of tenders with them. showPopUp reads the group name and the
 * optional tender list from the bundle. It starts ReadContact to load device contacts in the
 * background into a name list and a matching member list, and wires the autocomplete box and the
 * contact picker to fill listSelected. Either send control checks connectivity, builds a JSON body
 * from listSelected and starts one of two AsyncTasks, which post the body and handle the reply on
 * the UI thread. The bundle and listSelected are shared state, so showPopUp must run before any
 * send.
 */
package com.PriviRel.other;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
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
import com.PriviRel.beans.TenderBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupTenderCreateShareAlert {
	private Activity activity;
	private GroupMemberAdapter groupMemberAdapter;
	/**
	 * Members chosen to receive the share. The inline click handler appends to this list, while
	 * the picker's OK button swaps in a new list object, so the adapter is rebuilt after each
	 * change.
	 */
	private List<GroupMemberBean> listSelected;
	/**
	 * Phone numbers from ContactSync. readContactData marks a member as an app user only when its
	 * stripped number is exactly one of these strings.
	 */
	private ArrayList<String> ttContactList;
	/**
	 * Kept from showPopUp because the request builders and the single-tender reply handler later
	 * read keys such as groupName, tsrno and tid from it.
	 */
	private Bundle bundle;

	public GroupTenderCreateShareAlert(Activity activity) {

		this.activity = activity;

	}

	/**
	 * Expects the bundle key groupName and, optionally, tenderList. When tenderList is present,
	 * both send controls take the multi-tender path; otherwise they take the single-tender path,
	 * which also reads tsrno from the bundle.
	 */
	public void showPopUp(Bundle bundle) {

		final ArrayList<String> nameValueArr = new ArrayList<String>();
		this.bundle = bundle;
		final Dialog dialog = new Dialog(activity);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.group_creation_share_alert);

		final TextView title = (TextView) dialog.findViewById(R.id.title_group);
		final ListView listView = (ListView) dialog.findViewById(R.id.listView);
		final AutoCompleteTextView addMember = (AutoCompleteTextView) dialog.findViewById(R.id.group_name);
		final ImageView showDialog = (ImageView) dialog.findViewById(R.id.create_group);
		final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
		final ImageView createImage = (ImageView) dialog.findViewById(R.id.share_group);
		final String groupName = bundle.getString("groupName");
		final ArrayList<TenderBean> tenderList = (ArrayList<TenderBean>) bundle.getSerializable("tenderList");

		final Button create = (Button) dialog.findViewById(R.id.create);
		create.setTransformationMethod(null);
		final EditText text = (EditText) dialog.findViewById(R.id.addComment);
		title.setText(groupName);
		ttContactList = new ArrayList<String>();
		final List<GroupMemberBean> list = new ArrayList<GroupMemberBean>();
		listSelected = new ArrayList<GroupMemberBean>();
		ContactSync contactSync = new ContactSync(activity);
		ttContactList = contactSync.getTtContactList();
		groupMemberAdapter = new GroupMemberAdapter(activity, listSelected);
		// Starts empty and is filled by ReadContact once loading ends. With threshold 1,
		// suggestions appear after the first typed character.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
		addMember.setThreshold(1);
		addMember.setAdapter(adapter);
		// list and nameValueArr are appended in step, so a name's index in nameValueArr is also
		// the index of its member in list, which the item click handler relies on.
		ReadContact readContact=new ReadContact(addMember , showDialog,progressBar, adapter,list,nameValueArr);
		readContact.execute();
		showDialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showContactList(list, listView);

			}
		});
		addMember.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		addMember.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				int index;
				String itemName = arg0.getItemAtPosition(arg2) + "";
				// Finds the picked member through its name's index. When two contacts share a
				// name, indexOf returns the first one.
				index = nameValueArr.indexOf(itemName);
				if (index >= 0) {
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(addMember
							.getWindowToken(), 0);
					list.get(index).setSelected(true);
					// Adds a member only once and rebuilds the adapter so the visible list shows
					// the new entry. The text box is cleared in both cases.
					if (!listSelected.contains(list.get(index))){
						listSelected.add(list.get(index));
						groupMemberAdapter = new GroupMemberAdapter(activity, listSelected);
						listView.setAdapter(groupMemberAdapter);
					}
					addMember.setText(null);
				}
			}
		});
		createImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// When offline, a toast is shown and the dialog stays open so the user can retry.
				if (ConnectionStatus.isOnline(activity)) {
					if(tenderList != null){
						createGroupAndShareMultipleTender(dialog, tenderList);
					}else
						createAndShareTender(dialog);
				} else {
					Toast.makeText(activity.getApplicationContext(),activity.getResources().getString(R.string.NO_INTERNET),
							Toast.LENGTH_LONG).show();
				}
			}
		});
		create.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same logic as the share icon above, so both controls behave identically.
				if (ConnectionStatus.isOnline(activity)) {
					if(tenderList != null){
						createGroupAndShareMultipleTender(dialog, tenderList);
					}else
						createAndShareTender(dialog);
				} else {
					Toast.makeText(activity.getApplicationContext(),activity.getResources().getString(R.string.NO_INTERNET),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		dialog.show();
	}

	/**
	 * Posts the single-tender body off the UI thread. Then, on the UI thread, it reads the first
	 * entry of CreateGroupAndShareTenderResult, stores the group locally and shows the server's
	 * Message.
	 */
	private class createAndShareTender extends AsyncTask<String, Void, String>{
		CustomeProgressGif cpg = new CustomeProgressGif(activity);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cpg.Show();
		}
		@Override
		protected String doInBackground(String... params) {
			// params[0] is the JSON text built by createAndShareTender. An empty reply is handled
			// below as a network error.
			return new NetworkUtility().postHttp("MyGroupService.svc/CreateGroupShareTender", params[0]);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(!TextUtils.isEmpty(result)){
				try {
					JSONObject jsonObject= new JSONObject(result);
					JSONArray jsonArrayGroup = jsonObject.optJSONArray("CreateGroupAndShareTenderResult");
					if(jsonArrayGroup != null){
						JSONObject groupObject = jsonArrayGroup.optJSONObject(0);
						groupObject.optJSONArray("lstGroupUserList");
						String message = groupObject.optString("Message");
						String groupId = groupObject.optString("GroupId");
						String tSrno = bundle.getString("tsrno");
						String tId = bundle.getString("tid");
						String isFav = bundle.getString("isFav");
						String isView = bundle.getString("isView");
						String brief = bundle.getString("brief");
						DBGroupOperation dbGroupOperation= new DBGroupOperation();
						// The local record is written only when the reply has a GroupId and the
						// bundle carried tsrno, tid and brief. Otherwise storage is skipped, but
						// the message is still shown.
						if(!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(tSrno) && !TextUtils.isEmpty(tId) && !TextUtils.isEmpty(brief))
							dbGroupOperation.addGroupAndShareTender(activity, result, tSrno, tId, isFav, isView);
						if (!TextUtils.isEmpty(message)){
							Toast.makeText(activity.getApplicationContext(),message,Toast.LENGTH_LONG).show();
						}}					
				}catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity.getApplicationContext(),activity.getResources().getString(R.string.NETWORK_ERROR),Toast.LENGTH_LONG).show();
				}
			}else{
				// The progress view is dismissed after both the success branch and the error
				// branch.
				Toast.makeText(activity.getApplicationContext(),activity.getResources().getString(R.string.NETWORK_ERROR),Toast.LENGTH_LONG).show();	
			}cpg.Dismiss();
		}
	}

	/**
	 * Multi-tender variant. It keeps the tender list so that DBGroupOperation can store the reply
	 * against those tenders.
	 */
	private class createGroupAndShareMultipleTender extends AsyncTask<String, Void, String>{
		CustomeProgressGif cpg = new CustomeProgressGif(activity);

		ArrayList<TenderBean> list;

		createGroupAndShareMultipleTender(ArrayList<TenderBean> list){
			this.list = list;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cpg.Show();
		}
		@Override
		protected String doInBackground(String... params) {
			return new NetworkUtility().postHttp("MyGroupService.svc/CreateGroupAndShareMultipleTender", params[0]);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before parsing, so the progress view closes even if storage throws.
			cpg.Dismiss();
			if(!TextUtils.isEmpty(result)){
				try {
					DBGroupOperation dbGroupOperation= new DBGroupOperation();
					// The reply's errors are caught inside, so a reply that stores nothing is
					// told here.
					if (!dbGroupOperation.CreateGroupAndShareMultipleTender(activity, result, list))
						Toast.makeText(activity, activity.getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(activity, activity.getString(R.string.NETWORK_ERROR),1).show();
			}
		}
	}
	/**
	 * Builds and sends the multi-tender body. It stops with a toast when no contact is chosen, and
	 * stops silently when a non-empty comment fails CommentValidation. An empty comment is left
	 * out of the body.
	 */
	private void createGroupAndShareMultipleTender(Dialog dialog, ArrayList<TenderBean> list){
		if (listSelected == null || listSelected.size() == 0) {
			Toast.makeText(activity,"please select contact", Toast.LENGTH_LONG).show();
			return;
		}
		final EditText comment = (EditText) dialog.findViewById(R.id.addComment);
		String commentString = comment.getText().toString();
		if (!TextUtils.isEmpty(commentString)) {
			boolean 	valid = new CommentValidation().isValidate(activity,commentString , comment);
			if (!valid) {
				return ;
			}
		}
		JSONObject jsonObject= new JSONObject();
		JSONArray jsonArray= new JSONArray();
		JSONArray tenderArray= new JSONArray();
		try {
			String groupName = bundle.getString("groupName");
			String userStatus=GetPreferences.getPreferences(activity.getApplicationContext(),Constants.IS_USERSTATUS);
			String token=GetPreferences.getPreferences(activity.getApplicationContext(),Constants.TOKEN);
			jsonObject.put("userstatus", userStatus);
			jsonObject.put("appuserid", token);
			jsonObject.put("usermobileno", "");
			if (listSelected != null && !listSelected.isEmpty()) {
				for (int i = 0; i < listSelected.size(); i++) {
					jsonArray.put(new  JSONObject().put("mobileno", listSelected.get(i).getMobileNo()));
				}
			}
			// The empty string put earlier is overwritten here by the array. For example, two
			// chosen members give two objects, each holding one mobileno.
			jsonObject.put("usermobileno", jsonArray);
			// srnos stays an empty string when the tender list is empty. With tenders, it becomes
			// an array holding one SrNo object per tender, in list order.
			jsonObject.put("srnos", "");
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					tenderArray.put(new  JSONObject().put("SrNo", list.get(i).gettSrno()));
				}
				jsonObject.put("srnos", tenderArray);
			}
			jsonObject.put("groupname", groupName);
			if(!TextUtils.isEmpty(commentString))
				jsonObject.put("comments", commentString);
			if (jsonArray != null && jsonArray.length() > 0){
				// The dialog closes only after the task starts; the task works through activity,
				// not through the dialog.
				new createGroupAndShareMultipleTender(list).execute(jsonObject.toString());
				dialog.dismiss();
			}
			else
				Toast.makeText(activity,"Please select contact", Toast.LENGTH_LONG).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds the single-tender body with command create and the bundle's tsrno. Unlike the
	 * multi-tender builder, it returns without any message when the stored user status or token is
	 * empty.
	 */
	private void createAndShareTender(Dialog dialog){
		if (listSelected == null || listSelected.size() == 0) {
			Toast.makeText(activity,"please select contact", Toast.LENGTH_LONG).show();
			return;
		}
		final EditText comment = (EditText) dialog.findViewById(R.id.addComment);
		String commentString = comment.getText().toString();
		if (!TextUtils.isEmpty(commentString)) {
			boolean 	valid = new CommentValidation().isValidate(activity,commentString , comment);
			if (!valid) {
				return ;
			}
		}
		JSONObject jsonObject= new JSONObject();
		JSONArray jsonArray= new JSONArray();
		String userStatus=GetPreferences.getPreferences(activity.getApplicationContext(),Constants.IS_USERSTATUS);
		String token=GetPreferences.getPreferences(activity.getApplicationContext(),Constants.TOKEN);
		if(TextUtils.isEmpty(userStatus) || TextUtils.isEmpty(token)){
			return;
		}
		try {
			String groupName = bundle.getString("groupName");
			String tsrno = bundle.getString("tsrno");
			jsonObject.put("command", "create");
			jsonObject.put("groupname", groupName);
			jsonObject.put("userstatus", userStatus);
			jsonObject.put("appuserid", token);
			jsonObject.put("srno", tsrno);
			if(!TextUtils.isEmpty(commentString))
				jsonObject.put("comments", commentString);
			if (listSelected != null && !listSelected.isEmpty()) {
				for (int i = 0; i < listSelected.size(); i++) {
					jsonArray.put(new  JSONObject().put("mobileno", listSelected.get(i).getMobileNo()));
				}
			}
			jsonObject.put("usermobileno", jsonArray);

			if (jsonArray != null && jsonArray.length() > 0){
				new createAndShareTender().execute(jsonObject.toString());
				dialog.dismiss();
			}
			else
				Toast.makeText(activity,"Please select contact", Toast.LENGTH_LONG).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Loads contacts off the UI thread. The autocomplete box and the picker icon stay disabled and
	 * hidden behind the progress bar until onPostExecute copies the names into the adapter.
	 */
	private class ReadContact extends AsyncTask<Void, Void, Void>{
		AutoCompleteTextView addMember;
		ImageView showDialog;
		ProgressBar progressBar;
		ArrayAdapter<String> adapter;
		List<GroupMemberBean> list;
		ArrayList<String> nameValueArr;
		public ReadContact( AutoCompleteTextView addMember, ImageView showDialog,ProgressBar progressBar,ArrayAdapter<String> adapter,List<GroupMemberBean> list,ArrayList<String> nameValueArr){
			this.addMember = addMember;
			this.showDialog = showDialog;
			this.progressBar = progressBar;
			this.adapter = adapter;
			this.list = list;
			this.nameValueArr = nameValueArr;
		}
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
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// The adapter is changed only here, on the UI thread; the background step fills
				// only the plain lists.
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
	 * Queries all contacts sorted by display name. For each contact with a phone number, it
	 * queries that contact's phone rows and appends one member to list and its name to
	 * nameValueArr, keeping the two lists aligned. Any exception ends loading quietly and keeps
	 * whatever was already added.
	 */
	private void readContactData( 	ArrayAdapter<String> adapter, List<GroupMemberBean> list, ArrayList<String> nameValueArr) {
		GroupMemberBean groupMemberBean;
		RandomNumber randomNumber = new RandomNumber();
		String id;
		try {
			ContentResolver cr = activity.getBaseContext().getContentResolver();
			Cursor cur = cr.query( ContactsContract.Contacts.CONTENT_URI, null, null, null,ContactsContract.Contacts.DISPLAY_NAME);
			try {
			if(cur.getCount() > 0) {
				while(cur.moveToNext()) {
					id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
					String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					// HAS_PHONE_NUMBER is read as text and parsed; contacts without a number never
					// reach the picker.
					if(Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
						Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
						int i = 0;
						// The finally blocks close each cursor even when reading a row throws.
						try {
						while(pCur.moveToNext()) {
							// After the first row, i is 1, so later rows add nothing. The first
							// row's number is stripped of spaces, parentheses and hyphens before
							// it is matched against ttContactList; for example, (020) 555-0101
							// becomes 0205550101.
							if(i == 0) {
								// only the first phone number of each contact is used
								String phn = ("" + pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))).replace(" ","").replace("(","").replace(")", "").replace("-","");
								// Concatenating with an empty string turns a missing photo URI
								// into the text null rather than a null reference.
								String photoId = "" + pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
								groupMemberBean = new GroupMemberBean();
								groupMemberBean.setId(id);
								groupMemberBean.setSelected(false);
								groupMemberBean.setMobileNo(phn.toString());
								groupMemberBean.setName(name.toString());
								groupMemberBean.setTTUser(ttContactList.contains(phn));
								groupMemberBean.setPhotoId(photoId);
								groupMemberBean.setContactColor(randomNumber.randInt(0,7));
								list.add(groupMemberBean);								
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
	 * Before the picker opens, each entry of list whose id matches a chosen member is replaced by
	 * that chosen object, so its selected flag shows. Every other entry is unselected. The picker
	 * then works on these same objects.
	 */
	private void showContactList( final List<GroupMemberBean> list, final ListView listView){
		for (int i = 0; i < list.size(); i++) {
			boolean flag= false;
			for (int j = 0; j < listSelected.size(); j++) {
				if (list.get(i).getId().equalsIgnoreCase(listSelected.get(j).getId())) {
					list.set(i, listSelected.get(j));
					flag= true;
				}
			}
			if (flag==false) {
				list.get(i).setSelected(false);
			}
		}
		final Dialog dialog = new Dialog(activity);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.group_member_selection);
		final ListView listViewPop = (ListView) dialog.findViewById(R.id.listView);
		GroupMemberSelectionAdapter adapter = new GroupMemberSelectionAdapter(activity, list);
		listViewPop.setAdapter(adapter);
		final Button cancel = (Button) dialog.findViewById(R.id.cancel);
		final Button ok = (Button) dialog.findViewById(R.id.ok);
		ok.setTransformationMethod(null);
		cancel.setTransformationMethod(null);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// OK rebuilds listSelected from the selected flags in list, in list order,
				// replacing the previous list object. Cancel closes without changing listSelected.
				listSelected =  new ArrayList<GroupMemberBean>();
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

}
