/*
 * Shows a dialog that lets the user share one tender, identified by its serial number and TID,
 * with one or more of their saved groups. When there are no local groups, it shows a dialog that
 * leads to creating a group instead. The group list is read once from the local database, and the
 * same list object is shared by the adapter and the click handlers, so the selection flags set
 * through the list rows are what the share handlers read. A share builds a JSON request with the
 * user's token and status, the tender fields, an optional comment and the selected group ids. It
 * hands that request to the background task, which posts it and, on success, records each
 * tender-group link locally.
 */
package com.PriviRel.other;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.PriviRel.Adapter.GroupShareTenderAdapter;
import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.TTDatabase.DBGroupOperation;
import com.PriviRel.PriviRel.R;
import com.PriviRel.beans.GroupBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupTenderShareAlert {
	/**
	 * The activity given to the constructor is used as context by the no-group dialog and by the
	 * background task, while showGroupSharing uses its own activity parameter.
	 */
	private Activity activity = null;

	public GroupTenderShareAlert(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Builds and shows the sharing dialog. tsrNo must be non-empty for either share action to send
	 * anything, and TID, isFav, isView and brief are copied into the request or passed on to group
	 * creation.
	 */
	public void showGroupSharing(final Activity activity,
			final String tsrNo, final String TID, final String isFav,
			final String isView, final String brief) {

		final Dialog dialog = new Dialog(activity);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_group_share_tender);
		final TextView tenderBrief = (TextView) dialog
				.findViewById(R.id.tenderBrief);
		ImageView shareImage = (ImageView) dialog
				.findViewById(R.id.share_image);
		final TextView showHideBrief = (TextView) dialog
				.findViewById(R.id.show_text);
		final EditText comment = (EditText) dialog
				.findViewById(R.id.addComment);
		TextView tid = (TextView) dialog.findViewById(R.id.tcno);
		ListView listView = (ListView) dialog.findViewById(R.id.listView);
		Button share = (Button) dialog.findViewById(R.id.create);
		TextView shareText = (TextView) dialog.findViewById(R.id.share_text);
		share.setTransformationMethod(null);
		share.setText("  Share  ");

		// An empty TID hides its label instead of showing "TID :" on its own.
		if (!TextUtils.isEmpty(TID)) {
			tid.setText("TID :" + TID);
		} else {
			tid.setVisibility(View.GONE);
		}

		// The brief starts collapsed, so a brief longer than 100 characters shows as its first 100
		// characters plus "...".
		showHideBrief(false, tenderBrief, brief, showHideBrief);


		
		
		DBGroupOperation dbGroupOperation=new DBGroupOperation();
		final List<GroupBean> list = dbGroupOperation.getGroupList(activity);
		if (null != list && list.size() > 0) {
			// a single group is selected by default
			if (list.size()==1) {
				list.get(0).setFlag(true);
			}
			// With fewer than 5 groups the share text link is hidden; the same rule is applied
			// again just before the dialog is shown.
			if (list.size() < 5) {
				shareText.setVisibility(View.GONE);
			} else {
				shareText.setVisibility(View.VISIBLE);
			}
			GroupShareTenderAdapter adapter = new GroupShareTenderAdapter(
					activity, list);
			listView.setAdapter(adapter);
		}

		showHideBrief.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Comparing the displayed text with the full brief tells which state is current:
				// the truncated preview differs, so a click expands it, while the full text
				// matches, so a click collapses it.
				if (!tenderBrief.getText().toString().equals(brief)) {
					showHideBrief(true, tenderBrief, brief, showHideBrief);
				} else {
					showHideBrief(false, tenderBrief, brief, showHideBrief);
				}
			}
		});

		shareText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Here comment validation runs before the tender and network checks, and an
				// invalid comment returns early and leaves the dialog open.
				String commentString = comment.getText().toString();
				if (!TextUtils.isEmpty(commentString)) {
					if (!new CommentValidation().isValidate(activity,
							commentString, comment)) {
						return;
					}
				}

				if (!TextUtils.isEmpty(tsrNo)) {
					boolean isNet = ConnectionStatus
							.isOnline(activity.getApplicationContext());
					if (isNet) {
						String token = GetPreferences.getPreferences(activity,
								Constants.TOKEN);
						String userStatus = GetPreferences.getPreferences(
								activity, Constants.IS_USERSTATUS);
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("appuserid", token);
							jsonObject.put("userstatus", userStatus);
							jsonObject.put("srno", tsrNo);
							jsonObject.put("TID", TID);
							jsonObject.put("isFav", isFav);
							if (!TextUtils.isEmpty(commentString)) {
								jsonObject.put("comments", commentString);
							}
							jsonObject.put("isView", isView);
							// Only groups whose flag is set are added. For example, three groups
							// with only the second flagged produce usergroup = [{"groupid": second
							// id}]. When none is flagged, a toast is shown and nothing is sent.
							if (null != list && !list.isEmpty()) {
								JSONArray jsonArray = new JSONArray();
								for (int i = 0; i < list.size(); i++) {
									if (list.get(i).isFlag()) {
										JSONObject childObject = new JSONObject();
										childObject.put("groupid",
												list.get(i).getGroupId());
										jsonArray.put(childObject);
									}
								}
								if (jsonArray!=null && jsonArray.length()>0) {
								jsonObject.put("usergroup", jsonArray);
								new shareTender().execute(jsonObject.toString());
								} else {
									Toast.makeText(activity, activity.getString(R.string.group_tender_share_no_select),Toast.LENGTH_LONG).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(activity.getApplicationContext(),
								activity.getString(R.string.NO_INTERNET),
								Toast.LENGTH_LONG).show();
					}
				}
				// Reached on every path except an invalid comment, so this dialog closes even when
				// no request was started.
				dialog.dismiss();
			}

		});

		

		// Switches to the group-creation dialog, carrying the tender fields in a Bundle under the
		// keys that GroupTenderShareCreateAlert forwards.
		shareImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupTenderShareCreateAlert tenderShareCreateAlert = new GroupTenderShareCreateAlert(
						activity);
				Bundle bundle = new Bundle();
				bundle.putString("tsrno", tsrNo);
				bundle.putString("tid", TID);
				bundle.putString("isView", isView);
				bundle.putString("isFav", isFav);
				bundle.putString("brief", brief);
				tenderShareCreateAlert.showPopPup(activity, bundle);
				dialog.dismiss();
			}
		});

		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button checks the tender number and connectivity first and validates the
				// comment only when online. It closes the dialog only after a request is started
				// or JSON building fails, so a missing group selection or no connection leaves the
				// dialog open for another try.
				if (!TextUtils.isEmpty(tsrNo)) {
					boolean isNet = ConnectionStatus
							.isOnline(activity.getApplicationContext());
					if (isNet) {
						String token = GetPreferences.getPreferences(activity,
								Constants.TOKEN);
						String userStatus = GetPreferences.getPreferences(
								activity, Constants.IS_USERSTATUS);
						String commentString = comment.getText().toString();
						if (!TextUtils.isEmpty(commentString)) {
							if (!new CommentValidation().isValidate(activity,
									commentString, comment)) {
								return;
							}
						}
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("appuserid", token);
							jsonObject.put("userstatus", userStatus);
							jsonObject.put("srno", tsrNo);
							jsonObject.put("TID", TID);
							jsonObject.put("isFav", isFav);
							jsonObject.put("isView", isView);
							if (!TextUtils.isEmpty(commentString)) {
								jsonObject.put("comments", commentString);
							}
							if (null != list && !list.isEmpty()) {
								JSONArray jsonArray = new JSONArray();
								for (int i = 0; i < list.size(); i++) {
									if (list.get(i).isFlag()) {
										JSONObject childObject = new JSONObject();
										childObject.put("groupid",
												list.get(i).getGroupId());
										jsonArray.put(childObject);
									}
								}
								if (jsonArray!=null && jsonArray.length()>0) {
									jsonObject.put("usergroup", jsonArray);
									// The keyboard is hidden from the comment field before the
									// dialog is dismissed.
									InputMethodManager imm = (InputMethodManager) activity
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									comment.clearFocus();
									imm.hideSoftInputFromWindow(
											comment.getWindowToken(), 0);
									new shareTender().execute(jsonObject
											.toString());
									dialog.dismiss();
								} else {
									Toast.makeText(activity, activity.getString(R.string.group_tender_share_no_select),Toast.LENGTH_LONG).show();
								}
								
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dialog.dismiss();
						}
					} else {
						Toast.makeText(activity.getApplicationContext(),
								activity.getString(R.string.NO_INTERNET),
								Toast.LENGTH_LONG).show();
					}
				}
			}

		});

		// A null or empty group list never shows the sharing dialog; the no-group dialog is shown
		// in its place.
		if (null != list && list.size() > 0) {
			if (list.size() >= 5) {
				shareText.setVisibility(View.VISIBLE);
			} else {
				shareText.setVisibility(View.GONE);
			}
			dialog.show();
		} else {
			noGroupFound(tsrNo, TID, isView, isFav, brief);
		}


	}

	/**
	 * Sets the brief and its toggle label. A true flag shows the full brief with the show-less
	 * label, and false shows the preview. An empty brief hides both views in either mode, and a
	 * brief of 100 characters or fewer hides the toggle because there is nothing to expand.
	 */
	private void showHideBrief(boolean flag, TextView tenderBrief,
			String stringTenderBrief, TextView showHideBrief) {
		if (flag) {
			if (!TextUtils.isEmpty(stringTenderBrief)) {
				tenderBrief.setText(stringTenderBrief);
				showHideBrief
						.setText(R.string.share_tender_show_less);
			} else {
				tenderBrief.setVisibility(View.GONE);
				showHideBrief.setVisibility(View.GONE);
			}
		} else {
			if (!TextUtils.isEmpty(stringTenderBrief)) {
				if (stringTenderBrief.length() > 100) {
					String subString = stringTenderBrief.substring(0, 100);
					tenderBrief.setText(subString + "...");
					showHideBrief
							.setText(R.string.share_tender_show_more);
				} else {
					tenderBrief.setText(stringTenderBrief);
					showHideBrief.setVisibility(View.GONE);
				}

			} else {
				tenderBrief.setVisibility(View.GONE);
				showHideBrief.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Shown when no local groups exist. Its add icon opens group creation with the same tender
	 * fields as the image in the sharing dialog.
	 */
	private void noGroupFound(final String tsrNo, final String TID,
			final String isView, final String isFav, final String brief) {
		final Dialog dialog = new Dialog(activity);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.no_found_group_cretion_alert);
		TextView Message = (TextView) dialog.findViewById(R.id.message);
		ImageView addGroup = (ImageView) dialog
				.findViewById(R.id.share_image);
		ImageSpan is = new ImageSpan(activity, R.drawable.plus_mini);
		SpannableString text = new SpannableString(
				activity.getString(R.string.group_no_found));
		// Replaces the single character at index 38 of the message with the plus drawable, so the
		// string resource must be at least 39 characters long or setSpan throws.
		text.setSpan(is, 38, 39, 0);
		Message.setText(text);
		
		addGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupTenderShareCreateAlert tenderShareCreateAlert = new GroupTenderShareCreateAlert(
						activity);
				Bundle bundle = new Bundle();
				bundle.putString("tsrno", tsrNo);
				bundle.putString("tid", TID);
				bundle.putString("isView", isView);
				bundle.putString("isFav", isFav);
				bundle.putString("brief", brief);
				tenderShareCreateAlert.showPopPup(activity, bundle);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Posts the request JSON off the main thread while a progress indicator is shown. It keeps the
	 * request text in param so that onPostExecute can read back the tender fields and group ids it
	 * sent.
	 */
	private class shareTender extends AsyncTask<String, Void, String> {
		CustomeProgressGif cpg = new CustomeProgressGif(activity);
		String param = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cpg.Show();
		}

		@Override
		protected String doInBackground(String... params) {
			param = params[0];
			String responce = new NetworkUtility().postHttp(
					"MyGroupService.svc/ShareTenderToGroup", params[0]);
			return responce;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Success requires ShareTenderToGroupResult.IsSuccess to equal "1", ignoring case.
			// Only then is each sent group id stored locally with the tender's srno, TID, isFav
			// and isView. A null response or unparsable JSON shows the network-error toast.
			if (null != result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (null != jsonObject) {
						jsonObject = jsonObject
								.optJSONObject("ShareTenderToGroupResult");
						if (null != jsonObject) {
							String isSuccess = jsonObject
									.optString("IsSuccess");
							String message = jsonObject.optString("Message");
							if (!TextUtils.isEmpty(isSuccess)
									&& isSuccess
											.equalsIgnoreCase("1")
									&& !TextUtils.isEmpty(param)) {
								JSONObject object = new JSONObject(param);
								if (null != object) {
									JSONArray jsonArray = object
											.optJSONArray("usergroup");
									DBGroupOperation dbGroupOperation=new DBGroupOperation();
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject childObject = jsonArray
												.optJSONObject(i);
										if (null != childObject) {
											if (null != object.optString("srno")) {
												dbGroupOperation.addTenderGroup(
														activity,
														childObject.optString("groupid"),
														object.optString("srno"),
														object.optString("TID"),
														object.optString("isFav"),
														object.optString("isView"),
														true);
											}
										}
									}
								}
							}
							// The server message is shown whether or not the share succeeded; an
							// empty message falls back to the network-error text.
							if (!TextUtils.isEmpty(message)) {
								Toast.makeText(activity, message,
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(
										activity,
										activity.getString(R.string.NETWORK_ERROR),
										Toast.LENGTH_LONG).show();
							}
						}
					}
				} catch (JSONException e) {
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
			// Runs after each handled outcome, including a JSON parse failure, so the progress
			// indicator is closed in those cases.
			cpg.Dismiss();
		}
	}

}
