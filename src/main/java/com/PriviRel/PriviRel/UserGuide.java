/*
 * Pages through eight guide fragments and leaves for HomeActivity when the last page is passed or
 * the guide is skipped, recording completion in the "userGuide_2.3" preference. The same skip and
 * next actions are reachable from the activity's own buttons through onClick, and from the
 * fragments through the public skip() and next() methods. onPageScrolled relabels the next button
 * and hides skip on the last page.
 */
package com.PriviRel.PriviRel;

import android.content.Intent;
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
import android.widget.Button;
import android.widget.TextView;

import com.PriviRel.other.GetPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Shows the new features user guide pages in a view pager.
 * 
 */
public class UserGuide extends ActionBarActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	private Button next;
	private TextView skip;
	/**
	 * Non-empty when the launching intent carried "isHome"; it decides whether leaving from the
	 * first page opens HomeActivity.
	 */
	private String isHome;
	private List<Fragment> list;

	private UserGuideBroadcast userGuideBroadcast;
	private UserGuideTenderBrief userGuideTenderBrief;
	private UserGuideMultipleTenderSelect userGuideMultipleTenderSelect;
	private UserGuideTenderComments userGuideTenderComments;
	private UserGuideTenderScan userGuideTenderScan;
	private UserGuideTenderSharedInformation userGuideTenderSharedInformation;
	private UserGuideTTUser userGuideTTUser;
	private UserGuideTenderFilter userGuideTenderFilter;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_guide);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		getSupportActionBar().setTitle("New Features");

		skip = (TextView) findViewById(R.id.skip);
		next = (Button) findViewById(R.id.next);
		isHome = getIntent().getStringExtra("isHome");

		list = new ArrayList<Fragment>();
		list = getFragmentList();

		mPager = (ViewPager) findViewById(R.id.pager);
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), list);
		mPager.setAdapter(mPagerAdapter);
		skip.setOnClickListener(this);

		next.setOnClickListener(this);
		mPager.setOnPageChangeListener(this);

	}

	/*
	 * Get the list of the fragments for the view pager
	 * @return :List<Fragment>
	 */
	private List<Fragment> getFragmentList() {
		// Fields are created only when null, so repeated calls reuse the same fragment instances;
		// the order they are added fixes the page order.
		List<Fragment> list = new ArrayList<Fragment>();
		if (userGuideBroadcast == null)
			userGuideBroadcast = new UserGuideBroadcast();
		if (userGuideTenderBrief == null)
			userGuideTenderBrief = new UserGuideTenderBrief();
		if (userGuideMultipleTenderSelect == null)
			userGuideMultipleTenderSelect = new UserGuideMultipleTenderSelect();
		if (userGuideTenderComments == null)
			userGuideTenderComments = new UserGuideTenderComments();
		if (userGuideTenderScan == null)
			userGuideTenderScan = new UserGuideTenderScan();
		if (userGuideTenderSharedInformation == null)
			userGuideTenderSharedInformation = new UserGuideTenderSharedInformation();
		if (userGuideTTUser == null)
			userGuideTTUser = new UserGuideTTUser();
		if (userGuideTenderFilter == null)
			userGuideTenderFilter = new UserGuideTenderFilter();

			list.add(userGuideBroadcast);
			list.add(userGuideTenderBrief);
			list.add(userGuideMultipleTenderSelect);
			list.add(userGuideTenderComments);
			list.add(userGuideTenderScan);
			list.add(userGuideTenderSharedInformation);
			list.add(userGuideTTUser);
			list.add(userGuideTenderFilter);
		
		return list;
	}

	
	/*
	 * Handle the back button pressed event
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			backPress();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	public void onBackPressed() {
		backPress();
	}

	/*
	 * Handles the back press. If it is called from the home activity then
	 * HomeActiivty will be displayed otherwise come back to the calling
	 * activity
	 */
	private void backPress() {
		// On the first page with no isHome extra, the default back handling runs.
		if (mPager.getCurrentItem() == 0 && TextUtils.isEmpty(isHome)) {
			super.onBackPressed();
		}
		// On the first page with isHome set, the default back handling runs and HomeActivity is
		// started. Whenever this check fails, the else branch asks the pager for the previous
		// index.
		if (mPager.getCurrentItem() == 0 && !TextUtils.isEmpty(isHome)) {
			super.onBackPressed();
			startActivity(new Intent(this, HomeActivity.class));
		} else {
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skip:
			// Writing "1" marks the guide completed before HomeActivity opens and this activity
			// finishes.
			GetPreferences.writePreferences(getApplicationContext(), "userGuide_2.3", "1");
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.next:
			// On the last index, for example 7 with eight pages, next completes the guide;
			// otherwise it advances one page.
			if (mPager.getCurrentItem() == list.size() - 1) {
				GetPreferences.writePreferences(getApplicationContext(), "userGuide_2.3", "1");
				Intent intent1 = new Intent(this, HomeActivity.class);
				startActivity(intent1);
				finish();
			} else {
				mPager.setCurrentItem(mPager.getCurrentItem() + 1);
			}
		default:
			break;
		}
	}

	
	/**
	 * Called from the guide fragments' skip links; it has the same effect as the skip button.
	 */
	public void skip() {
		GetPreferences.writePreferences(getApplicationContext(), "userGuide_2.3", "1");
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	
	/**
	 * Called from the guide fragments' next and finish controls; it mirrors the next button.
	 */
	public void next() {
		if (mPager.getCurrentItem() == list.size() - 1) {
			GetPreferences.writePreferences(getApplicationContext(), "userGuide_2.3", "1");
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			finish();
		} else {
			mPager.setCurrentItem(mPager.getCurrentItem() + 1);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	
	}

	
	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {
	    // This runs on every scroll callback, so the label follows the position. With eight pages,
	    // position 7 shows the finish text and hides skip; any other position restores next and
	    // skip.
	    if(position ==list.size()-1)
	    {
	    	next.setText(R.string.user_guide_finish);
	    	skip.setVisibility(View.GONE);
	    }else{
	    	next.setText(R.string.user_guide_next);
	    	skip.setVisibility(View.VISIBLE);
	    	
	    }
		
	}

	@Override
	public void onPageSelected(int arg0) {
	
	}

	/**
	 * Returns fragments from the list built by getFragmentList, and the page count is that list's
	 * size.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> list;

		public ScreenSlidePagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}
}
