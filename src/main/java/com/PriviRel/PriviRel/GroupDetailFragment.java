/*
 * Shows one group's members from the local group database and lets the user leave the group,
 * remove members, or, as group admin, add phone contacts and rename the group. onCreateView reads
 * the group's name, count and id from the fragment arguments, fills the list through
 * getGroupDetail, and when online starts getGroupMembersCount to fetch the server's member data,
 * store it and refill. Each server call runs in an AsyncTask whose onPostExecute writes the result
 * to DBGroupOperation and then calls getGroupDetail again, so the shared list field and its
 * adapter are rebuilt from the database rather than patched. Adding members runs ReadContact,
 * readContactData, showContactList, createJson and addMemberGroup in that order, with listSelected
 * carrying the candidates between steps.
 */
package com.PriviRel.PriviRel;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.PriviRel.Adapter.GroupMemberDetailAdapter;
import com.PriviRel.Adapter.GroupMemberSelectionAdapter;
import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.TTDatabase.DBGroupOperation;
import com.PriviRel.beans.GroupMemberBean;
import com.PriviRel.beans.UserBean;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.Constants;
import com.PriviRel.other.ContactSync;
import com.PriviRel.other.CustomeProgressGif;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.RandomNumber;
import com.PriviRel.other.Validation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailFragment extends Fragment implements View.OnClickListener {

	private ListView listView;
	/**
	 * Member rows of this group as read from the database; replaced on every getGroupDetail call,
	 * and row positions and removal indices refer to its current contents.
	 */
	private List<UserBean> list;
	private TextView groupTitle, groupMembersCount, groupDate;
	private Button deleteGroup;
	private ImageView addMember, tabHide, editGroupName;
	/**
	 * Contacts offered for adding; rebuilt by readContactData, shown by the selection adapter, and
	 * read back by createJson through each bean's selected flag.
	 */
	private List<GroupMemberBean> listSelected;
	private RelativeLayout tapHere;
	/**
	 * Numbers from ContactSync.getTtContactList; a candidate whose cleaned number appears here is
	 * marked as a TT user.
	 */
	private ArrayList<String> ttContactList;
	/**
	 * Filled from the arguments; groupName is also replaced after a successful rename so later
	 * dialogs and messages use the new name.
	 */
	private String groupId = null, groupName = null, groupCount = null;
	private View footerView;
	/**
	 * Collects the display name of each contact added to listSelected; it is not reset when the
	 * contacts are read again.
	 */
	private ArrayList<String> nameValueArr = new ArrayList<String>();
	/**
	 * progressBar is hidden once a contact read finishes; progressBar1 is visible only while
	 * getGroupMembersCount is running.
	 */
	private ProgressBar progressBar,progressBar1;
	/**
	 * True when the stored mobile number matches a member whose status is "Group Admin"; it sets
	 * the admin controls, the adapter mode, and the add button's state after a contact read.
	 */
	private boolean adminFlag;
	/**
	 * Written on the background thread by readContactData and read in ReadContact.onPostExecute;
	 * reset at the start of each read so an earlier failure is not reported again.
	 */
	private boolean contactReadFailed;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.group_detail_fragment, container,
				false);

		groupTitle = (TextView) view.findViewById(R.id.title_group);
		groupMembersCount = (TextView) view
				.findViewById(R.id.group_members_count);
		listView = (ListView) view.findViewById(R.id.listView);

		// The footer is added here, before getGroupDetail sets an adapter, because older Android
		// versions reject addFooterView after setAdapter.
		footerView = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.group_detail_footer, null, false);
		listView.addFooterView(footerView);
		listView.setFooterDividersEnabled(false); // for hide listview divider
		groupDate = (TextView) view.findViewById(R.id.date);
		deleteGroup = (Button) view.findViewById(R.id.delete);
		addMember = (ImageView) view.findViewById(R.id.add_member);
		tabHide = (ImageView) view.findViewById(R.id.hide_tab);
		editGroupName = (ImageView) view.findViewById(R.id.edit_group_name);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
		tapHere = (RelativeLayout) view.findViewById(R.id.view);

		// The id is read under the key "groupID", while the bundle built for GroupTenderList uses
		// "groupId".
		Bundle bundle = getArguments();
		if (bundle != null) {
			groupName = bundle.getString("groupName");
			groupCount = bundle.getString("groupCount");
			groupId = bundle.getString("groupID");
			// The count is appended only when it is present and not "0": name "Family" with count
			// "4" gives "Family (4)", and with count "0" gives just "Family".
			if (!TextUtils.isEmpty(groupName)) {
				if ((groupCount == null) || (groupCount.equals("0"))
						|| (groupCount.isEmpty()))
					groupTitle.setText(groupName);
				else
					groupTitle.setText(groupName + " (" + groupCount + ")");
			}
		}
		// The local read runs first so the screen fills at once; the server fetch then refreshes
		// the same views when it returns.
		if (!TextUtils.isEmpty(groupId)) {
			getGroupDetail();
			if (ConnectionStatus.isOnline(getActivity()))
				new getGroupMembersCount().execute();
		}

		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		try {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					// The delete icon gets its listener when its row is tapped. The adapter makes
					// a tap on the icon this row tap first, so the first tap already removes.
					ImageView delete = (ImageView) view
							.findViewById(R.id.imageView2);
					// position is captured as final, so the confirmation reads list.get(position)
					// from whatever list holds when the icon is tapped.
					delete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Both values are read at tap time; if either is empty the user is
							// sent to login instead of being shown the confirmation.
							final String token = GetPreferences.getPreferences(
									getActivity().getApplicationContext(),
									Constants.TOKEN);
							final String userStatus = GetPreferences
									.getPreferences(getActivity()
											.getApplicationContext(),
											Constants.IS_USERSTATUS);
							if (!TextUtils.isEmpty(token)
									&& !TextUtils.isEmpty(userStatus)) {
								// The prompt names the member by mobile number, and by user name
								// when one exists, e.g. "Are you sure you want to remove Asha from
								// Family?".
								String message = "Are you sure you want to remove "
										+ list.get(position).getMobileNo()
										+ " from "
										+ groupName
										+ "?";
								if (!TextUtils.isEmpty(list.get(position)
										.getUserName()))
									message = "Are you sure you want to remove "
											+ list.get(position).getUserName()
											+ " from "
											+ groupName
											+ "?";
								AlertDialog.Builder builder = new AlertDialog.Builder(
										getActivity());
								builder.setMessage(message);
								builder.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builder.setPositiveButton("Ok",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The last argument "0" makes removeGroup delete
												// only this member's local row and reload the list.
												new removeGroup()
														.execute(list.get(
																position)
																.getUserId(),
																token,
																userStatus, "0");
												dialog.dismiss();
											}
										});
								builder.show();
							} else {
								Validation.sendLogin(getActivity());
							}
						}
					});

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// All five clickable views share this fragment's onClick, which chooses the action by view
		// id.
		deleteGroup.setOnClickListener(this);
		addMember.setOnClickListener(this);
		tabHide.setOnClickListener(this);
		editGroupName.setOnClickListener(this);
		tapHere.setOnClickListener(this);

		return view;
	}

	/**
	 * Reloads the member rows for groupId and rebuilds the header text, admin controls and
	 * adapter. When the database returns null or an empty list, nothing is changed and the
	 * previous views stay on screen.
	 */
	private void getGroupDetail() {
		DBGroupOperation dbGroupOperation = new DBGroupOperation();
		list = dbGroupOperation.getGroupDetail(getActivity()
				.getApplicationContext(), groupId);
		if (list != null && !list.isEmpty()) {

			// getGroupUserCount returns a comma-separated pair read as accepted then pending;
			// "3,1" shows Accepted 3 and Pending 1, while Members is the row count of list.
			String[] member = dbGroupOperation.getGroupUserCount(groupId,
					getActivity().getApplicationContext()).split(",");
			String membersCount = "Members: <font color=#444444><b>"
					+ list.size()
					+ "</b></font>  Accepted: <font color=#444444><b>"
					+ member[0]
					+ "</b></font>  Pending: <font color=#444444><b>"
					+ member[1] + "</b></font> ";
			// Html.fromHtml turns the font and b tags into dark grey bold numbers in the TextView.
			groupMembersCount.setText(Html.fromHtml(membersCount));
			// The creation date is taken from the first row, since every row belongs to the same
			// group.
			groupDate.setText("Created: " + list.get(0).getGroupDate());
			// Reset before the scan so a refresh after the user stops being admin hides the admin
			// controls again.
			adminFlag = false;
			String mobile = GetPreferences.getPreferences(getActivity()
					.getApplicationContext(), "mobileNo");
			// Both the mobile number match and the "Group Admin" status check ignore case; the
			// loop checks every row rather than stopping at the first match.
			for (int i = 0; i < list.size(); i++) {
				if (mobile != null) {
					if (mobile.equalsIgnoreCase(list.get(i).getMobileNo())) {
						if (list.get(i).getStatus()
								.equalsIgnoreCase("Group Admin")) {
							addMember.setVisibility(View.VISIBLE);
							editGroupName.setVisibility(View.VISIBLE);
							adminFlag = true;
						}
					}
				}
			}
			// A new adapter is created on each reload, with adminFlag passed as its third
			// argument.
			if (adminFlag) {
				GroupMemberDetailAdapter adapter = new GroupMemberDetailAdapter(
						getActivity(), list, true);
				listView.setAdapter(adapter);
				addMember.setVisibility(View.VISIBLE);
				editGroupName.setVisibility(View.VISIBLE);
			} else {
				addMember.setVisibility(View.INVISIBLE);
				editGroupName.setVisibility(View.INVISIBLE);
				GroupMemberDetailAdapter adapter = new GroupMemberDetailAdapter(
						getActivity(), list, false);
				listView.setAdapter(adapter);

			}
		}

	}

	/**
	 * The dialog lists listSelected through GroupMemberSelectionAdapter; OK hands control to
	 * createJson, which reads selections from those same bean objects.
	 */
	private void showContactList() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.getWindow();
		// requestWindowFeature has to come before setContentView, or Android throws when the
		// feature is requested.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.group_member_selection);
		ListView listViewPop = (ListView) dialog.findViewById(R.id.listView);
		GroupMemberSelectionAdapter adapter = new GroupMemberSelectionAdapter(
				getActivity(), listSelected);
		listViewPop.setAdapter(adapter);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		Button ok = (Button) dialog.findViewById(R.id.ok);
		// Clearing the transformation method keeps the button labels from being shown in all
		// capitals.
		ok.setTransformationMethod(null);
		cancel.setTransformationMethod(null);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// createJson runs before the dialog closes; if nothing was selected it shows a
				// toast, and the dialog closes anyway.
				createJson();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Builds the add-member request and starts addMemberGroup with it, e.g.
	 * {"command":"update","groupid":"g1","userstatus":"s","appuserid":"t","usermobileno":[{"mobileno":"n1"}]}.
	 */
	private void createJson() {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		String userStatus = GetPreferences.getPreferences(getActivity()
				.getApplicationContext(), Constants.IS_USERSTATUS);
		String token = GetPreferences.getPreferences(getActivity()
				.getApplicationContext(), Constants.TOKEN);

		// Returns without a request or a message when the session values or the group id are
		// missing.
		if (TextUtils.isEmpty(userStatus) || TextUtils.isEmpty(token)
				|| TextUtils.isEmpty(groupId))
			return;
		try {

			jsonObject.put("command", "update");
			jsonObject.put("groupid", groupId);
			jsonObject.put("userstatus", userStatus);
			jsonObject.put("appuserid", token);

			// Only beans whose selected flag is set become entries in usermobileno.
			if (listSelected != null && !listSelected.isEmpty()) {
				for (int i = 0; i < listSelected.size(); i++) {
					if (listSelected.get(i).isSelected()) {
						jsonArray.put(new JSONObject().put(
								"mobileno", listSelected
										.get(i).getMobileNo()));
					}
				}
			}

			jsonObject.put("usermobileno", jsonArray);

			// The request is sent only when at least one contact was selected; otherwise the user
			// is asked to select one.
			if (jsonArray != null && jsonArray.length() > 0)
				new addMemberGroup().execute(jsonObject.toString());
			else
				Toast.makeText(getActivity(),
						"Please select at least one contact.", Toast.LENGTH_LONG)
						.show();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Called from ReadContact.doInBackground, so it runs off the main thread. It rebuilds
	 * listSelected from scratch with each contact that has a phone number not already held by a
	 * group member.
	 */
	private void readContactData() {
		listSelected = new ArrayList<GroupMemberBean>();
		contactReadFailed = false;
		ttContactList = new ArrayList<String>();
		ContactSync cs = new ContactSync(getActivity());
		// The empty list created above is replaced by the list ContactSync returns.
		ttContactList = cs.getTtContactList();
		RandomNumber rn = new RandomNumber();
		try {

			ContentResolver cr = getActivity().getBaseContext()
					.getContentResolver();
			// Contacts come back sorted by display name, which sets the order of the selection
			// dialog.
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
					null, null, ContactsContract.Data.DISPLAY_NAME);
			try {
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					String id = cur.getString(cur
							.getColumnIndex(ContactsContract.Contacts._ID));
					String name = cur
							.getString(cur
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					// HAS_PHONE_NUMBER is stored as a string; contacts with none are skipped,
					// avoiding a phone query for them.
					if (Integer
							.parseInt(cur.getString(cur
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
						// Phone rows are fetched per contact, matched on CONTACT_ID with the
						// contact's _ID as a bound argument.
						Cursor pCur = cr
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = ?", new String[] { id },
										ContactsContract.Contacts.DISPLAY_NAME);
						try {
						// j rises only when a bean is added, so when a contact's first number
						// already belongs to a member its next number is tried; numbers A (a
						// member) and B give a candidate with B.
						int j = 0;
						// only the first usable number of each contact is taken
						while (pCur.moveToNext()) {

							if (j == 0) {
								String phoneNumber = ""
										+ pCur.getString(pCur
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								// Spaces, brackets and hyphens are removed and a leading plus is
								// kept, so "(022) 555-0101" becomes "0225550101".
								phoneNumber = phoneNumber.replace(" ", "")
										.replace("(", "").replace(")", "")
										.replace("-", "");
								String photoUri = ""
										+ pCur.getString(pCur
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
								// Containment is tested both ways, so "+15550101" and "5550101"
								// count as the same member. The loop reads list, which
								// getGroupDetail must already have loaded.
								boolean flag = true;
								for (int i = 0; i < list.size(); i++) {
									if (list.get(i).getMobileNo()
											.contains(phoneNumber)
											|| phoneNumber.contains(list.get(i)
													.getMobileNo())) {
										flag = false;
										break;
									}

								}
								if (flag) {
									GroupMemberBean bean = new GroupMemberBean();

									bean.setId(id);
									bean.setSelected(false);
									bean.setMobileNo(phoneNumber.toString());
									bean.setName(name.toString());
									// The TT user check needs an exact match of the cleaned
									// number, unlike the looser member test above.
									bean.setTTUser(ttContactList
											.contains(phoneNumber));
									bean.setPhotoId(photoUri);
									// Each candidate gets a colour index from rn.randInt(0, 7).
									bean.setContactColor(rn.randInt(0, 7));

									listSelected.add(bean);
									nameValueArr.add(name.toString());
									j++;
								}
							}
						}
						} finally {
							// The phone cursor is closed even when reading a row throws, before
							// the exception reaches the outer catch.
							pCur.close();
						}
					}
				}
			}
			} finally {
				// The contacts cursor is closed on every path, including a failed phone query.
				cur.close();
			}
		} catch (Exception e) {
			// Any exception, including a non-numeric HAS_PHONE_NUMBER, stops the read;
			// listSelected keeps the candidates gathered so far and the flag makes ReadContact
			// report the failure.
			e.printStackTrace();
			contactReadFailed = true;
		}
	}

	/**
	 * Trims the field and writes the trimmed text back, clears the old error, then checks in
	 * order: not empty, 3 to 25 characters, allowed characters, and the database check. The first
	 * failure sets its error and focus; "  ab " becomes "ab" and fails on length.
	 */
	private boolean checkValidationGroupName(EditText groupName) {
		boolean valid = true;
		String stringName = groupName.getText().toString();
		stringName = stringName.trim();
		groupName.setText(stringName);
		groupName.setError(null);
		if (TextUtils.isEmpty(stringName)) {
			valid = false;
			groupName.setError(getActivity().getResources().getString(
					R.string.group_name_empty));
			groupName.requestFocus();
		} else if (stringName.length() < 3 || stringName.length() > 25) {
			valid = false;
			groupName.setError(getActivity().getResources().getString(
					R.string.group_name_length));
			groupName.requestFocus();
		} else {
			if (!chkSearchVal(stringName, groupName)) {
				valid = false;
			} else {
				DBGroupOperation dbGroupOperation = new DBGroupOperation();
				// A false result from getGroupNameValidation is shown with the group_name_exits
				// message.
				boolean check = dbGroupOperation.getGroupNameValidation(
						getActivity().getApplicationContext(), stringName);
				if (!check) {
					valid = false;
					groupName.setError(getActivity().getResources().getString(
							R.string.group_name_exits));
					groupName.requestFocus();
				}
			}
		}
		return valid;
	}

	/**
	 * specCharVal runs only when Validation.HasSpecialCharacter flags the text, so the finer
	 * character rule applies only then.
	 */
	private boolean chkSearchVal(String search, EditText groupName) {
		boolean valid = true;
		if (Validation.HasSpecialCharacter(search)) {
			if (!specCharVal(search)) {// Special Character not allowed.
				valid = false;
				groupName.setError(getResources().getString(
						R.string.group_name_sp_char));
				groupName.requestFocus();

			}
		}
		return valid;
	}

	/**
	 * Accepts letters and digits (by Character.isLetterOrDigit, so not just ASCII) plus hyphen,
	 * dot, ampersand, brackets and space; "Tom & Co." passes, while "A_B" fails at the underscore.
	 */
	private boolean specCharVal(String search) {
		boolean valid = true;
		for (int i = 0; i < search.length(); i++) {
			char c = search.charAt(i);
			{
				if (!Character.isLetterOrDigit(c))
					if (c != '-' && c != '.' && c != '&' && c != '('
							&& c != ')' && c != ' ')
						return false;
			}
		}
		return valid;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.view:
			// Opens GroupTenderList in group_layout and adds it to the back stack, so Back returns
			// to this screen; nothing happens without an id and a name.
			if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(groupName))
				break;
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putString("groupName", groupName);
			bundle.putString("groupId", groupId);
			bundle.putString("groupCount", groupCount);
			GroupTenderList fragment = new GroupTenderList();
			fragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.group_layout, fragment,
					"GroupTender");
			fragmentTransaction.addToBackStack("Group");
			fragmentTransaction.commit();
			break;

		case R.id.add_member:
			// Contacts are read off the main thread; the selection dialog opens when the read
			// completes.
			new ReadContact().execute();
			break;

		case R.id.hide_tab:
			// The cast assumes the host is HomeActivity; the null check covers a fragment that has
			// been detached.
			HomeActivity activity = (HomeActivity) getActivity();
			if (activity != null)
				activity.showHideTab();
			break;

		case R.id.delete:
			// Leaving finds the current user's own row by mobile number and, once confirmed, sends
			// removeGroup with "1" and that row's user id.
			String mobileNo = GetPreferences
					.getPreferences(getActivity().getApplicationContext(),
							"mobileNo");
			if (!TextUtils.isEmpty(mobileNo) && list != null
					&& !list.isEmpty()) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getMobileNo()
							.equalsIgnoreCase(mobileNo)) {
						final String token = GetPreferences.getPreferences(
								getActivity().getApplicationContext(),
								Constants.TOKEN);
						final String userStatus = GetPreferences
								.getPreferences(getActivity()
										.getApplicationContext(),
										Constants.IS_USERSTATUS);
						// Copied into a final local so the dialog listener can use it after the
						// loop has moved on.
						final String userId = list.get(i).getUserId();
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setMessage("Are you sure you want to exit from "+groupName+"?");
						builder.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										new removeGroup().execute(userId,
												token, userStatus, "1");
										dialog.dismiss();
									}
								});
						builder.show();
					}
				}
			}
			break;
		case R.id.edit_group_name:
			editGroupName(groupName);
			break;
		default:
			break;
		}

	}

	/**
	 * Opens a dialog holding the current name; the button with id edit only closes it, while yes
	 * validates and then sends the rename.
	 */
	private void editGroupName(String stringGroupName) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.group_name_edit_alert);
		final EditText groupName = (EditText) dialog
				.findViewById(R.id.group_name);
		Button edit = (Button) dialog.findViewById(R.id.edit);
		Button yes = (Button) dialog.findViewById(R.id.yes);
		groupName.setText(stringGroupName);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation has already trimmed the field, so the name read below is the trimmed
				// text.
				if (checkValidationGroupName(groupName)) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden before the dialog closes, while the field's window
					// token is still valid.
					imm.hideSoftInputFromWindow(groupName.getWindowToken(), 0);
					dialog.dismiss();
					String userStatus = GetPreferences.getPreferences(
							getActivity(), Constants.IS_USERSTATUS);
					String token = GetPreferences.getPreferences(getActivity(),
							Constants.TOKEN);
					String stringGroupName = groupName.getText().toString();
					if (TextUtils.isEmpty(stringGroupName)
							|| TextUtils.isEmpty(userStatus)
							|| TextUtils.isEmpty(token)
							|| TextUtils.isEmpty(groupId))
						return;
					// The argument order (token, status, group id, name) matches params[0] to
					// params[3] in EditGroupMember.
					new EditGroupMember().execute(token, userStatus, groupId,
							stringGroupName);
				}

			}
		});
		dialog.show();

	}

	/**
	 * Takes the group user id, token, user status and a type: "1" leaves the group and "0" removes
	 * a member. It posts to ExitGroupUser and applies the outcome locally.
	 */
	private class removeGroup extends AsyncTask<String, Void, String> {
		String type = null;
		String groupUserId = null;
		/**
		 * Created with the task, on the main thread, with the activity current at that moment.
		 */
		CustomeProgressGif cpg = new CustomeProgressGif(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			cpg.Show();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject = new JSONObject();
			try {
				// Type and user id are saved in fields because onPostExecute receives only the
				// response text.
				type = params[3];
				groupUserId = params[0];
				jsonObject.put("groupuserid", params[0]);
				jsonObject.put("appuserid", params[1]);
				jsonObject.put("userstatus", params[2]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return new NetworkUtility().postHttp("MyGroupService.svc/ExitGroupUser",
					jsonObject.toString());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject != null) {
						// Expects a body like
						// {"ExitGroupUserResult":{"IsSuccess":"1","Message":"..."}}; any other
						// shape leaves everything unchanged.
						jsonObject = jsonObject
								.optJSONObject("ExitGroupUserResult");
						if (jsonObject != null) {
							String isSuccess = jsonObject
									.optString("IsSuccess");
							String message = jsonObject
									.optString("Message");
							if (!TextUtils.isEmpty(isSuccess)
									&& isSuccess.equalsIgnoreCase("1")) {
								Toast.makeText(
										getActivity().getApplicationContext(),
										message + " ", Toast.LENGTH_LONG)
										.show();
								DBGroupOperation dbGroupOperation = new DBGroupOperation();
								// On leaving, the group is deleted locally, the tab count is
								// refreshed, and GroupFragment replaces this screen without a
								// back-stack entry, so Back cannot return to the deleted group.
								if ((type != null)
										&& type.equalsIgnoreCase("1")) {
									dbGroupOperation.deleteGroup(
											getActivity(), groupId);
									HomeActivity activity = (HomeActivity) getActivity();
									if(activity != null)
										activity.setTabCount();
									
									FragmentManager fragmentManager = getFragmentManager();
									FragmentTransaction fragmentTransaction = fragmentManager
											.beginTransaction();
									GroupFragment fragment = new GroupFragment();
									fragmentTransaction.replace(
											R.id.group_layout, fragment,
											"Group");
									fragmentTransaction.commit();
								} else if ((type != null)
										&& type.equalsIgnoreCase("0")
										&& groupUserId != null) {
									// On member removal, only that member's row is deleted, and
									// getGroupDetail rebuilds the list and counts.
									dbGroupOperation.deleteGroupMember(
											getActivity(), groupId,
											groupUserId);
									getGroupDetail();

								}

							} else if (!TextUtils.isEmpty(message)) {
								Toast.makeText(
										getActivity().getApplicationContext(),
										message + " ", Toast.LENGTH_LONG)
										.show();
							} else {
								Toast.makeText(
										getActivity().getApplicationContext(),
										getActivity().getResources().getString(R.string.NETWORK_ERROR),Toast.LENGTH_LONG)
										.show();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity(),
						getActivity().getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG)
						.show();
			}
			// Placed after the try so the progress display closes on every path, including
			// unparsable responses.
			cpg.Dismiss();
		}
	}

	/**
	 * Posts the new name to UpdateGroup. Its groupName and groupId fields hide the fragment's
	 * fields of the same names, so the fragment's field is assigned through
	 * GroupDetailFragment.this.
	 */
	private class EditGroupMember extends AsyncTask<String, Void, String> {
		String groupName, groupId;
		CustomeProgressGif cpg = new CustomeProgressGif(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cpg.Show();
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("appuserid", params[0]);
				jsonObject.put("userstatus", params[1]);
				jsonObject.put("groupid", params[2]);
				jsonObject.put("groupname", params[3]);
				// Kept in fields for onPostExecute, which gets only the response text.
				groupName = params[3];
				groupId = params[2];
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return new NetworkUtility().postHttp("MyGroupService.svc/UpdateGroup",
					jsonObject.toString());
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					jsonObject = jsonObject
							.optJSONObject("UpdateGroupResult");
					String isSuccess = jsonObject
							.optString("IsSuccess");
					String message = jsonObject
							.optString("Message");

					// The title and the fragment's name change only when the server reports "1"
					// and the local rename also succeeds; the title follows the same count rule as
					// onCreateView.
					if (!TextUtils.isEmpty(isSuccess) && isSuccess.equals("1")) {
						DBGroupOperation dbGroupOperation = new DBGroupOperation();
						boolean sucess = dbGroupOperation.changeGroupName(
								getActivity().getApplicationContext(),
								groupName, groupId);
						if (sucess) {
							if ((groupCount == null) || (groupCount.equals("0"))
									|| (groupCount.isEmpty()))
								groupTitle.setText(groupName);
							else
								groupTitle.setText(groupName + " ("
										+ groupCount + ")");
							GroupDetailFragment.this.groupName = groupName;
						}
					}
					
					// The server message is shown for success and failure alike.
					Toast.makeText(getActivity(), message + " ",
							Toast.LENGTH_LONG).show();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(getActivity(),
						getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG)
						.show();
			}
			cpg.Dismiss();
		}
	}

	/**
	 * Posts the group id and token to GetGroupIdList, hands the raw response to addGroupDetail,
	 * and reloads the list when storing succeeds.
	 */
	private class getGroupMembersCount extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar1.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject = new JSONObject();
			try {

				jsonObject.put("groupid", groupId);
				jsonObject.put(
						"appuserid",
						GetPreferences.getPreferences(GroupDetailFragment.this
								.getActivity(), Constants.TOKEN));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return new NetworkUtility().postHttp("MyGroupService.svc/GetGroupIdList",
					jsonObject.toString());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				DBGroupOperation dbGroupOperation = new DBGroupOperation();
				// The raw response string is passed unparsed; addGroupDetail interprets it and
				// reports whether storing worked.
				boolean sucess = dbGroupOperation.addGroupDetail(getActivity(),
						result, groupId, groupName);
				if (sucess) {
					getGroupDetail();
				}
			} else {
				Toast.makeText(getActivity(),
						getActivity().getResources().getString(R.string.NETWORK_ERROR),Toast.LENGTH_LONG)
						.show();
			}
			// Hidden after success or failure, since this follows both branches.
			progressBar1.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Hides and disables the add button during the read so it cannot be tapped again; when done,
	 * it restores the button from adminFlag and opens the selection dialog.
	 */
	private class ReadContact extends AsyncTask<Void, Void, Void> {
		CustomeProgressGif cpg = new CustomeProgressGif(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (addMember.getVisibility() == View.VISIBLE)
					addMember.setVisibility(View.INVISIBLE);
				addMember.setEnabled(false);
				cpg.Show();
			} catch (Exception e) {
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
				// The add button's state is derived from adminFlag rather than saved earlier, so
				// it matches the latest getGroupDetail.
				progressBar.setVisibility(View.GONE);
				if (adminFlag) {
					addMember.setVisibility(View.VISIBLE);
					addMember.setEnabled(true);
				} else {
					addMember.setVisibility(View.INVISIBLE);
					addMember.setEnabled(false);
				}
				// The dialog opens only when candidates were found; with none, the user sees
				// nothing except the failure toast when the read failed.
				if (listSelected != null && !listSelected.isEmpty()) {
					showContactList();
				}
				cpg.Dismiss();
				if (contactReadFailed)
					Toast.makeText(getActivity(), "Unable to read contacts.",
							Toast.LENGTH_LONG).show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Posts the JSON from createJson to CreateGroup and, when members come back, stores them and
	 * reloads the list.
	 */
	private class addMemberGroup extends AsyncTask<String, Void, String> {
		CustomeProgressGif cpg = new CustomeProgressGif(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cpg.Show();
		}

		@Override
		protected String doInBackground(String... params) {
			return new NetworkUtility().postHttp("MyGroupService.svc/CreateGroup",
					params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonParsingValue;
				JSONArray jsonArray;
				try {
					jsonParsingValue = new JSONObject(result);
					// Expects {"CreateGroupResult":[{"lstGroupUserList":[...],"Message":"..."}]}
					// and reads only the first element of the outer array.
					jsonArray = jsonParsingValue
							.optJSONArray("CreateGroupResult");
					if (jsonArray != null) {
						jsonParsingValue = jsonArray.optJSONObject(0);
						jsonArray = jsonParsingValue
								.optJSONArray("lstGroupUserList");
						if (jsonArray != null && jsonArray.length() > 0) {

							DBGroupOperation dbGroupOperation = new DBGroupOperation();
							// The returned members are stored for this group, and getGroupDetail
							// rebuilds the list and counts.
							if (!TextUtils.isEmpty(groupId)) {
								dbGroupOperation.addGroupMember(getActivity(),
										jsonArray, groupId);
								getGroupDetail();
							}

							// The message appears only when the member list in the response is
							// non-empty; otherwise the call ends without a message.
							String message = jsonParsingValue
									.optString("Message");
							if (!TextUtils.isEmpty(message))
								Toast.makeText(
										getActivity().getApplicationContext(),
										message, Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity().getApplicationContext(),
						getActivity().getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
			}
			// Dismissed on every path, since it sits after both branches.
			cpg.Dismiss();
		}
	}
}
