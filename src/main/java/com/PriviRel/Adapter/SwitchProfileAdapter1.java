/*
 * Shows a list of SwitchProfileBean entries, each in the same single-layout row with a name and a
 * login icon, with no header rows and no delete action. Tapping the icon or the name does one of
 * two things. For an entry whose email is not "Other" and that is not logged in, it calls
 * LogoutLoginService.logoutLogin. For the "Other" entry, it opens Category with extra "flag" set
 * to "0" and finishes the current activity.
 */
package com.PriviRel.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PriviRel.PriviRel.Category;
import com.PriviRel.PriviRel.R;
import com.PriviRel.beans.SwitchProfileBean;
import com.PriviRel.other.LogoutLoginService;

import java.util.LinkedList;
import java.util.List;

public class SwitchProfileAdapter1 extends BaseAdapter {
	private Activity activity;
	/**
	 * The constructor replaces this empty list with the caller's reference, so entries are read
	 * from the caller's list.
	 */
	private List<SwitchProfileBean> categoryList = new LinkedList<SwitchProfileBean>();

	public SwitchProfileAdapter1(Activity activity,
			List<SwitchProfileBean> categoryList) {
		this.activity = activity;
		this.categoryList = categoryList;
	}

	@Override
	public int getCount() {
		return categoryList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the bean; the row data is read from categoryList by
		// index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		LayoutInflater inflater = activity.getLayoutInflater();

		// The row is inflated only when ListView supplies no recycled view; otherwise the
		// ViewHolder stored in the tag is reused.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.switch_profile_listrow1,
					null);

			holder = new ViewHolder();

			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.view);

			holder.categoryName = (TextView) convertView
					.findViewById(R.id.categoryName);

			// Set only when the view is first created and not updated on reuse; the code below
			// reads the login state from the bean.
			holder.isLogin = categoryList.get(position).getIsLogin();

			holder.login = (ImageView) convertView
					.findViewById(R.id.imageView1);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.categoryName.setText(Html.fromHtml(categoryList
				.get(position).getCategoryName()));

		// Logged-in entries ("1", ignoring case) get #efefef and all others get #f0f0f0 on the
		// inner layout.
		if (categoryList.get(position).getIsLogin().equalsIgnoreCase("1")) {
			holder.layout.setBackgroundColor(Color.parseColor("#efefef"));
		} else {
			holder.layout.setBackgroundColor(Color.parseColor("#f0f0f0"));
		}

		// Listeners are replaced on every bind so the captured position matches the entry
		// currently shown in a recycled row.
		holder.login.setOnClickListener(new View.OnClickListener() {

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

					activity.startActivity(intent);
					activity.finish();
				}
				
			}
		});
		return convertView;
	}

	protected class ViewHolder {
		protected String isLogin;
		protected LinearLayout layout;
		protected TextView categoryName;
		protected ImageView login;
	}

	/**
	 * API 16 and later use setBackground, and earlier versions fall back to setBackgroundDrawable;
	 * the SuppressLint annotation silences the lint check for the guarded call.
	 */
	@SuppressLint("NewApi")
	private void setdrwable(Drawable shape, View convertView) {
		if (Build.VERSION.SDK_INT >= 16)
			convertView.setBackground(shape);
		else
			convertView.setBackgroundDrawable(shape);

	}
	
}
