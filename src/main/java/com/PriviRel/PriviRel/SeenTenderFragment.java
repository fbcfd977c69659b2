/*
 * Shows the tenders the user has already seen, read page by page from the local database into a
 * ListView, with an optional search text taken from HomeActivity. getTenderList starts
 * getLocalTenders, which replaces listTenderBeans off the main thread; its onPostExecute either
 * puts up an error adapter or hands the rows to setTenderList, which builds or extends the
 * TenderListAdapter. onScroll raises page and asks for more rows as the user nears the end of what
 * is loaded. liveTenderFetch and sync reset page, adapter, listSize and listTenderBeans, then run
 * getLiveTenders, which posts to the server, stores the reply in the database and reloads through
 * refresh.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.PriviRel.Adapter.ErrorListAdapter;
import com.PriviRel.Adapter.TenderListAdapter;
import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.TTDatabase.DBController;
import com.PriviRel.beans.TenderBean;
import com.PriviRel.other.AlertMessage;
import com.PriviRel.other.ClearData;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.Constants;
import com.PriviRel.other.CustomeProgressGif;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.Validation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeenTenderFragment extends Fragment  implements View.OnClickListener,AbsListView.OnScrollListener {
	
	
	
	private ListView listView;
    
    /**
     * Root layout whose background is set to white when an error row is shown and to the
     * background colour when tenders load.
     */
    RelativeLayout RelativeLayout1;
    
    /**
     * Result of the latest local query; each getLocalTenders run replaces it, and setTenderList
     * passes it to the adapter.
     */
    private ArrayList<TenderBean> listTenderBeans;

    

    private ClearData other;

    /**
     * 1-based page index, sent as a string to the database query; onScroll increments it and each
     * reset method sets it back to 1.
     */
    private int page;

    // size of the last loaded page, used to decide when to load the next one
    private int listSize = 0;

    /**
     * Progress footer shown while a local load runs and hidden when it ends or when an error is
     * shown.
     */
    private View footerView;

    /**
     * Adapter that replaces the tender adapter on the list to show a single message row.
     */
    private ErrorListAdapter errorListAdapter;

    /**
     * When null, the next setTenderList builds a new adapter and sets it on the list; when set,
     * new rows are appended to it.
     */
    private TenderListAdapter adapter;
    
    /**
     * Subscription number from the "subNo" preference; when it is null, loading sends the user to
     * login instead.
     */
    private String subNo;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.activity_mytender, container,false);
    	RelativeLayout1 = (RelativeLayout) view.findViewById(R.id.RelativeLayout1);
		listView = (ListView) view.findViewById(R.id.listView); 
    	other = new ClearData();

        listTenderBeans = new ArrayList<TenderBean>();

        listSize = 0;

        LayoutInflater inflate = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        footerView = inflate.inflate(R.layout.progress_footer, null, false);

        // An empty adapter is set first so the list has an adapter while the first async load
        // runs.
        adapter = new TenderListAdapter(getActivity(), new ArrayList<TenderBean>(),null,"1",3);
        listView.setAdapter(adapter);

        page = 1;

        // Clearing the field makes the first setTenderList create a real adapter rather than
        // append to the empty one.
        adapter = null;

        // cancelling the notifications with ids 1 and 2
        other.cancelIdNotification(getActivity().getApplicationContext(), 1);
        other.cancelIdNotification(getActivity().getApplicationContext(), 2);
        // Must be read before getTenderList, which checks it for null.
        subNo = GetPreferences.getPreferences(getActivity(),"subNo");
        getTenderList(page);
        listView.setOnScrollListener(this);
    	return view;
    }
    
    
	/**
	 * Loads the current page of tenders into the fragment
	 * */
	public void onLoadFragment(){
		
		 getTenderList(page);// get the data
		
	}
    
	
    private void getTenderList(final int page){
    	// While GCMIntentService.isFlag is true, the user only gets an alert and nothing is
    	// loaded.
    	boolean isFlag = GCMIntentService.isFlag;
		if(isFlag){
			AlertMessage.setAlert(getActivity(), getActivity().getResources().getString(R.string.live_tender_sync_back));
			return;
		}
    	
        if(subNo!=null){
        	// The cast assumes the host activity is HomeActivity; any other host throws
        	// ClassCastException.
        	HomeActivity activity = (HomeActivity) getActivity();
        	final String strSearchText = activity.getSearchValue();
        
    		// An empty or null search text is passed as null, which getLocalTenders reads as "no
    		// search" and answers with getAllTenders.
    		if (TextUtils.isEmpty(strSearchText)) {
    				new getLocalTenders().execute(new String[]{subNo,String.valueOf(page),null});
    		} else { 
    				new getLocalTenders().execute(new String[]{subNo,String.valueOf(page),strSearchText});
		    }
        }else{
        	Validation.sendLogin(getActivity());
        }
       
        
    }

    
    /**
     * Ends the multi selection of the adapter
     * */
    public void clearMultiSelection(){
    	// The adapter is null between a reset and the next successful load, so the call is skipped
    	// then.
    	if(adapter!=null)
		adapter.setFinishMultiSelection();
    }
    
    private void setTenderList() {
       
    	 HomeActivity activity = (HomeActivity) getActivity();
    	// The search text is read again at display time, so the adapter highlights what
    	// HomeActivity holds now.
    	final String search = activity.getSearchValue();
    	
    	if (listTenderBeans != null) {
	            if (adapter == null) {
	                if (TextUtils.isEmpty(search)) {
	                     adapter = new TenderListAdapter(getActivity(), listTenderBeans,null,"1",3);
	                }else{ 
	                     adapter = new TenderListAdapter(getActivity(), listTenderBeans,search,"1",3);
	                }
	                listView.setAdapter(adapter);
	            } else {
	                if (TextUtils.isEmpty(search)) {
	                        adapter.addTenderList(getActivity(), listTenderBeans,null);
	                }else{ 
	                        adapter.addTenderList(getActivity(), listTenderBeans,search);
	                }
	                adapter.notifyDataSetChanged();
	            }
	   
	            // Recorded so onScroll can tell whether the current list has already been handed
	            // to the adapter.
	            listSize = listTenderBeans.size();
    	}
   
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clickHere:
                // Only the clickHere view is handled, and only when a connection is available.
                if (ConnectionStatus.isOnline(getActivity())) {
                    liveTenderFetch();
                } else
                    Toast.makeText(getActivity().getApplicationContext(),getActivity().getResources().getString(R.string.NO_INTERNET),Toast.LENGTH_LONG).show();
                break;
        }

    }
    
    
    //starts the live tender
    public void liveTenderFetch(){
        
        page = 1;

        adapter = null;

        listSize = 0;

        listTenderBeans = new ArrayList<TenderBean>();

        // A local subNo, read fresh from preferences, shadows the field.
        String subNo = GetPreferences.getPreferences(getActivity(), "subNo");

        if(subNo!=null){

            String token = GetPreferences.getPreferences(getActivity(), Constants.TOKEN);

            String userstatus = GetPreferences.getPreferences(getActivity(),
                    Constants.IS_USERSTATUS);

            // Order matters: doInBackground reads subNo, startrow, ismore, type, token and
            // userstatus by index, and sends the token as "appuserid"; for "live" the "1" in slot
            // 1 is replaced by the stored live count.
            new getLiveTenders().execute(new String[]{subNo, "1", "1", "live", token, userstatus});
        }
    }


    /**
     * Fetches the fresh tenders from the server
     * */
    public void sync(){

        page = 1;

        adapter = null;

        listSize = 0;

        listTenderBeans = new ArrayList<TenderBean>();

        final String subNo = GetPreferences.getPreferences(getActivity(),"subNo");

        String token = GetPreferences.getPreferences(getActivity(),Constants.TOKEN);

        String userstatus = GetPreferences.getPreferences(getActivity(),Constants.IS_USERSTATUS);

        if(subNo!=null){

            // Same request as liveTenderFetch but with type "fresh", so the startrow "1" from slot
            // 1 is the one sent.
            new getLiveTenders().execute(new String[]{subNo,"1","1","fresh",token,userstatus});
        }

    }
    
    /**
     * Refresh the list
     * */
    public void refresh(String search){

        // Resets paging and clears the adapter so the reload from page 1 builds a new adapter.
        page = 1;

        adapter = null;

        listSize = 0;

        listTenderBeans = new ArrayList<TenderBean>();

        getTenderList(page);


    }
    
    /**
     * Refreshes the tender list
     * */
    public void refreshList(String search){

        // Reloads the current page without a reset; since adapter is usually set, the rows are
        // appended through addTenderList.
        getTenderList(page);
    }
    
    /**
     * Sets the tab counter.
     */
    public void setTabCount(){

        HomeActivity activity = (HomeActivity) getActivity();
        // getActivity() is null when the fragment is detached, as it may be when an async task
        // finishes.
        if(activity!=null){
            activity.setTabCount();
        }
    }

    
 
    private void settingError(String msg,boolean isLoadMore){
    	 RelativeLayout1.setBackgroundColor(Color.WHITE);
         errorListAdapter = new ErrorListAdapter(getActivity(),msg,isLoadMore);
         // Swapping in the error adapter hides the tender rows without touching the adapter field.
         listView.setAdapter(errorListAdapter);
         listView.setDividerHeight(0);
         footerView.setVisibility(View.GONE);
    }
    
    // scrolling of listview
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		 // First branch, worked through: page 1, 30 rows, listSize 30, first visible 25, 6 visible
		 // gives 30 < 32, so page 2 is requested; the page*30 threshold then grows to 60, so
		 // further scroll events do not repeat the request.
		 if (listTenderBeans.size() >= 30
	                && (page * 30) < firstVisibleItem + visibleItemCount + 1
	                && listSize == listTenderBeans.size()) {
	            page++;
	            getTenderList(page);
	        } else if (listSize >= 30) {
	            // requiredValue is how many rows the last displayed list had over the current one;
	            // with listSize 30, 10 current rows and page 1, first visible 0 and 10 visible, 30
	            // < 0+10+20+1 = 31 triggers the next page.
	            int requiredValue = (listSize - listTenderBeans.size());
	            if ((page * 30) < firstVisibleItem + visibleItemCount + requiredValue + 1) {
	                page++;
	                getTenderList(page);

	            }
	        }
	}


	/**
	 * Required by OnScrollListener; scroll state changes need no handling here.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	
	/**
	 * Background task which loads the seen tenders from the local
	 * database, optionally filtered by the search text.
	 * */
	private class getLocalTenders extends AsyncTask<String,Void,Void> {
    	
    	String subNo;
    	/**
    	 * Kept as a field so onPostExecute can choose between the search and no-search empty
    	 * messages.
    	 */
    	String strSearchVal = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            try{
            // Any exception while showing the footer is caught and ignored.
            footerView.setVisibility(View.VISIBLE);
            }catch(Exception e){}
        }

        @Override
        protected Void doInBackground(String... params) {

        	subNo = params[0];
        	strSearchVal = params[2];
        	try {

        		// getActivity() is null once the fragment is detached; the exception is caught,
        		// and listTenderBeans keeps its previous value.
        		DBController db = DBController.getInstance(getActivity().getApplicationContext());
        		if (strSearchVal == null) {
        			listTenderBeans = db.getAllTenders(getActivity().getApplicationContext(),params[0],params[1],1);

        		} else if (strSearchVal != null) {
        			listTenderBeans = db.getSearchTender(params[0],params[1],strSearchVal,getActivity().getApplicationContext(),1);
        		}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}


            return null;
        }

        @Override
        protected void onPostExecute(Void response) {
            super.onPostExecute(response);
            
            // No rows gives a message row instead of the list, worded for search or for no search.
            if (listTenderBeans == null || listTenderBeans.size() == 0) {
                if(strSearchVal!=null){
                	settingError(Constants.NO_RECORD_SEARCH,false);
                }else{
                     settingError("You have not seen any tender yet. To see a tender go to Live/Fresh tab.",false);
                }
            } else {
            	try{
            		  RelativeLayout1.setBackgroundColor(getResources().getColor(R.color.background));
            		  // Errors from the colour lookup or the adapter are caught so the footer is
            		  // still hidden below.
            		  setTenderList();
            	   }catch(Exception e){
            		  e.printStackTrace(); 
            	   }
               
            }
            
            // The tab count is updated after both branches.
            setTabCount();
            try{
            	footerView.setVisibility(View.GONE);
            	}catch(Exception e){
            	e.printStackTrace();
            }
           
            
        }

    }

    
	/**
	 * This is the background thread which is pulling all the tenders from the server
	 * by making a request on MyTendersService.svc
	 * */
    private class getLiveTenders extends AsyncTask<String, Void, String> {

        /**
         * Created when the task is constructed, so it needs the activity that is current at that
         * moment.
         */
        CustomeProgressGif cpg = new CustomeProgressGif(getActivity());

        String subNo = null;

        getLiveTenders liveTenders = this;

        String liveTender = null;
        String userStatus = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cpg.Show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null when the task was cancelled, the request threw, or the type is neither
            // "fresh" nor "live".
            String response = null;

            subNo = params[0];

            liveTender = params[3];

            userStatus = params[5];

            if (!isCancelled()) {
                try {

                    NetworkUtility networkUtility = new NetworkUtility();

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("subno", params[0]);
                    jsonObject.put("ismore", params[2]);
                    jsonObject.put("type", params[3]);
                    jsonObject.put("appuserid", params[4]);
                    jsonObject.put("userstatus", params[5]);

                    // "fresh" sends the start row it was given, while "live" sends the stored live
                    // count.
                    if (liveTender.equalsIgnoreCase("fresh")) {
                        jsonObject.put("startrow", params[1]);
                        response = networkUtility.postHttp("MyTendersService.svc/GetTenders", jsonObject.toString());

                    } else if (liveTender.equalsIgnoreCase("live")) {

                        String name = Validation.getSubNo(getActivity(),params[5], params[0]);
                        String liveCount = GetPreferences.getPreferences(getActivity(), Constants.LIVE_COUNT + name);
                        // The first live fetch for a name stores Constants.TENDER_COUNT as its
                        // count and sends that.
                        if (liveCount == null) {
                            liveCount = String.valueOf(Constants.TENDER_COUNT);
                            GetPreferences.writePreferences(getActivity(), Constants.LIVE_COUNT + name,String.valueOf(Constants.TENDER_COUNT));

                        }

                        jsonObject.put("startrow", String.valueOf(liveCount));
                        response = networkUtility.postHttp("MyTendersService.svc/GetTenders", jsonObject.toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Only a non-null reply is stored; the boolean passed to insertTenders is true for
            // live and false for fresh.
            if (response != null) {
                // Inserting response into local data base
                DBController dbController = DBController.getInstance(getActivity().getApplicationContext());
                if (liveTender.equalsIgnoreCase("fresh")) {
             	   dbController.insertTenders(getActivity(), params[0], response, false);
                } else if (liveTender.equalsIgnoreCase("live")) {
                 	   dbController.insertTenders(getActivity(), params[0], response, true);
                }
             }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            cpg.Dismiss();

            // With no reply, the local list is still reloaded when subNo was set, because
            // liveTenderFetch and sync had already cleared it; then the error alert is shown.
            if (response == null) {
          	  
          	  if(subNo!=null){
      			
      			refresh(null);
      		}

                AlertMessage.setAlert(getActivity(), "Network Error or Server Busy, try after sometime");

            } else {
                try {

                    JSONObject liveObject = new JSONObject(response);

                    JSONObject jsonObject = liveObject.optJSONObject("GetTendersResult");

                    // The list is reloaded only when IsLive is "1"; an empty ListTenderBrief first
                    // shows a toast, which uses the filter message when the filterBy preference is
                    // not empty.
                    if (jsonObject.optString("IsLive").equalsIgnoreCase("1")) {

                        JSONArray rowsBrief = jsonObject.optJSONArray("ListTenderBrief");

                        if (rowsBrief.length() == 0) {
                        	String filterBy = GetPreferences.getPreferences(getActivity(),Constants.filterBy);
            				if(TextUtils.isEmpty(filterBy))
            					Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.NO_RECORD_FOUND), Toast.LENGTH_LONG).show();
            				else
            					Toast.makeText(getActivity(),getActivity().getString(R.string.no_record_filter), Toast.LENGTH_LONG).show();
                        }
                        
                     
                        refresh(null);

                    } 

                } catch (JSONException j) {
                    j.printStackTrace();
                }

            }

        }
    }
}
