/*
 * Binds each filter row to the platform's two-line list item, with the label in the upper line and
 * the trimmed value in the lower one.
 */
package com.PriviRel.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the current filter: {String label, String value}, e.g. {"Country", "India, Nepal"}.
 */
public class FilterAdpter extends ArrayAdapter<Object[]> {

	public FilterAdpter(Activity activity, List<Object[]> list) {
		// text1 is given so the base class can find a TextView when it builds the row. getView
		// then overwrites the text that the base class put there from the row's toString.
		super(activity, android.R.layout.simple_list_item_2, android.R.id.text1, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Object[] row = getItem(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(String.valueOf(row[0]));
		((TextView) view.findViewById(android.R.id.text2)).setText(String.valueOf(row[1]).trim());
		return view;
	}
}
