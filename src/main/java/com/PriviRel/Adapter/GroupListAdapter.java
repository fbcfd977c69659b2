/*
 * Shows each GroupBean as one list row whose text is the group name, followed by its group count
 * in parentheses. getView reuses a recycled row when the list hands one in. The count is read from
 * the list given to the constructor, so it follows that list's current size. Rows alternate
 * between white and light grey backgrounds.
 */
package com.PriviRel.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.PriviRel.PriviRel.R;
import com.PriviRel.beans.GroupBean;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {

	private List<GroupBean> list;
	private LayoutInflater inflater = null;
	private Activity activity;

	public GroupListAdapter(Activity activity, List<GroupBean> list) {
		this.list = list;
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {

		return list.size();
	}

	/**
	 * Returns the position itself, not the bean, so a caller that wants the bean must index its
	 * own list with this value.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		if (convertView == null)
			vi = inflater.inflate(R.layout.group_name_row, null);

		TextView name = (TextView) vi.findViewById(R.id.name);
		String count = list.get(position).getGroupCount();
		// A count of "3" gives "name (3)". A count of "0" gives "name " with only the trailing
		// space, so empty groups show no number.
		if (count.equals("0")) {
			count = "";
		} else {
			count = "(" + count + ")";
		}
		name.setText(list.get(position).getGroupName() + " " + count);

		// A new drawable is made and set on every bind, because a recycled row may still carry the
		// other row's colour.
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
		// setBackground exists only from API 16, so older devices use setBackgroundDrawable. The
		// annotation silences lint's check on the newer call.
		if (Build.VERSION.SDK_INT >= 16) {
			vi.setBackground(gd);
		} else {
			vi.setBackgroundDrawable(gd);
		}

	}
}
