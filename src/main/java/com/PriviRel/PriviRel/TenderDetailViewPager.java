/*
 * Shows a swipeable series of tender detail pages, one fragment per tender bean, starting at the
 * position passed in the launching intent. onCreate reads the intent through getTenderDetailList,
 * which may replace the passed list with a fresh database query chosen by tabNo, builds every
 * fragment up front, then hands both lists to the pager adapter. Each page change marks that
 * tender as viewed for the stored subscriber number and updates the "n/total" counter. A receiver
 * registered for ACTION and unregistered in onDestroy either restarts the activity at the current
 * page or closes it.
 */
package com.PriviRel.PriviRel;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.PriviRel.TTDatabase.DBController;
import com.PriviRel.TTDatabase.DBGroupOperation;
import com.PriviRel.TTDatabase.DBHotOperation;
import com.PriviRel.beans.TenderBean;
import com.PriviRel.other.Constants;
import com.PriviRel.other.CustomModel;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.Validation;

import java.util.ArrayList;

/**
 * 
 * This class is responsible for displaying the Tender Detail using view pager.
 * 
 */
public class TenderDetailViewPager extends ActionBarActivity {

	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	ArrayList<TenderBean> TenderList;
	private TextView pageNumber, tenderDetailTitle;
	private int tabNo;
	private String isHot, type, groupId, searchText;
	
	
	/**
	 * Read from the "position" extra; the field's own value is the fallback, so it stays 0 when
	 * the extra is absent.
	 */
	private int beanPosition; // Position of the bean for which tender detail
								// will be displayed

	private MyBroadCastReceiver myRecevier = new MyBroadCastReceiver();
	/**
	 * One fragment per entry of TenderList, in the same order; built in getTenderDetailList before
	 * the adapter is created.
	 */
	private ArrayList<TenderDetailFragment> listFragments;

	
	/**
	 * Intent action this activity's receiver listens for; the sender picks the effect with a
	 * "reload" or "finish" extra.
	 */
	public static String ACTION = "com.privirel.tenderviewpager.reload";
	DBController db;

	/**
	 * Set through setRefreshHomeActivity; when true, the next back press broadcasts
	 * HomeActivity.ACTION once and clears it.
	 */
	private boolean refreshHomeActivity = false;

