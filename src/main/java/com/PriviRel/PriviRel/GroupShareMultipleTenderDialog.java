/*
 * Dialog form of the multiple-tender share. It lists locally stored groups for selection with an
 * optional comment, then posts the selected GroupIds and every tender's SrNo to the
 * ShareMultipleTender service. On IsSuccess "1" it stores each selected group and tender pair in
 * the local database, and a non-empty Message is toasted and closes the dialog. It has no tender
 * brief header. Group creation is handed to GroupTenderShareCreateAlert after the dialog is
 * dismissed.
 */
package com.PriviRel.PriviRel;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.PriviRel.Adapter.ErrorListAdapter;
import com.PriviRel.Adapter.GroupShareTenderAdapter;
import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.TTDatabase.DBGroupOperation;
import com.PriviRel.beans.GroupBean;
import com.PriviRel.beans.TenderBean;
import com.PriviRel.other.CommentValidation;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.Constants;
import com.PriviRel.other.CustomeProgressGif;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.GroupTenderShareCreateAlert;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupShareMultipleTenderDialog extends Dialog implements
		View.OnClickListener {
	private ListView listView;
	private EditText comment;
	private ImageView createGroup;
	private Button share;
	private ErrorListAdapter errorListAdapter;

	private List<GroupBean> list;
	/**
	 * Host activity, used as the context for preferences, the database, toasts and the progress
	 * view, including inside the task's result handler.
	 */
	private Activity activity;
	private ArrayList<TenderBean> arrayList;

	public GroupShareMultipleTenderDialog(Activity context,
			ArrayList<TenderBean> tenderList) {
		super(context, R.style.DialogTheme);
		// The layout must be set before the findViewById calls below, which look views up in the
		// dialog's content.
		this.setContentView(R.layout.group_share_multiple_tender_dialog);
		activity = context;
		arrayList = tenderList;
		listView = (ListView) findViewById(R.id.listView);
		comment = (EditText) findViewById(R.id.addComment);
		createGroup = (ImageView) findViewById(R.id.create_group);
		share = (Button) findViewById(R.id.create);
		share.setTransformationMethod(null);
		share.setText("  Share  ");

		String mobileNo = GetPreferences.getPreferences(
				activity.getApplicationContext(), "mobileNo");
		// Without a verified number the dialog only toasts. Groups are not loaded, so list stays
		// null and a share click returns without sending.
		if (!TextUtils.isEmpty(mobileNo) && !mobileNo.equalsIgnoreCase("0")) {
			getGroup();
		} else {
			sendToMbileVerify();

		}

		share.setOnClickListener(this);
		createGroup.setOnClickListener(this);

	}

	private void sendToMbileVerify() {
		Toast.makeText(activity, "please Verify", Toast.LENGTH_LONG).show();
	}

	public void getGroup() {
		DBGroupOperation dbGroupOperation = new DBGroupOperation();
		list = dbGroupOperation.getGroupList(activity);

		if (list != null && !list.isEmpty()) {
			// A lone group is preselected, so sharing needs no tick.
			if (list.size() == 1) {
				list.get(0).setFlag(true);
			}
			GroupShareTenderAdapter adapter = new GroupShareTenderAdapter(
					activity, list);
			listView.setAdapter(adapter);
		} else {
			// A null or empty group list shows a single error row instead of groups.
			String messgage = activity.getResources().getString(
					R.string.group_no_found);
			settingError(messgage, false);
		}
	}

	private void settingError(String message, boolean tabFlage) {
		errorListAdapter = new ErrorListAdapter(activity, message, tabFlage);
		listView.setAdapter(errorListAdapter);
		listView.setDividerHeight(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.create:
			shareMultipleTender();
			break;
		case R.id.create_group:
			// The dialog is dismissed before the creation popup opens with the same tender list.
			dismiss();
			GroupTenderShareCreateAlert groupTenderShareCreateAlert = new GroupTenderShareCreateAlert(
					activity);
			groupTenderShareCreateAlert.showPopPup(activity, arrayList);
			break;
		}
	}

	private void shareMultipleTender() {
		String commentString = comment.getText().toString();
		// An empty comment skips validation; a non-empty one must pass CommentValidation or
		// nothing is sent.
		if (TextUtils.isEmpty(commentString)
				|| new CommentValidation().isValidate(activity, commentString,
						comment)) {
			if (ConnectionStatus.isOnline(activity.getApplicationContext())) {
				String token = GetPreferences.getPreferences(activity,
						Constants.TOKEN);
				String userstatus = GetPreferences.getPreferences(
						activity.getApplicationContext(),
						Constants.IS_USERSTATUS);
				JSONObject jsonObject = new JSONObject();
				try {

					jsonObject.put("appuserid", token);
					jsonObject.put("userstatus", userstatus);
					if (!TextUtils.isEmpty(commentString)) {
						jsonObject.put("comments", commentString);
					}

					// With no groups loaded, the click ends silently.
					if (list == null || list.isEmpty()) {
						return;
					}

					JSONArray jsonArray = new JSONArray();
					JSONArray srNoArray = new JSONArray();
					// Only flagged groups go into grouplist; srnos takes every tender regardless.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).isFlag()) {
							JSONObject childObject = new JSONObject();
							childObject.put("GroupId", list.get(i).getGroupId());
							jsonArray.put(childObject);
						}
					}

					for (int i = 0; i < arrayList.size(); i++) {
						JSONObject childObject = new JSONObject();
						childObject.put("SrNo", arrayList.get(i).gettSrno());
						srNoArray.put(childObject);
					}

					// Nothing is sent unless at least one group is flagged.
					if (jsonArray != null && jsonArray.length() > 0) {
						jsonObject.put("grouplist", jsonArray);
						jsonObject.put("srnos", srNoArray);

						shareMultipleTender tenderSend = new shareMultipleTender();
						tenderSend.execute(new String[] { jsonObject
								.toString() });

					} else {
						Toast.makeText(
								activity,
								activity.getString(R.string.group_tender_share_no_select),
								Toast.LENGTH_LONG).show();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(
						activity.getApplicationContext(),
						activity.getResources().getString(R.string.NO_INTERNET),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The progress view is built from the activity when the task is constructed and is dismissed
	 * at the end of onPostExecute.
	 */
	private class shareMultipleTender extends AsyncTask<String, Void, String> {
		CustomeProgressGif cpg = new CustomeProgressGif(activity);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			cpg.Show();
		}

		@Override
		protected String doInBackground(String... params) {

			NetworkUtility networkUtility = new NetworkUtility();
			return networkUtility.postHttp(
					"MyGroupService.svc/ShareMultipleTender", params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject != null) {
						jsonObject = jsonObject
								.optJSONObject("ShareMultipleTenderResult");
						if (jsonObject != null) {
							String isSuccess = jsonObject
									.optString("IsSuccess");
							jsonObject.optString("Id");
							String message = jsonObject
									.optString("Message");

							if (!TextUtils.isEmpty(isSuccess)
									&& isSuccess.equalsIgnoreCase("1")) {

								// One row is stored per selected group and tender pair: 2 groups
								// and 3 tenders make 6 addMultipleTenderGroup calls.
								DBGroupOperation operation = new DBGroupOperation();

								for (int i = 0; i < list.size(); i++) {
									if (list.get(i).isFlag()) {
										for (int j = 0; j < arrayList.size(); j++) {
											operation
													.addMultipleTenderGroup(
															activity.getApplicationContext(),
															list.get(i)
																	.getGroupId(),
															arrayList.get(j)
																	.gettSrno(),
															arrayList.get(j)
																	.getTcno(),
															arrayList.get(j)
																	.getIsFav(),
															arrayList.get(j)
																	.getIsView(),
															true, arrayList
																	.get(j)
																	.getSubNo());
										}

									}
								}

							}
							// Closing depends only on Message being non-empty, not on IsSuccess.
							// An empty Message shows the network error and leaves the dialog open
							// for another try.
							if (!TextUtils.isEmpty(message)) {
								Toast.makeText(activity, message,
										Toast.LENGTH_LONG).show();

								dismiss();

							} else {

								Toast.makeText(activity,
										activity.getString(R.string.NETWORK_ERROR),
										Toast.LENGTH_LONG).show();
							}

						}

					}

				} catch (JSONException e) {
					// Malformed JSON gets the same network error toast as a null response.
					e.printStackTrace();
					Toast.makeText(activity.getApplicationContext(),
							activity.getString(R.string.NETWORK_ERROR),
							Toast.LENGTH_LONG).show();

				}

			} else {
				Toast.makeText(activity,
						activity.getString(R.string.NETWORK_ERROR),
						Toast.LENGTH_LONG).show();

			}
			cpg.Dismiss();
		}
	}
}
