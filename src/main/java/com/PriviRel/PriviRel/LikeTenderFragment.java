/*
 * Lists the tenders the user has liked, read one page at a time from the local database through
 * DBController. getTenderList takes the current page and search text and starts getLocalTenders.
 * That task replaces listTenderBeans with the rows it read, then either creates or extends the
 * adapter, or shows an error row. The scroll listener raises page as the list nears its end, and
 * refresh resets the paging state to start again from page 1. All loads are skipped, with an
 * alert, while GCMIntentService.isFlag is set.
 */
package com.PriviRel.PriviRel;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.PriviRel.Adapter.ErrorListAdapter;
import com.PriviRel.Adapter.TenderListAdapter;
import com.PriviRel.TTDatabase.DBController;
import com.PriviRel.beans.TenderBean;
import com.PriviRel.other.AlertMessage;
import com.PriviRel.other.ClearData;
import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.Validation;

import java.util.ArrayList;

public class LikeTenderFragment extends Fragment {


	/*******************************************************************************
	 * Variable Declaration
	 ******************************************************************************/

	private ArrayList<TenderBean> listTenderBeans;
	private ListView listView;
	private TenderListAdapter adapter;

	private String subNo;

	private View footerView;
	/**
	 * page is the last page requested; listSize is the row count of the last result applied to the
	 * adapter, which the scroll listener uses to wait until that result has arrived.
	 */
	private int page,listSize=0;

	RelativeLayout RelativeLayout1;

	/******************************************************************************/
	public void refreshList(String search){
		// Reloads the current page with the search text read from HomeActivity.
		getTenderList(page);
	}

	public void refresh(String search){
		// Clearing the adapter makes the next setTenderList build a new one instead of appending
		// to the old rows.
		page = 1;
		adapter = null;
		listSize = 0;
		listTenderBeans = new ArrayList<TenderBean>();

		getTenderList(page);
	}

	public void onLoadFragment(){
		getTenderList(page);
	}


