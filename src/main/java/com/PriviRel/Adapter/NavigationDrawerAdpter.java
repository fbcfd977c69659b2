/*
 * Supplies drawer rows from a list of Object[] rows and reuses recycled row views when given. Each
 * row's first element is shown as text through String.valueOf, and the second, when it is an
 * Integer, becomes the icon's drawable resource.
 */
package com.PriviRel.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.PriviRel.PriviRel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the home drawer. Each row is {String label, Integer drawable}; the label goes into
 * R.id.syncNow_text, which HomeActivity reads to tell the rows apart.
 */
public class NavigationDrawerAdpter extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<Object[]> list = new ArrayList<Object[]>();

	public NavigationDrawerAdpter(Activity activity, List<Object[]> list) {
		inflater = LayoutInflater.from(activity);
		addNavigationDrawer(list);
	}

	public void addNavigationDrawer(List<Object[]> list) {
		// A null list becomes empty, so getCount returns 0 instead of failing. The caller's list
		// is kept by reference, not copied, so later changes to it are seen on the next bind.
		this.list = list != null ? list : new ArrayList<Object[]>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// A row is inflated only when there is no recycled view to reuse.
			view = inflater.inflate(R.layout.navigation_drawer_row, parent, false);
		}
		Object[] row = list.get(position);
		((TextView) view.findViewById(R.id.syncNow_text)).setText(String.valueOf(row[0]));
		ImageView icon = (ImageView) view.findViewById(R.id.drawer_icon);
		// A row with no second element, or with a non-Integer one, gets no icon. The icon is
		// cleared because a recycled view still holds the previous row's image.
		if (row.length > 1 && row[1] instanceof Integer) {
			icon.setImageResource((Integer) row[1]);
		} else {
			icon.setImageDrawable(null);
		}
		return view;
	}
}
