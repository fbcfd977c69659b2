/*
 * Lets the user share one or more tenders, passed in under "TenderList", with groups stored in the
 * local database, along with an optional comment. onCreateView loads the groups into the list, or
 * sends a user without a verified mobile number to GroupMobileNotVerifyFragment. For a single
 * tender it also adds a header with its TID and a brief that can be collapsed. A share click
 * builds a JSON request from the flagged groups and every tender's SrNo and posts it through the
 * inner AsyncTask. When the server answers IsSuccess "1", each selected group and tender pair is
 * written to the local database before the screen moves on to GroupFragment.
 */
package com.PriviRel.PriviRel;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupShareMultipleTender extends Fragment implements View.OnClickListener {

	private ListView listView;
	private View headerView;

	private TextView tenderBrief;
	private Button share;
	private TextView shareText;
	private TextView showHideBrief;
	private EditText comment;
	private ImageView shareImage;
	private ImageView tabHide;
	/**
	 * Groups read from the local database; each entry's flag marks it as selected. The same list
	 * is read again by the task's result handler when results are saved.
	 */
	private List<GroupBean> list;
	private ErrorListAdapter errorListAdapter;
	private TextView textViewTID;

	private String stringTenderBrief;
	private String TID;
	/**
	 * True while the brief is collapsed, so the next toggle click expands it; showHideBrief sets
	 * it on every call.
	 */
	private boolean showBrief = true;
	/**
	 * Tenders from the arguments. A size of exactly one decides whether the brief header is built,
	 * and every entry's SrNo goes into the request.
	 */
	private ArrayList<TenderBean> arrayList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.group_share_multiple_tender, null);

		shareImage = (ImageView) view.findViewById(R.id.share_image);
		tabHide = (ImageView) view.findViewById(R.id.hide_tab);
		listView = (ListView) view.findViewById(R.id.listView);
		comment = (EditText) view.findViewById(R.id.addComment);
		share = (Button) view.findViewById(R.id.create);
		share.setTransformationMethod(null);
		share.setText("  Share  ");

		Bundle bundle = getArguments();
		if (bundle != null) {
			arrayList = (ArrayList<TenderBean>) bundle
					.getSerializable("TenderList");
		}

		// The TID and brief header is only built for a single tender; with several tenders the
		// list shows groups alone.
		if (arrayList != null && arrayList.size() == 1) {

			LayoutInflater inflater2 = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			headerView = inflater2.inflate(R.layout.group_share_tender_header,
					null, false);
			listView = (ListView) view.findViewById(R.id.listView);
			listView.addHeaderView(headerView);

			tenderBrief = (TextView) view.findViewById(R.id.tenderBrief);
			shareText = (TextView) view.findViewById(R.id.share_text);

			showHideBrief = (TextView) view.findViewById(R.id.show_text);
			textViewTID = (TextView) view.findViewById(R.id.tcno);
			
			stringTenderBrief = arrayList.get(0).getTenderBrief();
			
			TID = arrayList.get(0).getTcno();

			if (!TextUtils.isEmpty(TID)) {
				textViewTID.setText("TID :" + TID);
			} else {
				textViewTID.setVisibility(View.GONE);
			}
			// Starts collapsed; the false branch sets showBrief to true, so the first click
			// expands.
			showHideBrief(false);

			showHideBrief.setOnClickListener(this);
			shareText.setOnClickListener(this);
		}

		String mobileNo = GetPreferences.getPreferences(getActivity()
				.getApplicationContext(), "mobileNo");
		// A mobile number counts as verified only when it is non-empty and not "0"; otherwise this
		// screen is replaced and no groups are loaded.
		if (!TextUtils.isEmpty(mobileNo) && !mobileNo.equalsIgnoreCase("0")) {
			getGroup();
		} else {
			sendToMbileVerify();

		}
		tabHide.setOnClickListener(this);
		share.setOnClickListener(this);
		shareImage.setOnClickListener(this);
		return view;
	}

	/**
	 * Replaces the group_layout content without a back stack entry.
	 */
	private void sendToMbileVerify() {

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		GroupMobileNotVerifyFragment groupMobileNotVerifyFragment = new GroupMobileNotVerifyFragment();
		fragmentTransaction.replace(R.id.group_layout,
				groupMobileNotVerifyFragment, "Group");
		fragmentTransaction.commit();

	}

	public void getGroup() {
		DBGroupOperation dbGroupOperation = new DBGroupOperation();

		list = dbGroupOperation.getGroupList(getActivity());

		if (list != null && !list.isEmpty()) {
			// A lone group is preselected, so the user can share without ticking anything.
			if (list.size() == 1) {
				list.get(0).setFlag(true);
			}
			GroupShareTenderAdapter adapter = new GroupShareTenderAdapter(
					getActivity(), list);
			listView.setAdapter(adapter);
		} else {
			// A null or empty group list puts a single error row in place of the groups, and a
			// later share click then returns before sending.
			String messgage = getActivity().getResources().getString(
					R.string.group_no_found);
			settingError(messgage, false);

		}
	}

	private void settingError(String message, boolean tabFlage) {
		errorListAdapter = new ErrorListAdapter(getActivity(), message,
				tabFlage);
		listView.setAdapter(errorListAdapter);
		listView.setDividerHeight(0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The text link in the single-tender header and the Share button run the same share.
		case R.id.share_text:
			shareMultipleTender();
			break;

		case R.id.create:
			shareMultipleTender();
			break;

		case R.id.show_text:
			showHideBrief(showBrief);
			break;

		// Opens group creation with the same tender list, on the back stack so that back returns
		// here.
		case R.id.share_image:
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			GroupCreationFragment groupCreationFragment = new GroupCreationFragment();

			Bundle bundle = new Bundle();
			bundle.putSerializable("TenderList", arrayList);
			groupCreationFragment.setArguments(bundle);

			fragmentTransaction.replace(R.id.group_layout,
					groupCreationFragment, "GroupCreation");
			fragmentTransaction.addToBackStack("Group");
			fragmentTransaction.commit();
			break;

		case R.id.hide_tab:

			HomeActivity activity = (HomeActivity) getActivity();
			if (activity != null) {
				activity.showHideTab();
			}
			break;
		}
	}

	/**
	 * true expands and false collapses. Example: a 250-character brief collapses to its first 100
	 * characters plus "..." with "show more". A click shows the full text with "show less" and
	 * sets showBrief to false, so the next click collapses it again. A brief of 100 characters or
	 * fewer is shown whole and the toggle is hidden; an empty brief hides both views.
	 */
	private void showHideBrief(boolean boolean1) {
		if (boolean1) {
			showBrief = false;

			if (!TextUtils.isEmpty(stringTenderBrief)) {
				tenderBrief.setText(Html.fromHtml(stringTenderBrief));
				showHideBrief
						.setText(R.string.share_tender_show_less);

			} else {
				tenderBrief.setVisibility(View.GONE);
				showHideBrief.setVisibility(View.GONE);
			}

			
		} else {
			showBrief = true;

			if (!TextUtils.isEmpty(stringTenderBrief)) {
				if (stringTenderBrief.length() > 100) {
					String substring = stringTenderBrief.substring(0, 100);
					tenderBrief.setText(Html.fromHtml(substring + "..."));
					showHideBrief
							.setText(R.string.share_tender_show_more);
				} else {
					tenderBrief.setText(Html.fromHtml(stringTenderBrief));
					showHideBrief.setVisibility(View.GONE);
				}

			} else {
				tenderBrief.setVisibility(View.GONE);
				showHideBrief.setVisibility(View.GONE);
			}

		}
	}

	// share on server for multiple tender
	private void shareMultipleTender() {
		// clearBundle runs on every click, even when validation or the connectivity check then
		// stops the share.
		HomeActivity activity = (HomeActivity) getActivity();
		if (activity != null) {
			activity.clearBundle();
		}

		String commentString = comment.getText().toString();
		// An empty comment is allowed and skips validation; a non-empty one must pass
		// CommentValidation or nothing is sent.
		if (TextUtils.isEmpty(commentString)
				|| new CommentValidation().isValidate(getActivity(),
						commentString, comment)) {
			if (ConnectionStatus.isOnline(getActivity()
					.getApplicationContext())) {
				String token = GetPreferences.getPreferences(getActivity(),
						Constants.TOKEN);
				String userstatus = GetPreferences.getPreferences(
						getActivity().getApplicationContext(),
						Constants.IS_USERSTATUS);
				JSONObject jsonObject = new JSONObject();
				try {

					jsonObject.put("appuserid", token);
					jsonObject.put("userstatus", userstatus);
					// The "comments" key is present only when text was typed.
					if (!TextUtils.isEmpty(commentString)) {
						jsonObject.put("comments", commentString);
					}

					// With no groups loaded, the click ends here without any toast.
					if (list == null || list.isEmpty()) {
						return;
					}

					JSONArray jsonArray = new JSONArray();
					JSONArray srNoArray = new JSONArray();
					// Example: groups A (flagged) and B (not) with tenders of SrNo 5 and 7 give
					// grouplist [{"GroupId":A}] and srnos [{"SrNo":5},{"SrNo":7}].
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

					// The request is sent only when at least one group is flagged; otherwise a
					// toast asks for a selection.
					if (jsonArray != null && jsonArray.length() > 0) {
						jsonObject.put("grouplist", jsonArray);
						jsonObject.put("srnos", srNoArray);

						shareMultipleTender tenderSend = new shareMultipleTender();
						tenderSend.execute(new String[] { jsonObject
								.toString() });

					} else {
						Toast.makeText(
								getActivity(),
								getString(R.string.group_tender_share_no_select),
								Toast.LENGTH_LONG).show();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(
						getActivity().getApplicationContext(),
						getActivity().getResources().getString(
								R.string.NO_INTERNET), Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	// return to the group screen
	private void forward() {
		// Replaces this screen with GroupFragment without a back stack entry, so back does not
		// return to the share form.
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		GroupFragment groupFragment = new GroupFragment();
		fragmentTransaction.replace(R.id.group_layout, groupFragment);
		fragmentTransaction.commit();

	}

	/**
	 * Posts the request off the main thread. The progress view and application context are taken
	 * from the activity when the task is constructed, and the progress view is dismissed at the
	 * end of onPostExecute.
	 */
	private class shareMultipleTender extends AsyncTask<String, Void, String> {
		CustomeProgressGif cpg = new CustomeProgressGif(getActivity());
		// A share that ends after the user has left is still stored and told through this.
		Context context = getActivity().getApplicationContext();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			cpg.Show();
		}

		@Override
		protected String doInBackground(String... params) {

			// Returns the raw response string; a null result is treated as a network failure
			// below.
			NetworkUtility networkUtility = new NetworkUtility();
			return networkUtility.postHttp(
					"MyGroupService.svc/ShareMultipleTender", params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// The reply is expected to wrap its fields in ShareMultipleTenderResult. If
					// that key is missing, no toast is shown and only the progress view is
					// dismissed.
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

								// One row is stored per selected group and tender pair, each with
								// true passed: 2 selected groups and 3 tenders make 6
								// addMultipleTenderGroup calls.
								DBGroupOperation operation = new DBGroupOperation();

								for (int i = 0; i < list.size(); i++) {
									if (list.get(i).isFlag()) {
										for (int j = 0; j < arrayList.size(); j++) {
											operation
													.addMultipleTenderGroup(
															context,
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
							// Leaving the screen depends on Message, not on IsSuccess. Any
							// non-empty Message is toasted and returns to the group screen while
							// the user is still here. An empty Message shows the network error and
							// keeps the user here.
							if (!TextUtils.isEmpty(message)) {
								Toast.makeText(context, message,
										Toast.LENGTH_LONG).show();

								// getActivity and the fragment manager are only usable while the
								// fragment is attached. The toast above uses the application
								// context, so it shows either way.
								if (isAdded()) {
									forward();
									// Focus is cleared and the keyboard hidden so it does not stay
									// open over GroupFragment.
									InputMethodManager imm = (InputMethodManager) getActivity()
											.getSystemService(
													Context.INPUT_METHOD_SERVICE);
									comment.clearFocus();
									imm.hideSoftInputFromWindow(
											comment.getWindowToken(), 0);
								}

							} else {

								Toast.makeText(context,
										context.getString(R.string.NETWORK_ERROR),
										Toast.LENGTH_LONG).show();
							}

						}

					}

				} catch (JSONException e) {
					// Malformed JSON gets the same network error toast as a null response.
					e.printStackTrace();
					Toast.makeText(context,
							context.getString(R.string.NETWORK_ERROR),
							Toast.LENGTH_LONG).show();

				}

			} else {
				Toast.makeText(context,
						context.getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG)
						.show();

			}
			cpg.Dismiss();
		}
	}

}
