/*
 * Lets the user build a named group from the device's phone contacts and send it to the server,
 * optionally sharing one or more tenders with the group. onCreateView reads any tender list from
 * the host HomeActivity and the fragment arguments, then starts ReadContact, which loads contacts
 * off the UI thread into list and nameValueArr before filling the autocomplete adapter. Members
 * are chosen either by autocomplete (onItemClick) or through the selection dialog
 * (showContactList), and both paths collect them in listSelected. The Create button picks one of
 * three JSON builders, each posting through its own AsyncTask, whose onPostExecute stores the
 * response through DBGroupOperation and swaps in GroupFragment.
 */
package com.PriviRel.PriviRel;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.PriviRel.Adapter.GroupMemberAdapter;
import com.PriviRel.Adapter.GroupMemberSelectionAdapter;
import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.TTDatabase.DBGroupOperation;
import com.PriviRel.beans.GroupMemberBean;
import com.PriviRel.beans.TenderBean;
import com.PriviRel.other.CommentValidation;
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

public class GroupMemberFragment extends Fragment implements OnClickListener, OnItemClickListener,
		OnItemSelectedListener, OnScrollListener {

	private ImageView showDialog, hideTab;
	private AutoCompleteTextView addMember;
	private TextView groupName;
	/**
	 * list holds one bean per contact that has a phone number, and listSelected holds the chosen
	 * members; the two share the same bean objects, so a selected flag set through one list is
	 * seen through the other.
	 */
	private List<GroupMemberBean> list, listSelected;
	private ListView listView;
	private ProgressBar progressBar;
	private ArrayAdapter<String> adapter;
	/**
	 * Parallel to list: readContactData appends a name here each time it appends a bean to list,
	 * so index i in both refers to the same contact, which onItemClick relies on.
	 */
	private ArrayList<String> nameValueArr = new ArrayList<String>();
	private EditText comment;
	private GroupMemberAdapter groupMemberAdapter;
	/**
	 * The host activity's bundle, which stays null if the activity has none; onClick uses null
	 * here to decide that routing must come from getArguments() instead.
	 */
	private Bundle bundle;
	private Button create;
	/**
	 * Tenders to share; starts empty so the isEmpty check in onCreateView never sees null.
	 */
	private ArrayList<TenderBean> arrayList;
	private LinearLayout commentFooterView;
	private View footerView;
	/**
	 * Phone numbers whose owners are app users; each contact bean is flagged by exact match
	 * against the normalized number.
	 */
	private ArrayList<String> ttContactList;

	public GroupMemberFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.group_member_fragment, container,
				false);

		new SoftKeybord().setupUI(view, getActivity());

		arrayList = new ArrayList<TenderBean>();
		// get tender from home activity if created group from share
		// tender
		HomeActivity ta = (HomeActivity) getActivity();
		// The activity bundle is read first, then the arguments are read below; if both carry
		// "TenderList", the arguments' list wins.
		if (ta != null) {
			bundle = ta.getBundle();
			if (bundle != null) {
				if (bundle.getSerializable("TenderList") != null) {
					arrayList = (ArrayList<TenderBean>) bundle
							.getSerializable("TenderList");
				}
			}
		}
		// initialize views
		showDialog = (ImageView) view.findViewById(R.id.create_group);
		hideTab = (ImageView) view.findViewById(R.id.hide_tab);
		addMember = (AutoCompleteTextView) view.findViewById(R.id.add_member);
		groupName = (TextView) view.findViewById(R.id.title_group);
		listView = (ListView) view.findViewById(R.id.listView);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		commentFooterView = (LinearLayout) view.findViewById(R.id.footer_view);

		// set group name
		Bundle bundle = getArguments();
		if (bundle != null) {
			String groupNameValue = bundle.getString("groupName");
			if (!TextUtils.isEmpty(groupNameValue)) {
				groupName.setText(groupNameValue);
			}
			// Check tender list is null or not
			if (bundle.getSerializable("TenderList") != null) {
				arrayList = (ArrayList<TenderBean>) bundle
						.getSerializable("TenderList");
			}
			// Check tender list is empty or not,if empty then set view for
			// footer
			if (arrayList.isEmpty()) {
				final LayoutInflater inflater2 = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				footerView = inflater2.inflate(R.layout.group_member_footer,
						null, false);
				listView.addFooterView(footerView);
				commentFooterView.setVisibility(View.GONE);
			}
		}

		create = (Button) view.findViewById(R.id.create);
		create.setText("  Create  ");
		comment = (EditText) view.findViewById(R.id.addComment);

		list = new ArrayList<GroupMemberBean>();
		ttContactList = new ArrayList<String>();

		//Initialize array adapter
		adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_dropdown_item_1line,
				new ArrayList<String>());
		
		// A threshold of 1 shows suggestions after the first typed character; the adapter stays
		// empty until ReadContact finishes.
		addMember.setThreshold(1);
		addMember.setAdapter(adapter);
		addMember.setOnItemSelectedListener(this);
		addMember.setOnItemClickListener(this);

		list = new ArrayList<GroupMemberBean>();
		listSelected = new ArrayList<GroupMemberBean>();

		// Get contacts that are Tender Tiger users
		ContactSync cs = new ContactSync(getActivity());
		// Must be loaded before ReadContact starts, because readContactData reads ttContactList to
		// set each bean's user flag.
		ttContactList = cs.getTtContactList();

		// Load contact from local 
		new ReadContact().execute();

		// Shows the hint only while the field is unfocused, so it never overlaps the text being
		// typed.
		addMember.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					addMember.setHint(getString(R.string.group_add_member));
				} else {
					addMember.setHint("");
				}
			}
		});

		showDialog.setOnClickListener(this);
		hideTab.setOnClickListener(this);
		create.setOnClickListener(this);
		listView.setOnScrollListener(this);

		return view;
	}

	// Load contact from local
	private void readContactData() {
		String name;
		new RandomNumber();
		// Runs on the ReadContact background thread and writes list and nameValueArr, which are
		// read on the UI thread only after onPostExecute.
		Cursor cur = null;
		try {
			ContentResolver cr = getActivity().getBaseContext()
					.getContentResolver();
			// Contacts come back sorted by display name, so list, nameValueArr and the suggestions
			// share that order.
			cur = cr.query(Contacts.CONTENT_URI, null, null, null,
					Phone.DISPLAY_NAME);
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					String id = cur.getString(cur.getColumnIndex(Contacts._ID));
					name = cur
							.getString(cur
									.getColumnIndex(Contacts.DISPLAY_NAME));
					// HAS_PHONE_NUMBER is read as a string and parsed; contacts without a number
					// are skipped entirely and never appear in list.
					if (Integer
							.parseInt(cur.getString(cur
									.getColumnIndex(Phone.HAS_PHONE_NUMBER))) > 0) {
						Cursor pCur = cr.query(Phone.CONTENT_URI, null,
								Phone.CONTACT_ID + " = ?", new String[] { id },
								Phone.DISPLAY_NAME);
						try {
						// j stays 0 only until the first phone row is used, so later numbers of
						// the same contact are iterated but ignored.
						int j = 0;
						// only the first phone number of each contact is used
						while (pCur.moveToNext()) {
							if (j == 0) {
								String phoneNo = pCur
										.getString(pCur
												.getColumnIndex(Phone.NUMBER));
								// Strips spaces, parentheses and dashes so numbers compare
								// consistently, e.g. "+1 (555) 010-4477" becomes "+15550104477"; a
								// plus sign is kept.
								phoneNo = (phoneNo + "").replace(" ", "")
										.replace("(", "").replace(")", "")
										.replace("-", "");
								// Concatenating with "" turns a null photo URI into the text
								// "null" instead of a null reference.
								String photoId = "" + pCur.getString(pCur
										.getColumnIndex(Phone.PHOTO_URI));

								GroupMemberBean bean = new GroupMemberBean();
								bean.setId(id);
								bean.setSelected(false);
								bean.setMobileNo(phoneNo.toString());
								bean.setName(name.toString());
								bean.setTTUser(ttContactList.contains(phoneNo));
								bean.setPhotoId(photoId);
								// A random color index between 0 and 7 is stored with each bean,
								// so a contact's color changes each time contacts are reloaded.
								bean.setContactColor(RandomNumber
										.randInt(0, 7));
								list.add(bean);
								nameValueArr.add(name.toString());
								j++;
							}
						}
						} finally {
							pCur.close();
						}
					}
				}
			}
		} catch (Exception ex) {
		} finally {
			// The outer cursor is closed whether the loop finished or an exception was swallowed
			// above.
			if (cur != null) {
				cur.close();
			}
		}
	}

	//Show group member selection popup
	private void showContactList() {

		// Syncs dialog state with the current selection: a contact whose id matches a selected one
		// (compared ignoring case) is replaced by the selected bean, and every other contact is
		// unticked. For example, with list ids 1, 2, 3 and listSelected holding id 2, entry 2
		// becomes the selected bean and entries 1 and 3 are set unselected.
		for (int i = 0; i < list.size(); i++) {
			boolean flag = false;
			for (int j = 0; j < listSelected.size(); j++) {
				if (list.get(i).getId()
						.equalsIgnoreCase(listSelected.get(j).getId())) {
					list.set(i, listSelected.get(j));
					flag = true;
				}
			}
			if (!flag) {
				list.get(i).setSelected(false);
			}
		}

		final Dialog dialog = new Dialog(getActivity());
		dialog.getWindow();
		// The no-title feature has to be requested before setContentView, or the dialog throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.group_member_selection);

		ListView listViewPop = (ListView) dialog.findViewById(R.id.listView);
		GroupMemberSelectionAdapter adapter = new GroupMemberSelectionAdapter(
				getActivity(), list);
		listViewPop.setAdapter(adapter);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		Button ok = (Button) dialog.findViewById(R.id.ok);
		// Removing the transformation method shows button labels as written rather than in all
		// caps.
		ok.setTransformationMethod(null);
		cancel.setTransformationMethod(null);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// OK rebuilds listSelected from the flags in list, so the new selection follows contact
		// order; Cancel only dismisses and leaves listSelected as it was.
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listSelected = new ArrayList<GroupMemberBean>();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).isSelected()) {
						listSelected.add(list.get(i));
					}
				}
				groupMemberAdapter = new GroupMemberAdapter(getActivity(),
						listSelected);
				listView.setAdapter(groupMemberAdapter);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {

		// Create routes on where the tender data came from: the activity bundle first, then the
		// arguments. A "TenderList" entry means several tenders, a "tsrNo" string means one
		// tender, and neither means a plain group.
		switch (v.getId()) {
		case R.id.create_group:
			// The keyboard is hidden before the dialog opens so it does not cover the contact
			// list.
			InputMethodManager imm = (InputMethodManager) getActivity()
			.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(addMember.getWindowToken(), 0);
			showContactList();
			break;
		case R.id.create:
			if (ConnectionStatus.isOnline(getActivity())) {
				// check if bundle is not null*****Group created from share
				// tender*****
				if (bundle != null) {
					if (bundle.getSerializable("TenderList") != null) {
						createAndShareMultipleTender();

					} else {
						createAndShareTender();
					}
				} else {
					/*
					 * if created group from group button*****and share tender
					 * in which multiple tender was selected******
					 */
					if (getArguments().getSerializable("TenderList") != null) {
						createAndShareMultipleTender();

					}
					/*
					 * if created group from group button*****and share tender
					 * in which single tender was selected******
					 */
					else if (getArguments()
							.getSerializable("TenderList") == null
							&& getArguments().getString(
									"tsrNo") != null) {
						// Copies the arguments into the field because createAndShareTender and its
						// task read tsrNo, TID, isFav, isView and brief from bundle.
						bundle = getArguments();
						createAndShareTender();

					}
					/*
					 * if created group from group button*****and share tender
					 * in which no tender is selected******
					 */
					else {
						createJson();
					}
				}
			} else {
				Toast.makeText(getActivity().getApplicationContext(),
						getActivity().getResources().getString(R.string.NO_INTERNET),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.hide_tab:
			HomeActivity ta = (HomeActivity) getActivity();
			if (ta != null) {
				//Hide tab
				ta.showHideTab();
			}
			break;
		}
	}

	// This method call when created group from share tender,
	// in which multiple tender was selected
	private void createAndShareMultipleTender() {
		// listSelected is never null after onCreateView, so an empty selection always stops here
		// with a toast.
		if (listSelected != null && listSelected.size() == 0) {
			Toast.makeText(getActivity(), "Please select contact in group",
					Toast.LENGTH_LONG).show();
		} else {
			String commentString = comment.getText().toString();
			// An empty comment passes; a non-empty one must pass CommentValidation, and otherwise
			// nothing is sent.
			if (TextUtils.isEmpty(commentString)
					|| new CommentValidation().isValidate(getActivity(),
							commentString, comment)) {

				String token = GetPreferences.getPreferences(getActivity(),
						Constants.TOKEN);
				String userstatus = GetPreferences.getPreferences(
						getActivity().getApplicationContext(),
						Constants.IS_USERSTATUS);

				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("appuserid", token);
					jsonObject.put("groupname", groupName.getText().toString());
					jsonObject.put("userstatus", userstatus);

					if (!TextUtils.isEmpty(commentString)) {
						jsonObject.put("comments", commentString);
					}
					// The request is built only when the device gave at least one contact; with no
					// contacts nothing is sent and no message appears. The payload carries
					// appuserid, groupname, userstatus, optional comments, usermobileno as
					// [{"mobileno":...}] and srnos as [{"SrNo":...}], with no "command" key.
					if (list != null && !list.isEmpty()) {
						JSONArray jsonArray = new JSONArray();
						JSONArray jsonArray2 = new JSONArray();

						if (listSelected != null && !listSelected.isEmpty()) {
							for (int i = 0; i < listSelected.size(); i++) {
								JSONObject JsonObject = new JSONObject();
								JsonObject.put("mobileno",
										listSelected.get(i).getMobileNo());
								jsonArray.put(JsonObject);
							}
						}

						// One SrNo object is added per tender in arrayList, in list order.
						for (int i = 0; i < arrayList.size(); i++) {
							JSONObject JsonObject = new JSONObject();
							JsonObject.put("SrNo",
									arrayList.get(i).gettSrno());
							jsonArray2.put(JsonObject);
						}
						if (jsonArray != null && jsonArray.length() > 0) {
							jsonObject.put("usermobileno", jsonArray);
							jsonObject.put("srnos", jsonArray2);

							// This names the inner AsyncTask class of the same name, not this
							// method, so it starts the network call rather than recursing.
							new createAndShareMultipleTender()
									.execute(new String[] { jsonObject
											.toString() });
						} else {
							Toast.makeText(
									getActivity(),
									getString(R.string.group_tender_share_no_select),
									Toast.LENGTH_LONG).show();

						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	// This method call when created group from share tender,
	// in which a single tender was selected.We use CreateGroupShareTender api
	// to create group and share tender
	private void createAndShareTender() {
		// Same empty-selection guard as the multiple-tender path, so usermobileno below is never
		// empty here.
		if (listSelected != null && listSelected.size() == 0) {
			Toast.makeText(getActivity(), "Please select contact in group",
					Toast.LENGTH_LONG).show();
		} else {
			String commentString = comment.getText().toString();
			if (TextUtils.isEmpty(commentString)
					|| new CommentValidation().isValidate(getActivity(),
							commentString, comment)) {

				JSONObject jsonObject = new JSONObject();
				JSONArray jsonArray = new JSONArray();

				String userStatus = GetPreferences.getPreferences(
						getActivity().getApplicationContext(),
						Constants.IS_USERSTATUS);
				String token = GetPreferences.getPreferences(getActivity()
						.getApplicationContext(), Constants.TOKEN);
				// Reads the field bundle, which onClick guarantees is non-null before calling this
				// method.
				String tSrno = bundle.getString("tsrNo");

				// If the stored token or user status is empty, nothing is sent and the user sees
				// no message.
				if (!TextUtils.isEmpty(userStatus)
						&& !TextUtils.isEmpty(token)) {

					try {
						jsonObject.put("command", "create");
						jsonObject.put("groupname", groupName.getText()
								.toString());
						jsonObject.put("userstatus", userStatus);
						jsonObject.put("appuserid", token);
						jsonObject.put("srno", tSrno);
						if (!TextUtils.isEmpty(commentString)) {
							jsonObject.put("comments", commentString);
						}

						if (listSelected != null && !listSelected.isEmpty()) {
							for (int i = 0; i < listSelected.size(); i++) {
								JSONObject JsonObject = new JSONObject();
								JsonObject.put("mobileno",
										listSelected.get(i).getMobileNo());
								jsonArray.put(JsonObject);
							}

						}

						jsonObject.put("usermobileno", jsonArray);

						new createAndShareTender().execute(new String[] { jsonObject
								.toString() });

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	// Create json for create group
	private void createJson() {

		// Unlike the tender paths, this one has no member check and sends no comment, so a group
		// can be created with an empty usermobileno array.
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		String userStatus = GetPreferences.getPreferences(getActivity()
				.getApplicationContext(), Constants.IS_USERSTATUS);
		String token = GetPreferences.getPreferences(getActivity()
				.getApplicationContext(), Constants.TOKEN);

		if (!TextUtils.isEmpty(userStatus) && !TextUtils.isEmpty(token)) {

			try {
				jsonObject.put("command", "create");
				jsonObject.put("groupname", groupName.getText().toString());
				jsonObject.put("userstatus", userStatus);
				jsonObject.put("appuserid", token);
				if (listSelected != null && !listSelected.isEmpty()) {
					for (int i = 0; i < listSelected.size(); i++) {
						JSONObject JsonObject = new JSONObject();
						JsonObject.put("mobileno",
								listSelected.get(i).getMobileNo());
						jsonArray.put(JsonObject);
					}

				}
				jsonObject.put("usermobileno", jsonArray);
				new sendGroup().execute(new String[] { jsonObject.toString() });
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	// Create group API
	private class sendGroup extends AsyncTask<String, Void, String> {

		/**
		 * The progress view is built when the task object is created, on the UI thread, from the
		 * current activity.
		 */
		CustomeProgressGif cpg = new CustomeProgressGif(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cpg.Show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread; an empty or null response is treated as a network failure in
			// onPostExecute.
			String respString = new NetworkUtility().postHttp(
					"MyGroupService.svc/CreateGroup", params[0]);

			return respString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			JSONArray jsonArr = null;
			if (!TextUtils.isEmpty(result)) {
				final DBGroupOperation dbGroupOperation = new DBGroupOperation();
				// The raw response is stored locally; only if that succeeds are the tab counts
				// refreshed and GroupFragment shown.
				boolean flag = dbGroupOperation.addGroup(getActivity(), result, false);
				if (flag) {
					HomeActivity homeActivity = (HomeActivity) getActivity();
					if (homeActivity != null) {
						homeActivity.setTabCount();
					}

					// The fragment swap is posted to the main thread's queue, so it runs after
					// onPostExecute has returned.
					final Handler handler = new Handler();
					handler.post(new Runnable() {

						@Override
						public void run() {
							FragmentManager fragmentManager = getFragmentManager();
							FragmentTransaction fragmentTransaction = fragmentManager
									.beginTransaction();
							GroupFragment groupFragment = new GroupFragment();
							fragmentTransaction.replace(R.id.group_layout,
									groupFragment, "Group");
							fragmentTransaction.commit();
						}
					});
				}
				try {

					// Parsed separately from the store step: a server message is shown only when
					// the first result item has no lstGroupUserList, whether or not the store
					// succeeded.
					JSONObject jsonObj = new JSONObject(result);
					jsonArr = jsonObj.optJSONArray("CreateGroupResult");

					if (jsonArr != null) {
						JSONObject jsonObject = jsonArr.optJSONObject(0);
						JSONArray jsonArray3 = jsonObject
								.optJSONArray("lstGroupUserList");

						if (jsonArray3 == null) {
							String msg = jsonObject.optString("Message");

							if (!TextUtils.isEmpty(msg)) {
								Toast.makeText(getActivity()
														.getApplicationContext(),
										msg, Toast.LENGTH_LONG).show();
							}

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity().getApplicationContext(),
						getActivity().getResources().getString(R.string.NETWORK_ERROR),
						Toast.LENGTH_LONG).show();
			}

			// Runs on both the success and the network-error paths, so the progress view is
			// dismissed either way.
			cpg.Dismiss();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Hides the keyboard using the window token of whatever view currently has focus.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
				.getWindowToken(), 0);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Maps the chosen suggestion back to a contact by the first matching name in nameValueArr;
		// with two contacts named "Sam" at indexes 4 and 9, picking either suggestion always
		// selects index 4.
		int i = nameValueArr.indexOf(parent.getItemAtPosition(position) + "");
		if (i >= 0) {

			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), 0);

			list.get(i).setSelected(true);
			// The bean is added once; picking the same contact again leaves listSelected unchanged
			// but still clears the text field.
			if (!listSelected.contains(list.get(i))) {

				listSelected.add(list.get(i));
				groupMemberAdapter = new GroupMemberAdapter(getActivity(),
						listSelected);
				listView.setAdapter(groupMemberAdapter);
			}
			addMember.setText(null);

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (listSelected != null && listSelected.size() == 0) {
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Loads device contacts once per view creation, keeping member-picking controls disabled until
	 * list and nameValueArr are complete.
	 */
	private class ReadContact extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Disabling input and hiding the dialog button stop selection from reading list
				// while the background thread is still filling it.
				addMember.setEnabled(false);
				showDialog.setEnabled(false);
				showDialog.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			readContactData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// The suggestions are copied on the UI thread after loading, because ArrayAdapter
				// must be changed from the thread that owns its views.
				for (String contactName : nameValueArr) adapter.add(contactName);
				progressBar.setVisibility(View.GONE);
				addMember.setEnabled(true);
				showDialog.setEnabled(true);
				showDialog.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
			}
		}
	}

	// Create group from share tender single tender and at the time of group
	// creation a tender was selected
	private class createAndShareTender extends AsyncTask<String, Void, String> {

		/**
		 * Task for creating a group and sharing one tender, with its response stored together with
		 * that tender's details.
		 */
		CustomeProgressGif cpg = new CustomeProgressGif(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cpg.Show();
		}

		@Override
		protected String doInBackground(String... params) {
			String respString = new NetworkUtility().postHttp(
					"MyGroupService.svc/CreateGroupShareTender", params[0]);
			return respString;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			JSONArray jsonArr = null;
			if (!TextUtils.isEmpty(result)) {

				try {
					JSONObject jsonObj = new JSONObject(result);
					jsonArr = jsonObj
							.optJSONArray("CreateGroupAndShareTenderResult");

					if (jsonArr != null) {

						JSONObject jsonObject = jsonArr.optJSONObject(0);
						String message = jsonObject.optString("Message");
						String groupId = jsonObject.optString("GroupId");
						// These tender details come from bundle, which onClick fills from the
						// arguments when the activity had none.
						String tSrno = bundle.getString("tsrNo");
						String tId = bundle.getString("TID");
						String isfav = bundle.getString("isFav");
						String isView = bundle.getString("isView");
						String brief = bundle.getString("brief");

						DBGroupOperation dbGroupOperation = new DBGroupOperation();
						boolean flag = false;
						HomeActivity homeActivity = (HomeActivity) getActivity();
						// The group and tender are stored locally only when groupId, tSrno, tId
						// and brief are all non-empty; isfav and isView may be empty, and brief is
						// checked but not passed on.
						if (!TextUtils.isEmpty(groupId)
								&& !TextUtils.isEmpty(tSrno)
								&& !TextUtils.isEmpty(tId)
								&& !TextUtils.isEmpty(brief)) {

							flag = dbGroupOperation.addGroupAndShareTender(
									getActivity(), result, tSrno, tId, isfav,
									isView);
						}

						if (flag && homeActivity != null) {
							homeActivity.setTabCount();
						}

						// GroupFragment replaces this screen whether or not the local store
						// succeeded, unlike sendGroup.
						FragmentTransaction fragmentTransaction = getFragmentManager()
								.beginTransaction();
						GroupFragment groupFragment = new GroupFragment();
						fragmentTransaction.replace(R.id.group_layout,
								groupFragment, "Group");
						fragmentTransaction.commit();

						// Clearing the activity's bundle stops the shared tender from being picked
						// up again the next time this fragment is created.
						if (homeActivity != null) {
							//clear bundle
							homeActivity.clearBundle();
						}

						// The server's message is shown after the screen switch when it is
						// non-empty.
						if (!TextUtils.isEmpty(message)) {
							Toast.makeText(getActivity()
													.getApplicationContext(),
									message, Toast.LENGTH_LONG).show();

						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity().getApplicationContext(),
						getActivity().getResources().getString(R.string.NETWORK_ERROR),
						Toast.LENGTH_LONG).show();
			}

			cpg.Dismiss();

		}
	}

	// Create group and share multiple tender API
	private class createAndShareMultipleTender extends
			AsyncTask<String, Void, String> {

		/**
		 * Task for creating a group and sharing every tender in arrayList, posting the JSON built
		 * by createAndShareMultipleTender.
		 */
		CustomeProgressGif cpg = new CustomeProgressGif(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cpg.Show();
		}

		@Override
		protected String doInBackground(String... params) {
			String respString = new NetworkUtility().postHttp(
					"MyGroupService.svc/CreateGroupAndShareMultipleTender",
					params[0]);
			return respString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				try {
					DBGroupOperation dbGroupOperation = new DBGroupOperation();
					HomeActivity homeActivity = (HomeActivity) getActivity();
					// The raw response is stored together with the tender beans from arrayList;
					// flag reports whether that store succeeded.
					boolean flag = dbGroupOperation
							.CreateGroupAndShareMultipleTender(getActivity(),
									result, arrayList);
					if (flag && homeActivity != null) {
						homeActivity.setTabCount();
					}

					// GroupFragment is shown regardless of flag; any exception in this block is
					// only logged, and the progress view is still dismissed.
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					GroupFragment groupFragment = new GroupFragment();
					fragmentTransaction.replace(R.id.group_layout,
							groupFragment, "Group");
					fragmentTransaction.commit();
					if (homeActivity != null) {
						//clear bundle
						homeActivity.clearBundle();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// An empty or null response means the request failed, so the user sees the network
				// error and stays on this screen.
				Toast.makeText(getActivity().getApplicationContext(),
						getActivity().getResources().getString(R.string.NETWORK_ERROR),
						Toast.LENGTH_LONG).show();
			}

			cpg.Dismiss();
		}
	}

}
