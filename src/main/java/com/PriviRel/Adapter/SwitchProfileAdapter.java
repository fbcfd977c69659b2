/*
 * Shows a list of SwitchProfileBean entries in a ListView with two row layouts: entries whose type
 * is 1 become grey header rows, and all others become rows with a name, a login icon and a delete
 * icon. Tapping a row's name or login icon does one of two things. For an entry with a real email
 * that is not logged in, it calls LogoutLoginService.logoutLogin. For the "Other" entry, it opens
 * Category with the extra "flag" set to "0" and finishes the activity. The delete icon asks for
 * confirmation and then runs DeleteCategory, which posts JSON to DeleteCategoryList and, on
 * success, removes the entry from the list and redraws it.
 */
package com.PriviRel.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.PriviRel.Category;
import com.PriviRel.PriviRel.R;
import com.PriviRel.beans.SwitchProfileBean;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.Constants;
import com.PriviRel.other.CustomeProgressGif;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.LogoutLoginService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchProfileAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * The constructor replaces this empty list with the caller's own list reference, so a removal
	 * in DeleteCategory changes the caller's list too.
	 */
	private List<SwitchProfileBean> categoryList = new ArrayList<SwitchProfileBean>();
	/**
	 * When true, rows that are not logged in show both the delete and login icons; when false, the
	 * delete icon stays hidden.
	 */
	private boolean flag;

	/**
	 * View type ids returned by getItemViewType; they must lie in 0 to getViewTypeCount() - 1,
	 * which is why that method returns 2.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ROW = 1;

	public SwitchProfileAdapter(Activity activity,
			List<SwitchProfileBean> categoryList, boolean flag) {
		this.activity = activity;
		this.categoryList = categoryList;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return categoryList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the bean; callers must index categoryList
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only type 1 yields a header; any other type value, including 0, is drawn as a normal
		// row.
		return categoryList.get(position).getType() == 1 ? TYPE_HEADER
				: TYPE_ROW;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		LayoutInflater inflater = activity.getLayoutInflater();

		// A new layout is inflated only when ListView has no recycled view; recycled views of the
		// same type keep their ViewHolder in the tag, so findViewById runs once per view.
		if (convertView == null) {

			if (getItemViewType(position) == TYPE_HEADER) {

				convertView = inflater.inflate(R.layout.switch_profile_header,
						null);

				holder = new ViewHolder();

				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.switch_profile_header_view);
				holder.categoryName = (TextView) convertView
						.findViewById(R.id.categoryName);
				// Captured only when the view is created and not refreshed on reuse, so the code
				// below reads the login state from the bean instead.
				holder.isLogin = categoryList.get(position).getIsLogin();

				convertView.setTag(holder);

			} else {

				convertView = inflater.inflate(R.layout.switch_profile_listrow,
						null);

				holder = new ViewHolder();

				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.switch_profile_listrow_view);

				holder.categoryName = (TextView) convertView
						.findViewById(R.id.categoryName);

				holder.isLogin = categoryList.get(position).getIsLogin();

				holder.isDelete = (ImageView) convertView
						.findViewById(R.id.categoryDelete);

				holder.login = (ImageView) convertView
						.findViewById(R.id.categoryLogin);

				convertView.setTag(holder);
			}

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 0 is TYPE_HEADER and 1 is TYPE_ROW.
		if (getItemViewType(position) == 0) {

			holder.categoryName.setText(Html.fromHtml(categoryList
					.get(position).getCategoryName()));
			holder.layout.setBackgroundColor(Color.parseColor("#efefef"));

		} else if (getItemViewType(position) == 1) {

			// With flag false and a row not logged in, the login icon is shown and the delete icon
			// is hidden.
			if (flag == false) {
				holder.isDelete.setVisibility(View.INVISIBLE);
				holder.login.setVisibility(View.VISIBLE);
			} else {
				holder.isDelete.setVisibility(View.VISIBLE);
			}

			// A logged-in row ("1") hides both icons whatever the flag is. For example, flag false
			// with isLogin "0" leaves delete invisible and login visible from the step above,
			// while flag true with "0" shows both icons.
			if (categoryList.get(position).getIsLogin()
					.equalsIgnoreCase("1")) {
				holder.isDelete.setVisibility(View.INVISIBLE);
				holder.login.setVisibility(View.INVISIBLE);
			} else if (flag == true) {
				holder.isDelete.setVisibility(View.VISIBLE);
				holder.login.setVisibility(View.VISIBLE);
			}

			holder.categoryName.setText(Html.fromHtml(categoryList
					.get(position).getCategoryName()));

			if (categoryList.get(position).getIsLogin()
					.equalsIgnoreCase("1")) {
				holder.layout.setBackgroundColor(Color.parseColor("#efefef"));
			} else {
				holder.layout.setBackgroundColor(Color.parseColor("#f0f0f0"));
			}

			// Listeners are attached again on every bind, so the captured final position always
			// matches the bean shown in this possibly recycled view.
			holder.login.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The "Other" entry is matched by its email field, ignoring case.
					if (!categoryList.get(position).getEmail()
							.equalsIgnoreCase("Other")) {

						if (!categoryList.get(position).getIsLogin()
								.equalsIgnoreCase("1")) {
							LogoutLoginService objLogoutLogin = new LogoutLoginService();
							objLogoutLogin.logoutLogin(activity,
									categoryList.get(position).getEmail(),
									categoryList.get(position)
											.getCategoryName());
						}

					} else if (categoryList.get(position).getEmail()
							.equalsIgnoreCase("Other")) {

						Intent intent = new Intent(activity, Category.class);
						intent.putExtra("flag", "0");

						activity.startActivity(intent);
						activity.finish();
					}

				}
			});

			holder.categoryName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!categoryList.get(position).getEmail()
							.equalsIgnoreCase("Other")) {

						if (!categoryList.get(position).getIsLogin()
								.equalsIgnoreCase("1")) {
							LogoutLoginService objLogoutLogin = new LogoutLoginService();
							objLogoutLogin.logoutLogin(activity,
									categoryList.get(position).getEmail(),
									categoryList.get(position)
											.getCategoryName());
						}

					} else if (categoryList.get(position).getEmail()
							.equalsIgnoreCase("Other")) {

						Intent intent = new Intent(activity, Category.class);
						intent.putExtra("flag", "0");

						activity.finish();
						activity.startActivity(intent);
					}
				}
			});

			holder.isDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The confirmation dialog opens only for rows whose isLogin is exactly "0"
					// (ignoring case); taps on any other row do nothing.
					if (categoryList.get(position).getIsLogin()
							.equalsIgnoreCase("0")) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								activity);
						builder.setMessage(
								"Are you sure you want to remove "
										+ categoryList.get(position)
												.getCategoryName() + " ?")
								.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (ConnectionStatus
														.isOnline(activity)) {

													String emailid = categoryList
															.get(position)
															.getEmail();
													String userStatus = GetPreferences.getPreferences(
															activity.getApplicationContext(),
															Constants.IS_USERSTATUS);
													String gcmid = GetPreferences.getPreferences(
															activity.getApplicationContext(),
															Constants.GCM_ID);
													// With boolean operands, & checks all three values
													// and gives the same result as &&; any missing value
													// shows the server error toast instead of starting
													// the request.
													if (emailid != null
															& userStatus != null
															& gcmid != null) {
														// The index travels to the task as a string and is
														// parsed back in onPostExecute to choose which entry
														// to remove.
														String pos = String
																.valueOf(position);
														String categoryName = categoryList
																.get(position)
																.getCategoryName();
														// Argument order must match doInBackground, which
														// reads gcmid, emailid, userstatus, position and
														// name from indices 0 to 4.
														new DeleteCategory()
																.execute(
																		gcmid,
																		emailid,
																		userStatus,
																		pos,
																		categoryName);
													} else {
														Toast.makeText(
																activity.getApplicationContext(),
																"Network Error or Server Busy, try after sometime",
																Toast.LENGTH_LONG)
																.show();
													}
												} else {
													Toast.makeText(
															activity.getApplicationContext(),
															"Internet is not available",
															Toast.LENGTH_LONG)
															.show();
												}
											}

										}).setNegativeButton("No", null);
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			});
		}
		// Alternate the row background color between even and odd positions
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);
		shape.setCornerRadius(2);

		// For example, position 3 is odd and gets #f7f7f7, and position 4 gets #ffffff; the shape
		// is set on the whole row view, not on holder.layout.
		if (position % 2 == 0) {
			shape.setColor(Color.parseColor("#ffffff"));
			setdrwable(shape, convertView);
		} else {
			shape.setColor(Color.parseColor("#f7f7f7"));
			setdrwable(shape, convertView);
		}

		return convertView;
	}

	protected class ViewHolder {
		protected String isLogin;
		protected RelativeLayout layout;
		protected TextView categoryName;
		protected ImageView isDelete;
		protected ImageView login;
	}

	/**
	 * Shows a progress indicator before the request and dismisses it at the end of onPostExecute,
	 * after the result has been handled.
	 */
	private class DeleteCategory extends AsyncTask<String, Void, String> {
		String pos;
		String categoryName;
		CustomeProgressGif cpg = new CustomeProgressGif(activity);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cpg.Show();
		}

		@Override
		protected String doInBackground(String... param) {

			String response = null;

			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("gcmid", param[0]);
				jsonObj.put("emailid", param[1]);
				jsonObj.put("userstatus", param[2]);
				// These fields are written on the background thread and read in onPostExecute;
				// AsyncTask makes those writes visible there.
				pos = param[3];
				categoryName = param[4];

				NetworkUtility objNetworkUtility = new NetworkUtility();
				response = objNetworkUtility
						.postHttp(
								"SwitchCategoryService.svc/"
										+ "DeleteCategoryList",
								jsonObj.toString());
			} catch (Exception e) {
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result != null) {

				try {

					JSONObject jsonObjRoot = new JSONObject(result);
					// A missing "DeleteCategoryListResult" object throws JSONException, which is
					// caught below, so no toast or list change happens.
					JSONObject DeleteCategoryListResult = jsonObjRoot
							.getJSONObject("DeleteCategoryListResult");

					// optString returns an empty string rather than null for a missing key, so a
					// missing field fails the comparisons below.
					String SuccessMessage = DeleteCategoryListResult
							.optString("SuccessMessage");
					String isDelete = DeleteCategoryListResult
							.optString("Isdelete");

					// Removal needs both "Success" and Isdelete "1". Isdelete "0" gives the
					// still-logged-in message, and any other combination shows nothing.
					if (SuccessMessage != null
							&& SuccessMessage.equalsIgnoreCase("Success")
							&& isDelete != null && isDelete.equalsIgnoreCase("1")) {

						if (categoryName != null) {
							Toast.makeText(
									activity.getApplicationContext(),
									categoryName + " has been removed.",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(
									activity.getApplicationContext(),
									"Category "
											+ " has been removed.",
									Toast.LENGTH_LONG).show();
						}
						
						if (pos != null) {

							// Removes the entry at the index captured when the dialog was
							// confirmed, then notifyDataSetChanged rebinds the visible rows
							// against the shortened list.
							categoryList.remove(Integer.parseInt(pos));
							notifyDataSetChanged();
						}
						
					} else if (isDelete != null && isDelete.equalsIgnoreCase("0")) {
						
						if (categoryName != null) {
						Toast.makeText(
								activity.getApplicationContext(),
								categoryName
										+ " cannot be removed as you are currently login into this group, logout and try again.",
								Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(
									activity.getApplicationContext(),
									"Category"
											+ " cannot be removed as you are currently login into this group, logout and try again.",
									Toast.LENGTH_LONG).show();
							
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A null result means doInBackground failed or got no response.
				Toast.makeText(activity.getApplicationContext(),
						"Network Error or Server Busy, try after sometime",
						Toast.LENGTH_LONG).show();
			}
			cpg.Dismiss();
		}
	}

	@SuppressLint("NewApi")
	private void setdrwable(Drawable shape, View convertView) {
		if (Build.VERSION.SDK_INT >= 16)
			convertView.setBackground(shape);
		else
			convertView.setBackgroundDrawable(shape);

	}
}
