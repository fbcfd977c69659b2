/*
 * Shows the user's hot tenders in a list, always filling it from the local database. When the
 * device is online and no search text is set, FetchHotTender first posts the subscriber number,
 * token and user status to the hot-tender service and stores the reply in the database.
 * FetchLocalHotTender then reads the stored rows, all of them or a search match, and either
 * appends them to the list adapter or shows an error row. onLoadFragment, refresh and refreshList
 * are the entry points and need onCreateView to have run first, since the tasks use listView,
 * footerView and RelativeLayout1.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.PriviRel.Adapter.ErrorListAdapter;
import com.PriviRel.Adapter.HotTenderListAdapter;
import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.TTDatabase.DBHotOperation;
import com.PriviRel.beans.TenderBean;
import com.PriviRel.other.ClearData;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.Constants;
import com.PriviRel.other.CustomeProgressGif;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.Validation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HotTenderFragment extends Fragment{

	/*******************************************************************************
	 * Variable Declaration
	 ******************************************************************************/

	private ListView listView;

	/**
	 * Created empty in onCreateView and never set back to null here, so setListView normally
	 * appends to this adapter rather than building a new one.
	 */
	private HotTenderListAdapter adapter;

	/**
	 * Only the network task is kept, so onDestroyView can cancel it; local tasks are started
	 * without keeping a reference.
	 */
	private FetchHotTender fetchHotTender ;

	private View footerView;

	private ClearData other ;

	private ErrorListAdapter errorListAdapter;

	RelativeLayout RelativeLayout1;

	/*******************************************************************************
	 * Fragment Life Cycle
	 ******************************************************************************/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_hot_tender, container, false);

		RelativeLayout1 = (RelativeLayout) v.findViewById(R.id.RelativeLayout1);
		listView = (ListView) v.findViewById(R.id.listView);

		LayoutInflater inflat = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Footer progress view that the tasks show while loading and hide when done; settingError
		// also hides it.
		footerView = inflat.inflate(R.layout.progress_footer,null, false);

		// dummy adapter
		adapter = new HotTenderListAdapter(getActivity(),new ArrayList<TenderBean>(),null);
		// An empty adapter is attached at once so the list has an adapter before any data arrives.
		listView.setAdapter(adapter);

		fetchHotTender = new FetchHotTender();

		other = new ClearData();
		// Clears notification ids 1 and 2 whenever this view is created.
		other.cancelIdNotification(getActivity().getApplicationContext(), 1);
		other.cancelIdNotification(getActivity().getApplicationContext(), 2);

		return v;
	}

	/**
	 * Chooses between a network fetch and a local read; a search always reads the local database,
	 * even when online.
	 */
	public void onLoadFragment(){
		HomeActivity activity = (HomeActivity) getActivity();
		String search = null;
		if(activity != null){
			search = activity.getSearchValue();
		}
		fetchHotTender = new FetchHotTender();
		String phoneNo = GetPreferences.getPreferences(getActivity().getApplicationContext(),"subNo");
		String isNonSubs = GetPreferences.getPreferences(getActivity().getApplicationContext(), Constants.IS_USERSTATUS);
		String Status = GetPreferences.getPreferences(getActivity().getApplicationContext(), Constants.TOKEN);
		// All three stored values are needed for the service request; if any is empty, the user is
		// sent to login instead.
		if(!TextUtils.isEmpty(phoneNo) && !TextUtils.isEmpty(isNonSubs) && !TextUtils.isEmpty(Status)){
			// Example: online with search "road" takes the last branch, a local search for "road";
			// offline with no search takes the middle branch and lists every stored row.
			if(ConnectionStatus.isOnline(getActivity().getApplicationContext()) && TextUtils.isEmpty(search)){
				fetchHotTender.execute(phoneNo,Status,isNonSubs);
			}else if(TextUtils.isEmpty(search)){
				// local search 
				new FetchLocalHotTender().execute(phoneNo,null);
			}else if(!TextUtils.isEmpty(search)){
				// local search 
				new FetchLocalHotTender().execute(phoneNo,search);
			}
		}else{
			Validation.sendLogin(getActivity());
		}
	}

	public void clearMultiSelection(){
		if(adapter != null){
			adapter.setFinishMultiSelection();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only a task still running is cancelled, so a finished task's progress dialog is not
		// touched again.
		if((fetchHotTender != null) && (fetchHotTender.getStatus() == AsyncTask.Status.RUNNING)){
			fetchHotTender.cancel(true);
			try {
				// Failures while dismissing, for example once the activity is gone, are swallowed.
				fetchHotTender.cpg.Dismiss();
			} catch (Exception e) { }
		}
	}

	/*******************************************************************************
	 * User Defined Function
	 ******************************************************************************/

	// set Listview
	private void setListView(List<TenderBean> list, String search){
		// A null or empty list leaves the view unchanged; FetchLocalHotTender shows the no-data
		// message before it gets here.
		if(list != null && list.size() > 0){
			if(adapter == null) {
				if(TextUtils.isEmpty(search)){
					adapter = new HotTenderListAdapter(getActivity(),list,null);
				}else{
					adapter = new HotTenderListAdapter(getActivity(),list,search);
				}
				listView.setAdapter(adapter);
			}else {
				// if data already present in adapter
				if(TextUtils.isEmpty(search)){
					adapter.addTenderList(getActivity(),list,null);
				}else{
					adapter.addTenderList(getActivity(),list,search);
				}
				// The adapter is set again because settingError may have replaced it with an
				// ErrorListAdapter, and an append alone would then not show.
				listView.setAdapter(adapter);
			}
			HomeActivity activity = (HomeActivity) getActivity();
			if(activity != null){
				activity.setTabCount();
			}
		}
	}

	/**
	 * Reads only the local database, with the given search or without one; nothing happens when no
	 * subscriber number is stored.
	 */
	public void refresh(String search){
		String phoneNo = GetPreferences.getPreferences(getActivity().getApplicationContext(),"subNo");
		if(!TextUtils.isEmpty(phoneNo) && !TextUtils.isEmpty(search)){
			// local search 
			System.out.println("in if condition");
			new FetchLocalHotTender().execute(phoneNo,search);
		}else if(!TextUtils.isEmpty(phoneNo)){
			// local search 
			System.out.println("in else if condition");
			new FetchLocalHotTender().execute(phoneNo,null);
		}
	}
	
	public void refreshList(String search){
		String phoneNo = GetPreferences.getPreferences(getActivity().getApplicationContext(),"subNo");
		if(!TextUtils.isEmpty(phoneNo) && !TextUtils.isEmpty(search)){
			// local search 
			new FetchLocalHotTender().execute(phoneNo,search);
		}else if(!TextUtils.isEmpty(phoneNo)){
			// local search 
			new FetchLocalHotTender().execute(phoneNo,null);
		}
	}

	// set Tab Count
	public void setTabCount(){
		HomeActivity activity = (HomeActivity) getActivity();
		if(activity != null){
			activity.setTabCount();
		}
	}

	// set Error in list view
	private void settingError(String status,boolean isClick){
		RelativeLayout1.setBackgroundColor(Color.WHITE);
		errorListAdapter = new ErrorListAdapter(getActivity(), status, isClick);
		listView.setAdapter(errorListAdapter);
		listView.setDividerHeight(0);
		footerView.setVisibility(View.GONE);
	}

	/*******************************************************************************
	 * Async Task
	 ******************************************************************************/

	private class FetchHotTender extends AsyncTask<String, Void, String>{

		/**
		 * Built when the task object is created, with the activity of that moment, so the task
		 * must be created while the fragment is attached.
		 */
		CustomeProgressGif cpg = new CustomeProgressGif(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				cpg.Show();
				footerView.setVisibility(View.VISIBLE);	
			} catch (Exception e) { }
		}

		@Override
		protected String doInBackground(String... params) {
			// create Json Object
			JSONObject jsonobject = new JSONObject();
			try {
				// Order of params follows the call in onLoadFragment: subscriber number, token,
				// then user status.
				jsonobject.put("subno", params[0]);
				jsonobject.put("appuserid", params[1]);
				jsonobject.put("userstatus", params[2]);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// here call the network utility
			NetworkUtility networkUtil = new NetworkUtility();
			// The raw response string is passed to onPostExecute; a null there counts as a failed
			// request.
			return networkUtil.postHttp("HotTenderService.svc/GetHotTenders", jsonobject.toString());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			String phoneNo=GetPreferences.getPreferences(getActivity().getApplicationContext(),"subNo");
			// Both branches reload from the database, so a failed request still shows the rows
			// saved earlier.
			if(result != null){
				String isNonSubs = GetPreferences.getPreferences(getActivity().getApplicationContext(), Constants.IS_USERSTATUS);

				DBHotOperation db = new DBHotOperation();
				db.insertHotTender(getActivity().getApplicationContext(),result,phoneNo,isNonSubs);

				// local search 
				new FetchLocalHotTender().execute(phoneNo,null);
			}else{
				// local search 
				new FetchLocalHotTender().execute(phoneNo,null);
			}
			try {
				cpg.Dismiss();
				footerView.setVisibility(View.GONE);
			} catch (Exception e) { }
		}
	}

	private class FetchLocalHotTender extends AsyncTask<String, Void, List<TenderBean>>{

		String search = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				footerView.setVisibility(View.VISIBLE);	
			} catch (Exception e) { }
		}

		@Override
		protected List<TenderBean> doInBackground(String... params) {
			// Kept in a field so onPostExecute can choose between the "none found" and "no search
			// match" messages.
			search = params[1];
			List<TenderBean> list = new ArrayList<TenderBean>();
			// When the fragment is detached, getActivity could be null, so the query is skipped
			// and an empty list is returned.
			if(isAdded()){
				if(TextUtils.isEmpty(params[1])){
					DBHotOperation db = new DBHotOperation();
					list= db.getHotTender(getActivity().getApplicationContext(),params[0]);
				}else{
					DBHotOperation db = new DBHotOperation();
					list= db.getSearchHotTender(getActivity().getApplicationContext(),params[0],params[1]);
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<TenderBean> result) {
			super.onPostExecute(result);
			// Results that arrive after the fragment is detached are dropped, since the view and
			// resources are no longer usable.
			if(!isAdded()){
				return;
			}

			// An empty result shows a toast and replaces the list with an error row that cannot be
			// clicked.
			if(result != null && !result.isEmpty()){
				RelativeLayout1.setBackgroundColor(getResources().getColor(R.color.background));
				setListView(result, search);
			}else {
				if(TextUtils.isEmpty(search)){
					Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.hot_tender_no_found),Toast.LENGTH_LONG).show();
					settingError(getActivity().getResources().getString(R.string.hot_tender_no_found), false);
				}else{
					Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.hot_tender_search_no_found),Toast.LENGTH_LONG).show();
					settingError(getActivity().getResources().getString(R.string.hot_tender_search_no_found), false);
				}
			}

			setTabCount();
			try {
				footerView.setVisibility(View.GONE);
			} catch (Exception e) { }
		}
	}
}
