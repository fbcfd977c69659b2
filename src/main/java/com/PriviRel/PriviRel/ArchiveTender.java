/*
 * Pages through archived tenders read from the local database for the subscriber number saved in
 * preferences. Each page loads on a background task, and the list grows as the user scrolls.
 * getTenderList starts a load unless the GCMIntentService flag is set. getLocalTenders replaces
 * listTenderBeans with the page just read, and setTenderList either builds the TenderListAdapter
 * or appends that page to it. onScroll asks for the next page once the visible rows pass the end
 * of the pages loaded so far, and a footer with a progress bar shows while a load runs.
 */
package com.PriviRel.PriviRel;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PriviRel.Adapter.ErrorListAdapter;
import com.PriviRel.Adapter.TenderListAdapter;
import com.PriviRel.TTDatabase.DBController;
import com.PriviRel.beans.TenderBean;
import com.PriviRel.other.AlertMessage;
import com.PriviRel.other.ClearData;
import com.PriviRel.other.GetPreferences;

import java.util.ArrayList;

public class ArchiveTender extends ActionBarActivity implements AbsListView.OnScrollListener
{
	 private TextView loading;
     private ProgressBar progressBar;
     private Button clickMore;
     private TenderListAdapter adapter;
     private View footerView;
     private ErrorListAdapter errorListAdapter;
     private ListView listView;
	 private ArrayList<TenderBean> listTenderBeans;
	 private ClearData other=new ClearData();
	 /**
	  * listSize holds the size of the last non-empty page added to the list. onScroll compares it
	  * with listTenderBeans to decide when to request the next page.
	  */
	 private int listSize=0,page;
	 private String subNo;
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_archive_tender);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("Archive tenders");
		listView=(ListView)findViewById(R.id.listView);
		listTenderBeans=new ArrayList<TenderBean>();
		
		listSize=0;
		
		LayoutInflater inflater= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView =  inflater.inflate(R.layout.archive_tender_footer, null, false);
		listView.addFooterView(footerView);
		// The footer is attached and an empty adapter set so the footer shows while the first page
		// loads. adapter is then nulled so the first non-empty page builds a new adapter in
		// setTenderList.
		adapter=new TenderListAdapter(this, new ArrayList<TenderBean>(), null,"2",3);
		listView.setAdapter(adapter);
	    adapter=null;
		clickMore=(Button) findViewById(R.id.clickHere);
		clickMore.setText(getString(R.string.archive_tender_footer));
	    progressBar=(ProgressBar)findViewById(R.id.progressBar);
	    loading=(TextView)findViewById(R.id.textView1);
	    clickMore.setVisibility(View.INVISIBLE);
	    listView.setOnScrollListener(this);
	    page=1;
	    adapter=null;;
	   
	    // With no saved subNo, getTenderList starts no load and the list stays empty.
	    subNo =GetPreferences.getPreferences(getApplicationContext(), "subNo");
	    getTenderList(page);
	    other.cancelIdNotification(getApplicationContext(), 1);
	    other.cancelIdNotification(getApplicationContext(), 2);
	   
}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the current page is requested again on
		// creation and on every return to the screen.
		refreshList();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        case android.R.id.home: 
	        	super.finish();
	            return true;

	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	public void refreshList()
	{
		getTenderList(page);
	}

	private void getTenderList(int page) {
		boolean isFlag = GCMIntentService.isFlag;
		// While the flag is set, the user only gets an alert and nothing is loaded.
		if (isFlag) {
			AlertMessage.setAlert(this, "Downloading all Live tenders of your choice. Please hold for few minutes as this can take time.");
		}
		else if(subNo!=null){
			new getLocalTenders().execute(new String[]{subNo,String.valueOf(page)});
		}
		
		
	}

	private void setVisibilityProgressbasr(boolean flag) {
		if(flag){
			progressBar.setVisibility(View.VISIBLE);
			loading.setVisibility(View.VISIBLE);
			clickMore.setVisibility(View.INVISIBLE);
		}
		else{
			progressBar.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			clickMore.setVisibility(View.VISIBLE);
		}
		
	}

	private void setTenderList(String subNo){
		
		if(listTenderBeans!=null && listTenderBeans.size()>0)
		{
			
			if(adapter==null)
			{
				adapter=new TenderListAdapter(this, listTenderBeans, null, "2",6);
				listView.setAdapter(adapter);
			}
			else{
				// Each later page is appended through addTenderList, so the rows already shown
				// stay in place.
				adapter.addTenderList(this, listTenderBeans, null);
				adapter.notifyDataSetChanged();
			}
			listSize=listTenderBeans.size();
		}
		else{
			// An empty result hides the footer, so neither the spinner nor the button shows.
			footerView.setVisibility(View.GONE);
		}
	}

	private void settingError(String error,boolean btnVisible)
	{
		
		// The error adapter takes the tender adapter's place on the list, with dividers and the
		// footer hidden so only the message row shows.
		errorListAdapter=new ErrorListAdapter(this, error, btnVisible);
		listView.setAdapter(errorListAdapter);
		listView.setDividerHeight(0);
		footerView.setVisibility(View.GONE);
		
	}
	
	
	class getLocalTenders extends  AsyncTask<String, Void, Void>
    {
		String subNo;
		String page;
		String strSearchVal=null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				setVisibilityProgressbasr(true);
			} catch (Exception e) {
					e.printStackTrace();
			}
		}

	@Override
	protected Void doInBackground(String... params) {
		subNo=params[0];
		page=params[1];
		DBController db=DBController.getInstance(getApplicationContext());
		try{
			// The activity's listTenderBeans becomes just the requested page, replacing the
			// earlier pages. If the read throws, the field keeps its previous value.
			listTenderBeans=db.getAllTenders(getApplicationContext(), params[0], params[1],2);
		}catch(Exception e){}
		return null;
     }
	
	@Override
	protected void onPostExecute(Void response) {
	  super.onPostExecute(response);
	  if (listTenderBeans != null && listTenderBeans.size() !=  0) {
		  setTenderList(subNo);
		} else{
			settingError("No archive tenders are available.", false);
			
		}
	  try{
		  setVisibilityProgressbasr(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	   }
	
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		 // Example: on page 1 with 30 rows loaded and listSize 30, once firstVisibleItem plus
		 // visibleItemCount reaches 30 the test 30 < 31 holds, so page becomes 2 and page 2 is
		 // requested. visibleItemCount includes the footer row.
		 if (listTenderBeans.size() >= 30 && ((page)*30) < (firstVisibleItem +visibleItemCount+1) && listSize ==  listTenderBeans.size())
		   {
		     page=page+1;
		     getTenderList(page);  
		   }
		 else if ((listSize >= 30 && ((page)*30) < (firstVisibleItem +visibleItemCount+listSize-listTenderBeans.size()+1))) {
			 page=page+1;
			 getTenderList(page);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
}