	/*******************************************************************************
	 * Override Function
	 ******************************************************************************/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_mytender, container, false);

		RelativeLayout1 = (RelativeLayout) v.findViewById(R.id.RelativeLayout1);
		// get list view by id
		listView = (ListView) v.findViewById(R.id.listView);

		ClearData other = new ClearData();
		// list initialization
		listTenderBeans = new ArrayList<TenderBean>();
		listSize = 0;

		LayoutInflater inflat = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflat.inflate(R.layout.progress_footer,null, false);

		// The empty adapter only gives the list something to show at once; adapter is then set to
		// null so the first result creates a real adapter.
		adapter = new TenderListAdapter(getActivity(),new ArrayList<TenderBean>(),null,"1",4);
		listView.setAdapter(adapter);
		page = 1;
		adapter = null;

		other.cancelIdNotification(getActivity().getApplicationContext(), 1);
		other.cancelIdNotification(getActivity().getApplicationContext(), 2);

		subNo = GetPreferences.getPreferences(getActivity(), "subNo");

		getTenderList(page);
		listView.setOnScrollListener(mOnScrollListener);

		return v;
	}

	/*******************************************************************************
	 * User Defined Function
	 ******************************************************************************/

	// get Tender List from local database
	private void getTenderList(int page) {
		subNo = GetPreferences.getPreferences(getActivity(),"subNo");
		// While this flag is set no load starts and the user gets an alert instead.
		boolean is_fetch = GCMIntentService.isFlag;
		if(is_fetch){
			AlertMessage.setAlert(getActivity(), getActivity().getResources().getString(R.string.live_tender_sync_back));
		}else if(subNo != null){
			HomeActivity activity = (HomeActivity) getActivity();
			String search = activity.getSearchValue();
			if(TextUtils.isEmpty(search)){
				// A null third parameter tells getLocalTenders to read all liked tenders rather
				// than run a search.
				new getLocalTenders().execute(subNo,String.valueOf(page),null);
			}else{
				new getLocalTenders().execute(subNo,String.valueOf(page),search);
			}
		}else{
			Validation.sendLogin(getActivity());
		}
	}

	// set Error in list view
	private void settingError(String status,boolean isClick){
		RelativeLayout1.setBackgroundColor(Color.WHITE);
		ErrorListAdapter errorListAdapter = new ErrorListAdapter(getActivity(), status, isClick);
		listView.setAdapter(errorListAdapter);
		listView.setDividerHeight(0);
		footerView.setVisibility(View.GONE);
	}

	// set List View
	private void setTenderList(){
		HomeActivity activity = (HomeActivity) getActivity();
		String strSearchText = activity.getSearchValue();
		if(listTenderBeans != null){
			if(adapter == null){
				if(TextUtils.isEmpty(strSearchText)){
					adapter = new TenderListAdapter(getActivity(),listTenderBeans,null,"1",4);
				}else{
					adapter = new TenderListAdapter(getActivity(),listTenderBeans,strSearchText,"1",4);
				}
				listView.setAdapter(adapter);
			}else{
				if(TextUtils.isEmpty(strSearchText)){
					adapter.addTenderList(getActivity(),listTenderBeans,null);
				}else{
					adapter.addTenderList(getActivity(),listTenderBeans, strSearchText);
				}
				adapter.notifyDataSetChanged();
			}
			// Recording the size marks this result as applied, which lets the first scroll branch
			// request the next page.
			listSize = listTenderBeans.size();
		}
	}

	// set Tab Count
	public void setTabCount(){
		HomeActivity activity = (HomeActivity) getActivity();
		if(activity != null){
			activity.setTabCount();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && getActivity() != null) {
			// Each time the tab becomes visible, the current page is loaded again.
			getTenderList(page);
		}
	}

	/*******************************************************************************
	 * Async Task
	 ******************************************************************************/

	// get liked tenders from local database
	private class getLocalTenders extends AsyncTask<String, Void, Void> {

		String strSearchVal=null,subNo;

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// show footer progress
			try {
				footerView.setVisibility(View.VISIBLE);
			} catch (Exception e) { }
		}

		@Override
		protected Void doInBackground(String... params) {
			subNo = params[0];
			strSearchVal = params[2];

			DBController db_obj = DBController.getInstance(getActivity().getApplicationContext());

			try{
				if(strSearchVal == null){
					// Each call replaces listTenderBeans with just that page's rows; an exception
					// keeps the previous value.
					listTenderBeans = db_obj.getAllTenders(getActivity().getApplicationContext(),params[0],params[1],3);
				}else{
					listTenderBeans = db_obj.getSearchTender(params[0], params[1], strSearchVal,getActivity().getApplicationContext(),3);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void response) {
			super.onPostExecute(response);
			// An empty page shows the search-miss or "no liked tenders" error row in place of the
			// list.
			if(listTenderBeans != null && listTenderBeans.size() != 0){
				try {
					RelativeLayout1.setBackgroundColor(getResources().getColor(R.color.background));
					setTenderList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				if(strSearchVal != null){
					settingError(Constants.NO_RECORD_SEARCH, false);
				}else{
					settingError(("You have not liked any tender yet. To like a tender go to Live/Fresh tab."), false);
				}
			}
			// set tab count
			setTabCount();
			try {
				footerView.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// load the next page when the list is scrolled near its end
	private OnScrollListener mOnScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {        

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// Example: with page 1, 30 rows and listSize 30, first visible item 20 and 10 visible
			// gives 31, which is more than 1*30, so page 2 is requested. Once page is 2, more than
			// 60 is needed before page 3.
			if(listTenderBeans.size() >= 30 
					&& (page*30 < (firstVisibleItem + visibleItemCount + 1))
					&& (listSize == listTenderBeans.size())){

				page++;
				getTenderList(page);

			}else if(listSize >= 30
					&& (page*30 < (firstVisibleItem + visibleItemCount + listSize -listTenderBeans.size() + 1))){

				page++;
				getTenderList(page);
			}
		}

	};

}
