/*
 * Shows UserBean rows with a display name, a coloured status and an action image. The
 * constructor's flag decides whether the image can appear at all. When the flag is on, the image
 * shows only for members whose status is non-empty and not "Group Admin". The image's click
 * handler casts parent to AdapterView, so this adapter must be attached to an AdapterView such as
 * a ListView. Row backgrounds alternate between white and light grey.
 */
package com.PriviRel.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.PriviRel.PriviRel.R;
import com.PriviRel.beans.UserBean;

import java.util.List;

public class GroupMemberDetailAdapter extends BaseAdapter {
	private List<UserBean> list;
	private LayoutInflater inflater = null;
	/**
	 * When false, the action image is hidden on every row, whatever the member's status.
	 */
	private boolean flag = false;

	public GroupMemberDetailAdapter(Activity activity, List<UserBean> list,
			boolean flag) {
		this.list = list;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.flag = flag;
	}

	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position rather than the UserBean, so callers index the list themselves.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.group_member_row2, null);

		ImageView iv = (ImageView) vi.findViewById(R.id.imageView2);
		// The row is copied into a final local so the anonymous listener can pass it to
		// performItemClick.
		final View row = vi;
		// A tap on the image is first the row's item click, which gives the image this row's
		// action, and then that action.
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AdapterView<?>) parent).performItemClick(row, position, position);
				v.performClick();
			}
		});

		if (flag) {

			// An empty status is treated like an admin, and the check ignores case. For example,
			// "group admin" or "" hides the image, while "Member" shows it.
			if (TextUtils.isEmpty(list.get(position).getStatus())
					|| list.get(position).getStatus()
							.equalsIgnoreCase("Group Admin")) {
				// INVISIBLE rather than GONE keeps the image's space in the layout, so rows stay
				// the same width whether or not the image shows.
				iv.setVisibility(View.INVISIBLE);
			} else {
				iv.setVisibility(View.VISIBLE);

			}
		} else {
			// The image is set on every bind because a recycled row may have had it visible.
			iv.setVisibility(View.INVISIBLE);
		}

		TextView nameTV = (TextView) vi.findViewById(R.id.categoryName);
		TextView statusTV = (TextView) vi.findViewById(R.id.status);
		// The user name takes precedence over the mobile number. When both are empty, the name
		// text is cleared.
		if (!TextUtils.isEmpty(list.get(position).getUserName())) {
			nameTV.setText(list.get(position).getUserName());
		} else if (!TextUtils.isEmpty(list.get(position).getMobileNo())) {
			nameTV.setText(list.get(position).getMobileNo());

		} else {
			nameTV.setText("");
		}
		// "Group Admin" is coloured green and any other status grey, both through an HTML font
		// tag. An empty status clears the status text.
		if (!TextUtils.isEmpty(list.get(position).getStatus())) {
			if (list.get(position).getStatus()
					.equalsIgnoreCase("Group Admin")) {
				statusTV.setText(Html.fromHtml("<font color='#50a020'>"
						+ list.get(position).getStatus() + "</font>"));
			} else {
				statusTV.setText(Html.fromHtml("<font color='#9a9a9a'>"
						+ list.get(position).getStatus() + "</font>"));

			}
		} else {
			statusTV.setText("");
		}

		// Even positions get white and odd positions light grey. A new drawable is set each time
		// because the row may be recycled from the other parity.
		GradientDrawable gd1 = new GradientDrawable();
		gd1.setShape(GradientDrawable.RECTANGLE);
		gd1.setCornerRadius(2);
		if (position % 2 == 0) {
			gd1.setColor(Color.parseColor("#ffffff"));
			setdrwable(gd1, vi);
		} else {
			gd1.setColor(Color.parseColor("#f7f7f7"));
			setdrwable(gd1, vi);
		}

		return vi;
	}

	@SuppressLint("NewApi")
	private void setdrwable(Drawable gd, View vi) {
		if (Build.VERSION.SDK_INT >= 16) {
			vi.setBackground(gd);
		} else {
			vi.setBackgroundDrawable(gd);
		}

	}
}
