/*
 * Shows, in pages of 30, the tenders stored on the device for one group. Each page is read in a
 * background task and appended to a GroupTenderAdapter. onScroll requests the next page as the
 * visible rows near the end of the pages loaded so far. listTenderBeans holds only the latest
 * fetched page and listSize the size recorded when it was appended; onScroll compares the two.
 * Loading is skipped with an alert while GCMIntentService.isFlag is set, and goes to login when no
 * subNo is stored. Taps open group details or the scanned-tender list, and the public share
 * methods swap in share screens with the tender data as arguments.
 */
package com.PriviRel.PriviRel;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.PriviRel.Adapter.ErrorListAdapter;
import com.PriviRel.Adapter.GroupTenderAdapter;
import com.PriviRel.TTDatabase.DBGroupOperation;
import com.PriviRel.TTDatabase.DbScanTenderOperation;
import com.PriviRel.beans.TenderBean;
import com.PriviRel.other.AlertMessage;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.Validation;

import java.util.ArrayList;

public class GroupTenderList extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {
	private ListView listView;
	private ImageView tabHide, scanTenders;
	private TextView groupTitle, scanTendersCount;
	private ArrayList<TenderBean> listTenderBeans;
	private String subNo;
	/**
	 * The last page number requested; it starts at 1 and only onScroll increases it.
	 */
	private int page;
	private View footerView;
	private ErrorListAdapter errorListAdapter;
	/**
	 * The size of the page most recently handed to setTenderList. onScroll uses it to detect a
	 * newly fetched, shorter page.
	 */
	private int listSize = 0;
	private String groupId = null, groupName = null, groupCount = null;
	private DBGroupOperation dbGroupOperation;
	private DbScanTenderOperation dbScanTenderOperation;
	/**
	 * Stays null until the first non-empty page arrives. setTenderList then creates it and later
	 * appends to it.
	 */
	private GroupTenderAdapter adapter;
	private RelativeLayout groupLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.group_tender_listing, container, false);
		listView = (ListView) v.findViewById(R.id.listView);
		tabHide = (ImageView) v.findViewById(R.id.hide_tab);
		scanTenders = (ImageView) v.findViewById(R.id.camera_group);
		groupTitle = (TextView) v.findViewById(R.id.title_group);
		scanTendersCount = (TextView) v.findViewById(R.id.scan_tenders_count);
		groupLayout = (RelativeLayout) v.findViewById(R.id.view);
		dbScanTenderOperation = new DbScanTenderOperation();
		dbGroupOperation = new DBGroupOperation();
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			groupName = bundle.getString("groupName");
			groupCount = bundle.getString("groupCount");
			groupId = bundle.getString("groupId");
			// The count comes from the local database as an int turned into text. For example,
			// "Civil" with 12 tenders titles "Civil (12)", while 0 shows just "Civil".
			String count = dbGroupOperation.getGroupTenderCount(getActivity().getApplicationContext(), groupId) + "";
			if (!TextUtils.isEmpty(groupName)) {
				if (!TextUtils.isEmpty(count) && !count.equalsIgnoreCase("0")) {
					groupTitle.setText(groupName + " (" + count + ")");
				} else {
					groupTitle.setText(groupName);
				}
			}
		}

		listTenderBeans = new ArrayList<TenderBean>();
		listSize = 0;

		footerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.progress_footer, null, false);
		// The progress footer is added before setAdapter, as older ListView versions require.
		listView.addFooterView(footerView);
		
		// A placeholder adapter with an empty list is set, then the field is cleared so the first
		// loaded page builds a fresh adapter in setTenderList.
		adapter = new GroupTenderAdapter(getActivity(), new ArrayList<TenderBean>(), null,
				"3", 4, groupName);
		listView.setAdapter(adapter);
		page = 1;
		adapter = null;
		subNo = GetPreferences.getPreferences(getActivity(), "subNo");
		getTenderList(page);
		groupTitle.setOnClickListener(this);
		groupLayout.setOnClickListener(this);
		listView.setOnScrollListener(this);
		tabHide.setOnClickListener(this);
		scanTenders.setOnClickListener(this);
		return v;
	}

	public void shareMultipleTender(ArrayList<TenderBean> list) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		GroupShareMultipleTender groupShareMultipleTender = new GroupShareMultipleTender();
		Bundle bundle = new Bundle();
		bundle.putSerializable("TenderList", list);
		groupShareMultipleTender.setArguments(bundle);
		fragmentTransaction.replace(R.id.group_layout, groupShareMultipleTender, "GroupShare");
		fragmentTransaction.commit();
	}

	/**
	 * Each resume refreshes the scan badge and reloads the page number currently held in page.
	 */
	public void onResume() {
		super.onResume();
		getScanTenderCount();

		refreshList();
		clearMultiSelection();
	}

	/**
	 * Called on both resume and pause, so a multi-selection started in the adapter does not
	 * survive leaving the screen.
	 */
	public void clearMultiSelection() {
		if (adapter != null) {
			adapter.setFinishMultiSelection();
		}
	}

	public void onPause() {
		super.onPause();
		clearMultiSelection();

	}

	public void getScanTenderCount() {
		int tenderCount = dbScanTenderOperation.getScanTenderCount(getActivity(), groupId);

		// The badge is shown only for a non-zero count of scanned tenders for this group.
		if (tenderCount != 0) {
			scanTendersCount.setVisibility(View.VISIBLE);
			scanTendersCount.setText(String.valueOf(tenderCount));
		} else {
			scanTendersCount.setVisibility(View.GONE);
		}
	}

	/**
	 * The argument keys match what GroupShareTender reads: tsrNo, TID, isFav, isView and brief.
	 * The replace adds no back-stack entry.
	 */
	public void shareTender(String tsrNo, String TID, String isFav, String isView, String tenderBrief) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		GroupShareTender groupShareTender = new GroupShareTender();
		Bundle bundle = new Bundle();
		bundle.putString("tsrNo", tsrNo);
		bundle.putString("TID", TID);
		bundle.putString("isFav", isFav);
		bundle.putString("isView", isView);
		bundle.putString("brief", tenderBrief);
		groupShareTender.setArguments(bundle);
		fragmentTransaction.replace(R.id.group_layout, groupShareTender, "GroupShare");
		fragmentTransaction.commit();
	}

	private void setTenderList(String subNo1) {
		if (listTenderBeans != null) {
			if (adapter == null) {
				adapter = new GroupTenderAdapter(getActivity(), listTenderBeans, null, "3", 4,
						groupName);
				listView.setAdapter(adapter);
			} else {
				adapter.addTenderList(getActivity(), listTenderBeans, null);
				adapter.notifyDataSetChanged();
			}
			// Records the fetched page size, so onScroll can tell whether the latest fetch has
			// been appended.
			listSize = listTenderBeans.size();
		}
	}

	private void getTenderList(int page1) {
		// While this static flag is true, nothing is loaded and the sync alert is shown instead.
		boolean isScan = GCMIntentService.isFlag;
		if (isScan) {
			AlertMessage.setAlert(getActivity(), getActivity().getResources().getString(
					R.string.live_tender_sync_back));
		} else {
			if (subNo != null) {
				new getLocalTenders().execute(String.valueOf(page1));
			} else {
				Validation.sendLogin(getActivity());
			}
		}
	}

	public void refreshList() {
		getTenderList(page);
	}

	/**
	 * Shows a message in place of the list and hides the footer.
	 */
	private void settingError(String message, boolean isSearch) {

		errorListAdapter = new ErrorListAdapter(getActivity(), message, isSearch);
		listView.setAdapter(errorListAdapter);
		listView.setDividerHeight(0);
		footerView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view:
			FragmentManager fragmentManager3 = getFragmentManager();
			FragmentTransaction fragmentTransaction3 = fragmentManager3.beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putString("groupName", groupName);
			// The detail screen receives the id under "groupID", while this fragment reads its own
			// argument as "groupId".
			bundle.putString("groupID", groupId);
			bundle.putString("groupCount", groupCount);
			GroupDetailFragment groupDetailFragment = new GroupDetailFragment();
			groupDetailFragment.setArguments(bundle);
			fragmentTransaction3.replace(R.id.group_layout, groupDetailFragment, "GroupDetail");
			fragmentTransaction3.addToBackStack("GroupTender");
			fragmentTransaction3.commit();
			break;
		case R.id.title_group:
			FragmentManager fragmentManager2 = getFragmentManager();
			FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
			Bundle bundle1 = new Bundle();
			bundle1.putString("groupName", groupName);
			bundle1.putString("groupID", groupId);
			bundle1.putString("groupCount", groupCount);
			GroupDetailFragment groupDetailFragment1 = new GroupDetailFragment();
			groupDetailFragment1.setArguments(bundle1);
			fragmentTransaction2.replace(R.id.group_layout, groupDetailFragment1, "GroupDetail");
			fragmentTransaction2.addToBackStack("GroupTender");
			fragmentTransaction2.commit();
			break;
		case R.id.hide_tab:
			HomeActivity suppliers = (HomeActivity) getActivity();
			if (suppliers != null) {
				suppliers.showHideTab();
			}
			break;
		case R.id.camera_group:
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			Bundle bundle2 = new Bundle();
			bundle2.putString("groupName", groupName);
			bundle2.putString("groupID", groupId);
			bundle2.putString("groupCount", groupCount);
			GroupScanTenderList scanTenderList = new GroupScanTenderList();
			scanTenderList.setArguments(bundle2);
			fragmentTransaction.replace(R.id.group_layout, scanTenderList, "GroupScanTender");
			fragmentTransaction.addToBackStack("GroupTender");
			fragmentTransaction.commit();
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, with page 1, 30 rows loaded and listSize 30, showing rows 20 to 29 gives
		// 20+10+1 = 31 > 30, so page 2 is requested. The second branch adds the difference
		// listSize minus the latest page size to that sum.
		if (listTenderBeans.size() >= 30 && 
				page * 30 < firstVisibleItem + visibleItemCount + 1
				&& listSize == listTenderBeans.size()) {
			page = page + 1;
			getTenderList(page);
		} else {
			if (listSize >= 30 && 
					page * 30 < firstVisibleItem + visibleItemCount
					+ listSize - listTenderBeans.size() + 1) {
				page = page + 1;
				getTenderList(page);
			}
		}
		// A latest fetch smaller than the recorded size, for example 30 then 12, resyncs listSize
		// to 12 and refreshes the title count. An empty fetch also shows the not-found message.
		if (listSize > listTenderBeans.size()) {
			if (listTenderBeans.size() == 0) {
				settingError(getActivity().getResources().getString(R.string.group_tender_not_found), false);
			}
			listSize = listTenderBeans.size();
			DBGroupOperation dbGroupOperation = new DBGroupOperation();
			String count = dbGroupOperation.getGroupCount(getActivity().getApplicationContext(), groupId);
			if (!TextUtils.isEmpty(count)) {
				// getGroupCount supplies the count here, whereas onCreateView used
				// getGroupTenderCount; "0" shows the name alone.
				groupCount = count;
				if (groupCount == null
						| groupCount.equals("0")
						| groupCount.length() == 0) {
					groupTitle.setText(groupName);
				} else {
					groupTitle.setText(groupName + " (" + groupCount + ")");
				}
			}

		}

	}

	/**
	 * Runs the database query for one page off the main thread, then either appends the rows or
	 * shows the not-found message, and hides the footer at the end.
	 */
	private class getLocalTenders extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				footerView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			DBGroupOperation dbGroupOperation = new DBGroupOperation();
			try {
				// Replaces the field rather than appending, so after each fetch listTenderBeans
				// holds only that page's rows. params[0] is the page number as text.
				listTenderBeans = dbGroupOperation.getGroupTenders(getActivity().getApplicationContext(), params[0],
						groupId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void response) {
			super.onPostExecute(response);
			// A null result, for example after the query threw, is treated like an empty page and
			// shows the not-found message.
			if (listTenderBeans != null && listTenderBeans.size() != 0) {
				try {
					setTenderList(subNo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					settingError(getActivity().getResources().getString(R.string.group_tender_not_found), false);
				} catch (Exception e) {
				}
			}
			try {
				footerView.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
