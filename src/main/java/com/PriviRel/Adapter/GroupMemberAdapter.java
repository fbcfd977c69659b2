/*
 * Lists GroupMemberBean entries as rows that show the member name, rendered as HTML, and a delete
 * image. Tapping the image clears that member's selected flag, removes the member from the list
 * and refreshes the view. The constructor keeps the caller's list object, so removals here change
 * that same list. Even rows get a white background and odd rows a light grey one.
 */
package com.PriviRel.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.PriviRel.PriviRel.R;
import com.PriviRel.beans.GroupMemberBean;

import java.util.LinkedList;
import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {
	/**
	 * The empty LinkedList is replaced in the constructor by the passed list, so this adapter and
	 * its creator share one list.
	 */
	private List<GroupMemberBean> groupMemberList = new LinkedList<GroupMemberBean>();
	private Activity activity;

	public GroupMemberAdapter(Activity activity,
			List<GroupMemberBean> groupMember) {
		this.activity = activity;
		groupMemberList = groupMember;
	}

	public int getCount() {
		return groupMemberList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		ViewHolder viewHolder;

		GradientDrawable gd1;
		// The holder is stored in the row's tag, so a recycled row skips the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_member_row, null);
			viewHolder = new ViewHolder();
			viewHolder.categoryName = (TextView) convertView
					.findViewById(R.id.categoryName);
			viewHolder.isDelete = (ImageView) convertView
					.findViewById(R.id.imageView2);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.categoryName.setText(Html.fromHtml(groupMemberList.get(
				position).getName()));

		// The listener is attached again on every bind so that it captures this bind's position.
		// Otherwise a recycled row would delete the member it showed before. For example, removing
		// position 2 of 5 moves the later members up one place, and notifyDataSetChanged rebinds
		// the rows with their new positions.
		viewHolder.isDelete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The flag is cleared before removal, so the removed bean reads as unselected
				// wherever else it is referenced.
				groupMemberList.get(position).setSelected(false);
				groupMemberList.remove(position);
				notifyDataSetChanged();

			}
		});
		gd1 = new GradientDrawable();
		gd1.setShape(GradientDrawable.RECTANGLE);
		gd1.setCornerRadius(2);
		// Even positions are white and odd positions light grey, so neighbouring rows differ.
		if (position % 2 == 0) {
			gd1.setColor(Color.parseColor("#ffffff"));
			setdrwable(gd1, convertView);
		} else {
			gd1.setColor(Color.parseColor("#f7f7f7"));
			setdrwable(gd1, convertView);
		}

		return convertView;
	}

	@SuppressLint("NewApi")
	private void setdrwable(Drawable gd, View vi) {
		if (Build.VERSION.SDK_INT >= 16) {
			vi.setBackground(gd);
		} else {
			vi.setBackgroundDrawable(gd);
		}

	}

	protected class ViewHolder {
		protected TextView categoryName;
		protected ImageView isDelete;
	}
}
