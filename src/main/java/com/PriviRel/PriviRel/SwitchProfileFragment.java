/*
 * Shows the user's groups inside HomeActivity, marking and sorting the logged-in ones first.
 * onCreateView builds the views only when both a sub number and a user status are stored;
 * otherwise it hands off to Validation.sendLogin. Nothing is fetched in onCreateView. The host
 * calls onLoadFragment, which on its first call starts the background request and on later calls
 * rebinds the cached list. The task tags each entry with type 1 when IsLogin is "1" and type 0
 * otherwise, then sorts with LoginComparator. Missing or empty data swaps in an error adapter and
 * hides the footer.
 */
package com.PriviRel.PriviRel;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.PriviRel.Adapter.ErrorListAdapter;
import com.PriviRel.Adapter.SwitchProfileAdapter;
import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.beans.SwitchProfileBean;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.Constants;
import com.PriviRel.other.CustomeProgressGif;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.Validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchProfileFragment extends Fragment implements View.OnClickListener {	
	
	private boolean flagHeader = false;
	/**
	 * Counts calls to onLoadFragment; 0 marks the first call, the only one that can start a
	 * request.
	 */
	private int count=0;
	
	private ListView listView;
	private Button clickMore;
	private ProgressBar progressBar;
	private ErrorListAdapter errorListAdapter; 
	
	private View footerView;
	private SwitchProfileAdapter adapter;
	 
	/**
	 * Stays null until a reply with a non-empty outer array arrives, then survives later
	 * onLoadFragment calls as the cache that gets rebound.
	 */
	private List<SwitchProfileBean> list;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_switch_profile, container, false);
		
		String subno = GetPreferences.getPreferences(getActivity(), "subNo");
		String userStatus = GetPreferences.getPreferences(getActivity(), Constants.IS_USERSTATUS);
		// When this check fails, listView, progressBar, footerView and clickMore stay null, so
		// onLoadFragment and the task depend on this branch having run.
		if(!TextUtils.isEmpty(subno) && !TextUtils.isEmpty(userStatus)){
			
			// The cast requires the fragment to be hosted by HomeActivity.
			HomeActivity activity = (HomeActivity)getActivity();
			if(activity!=null){
				activity.setTabCount();
			}
			
			progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
			
			listView = (ListView)view.findViewById(R.id.listView);
			
			LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
			footerView = layoutInflater.inflate(R.layout.listview_footer1, null,false);
			listView.addFooterView(footerView);
			listView.setFooterDividersEnabled(false);
			
	
			clickMore = (Button)view.findViewById(R.id.clickHere);
			clickMore.setTextColor(Color.parseColor("#006699"));
			
			SpannableString content = new SpannableString("Add more groups");
	       content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			clickMore.setText(content);
			clickMore.setTextSize(13);
			
			clickMore.setOnClickListener(this);
		}else{
			Validation.sendLogin(getActivity());
		}
		
		return view;
	}
	
	/**
	 * Example trace: first call, online, list null → fetch starts and count becomes 1. First call
	 * offline → the progress bar is hidden and count still becomes 1. In that case later calls
	 * never fetch; they only rebind list, or toast when still offline and list is null.
	 */
	public void onLoadFragment() {
		if (count == 0) {
			if (ConnectionStatus.isOnline(getActivity())) {
				// A list already filled from an earlier reply is not fetched again.
				if (list == null || list.size() == 0) {

					flagHeader = false;
					new getProfileList().execute();
				}
			} else {
				try {
					// progressBar is null when onCreateView took the login branch; the catch
					// absorbs that case.
					progressBar.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			progressBar.setVisibility(View.GONE);
			if (list != null) {
				adapter = new SwitchProfileAdapter(getActivity(), list, true);
				listView.setAdapter(adapter);
			} else {
				if (!ConnectionStatus.isOnline(getActivity()))
					Toast.makeText(getActivity().getApplicationContext(),
							getActivity().getString(R.string.NO_INTERNET),
							Toast.LENGTH_LONG).show();
			}

		}
		count++;
	}
	
	private class getProfileList extends AsyncTask<String, Void, String>{

		
		CustomeProgressGif cpg;
		
		public getProfileList() {
			super();
			// getActivity is read when the task is built, so the indicator belongs to the activity
			// hosting the fragment at that moment.
			cpg = new CustomeProgressGif(getActivity());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cpg.Show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			String response = null;
			
			String token = GetPreferences.getPreferences(getActivity(), Constants.TOKEN);
			String userstatus = GetPreferences.getPreferences(getActivity(), Constants.IS_USERSTATUS);
			String subno = GetPreferences.getPreferences(getActivity(), "subNo");
			
			if(TextUtils.isEmpty(subno)){
				subno="0";
			}
			
			JSONObject jsonObject = new JSONObject();
			try {
				if (!TextUtils.isEmpty(token)) {
					jsonObject.put("userstatus", userstatus);
					jsonObject.put("appuserid", token);
					jsonObject.put("subno", subno);
					
					NetworkUtility networkUtility = new NetworkUtility();
					response = networkUtility.postHttp("SwitchCategoryService.svc/GetSwitchCategoryList", jsonObject.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Once the user has left the screen, the list is not shown.
			if(!isAdded()){
				cpg.Dismiss();
				return;
			}
			if(result != null){
				try {
					JSONObject jsonObject;
					JSONArray jsonArray = new JSONObject(result).optJSONArray("GetSwitchCategoryListResult");
					jsonObject = jsonArray != null ? jsonArray.optJSONObject(0) : null;
					boolean flag = false;
					
					if(jsonArray != null && jsonArray.length()>0){
						
						// jsonObject here is the first element of the outer array, set just above.
						jsonArray = jsonObject.optJSONArray("ListSwitchCategoryBrief");
						list = new ArrayList<SwitchProfileBean>();
						if(jsonArray != null && jsonArray.length()>0){
							for(int i=0;i<jsonArray.length();i++){
								SwitchProfileBean bean = new SwitchProfileBean();
								jsonObject = jsonArray.optJSONObject(i);
								// Entries that are not JSON objects are skipped without affecting
								// the count of the others.
								if(jsonObject != null){
									// optString returns "" for a missing key, so absent or any
									// value other than "1" (case-insensitive) gives type 0. Both
									// branches store the same fields and differ only in type.
									if(jsonObject.optString("IsLogin")!=null && jsonObject.optString("IsLogin").equalsIgnoreCase("1")){
										bean.setCategoryName(jsonObject.optString("CategoryName"));
										bean.setEmail(jsonObject.optString("Emailid"));
										bean.setPassword(jsonObject.optString("Password"));	
										bean.setIsLogin(jsonObject.optString("IsLogin"));

										bean.setType(1);
										
										list.add(bean);
									}else{
										bean.setCategoryName(jsonObject.optString("CategoryName"));
										bean.setEmail(jsonObject.optString("Emailid"));
										bean.setPassword(jsonObject.optString("Password"));
										bean.setIsLogin(jsonObject.optString("IsLogin"));
										bean.setType(0);
										
										list.add(bean);
									}
								}
							}
						}
					}
					
					// An empty or absent brief list lands in the else branch and is reported as a
					// network error rather than as an empty result.
					if((list != null && list.size() > 0) || flag){		
						// Collections.sort is stable, so server order is kept within each type.
						// For example, types [0,1,0,1] become [1,1,0,0].
						Collections.sort(list, new LoginComparator());
						adapter = new SwitchProfileAdapter(getActivity(), list, true);
						listView.setAdapter(adapter);
						
					} else {
						Toast.makeText(getActivity(),
								"Network Error or Server Busy, try after sometime", Toast.LENGTH_LONG).show();
						
						// The error adapter replaces the list content. Dividers are removed and
						// the footer is hidden, so "Add more groups" is unreachable on this view
						// afterwards.
						errorListAdapter = new ErrorListAdapter(getActivity(), getString(R.string.NETWORK_ERROR), false);
						listView.setAdapter(errorListAdapter);
						listView.setDividerHeight(0);
						
						footerView.setVisibility(View.GONE);
					}				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(getActivity(),
						"Network Error or Server Busy, try after sometime", Toast.LENGTH_LONG).show();
				
				errorListAdapter = new ErrorListAdapter(getActivity(), getString(R.string.NETWORK_ERROR), false);
				listView.setAdapter(errorListAdapter);
				listView.setDividerHeight(0);
				
				footerView.setVisibility(View.GONE);
			}
			cpg.Dismiss();
			
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.clickHere:
			Intent intent = new Intent(getActivity(), Category.class);
			intent.putExtra("flag", "0");
			startActivity(intent);
			// The host activity is finished, not just the fragment, so Back from Category does not
			// return here.
			getActivity().finish();
			break;
		}
			
	}
	
	// Orders logged-in profiles (higher type) first
	private class LoginComparator implements Comparator<SwitchProfileBean> {
		
		@Override
        public int compare(SwitchProfileBean lhs, SwitchProfileBean rhs) {

            // Arguments are swapped to sort in descending order. For example, lhs type 0 and rhs
            // type 1 gives compare(1,0)=1, which places lhs after rhs.
            return Integer.compare(rhs.getType(), lhs.getType());
        }
    }	
}
