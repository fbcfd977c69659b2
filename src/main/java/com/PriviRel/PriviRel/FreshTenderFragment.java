/*
 * Shows a paged list of tenders read from the local database and falls back to a server sync when
 * the database runs out. onCreateView resets state and loads page 1. Scrolling to the end goes
 * through actionOnScroll, which loads the next local page or, when the stored count does not
 * exceed the rows shown, asks the LiveTenderFragment at fragmentList index 1 to sync. The static
 * scrollFresh flag gates paging: 0 while a page is pending, and back to 1 when getLocalTenders
 * finishes, when offline, or when GCMIntentService.isFlag blocks the load. Results are appended to
 * the adapter, or an ErrorListAdapter replaces it when nothing is found, and HomeActivity's tab
 * counts are refreshed after each load.
 */
package com.PriviRel.PriviRel;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.PriviRel.Adapter.ErrorListAdapter;
import com.PriviRel.Adapter.TenderListAdapter;
import com.PriviRel.TTDatabase.DBController;
import com.PriviRel.beans.TenderBean;
import com.PriviRel.other.AlertMessage;
import com.PriviRel.other.ClearData;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.Validation;

import java.util.ArrayList;

public class FreshTenderFragment extends Fragment {
	RelativeLayout RelativeLayout1;
	private ListView listView;
	
	private View footerView;
	private TenderListAdapter adapter;
	
	private int page;
	private String subNo;
	
	private ArrayList<TenderBean> listTenderBeans;
	
	private int preLast;
	private int listSize = 0;
	/**
	 * Static, so the gate is shared by every instance of this fragment; 1 means a scroll to the
	 * bottom may request another page.
	 */
	public static int scrollFresh = 1;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_mytender, container,		false);
		RelativeLayout1 = (RelativeLayout) view.findViewById(R.id.RelativeLayout1);
		listView = (ListView) view.findViewById(R.id.listView);
		
		ClearData clearData = new ClearData();
		
		listTenderBeans = new ArrayList<TenderBean>();
		listSize = 0;
		
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = layoutInflater.inflate(R.layout.progress_footer, null, false);
		
		adapter=new TenderListAdapter(getActivity(), new ArrayList<TenderBean>(),null,"1",0);
		listView.setAdapter(adapter);
		
		// With adapter null, the first setTenderList call builds a new TenderListAdapter instead
		// of appending to the placeholder set just above.
		page = 1;	
		adapter = null;
		
		clearData.cancelIdNotification(getActivity().getApplicationContext() , 1);
		clearData.cancelIdNotification(getActivity().getApplicationContext() , 2);
		
		subNo = GetPreferences.getPreferences(getActivity(),"subNo");		
				
		getTenderList(page);
		
		listView.setOnScrollListener(mOnScrollListener);
		
		return view;
	}
	
	public void onLoadFragment(){
		getTenderList(page);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		// getActivity() is null while the fragment is detached, and the loaders need the activity
		// for preferences and the database.
		if(isVisibleToUser && getActivity() != null){
			getTenderListOnly();
		}
	}
	
