/*
 * Binds DocumentBean rows into tender_document_row views, reusing convertView when one is given.
 * The list is held by reference and must be non-null before the adapter is bound, since getCount
 * reads its size directly.
 */
package com.PriviRel.Adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.PriviRel.PriviRel.R;
import com.PriviRel.beans.DocumentBean;

import java.util.List;

/**
 * One row per document, in list order: its display name, and for a document that must be bought
 * (IsOtherDocAvailable "0") the server's message.
 */
public class TenderDocumentAdapter extends BaseAdapter {

	private Activity activity;
	private List<DocumentBean> list;

	public TenderDocumentAdapter(Activity activity, List<DocumentBean> list) {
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
		DocumentBean bean = list.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.documentName);
		TextView message = (TextView) convertView.findViewById(R.id.documentMessage);
		name.setText(bean.getDisplayName());
		String docMessage = bean.getDocMessage();
		// The message shows only when IsOtherDocAvailable is exactly "0" and the text is neither
		// empty nor the literal string "null". Calling equals on the constant keeps a null flag
		// from throwing.
		if ("0".equals(bean.getIsOtherDocAvailable()) && !TextUtils.isEmpty(docMessage) && !docMessage.equals("null")) {
			message.setText(docMessage);
			message.setVisibility(View.VISIBLE);
		} else {
			// The message is hidden in every other case, so a recycled row never keeps a message
			// from an earlier document.
			message.setVisibility(View.GONE);
		}
		return convertView;
	}
}
