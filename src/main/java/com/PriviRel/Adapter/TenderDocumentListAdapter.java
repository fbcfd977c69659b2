package com.PriviRel.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.PriviRel.PriviRel.R;

import java.util.List;

/**
 * Rows of downloaded files, each an Object[]{file name, path, display name or null}: the display
 * name when there is one, else the file name, with the file name beneath.
 */
public class TenderDocumentListAdapter extends BaseAdapter {

	private Activity activity;
	private List<Object[]> list;

	public TenderDocumentListAdapter(Activity activity, List<Object[]> list) {
		this.activity = activity;
		this.list = list;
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
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.tender_document_row, parent, false);
		}
		Object[] row = list.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.documentName);
		TextView fileName = (TextView) convertView.findViewById(R.id.documentMessage);
		name.setText(row[2] != null ? row[2].toString() : row[0].toString());
		fileName.setText(row[0].toString());
		fileName.setVisibility(row[2] != null ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