private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			actionOnScroll(firstVisibleItem, visibleItemCount, totalItemCount);
		}
	};
	
	private void actionOnScroll(int firstVisibleItem,int visibleItemCount,int totalItemCount){
		int lastItem = firstVisibleItem + visibleItemCount;
        // Paging starts only once the current batch holds at least Constants.TENDER_COUNT items,
        // so a short first page never asks for more.
        if (listTenderBeans.size() >= Constants.TENDER_COUNT) {  
            // The bottom is reached when the visible range ends at the total: first 5 plus 10
            // visible is 15, which equals a total of 15. The total includes footer views.
            if(lastItem == totalItemCount){
            	if(scrollFresh == 1){  
                    scrollFresh = 0;
                    // The page is advanced before the branch below, so the offline path has to
                    // step it back.
                    page = page + 1;

                   // next page from the local database, otherwise sync newer tenders from the server
			       int recordCount = getFreshTendersCount();
					// The database holds rows beyond those shown, so the next local page is loaded
					// and the gate reopens when that load completes.
					if(recordCount > totalItemCount){
						getTenderList(page);
					}else{
		            	if(ConnectionStatus.isOnline(getActivity())){
		            		try {		            
		            			// The progress footer is swapped for the loading_more layout while
		            			// the sync runs; any failure here is only logged.
		            			listView.removeFooterView(footerView);		            			
		            					LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            					footerView = layoutInflater.inflate(R.layout.loading_more, null, false);
		            			listView.addFooterView(footerView);	                            
		            		} catch (Exception e) {
		            			e.printStackTrace();
		            		}
		            		// The fragment at index 1 of HomeActivity's list is cast to
		            		// LiveTenderFragment; a different type there would throw
		            		// ClassCastException.
		            		LiveTenderFragment lf=(LiveTenderFragment)HomeActivity.homeActivity.fragmentList.get(1);
		            		Log.e("fCount","going for getLatestTenderSync(), freshcall from actionOnScroll");
		            		lf.getLatestTenderSync();
		            	}else{
		            		// Offline: restores the page and reopens the gate so a later scroll can try again.
		            		page = page - 1;
		            		scrollFresh=1;
		            	}
					}
                    
                }
                preLast = lastItem;
            }
        }
	}
	
	private int getFreshTendersCount(){
		String subNo = GetPreferences.getPreferences(getActivity(),"subNo");
    	DBController dbController = DBController.getInstance(getActivity());
    	// The count comes back as a string; a non-numeric value makes parseInt throw
    	// NumberFormatException.
    	int recordCount = Integer.parseInt(dbController.getTendersCount(1, subNo));
    	return recordCount;
	}
	
			
	private void getTenderList(int page){	
		boolean isFlag = GCMIntentService.isFlag;
		subNo = GetPreferences.getPreferences(getActivity(),"subNo");
		// While GCMIntentService.isFlag is set, no load starts, the scroll gate reopens and an alert is shown.
		if(isFlag){
			scrollFresh = 1;
			AlertMessage.setAlert(getActivity(), getActivity().getResources().getString(R.string.live_tender_sync_back));
		}else if(subNo!=null){		
			HomeActivity home = (HomeActivity)getActivity();
			String strSearchText=home.getSearchValue();
			// An empty search passes null as the third parameter, which doInBackground uses to
			// choose getAllTenders over getSearchTender.
			if(TextUtils.isEmpty(strSearchText)){
				new getLocalTenders().execute(subNo, String.valueOf(page), null);
			}else{
				new getLocalTenders().execute(subNo, String.valueOf(page), strSearchText);
			}
		}else{
            Validation.sendLogin(getActivity());
        }
	}
	
	public void getTenderListOnly(){	
		boolean isFlag = GCMIntentService.isFlag;
		subNo = GetPreferences.getPreferences(getActivity(),"subNo");
		// Unlike getTenderList, this path leaves scrollFresh unchanged when the flag blocks the
		// load.
		if(isFlag){
			AlertMessage.setAlert(getActivity(), getActivity().getResources().getString(R.string.live_tender_sync_back));
		}else if(subNo!=null){		
			HomeActivity home = (HomeActivity)getActivity();
			String strSearchText=home.getSearchValue();
			if(TextUtils.isEmpty(strSearchText)){
				new getLocalTendersOnly().execute(subNo, String.valueOf(page), null);
			}else{
				new getLocalTendersOnly().execute(subNo, String.valueOf(page), strSearchText);
			}
		}else{
            Validation.sendLogin(getActivity());
        }
	}
	
	private class getLocalTendersOnly extends AsyncTask<String,Void,Void>{
		String subNo;
		/**
		 * Starts as the current list, so if the query throws, onPostExecute reassigns the same
		 * list it already had.
		 */
		ArrayList<TenderBean> result = listTenderBeans;
		String strSearchVal=null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
				  footerView.setVisibility(View.VISIBLE);
		  	  }catch(Exception ex){
		  		  ex.printStackTrace();
		  	  }
		}
		
		@Override
		protected Void doInBackground(String... params) {
			try{
				subNo = params[0];
				strSearchVal=params[2];
				DBController db = DBController.getInstance(getActivity().getApplicationContext());
				try{		
					if(strSearchVal==null){
						result = db.getAllTenders(getActivity().getApplicationContext(), params[0], params[1],4);
					}else{
						result = db.getSearchTender(params[0], params[1],strSearchVal, getActivity().getApplicationContext(), 4);
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}		
			return null;
		}

		@Override
		protected void onPostExecute(Void response) {
			super.onPostExecute(response);
			listTenderBeans = result;
			// A null or empty result replaces the list with a message row. Otherwise setTenderList
			// appends to the existing adapter, so this path can also add rows.
			if(listTenderBeans == null || listTenderBeans.size()==0){
				if(strSearchVal!=null){
					settingError(Constants.NO_RECORD_SEARCH, false);
				}else{
					settingError("No fresh tender found.", false);
				}
			}else{
				try{
					setTenderList();
					
					RelativeLayout1.setBackgroundColor(getResources().getColor(R.color.background));
				}catch(Exception ex){
					ex.printStackTrace();
				}				
			}
			setTabCount();
			try{				
				  footerView.setVisibility(View.GONE);				  
		  	}catch(Exception ex){
		  		ex.printStackTrace();
		  	 }
		}
	}
	
	private class getLocalTenders extends AsyncTask<String,Void,Void>{
		String subNo;
		ArrayList<TenderBean> result = listTenderBeans;
		String strSearchVal=null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
				  footerView.setVisibility(View.VISIBLE);
		  	  }catch(Exception ex){
		  		  
		  	  }
		}
		
		@Override
		protected Void doInBackground(String... params) {
			try{
				subNo = params[0];
				strSearchVal=params[2];
				DBController db = DBController.getInstance(getActivity().getApplicationContext());
				try{		
					if(strSearchVal==null){
						result = db.getAllTenders(getActivity().getApplicationContext(), params[0], params[1],4);
					}else{
						result = db.getSearchTender(params[0], params[1],strSearchVal, getActivity().getApplicationContext(), 4);
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}		
			return null;
		}

		@Override
		protected void onPostExecute(Void response) {
			super.onPostExecute(response);
			listTenderBeans = result;
			// The gate reopens before the result is handled, so the next scroll to the bottom can
			// request a page even if this load was empty.
			scrollFresh = 1;
			if(listTenderBeans == null || listTenderBeans.size()==0){
				if(strSearchVal!=null)
					settingError(Constants.NO_RECORD_SEARCH, false);
				else{					
					// Only an empty result without a search starts a sync; a search that finds
					// nothing just shows the search message.
					LiveTenderFragment lf=(LiveTenderFragment)HomeActivity.homeActivity.fragmentList.get(1);
					Log.e("fCount","going for getLatestTenderSync(), freshcall from getLocalTeners... when no tenders in database");
					lf.getLatestTenderSync();
					settingError("No fresh tender found.", false);
				}
			}else{
				try{
					setTenderList();
					RelativeLayout1.setBackgroundColor(getResources().getColor(R.color.background));
				}catch(Exception ex){
					ex.printStackTrace();
				}				
			}
			setTabCount();
			try{
				  footerView.setVisibility(View.GONE);				  
		  	}catch(Exception ex){
		  		ex.printStackTrace();
		  	 }
		}
	}
	
	/**
	 * Replaces the list's adapter with an ErrorListAdapter showing the message, turns the
	 * background white, hides dividers and the footer.
	 */
	private void settingError(String strMsg, boolean isLongMessage){
		RelativeLayout1.setBackgroundColor(Color.WHITE);
		ErrorListAdapter listAdapter = new ErrorListAdapter(getActivity(), strMsg,isLongMessage);
		listView.setAdapter(listAdapter);
		listView.setDividerHeight(0);
		footerView.setVisibility(View.GONE);
	}
	
	private void setTenderList(){
		HomeActivity home = (HomeActivity)getActivity();
		String search=home.getSearchValue();		
		if(listTenderBeans!=null){
			// The first load creates the adapter with the search text for highlighting; later
			// loads pass the new rows to addTenderList and notify the list.
			if(adapter == null){				
				
				if(TextUtils.isEmpty(search)){
					adapter = new TenderListAdapter(getActivity(), listTenderBeans,null,"1",2);	
				}else{
					adapter = new TenderListAdapter(getActivity(), listTenderBeans,search,"1",2);	
				}						
				listView.setAdapter(adapter);
			}else{				
				if(TextUtils.isEmpty(search)){
					adapter.addTenderList(getActivity(), listTenderBeans,null);
				}else{
					adapter.addTenderList(getActivity(), listTenderBeans,search);
				}
				adapter.notifyDataSetChanged();				
			}
			// Records the size of the last batch loaded, not the total number of rows held by the
			// adapter.
			listSize = listTenderBeans.size();			
		}
	}
	public void setTabCount(){		
		HomeActivity home = (HomeActivity)getActivity();
		if(home!=null){
			home.setTabCount();
		}		
	}
	/**
	 * The search argument is not used; getTenderList reads the current search from HomeActivity
	 * and reloads the current page.
	 */
	public void refreshList(String search){
   		getTenderList(page);
	}
	
	/**
	 * Resets the page, adapter, size and list before loading, so page 1 is built into a new
	 * adapter rather than appended.
	 */
	public void refresh(String search){
		 page = 1;	
		 adapter = null;
		 listSize = 0;
		 listTenderBeans = new ArrayList<TenderBean>();
		 getTenderList(page);
	}
}
