/*
 * Lists the ads stored in the local tblAds table, loaded through DBAdOperation into adList and
 * shown by an AdListAdapter, and opens an ad's link when its row is tapped. setAdList is the one
 * path that reloads adList from the database and hands it to the adapter. deleteAd, called with a
 * row position by AdsDialog, deletes the ad from the database first and then reloads.
 */
package com.PriviRel.PriviRel;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.PriviRel.Adapter.AdListAdapter;
import com.PriviRel.TTDatabase.DBAdOperation;
import com.PriviRel.TTDatabase.DBController;
import com.PriviRel.beans.AdBean;

import java.util.ArrayList;

public class AdsActivity extends ActionBarActivity {
	
	private ListView listView;
	private AdListAdapter adapter;
	private DBAdOperation adsDB;
	private ArrayList<AdBean> adList;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("Inbox");
		listView = (ListView)findViewById(R.id.listView);
		// The empty view shows while the list has no adapter, which holds until a load returns at
		// least one ad.
		listView.setEmptyView(findViewById(R.id.empty_view));
		adsDB=new DBAdOperation();
		adList=new ArrayList<AdBean>();
		
		SQLiteDatabase db = DBController.getInstance(this).getWritableDatabase();
   	    String count = "SELECT count(*) FROM tblAds";
   	    Cursor mcursor = db.rawQuery(count, null);
   	    mcursor.moveToFirst();
   	    mcursor.getInt(0);
   	    mcursor.close();
		
		setAdList();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String adUrl = adList.get(position).getAdUrl();
	    	    	
	    	    // Ads without a link do nothing on tap. Otherwise ACTION_VIEW lets the system pick
	    	    // an app for the URI, and a failure to start one, such as no app handling it, is
	    	    // caught and only printed.
	    	    if (!TextUtils.isEmpty(adUrl)) {
		        	 try {
	        			
	        			Intent resultIntent=  new Intent(Intent.ACTION_VIEW,Uri.parse(adUrl));
	        			startActivity(resultIntent);
	        			
	        		}catch(Exception e){
	        			e.printStackTrace();
	        		}
				}
			}
		});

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

	public void deleteAd(int position) {
		
		// The row is removed only if the database delete by ad id succeeds. Removing it and
		// notifying updates the screen at once, and setAdList then replaces adList with a fresh
		// read.
		if (adsDB.deleteAd(adList.get(position).getAdID(), this)) {
			adList.remove(position);
			adapter.notifyDataSetChanged();
			setAdList();
		}
	}

	private void setAdList() {
		
		// Each call gives adList a new list. The first non-empty result creates the adapter and
		// later ones are fed to it, while an empty result leaves any existing adapter unchanged.
		adList = adsDB.getAllAds(this);
		if(adapter == null && adList.size()>0){
    		adapter = new AdListAdapter(this, adList);
    		listView.setAdapter(adapter);
    	}
    	else if(adapter != null && adList.size()>0){
    		adapter.adList(this, adList);
    		adapter.notifyDataSetChanged();
    	}
		
	}

	
}