	/** Called when the activity is first created. */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tender_detail_pager);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		getSupportActionBar().setTitle("Tender Detail");

		
		db = DBController.getInstance(getApplicationContext());
		registerReceiver(myRecevier, new IntentFilter(ACTION));
		Intent intent = getIntent();
		// Must run before the adapter is built, because it fills TenderList, beanPosition and
		// listFragments.
		getTenderDetailList(intent);

		tenderDetailTitle = (TextView) findViewById(R.id.textView1);
		pageNumber = (TextView) findViewById(R.id.currentpage);
		mPager = (ViewPager) findViewById(R.id.pager);

		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), TenderList, listFragments);
		mPager.setAdapter(mPagerAdapter);
		// The listener is not yet attached here, so moving to beanPosition does not trigger
		// onPageSelected and this first page is not marked viewed by this code.
		mPager.setCurrentItem(beanPosition);

		int i = mPager.getCurrentItem() + 1;
		// The counter is one-based: beanPosition 2 with ten tenders shows "3/10".
		pageNumber.setText(String.valueOf(i + "/" + TenderList.size()));

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			private int current;

			public void onPageSelected(final int position) {
				// Asks the adapter for the fragment the pager actually holds at this position,
				// which may be a restored instance rather than one from the activity's list.
				TenderDetailFragment fragment = (TenderDetailFragment) mPagerAdapter.instantiateItem(mPager, position);
				// Called on every selection, not only the first, so the fragment is told each time
				// its page becomes current.
				fragment.setTenderDetailFromResult();
				current = position + 1;
				pageNumber.setText(String.valueOf(current + "/" + TenderList.size()));
				// The stored subscriber number keys the viewed flag; without it the user sees a
				// message and is sent to login.
				String subNo = GetPreferences.getPreferences(getApplicationContext(), "subNo");
				if (subNo != null) {
					// A true result from enableViewed triggers a tab count refresh through
					// CustomModel; a false result leaves the counts alone.
					if (DBController.getInstance(TenderDetailViewPager.this).enableViewed(subNo,
							TenderList.get(position).gettSrno()))
						CustomModel.getInstance().setTabCountCall();
				}
				else
				{
					Toast.makeText(getApplicationContext(), Constants.APP_UPDATE_LOGOUT, Toast.LENGTH_LONG).show();
					Validation.sendLogin(TenderDetailViewPager.this);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The overlay appears only while the "userGuideTenderDetail" preference is empty;
		// dismissing it stores "1".
		String userguide = GetPreferences.getPreferences(getApplicationContext(), "userGuideTenderDetail");
		if (TextUtils.isEmpty(userguide)) {
			displayUserGuide();
		}

	}

	
	/*
	 * Display the user guide overlay if it is the first time tender detail activity is opened.
	 */
	private void displayUserGuide() {
		// A full-screen translucent dialog lays the guide over the pager, and a tap anywhere on
		// the overlay layout dismisses it.
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.userguide_privirel_overview);
		RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.overlayLayout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();

		// The preference is written on any dismissal, whatever closed the dialog, so the guide
		// does not return afterwards.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				GetPreferences.writePreferences(getApplicationContext(), "userGuideTenderDetail", "1");

			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (refreshHomeActivity) {
			refreshHomeActivity = false;
			Intent intentBroadCast = new Intent();
			intentBroadCast.setAction(HomeActivity.ACTION);
			sendBroadcast(intentBroadCast);
		}
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up arrow goes through onBackPressed, so the HomeActivity refresh broadcast is
			// sent just as it is for the back key.
			onBackPressed();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	
	public void setRefreshHomeActivity() {
		refreshHomeActivity = true;
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myRecevier);
	}

	
	/*
	 * check from which activity the tender detail is opened and get the list  of tender beans 
	 * which will be used for the view pager 
	 */
	private void getTenderDetailList(Intent intent) {
		isHot = intent.getStringExtra("isHot");
		type = intent.getStringExtra("type");
		groupId = intent.getStringExtra("groupId");
		searchText = intent.getStringExtra("searchText");
		beanPosition = intent.getIntExtra("position", beanPosition);
		tabNo = intent.getIntExtra("tabNo", tabNo);
		// This is the starting list. It is kept only when no branch below replaces it, for example
		// for a tabNo outside 1 to 6 with isHot not "1".
		TenderList = (ArrayList<TenderBean>) getIntent().getSerializableExtra("tenderlist");
		String subno = GetPreferences.getPreferences(getApplicationContext(), "subNo");

		// Tab numbers map to the code passed to the database as 1 to 0, 2 to 4, 3 to 1, 4 to 3 and
		// 6 to 2. Tabs 1 to 4 switch to the search query when searchText is non-empty; tab 6 never
		// does.
		if (tabNo == 1) {

			if (TextUtils.isEmpty(searchText)) {
				TenderList = db.getTendersAll(this, subno, 0);
			} else {
				TenderList = db.getAllSearchTender(this, subno, searchText, 0);
			}

		} else if (tabNo == 2) {
			if (TextUtils.isEmpty(searchText)) {
				TenderList = db.getTendersAll(this, subno, 4);
			} else {
				TenderList = db.getAllSearchTender(this, subno, searchText, 4);
			}

		} else if (tabNo == 3) {
			if (TextUtils.isEmpty(searchText)) {
				TenderList = db.getTendersAll(this, subno, 1);
			} else {
				TenderList = db.getAllSearchTender(this, subno, searchText, 1);
			}

		} else if (tabNo == 4) {
			if (TextUtils.isEmpty(searchText)) {
				TenderList = db.getTendersAll(this, subno, 3);
			} else {
				TenderList = db.getAllSearchTender(this, subno, searchText, 3);
			}

		} else if (tabNo == 6) {
			TenderList = db.getTendersAll(this, subno, 2);

		} else if (tabNo == 5) {
			// Tab 5 loads the tenders of the group named by the groupId extra and ignores
			// searchText.
			DBGroupOperation dbGroup = new DBGroupOperation();
			TenderList = dbGroup.getAllGroupTenders(this, groupId);
		}
		else if (!TextUtils.isEmpty(isHot) && isHot.equals("1")) {
			DBHotOperation dbHot = new DBHotOperation();
			if (TextUtils.isEmpty(searchText)) {
				TenderList = dbHot.getHotTender(this, subno);
			} else {
				TenderList = dbHot.getSearchHotTender(this, subno, searchText);
			}
		}

		// A null or empty list leaves listFragments null. Otherwise only the fragment at
		// beanPosition is built with flag true.
		if (TenderList != null && TenderList.size() > 0) {
			listFragments = new ArrayList<TenderDetailFragment>();
			for (int i = 0; i < TenderList.size(); i++) {
				if (i == beanPosition) {
					listFragments.add(setFragment(true, i));
				} else {
					listFragments.add(setFragment(false, i));
				}
			}
		}

	}

	
	/*
	 *This function will return the fragment from the bean position 
	 */
	private TenderDetailFragment setFragment(boolean flag, int trueFlagPos) {
		// Each fragment gets its own bean plus the shared extras through its arguments bundle,
		// which the framework keeps when it recreates the fragment.
		TenderDetailFragment mFragment = new TenderDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("tenderBean", TenderList.get(trueFlagPos));
		bundle.putString("isHot", isHot);
		bundle.putString("type", type);
		bundle.putString("groupId", groupId);
		bundle.putString("searchText", searchText);
		bundle.putBoolean("flag", flag);
		mFragment.setArguments(bundle);

		return mFragment;
	}

	/*
	 * set the title of the activity 
	 */
	public void setTitle(String msg) {
		getSupportActionBar().setTitle(msg);
	}

	/**
	 * Serves the prebuilt fragments by index. The count comes from the bean list, which has the
	 * same length as listFragments when both come from getTenderDetailList.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

		private ArrayList<TenderBean> list;
		private ArrayList<TenderDetailFragment> listFragments;

		public ScreenSlidePagerAdapter(FragmentManager fm, ArrayList<TenderBean> list, ArrayList<TenderDetailFragment> listFragments) {
			super(fm);
			this.list = list;
			this.listFragments = listFragments;
		}

		@Override
		public Fragment getItem(int position) {
			return listFragments.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}

	
	public class MyBroadCastReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			// A "reload" extra restarts this activity with its own intent, updated so it reopens
			// at the page now shown.
			if (!TextUtils.isEmpty(intent.getStringExtra("reload")) && intent.getStringExtra("reload").equals("reload")) {
				System.out.println("in TenderDetailViewPager, if (!TextUtils.isEmpty(intent.getStringExtra(\"reload\")) && intent.getStringExtra(\"reload\").equals(\"reload\")) {");
				Intent intent1 = getIntent();
				intent1.putExtra("position", mPager.getCurrentItem());
				finish();
				startActivity(intent1);
			} else if (!TextUtils.isEmpty(intent.getStringExtra("finish")) && intent.getStringExtra("finish").equals("finish")) {
				System.out.println("in TenderDetailViewPager, } else if (!TextUtils.isEmpty(intent.getStringExtra(\"finish\")) && intent.getStringExtra(\"finish\").equals(\"finish\")) {");
				finish();
			}
		}

	}

}
