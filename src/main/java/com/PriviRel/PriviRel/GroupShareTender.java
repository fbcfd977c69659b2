/*
 * Lets the user pick groups stored on the device and share one tender to them with an optional
 * comment. The tender's serial number, TID, favourite and view flags and HTML brief arrive as
 * fragment arguments. If the saved mobile number is empty or "0", the screen is swapped for the
 * mobile-verification fragment. Otherwise the groups are loaded into `list` and shown in the list.
 * Sharing builds a JSON request from the flagged groups and posts it on a background task. When
 * the server answers with IsSuccess "1", that task reads `list` again to record the tender against
 * each flagged group.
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
import com.PriviRel.other.CommentValidation;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.Constants;
import com.PriviRel.other.CustomeProgressGif;
import com.PriviRel.other.GetPreferences;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupShareTender extends Fragment implements View.OnClickListener {
	private ImageView shareImage;
	private TextView shareText;
	private ListView listView;
	private Button share;
	private TextView tenderBrief;
	private TextView showHideBrief;
	private ImageView tabHide;
	private TextView textViewTID;
	/**
	 * tsrNo must be non-empty or shareTender does nothing. TID is both displayed and stored
	 * locally after a successful share.
	 */
	private String TID, tsrNo, isView, stringTenderBrief;
	/**
	 * Holds the value the next tap passes to showHideBrief: true means the next tap expands the
	 * brief, false means it collapses it.
	 */
	private boolean showBrief = true;
	private String isFav;

	/**
	 * Filled by getGroup and handed to the adapter. shareTender and onPostExecute later read each
	 * bean's flag from these same objects.
	 */
	private List<GroupBean> list;
	private ErrorListAdapter errorListAdapter;

	private EditText comment;
	private View headerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.group_share_tender, null);

		// The header is added before any adapter is set, because older ListView versions reject
		// addHeaderView after setAdapter.
		headerView = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.group_share_tender_header, null, false);

		listView = (ListView) rootView.findViewById(R.id.listView);
		listView.addHeaderView(headerView);

		shareImage = (ImageView) rootView.findViewById(R.id.share_image);
		tabHide = (ImageView) rootView.findViewById(R.id.hide_tab);
		tenderBrief = (TextView) rootView.findViewById(R.id.tenderBrief);
		shareText = (TextView) rootView.findViewById(R.id.share_text);
		comment = (EditText) rootView.findViewById(R.id.addComment);
		share = (Button) rootView.findViewById(R.id.create);
		showHideBrief = (TextView) rootView.findViewById(R.id.show_text);
		textViewTID = (TextView) rootView.findViewById(R.id.tcno);

		share.setText("  Share  ");

		Bundle bundle = this.getArguments();
		if (bundle != null) {
			TID = bundle.getString("TID");
			tsrNo = bundle.getString("tsrNo");
			isFav = bundle.getString("isFav");
			isView = bundle.getString("isView");
			stringTenderBrief = bundle.getString("brief");
			// Starts collapsed. For example, a 250-character brief shows its first 100 characters
			// plus "...", the toggle reads "show more", and showBrief becomes true.
			showHideBrief(false);
		}

		if (!TextUtils.isEmpty(TID)) {
			textViewTID.setText("TID :" + TID);
		} else {
			textViewTID.setVisibility(View.GONE);
		}

		String mobNo = GetPreferences.getPreferences(getActivity()
				.getApplicationContext(), "mobileNo");
		// A stored value of "0" is treated the same as no number, so the user is sent to verify
		// their mobile instead of loading groups.
		if (!TextUtils.isEmpty(mobNo) && !mobNo.equalsIgnoreCase("0")) {
			getGroup();
		} else {
			sendToMbileVerify();
		}

		shareText.setOnClickListener(this);
		tabHide.setOnClickListener(this);
		share.setOnClickListener(this);
		shareImage.setOnClickListener(this);
		showHideBrief.setOnClickListener(this);

		return rootView;
	}

	private void sendToMbileVerify() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		GroupMobileNotVerifyFragment myMobileNotVerifyFragment = new GroupMobileNotVerifyFragment();
		fragmentTransaction.replace(R.id.group_layout, myMobileNotVerifyFragment,
				"Group");
		fragmentTransaction.commit();
	}

	public void getGroup() {
		DBGroupOperation dbGroupOperation = new DBGroupOperation();
		list = dbGroupOperation.getGroupList(getActivity());

		if (list != null && !list.isEmpty()) {
			if (list.size() == 1) {
				// With only one group it is preselected, so pressing Share sends to it without any
				// tap in the list.
				list.get(0).setFlag(true);
			}
			// The extra share_text control, which also calls shareTender, is shown only when there
			// are 5 or more groups, for example 4 groups hides it and 7 show it.
			if (list.size() < 5) {
				shareText.setVisibility(View.GONE);
			} else {
				shareText.setVisibility(View.VISIBLE);
			}
			GroupShareTenderAdapter adapter = new GroupShareTenderAdapter(
					getActivity(), list);
			listView.setAdapter(adapter);
		} else {
			settingError(getActivity().getResources().getString(
					R.string.group_no_found), false);
		}

	}

	/**
	 * Shows a message in place of the list.
	 */
	private void settingError(String message, boolean isSearch) {

		errorListAdapter = new ErrorListAdapter(getActivity(), message,
				isSearch);
		listView.setAdapter(errorListAdapter);
		listView.setDividerHeight(0);
	}

	private void forward() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		GroupFragment AddToGroupFragment = new GroupFragment();
		// The list replaces this screen without a back-stack entry, so Back does not return to the
		// share form.
		fragmentTransaction
				.replace(R.id.group_layout, AddToGroupFragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_text:
			shareTender();
			break;
		case R.id.create:
			shareTender();
			break;
		case R.id.show_text:
			// Passes the current state; showHideBrief then flips showBrief, so alternate taps
			// expand and collapse.
			showHideBrief(showBrief);
			break;
		case R.id.share_image:
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();

			GroupCreationFragment createGroupFragment = new GroupCreationFragment();
			fragmentTransaction.replace(R.id.group_layout, createGroupFragment,
					"GroupCreation");
			// Saved under "Group" so Back from group creation returns to this share screen.
			fragmentTransaction.addToBackStack("Group");
			fragmentTransaction.commit();
			break;
		case R.id.hide_tab:
			HomeActivity suppliers = (HomeActivity) getActivity();
			if (suppliers != null) {
				suppliers.showHideTab();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * true shows the full brief with "show less". false cuts briefs longer than 100 characters to
	 * 100 plus "..."; a brief of 100 characters or fewer is shown whole and the toggle is hidden.
	 * An empty brief hides both views in either case.
	 */
	private void showHideBrief(boolean showBrief1) {
		if (showBrief1) {
			showBrief = false;
			if (!TextUtils.isEmpty(stringTenderBrief)) {

				tenderBrief.setText(Html.fromHtml(stringTenderBrief));
				showHideBrief.setText(R.string.share_tender_show_less);
			} else {
				tenderBrief.setVisibility(View.GONE);
				showHideBrief.setVisibility(View.GONE);
			}

		} else {
			showBrief = true;
			if (!TextUtils.isEmpty(stringTenderBrief)) {
				if (stringTenderBrief.length() > 100) {
					String str = stringTenderBrief.substring(0, 100);
					tenderBrief.setText(Html.fromHtml(str + "..."));
					showHideBrief.setText(R.string.share_tender_show_more);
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

	private void shareTender() {
		HomeActivity hActivity = (HomeActivity) getActivity();
		if (hActivity != null) {
			// The activity's bundle is cleared on every tap, even when validation or the
			// connectivity check later stops the share.
			hActivity.clearBundle();

		}
		String commentString = comment.getText().toString();
		CommentValidation commentValidation = new CommentValidation();
		// An empty comment skips validation and is sent without a comments key. A non-empty one
		// must pass CommentValidation first.
		if (TextUtils.isEmpty(commentString)
				|| commentValidation.isValidate(getActivity(), commentString,
						comment)) {
			if (!TextUtils.isEmpty(tsrNo)) {
				if (ConnectionStatus.isOnline(getActivity()
						.getApplicationContext())) {
					// The stored token is sent as appuserid.
					String userId = GetPreferences.getPreferences(
							getActivity(), Constants.TOKEN);
					String isUserStatus = GetPreferences.getPreferences(
							getActivity().getApplicationContext(),
							Constants.IS_USERSTATUS);
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("appuserid", userId);
						jsonObject.put("srno", tsrNo);
						jsonObject.put("userstatus", isUserStatus);
						if (!TextUtils.isEmpty(commentString))
							jsonObject.put("comments", commentString);
						if (list != null && !list.isEmpty()) {
							JSONArray jsonArray = new JSONArray();
							// Only flagged groups are added. For example, with three groups where
							// the second and third are flagged, usergroup becomes
							// [{"groupid":id2},{"groupid":id3}].
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).isFlag()) {
									JSONObject jsonObject2 = new JSONObject();
									jsonObject2.put("groupid", list.get(i)
											.getGroupId());
									jsonArray.put(jsonObject2);
								}
							}
							// The request is sent only if at least one group is flagged; otherwise
							// a toast asks for a selection. A null or empty list sends nothing and
							// shows nothing.
							if (jsonArray != null && jsonArray.length() > 0) {
								jsonObject.put("usergroup", jsonArray);
								new shareTender().execute(jsonObject
										.toString());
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
				} else {
					Toast.makeText(
							getActivity().getApplicationContext(),
							getActivity().getResources().getString(
									R.string.NO_INTERNET), Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

	/**
	 * The progress dialog and the application context are captured when shareTender creates the
	 * task, which happens while the fragment is attached.
	 */
	private class shareTender extends AsyncTask<String, Void, String> {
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
			NetworkUtility networkUtility = new NetworkUtility();
			// The JSON string built in shareTender is posted to this service path. A null result
			// falls to the NETWORK_ERROR branch in onPostExecute.
			return networkUtility.postHttp(
					"MyGroupService.svc/ShareTenderToGroup", params[0]);

		}

		@Override
		protected void onPostExecute(String response) {

			super.onPostExecute(response);
			// Expected shape: {"ShareTenderToGroupResult":{"IsSuccess":"1","Message":"..."}}. If
			// the inner object is missing, no toast is shown and only the dialog is dismissed.
			if (response != null) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject != null) {
						jsonObject = jsonObject
								.optJSONObject("ShareTenderToGroupResult");
						if (jsonObject != null) {
							String isSuccess = jsonObject.optString("IsSuccess");
							String message = jsonObject.optString("Message");
							if (!TextUtils.isEmpty(isSuccess)
									&& isSuccess.equalsIgnoreCase("1")) {
								DBGroupOperation dbGroupOperation = new DBGroupOperation();
								// The local record uses the flags as they are when the response
								// arrives, with the same tsrNo, TID, isFav and isView this screen
								// received.
								for (int i = 0; i < list.size(); i++) {
									if (list.get(i).isFlag()) {
										dbGroupOperation.addTenderGroup(
												context,
												list.get(i).getGroupId(),
												tsrNo, TID, isFav, isView, true);
									}
								}
							}
							// Any non-empty Message is shown and then returns to the group list,
							// whether or not IsSuccess was "1", while the user is still here. An
							// empty Message is treated as a network error, and the user stays on
							// this screen.
							if (!TextUtils.isEmpty(message)) {
								Toast.makeText(context, message,
										Toast.LENGTH_LONG).show();
								if (isAdded()) {
									forward();
									// Focus is cleared and the keyboard hidden after forward(), so
									// the soft keyboard does not stay open over the group list.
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
					e.printStackTrace();
					Toast.makeText(
							context,
							context.getString(R.string.NETWORK_ERROR),
							Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(context,
						context.getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG)
						.show();
			}
			// Reached after every handled branch, including a caught JSONException, so the
			// progress dialog closes on success and on error.
			cpg.Dismiss();
		}
	}
}
