/*
 * Runs the app's main tabbed screen for tenders. On creation it reads the saved login state from
 * preferences and may hand off to the filter, user-guide or mobile-verification screens. It then
 * builds a pager of tender fragments, a navigation drawer, a search action and an ad strip. The
 * parallel lists fragmentList and mTabs tie each pager position to one fragment, and position
 * checks such as 4 for the group tab depend on that order. The field searchValue is shared by the
 * search view and the refresh calls to the current tab, and the field bundle carries a tender
 * being shared from one tab to another. Background tasks form two chains: GetGroupTender, AckCall
 * and getLiveComments poll group data and re-arm themselves, while GetMultipleProfile, a profile
 * dialog and LoginSelectedProfile switch the profile and restart this screen.
 */
package com.PriviRel.PriviRel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.PriviRel.Adapter.ExpireSubAdapter;
import com.PriviRel.Adapter.NavigationDrawerAdpter;
import com.PriviRel.AsyncTasks.GetCommonSettingAsync;
import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.TTDatabase.DBAdOperation;
import com.PriviRel.TTDatabase.DBController;
import com.PriviRel.TTDatabase.DBGroupOperation;
import com.PriviRel.TTDatabase.DBHotOperation;
import com.PriviRel.TTDatabase.DbGroupsCommentsOperation;
import com.PriviRel.beans.AdBean;
import com.PriviRel.beans.CommentBean;
import com.PriviRel.beans.LoginBean;
import com.PriviRel.beans.TenderBean;
import com.PriviRel.other.AlertMessage;
import com.PriviRel.other.ChromeHelpPopup;
import com.PriviRel.other.ClearData;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.Constants;
import com.PriviRel.other.ContactSync;
import com.PriviRel.other.CustomModel;
import com.PriviRel.other.CustomeProgressGif;
import com.PriviRel.other.DeviceInfo;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.LoginService;
import com.PriviRel.other.SlidingTabLayout;
import com.PriviRel.other.Validation;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also acts as the drawer listener and the search-text listener. Because of this,
 * the drawer callbacks and the query callbacks below are all methods of this class.
 */
public class HomeActivity extends ActionBarActivity implements
		DrawerLayout.DrawerListener, SearchView.OnQueryTextListener {

	/**
	 * Used both as the log tag and as the analytics screen name, which sendScreenViewHit sends as
	 * "Image~TenderListing".
	 */
	private static final String TAG = "TenderListing";
	private Tracker mTracker;

	public ViewPager mViewPager;
	public PopupMenu sub_popupMenu;
	/**
	 * Static handle to the options menu. It stays null until onCreateOptionsMenu runs, so
	 * addRemoveMenuItem, setSearchValueNull and the search action all need the menu to exist
	 * first.
	 */
	public static Menu menu1;
	private List<Object[]> navigationList;
	/**
	 * Set to the most recently created instance in onCreate and never cleared here, so it can
	 * still refer to a finished instance.
	 */
	public static HomeActivity homeActivity = null;
	TabLayout tabLayout;
	/**
	 * Broadcast action that HomeBroadCastReceiver listens for. The boolean extra "brodcastFlag"
	 * decides whether the broadcast shows an ad or refreshes the current tab's list.
	 */
	public static String ACTION = "com.privirel.homeActivity.refresh";

	/**
	 * Fragments in pager order. The casts in onPageSelected, sync, refresh and setTabCount assume
	 * index 0 fresh, 1 live, 2 seen, 3 like, 4 group, 5 hot and 6 switch.
	 */
	public ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	/**
	 * One title item per fragment. The item at index i carries tabNo i+1, and createFragment maps
	 * that back to fragmentList index i.
	 */
	private ArrayList<SamplePagerItem> mTabs = new ArrayList<HomeActivity.SamplePagerItem>();

	/**
	 * dynamicResult caches the raw contact-us response. Once it is set, "Contact us" parses it
	 * again instead of calling the network.
	 */
	private String userStatus = null, token = null, subNo = null,
			dynamicResult = null;
	/**
	 * Current search text, or null when there is no search. addRemoveMenuItem leaves an item as it
	 * is while this is non-empty, and setTabCount switches to searched counts while it is set.
	 */
	private String searchValue = null;
	/**
	 * True while the search action view is expanded. addRemoveMenuItem then hides every item it is
	 * asked to show.
	 */
	private boolean isSearchViewExpand = false;

	private NetworkUtility networkUtility;

	private SearchView mSearchView;

	/**
	 * Registered in onResume and unregistered in onDestroy.
	 */
	private HomeBroadCastReceiver broadCastReceiver = new HomeBroadCastReceiver();
	private LinearLayout addLinearLayour;
	private View footerView;
	private TextView lastSync;

	// for group comunication
	private Runnable runnable;
	/**
	 * Runs the group-tender polling runnable. The first post is made in onCreate; later posts come
	 * from getLiveComments.
	 */
	private Handler handler = new Handler();
	/**
	 * Reads and stores the group comments that getLiveComments fetches.
	 */
	private DbGroupsCommentsOperation dbGroupComments;
	private DrawerLayout drawer;
	private ListView navDrawer;
	private SlidingTabLayout mSlidingTabLayout;
	private NavigationDrawerAdpter adapter;
	/**
	 * Tender details handed between tabs by shareTender and shareMultipleTender. They stay here
	 * until clearBundle runs, which the group tab's back press also triggers.
	 */
	public Bundle bundle;
	/**
	 * Set by the first back press on the group tab. A second press within 3 seconds leaves for tab
	 * 0; otherwise a delayed runnable resets the flag.
	 */
	private boolean isGroupBackPressFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets up the screen in a fixed order: login state and routing first, then tabs, pager,
		// drawer and listeners, and finally background calls and intent extras. The order matters
		// because the routing below reads preferences before any view exists, and the intent
		// extras are handled through posts to the pager after it has its adapter.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_new);
		// Written before anything else so that code reaching the activity through the static field
		// finds this instance.
		homeActivity = this;
		getSupportActionBar().setElevation(0);

		// set OnSetTabCountCallListener
		CustomModel.getInstance().setOnSetTabCountCallListener(
				mOnSetTabCountCallListener);

		// Must exist before any AsyncTask starts, because every network call below goes through
		// it.
		networkUtility = new NetworkUtility();
		// Obtain the shared Tracker instance.
		ApplicationContext application = (ApplicationContext) getApplication();
		mTracker = application.getDefaultTracker();

		// get advertisment
		if (ConnectionStatus.isOnline(getApplicationContext())) {
			// The ad request is made only when online; offline, a toast is shown and the web ad
			// view is left as the layout defines it.
			new GetAdvertisment().execute();
		} else {
			Toast.makeText(this, getResources().getString(R.string.check_network), Toast.LENGTH_SHORT).show();
		}
		dbGroupComments = new DbGroupsCommentsOperation();

		userStatus = GetPreferences.getPreferences(getApplicationContext(),
				Constants.IS_USERSTATUS);
		token = GetPreferences.getPreferences(getApplicationContext(),
				Constants.TOKEN);
		subNo = GetPreferences.getPreferences(getApplicationContext(),
				"subNo");

		// Fills the mobileNo field, which the camera action in the tools popup reads later. The
		// local variable of the same name declared a few lines below hides this field for the rest
		// of onCreate.
		mobileNo = GetPreferences.getPreferences(getApplicationContext(),
				"mobileNo");

		String isForm = GetPreferences.getPreferences(getApplicationContext(),
				Constants.IS_FORM);

		// Empty when the user guide has never been completed. The routing below opens UserGuide in
		// that case.
		String isUserGuide = GetPreferences.getPreferences(getApplicationContext(), "userGuide_2.3");
		String isMobileNo = GetPreferences.getPreferences(getApplicationContext(), "isMobileNo");
		String mobileNo = GetPreferences.getPreferences(getApplicationContext(), "mobileNo");
		// A missing sub number, status, form flag or token sends the user to login. There is no
		// return here, so the rest of onCreate still runs for this instance.
		if (subNo == null || userStatus == null || isForm == null
				|| token == null
				) {
			Validation.sendLogin(this);
		}

		// Status "1" or "4" goes through three checks in turn: a saved filter, then the user
		// guide, then a verified mobile number. The first check that fails starts that screen and
		// finishes this one. Statuses "2" and "3" skip the filter check. finish() does not end
		// onCreate, so the setup below still runs.
		if (userStatus != null
				&& (userStatus.equals("1") || userStatus
						.equals("4"))) {
			String filterBy = GetPreferences.getPreferences(
					getApplicationContext(), Constants.filterBy);
			String filterText = GetPreferences.getPreferences(
					getApplicationContext(), Constants.filterByText);

			// Both the filter query and its display text must be non-empty, otherwise FilterTender
			// is opened.
			if (TextUtils.isEmpty(filterText) || TextUtils.isEmpty(filterBy)) {
				Intent intent = new Intent(this, FilterTender.class);
				startActivity(intent);
				finish();
				
			} else {
				if (userStatus != null && TextUtils.isEmpty(isUserGuide)) {
					Intent intent = new Intent(this, UserGuide.class);
					startActivity(intent);
					finish();
				} else {
					if (userStatus != null) {
						// The mobile counts as unverified when the "isMobileNo" flag or the number
						// is empty or "0". For example, isMobileNo "1" with mobileNo "0" still
						// opens MobileVerify.
						if (TextUtils.isEmpty(isMobileNo)
								|| isMobileNo.equalsIgnoreCase("0")
								|| TextUtils.isEmpty(mobileNo)
								|| mobileNo.equalsIgnoreCase("0")) {
							Intent intent = new Intent(this,MobileVerify.class);
							startActivity(intent);

							finish();
						}
					}
				}
			}
		} else if (userStatus != null
				&& (userStatus.equals("2") || (userStatus
						.equals("3")))) {

			if (userStatus != null && TextUtils.isEmpty(isUserGuide)) {
				Intent intent = new Intent(this, UserGuide.class);
				startActivity(intent);
				finish();
			} else {
				if (userStatus != null) {
					if (TextUtils.isEmpty(isMobileNo)
							|| isMobileNo.equalsIgnoreCase("0")
							|| TextUtils.isEmpty(mobileNo)
							|| mobileNo.equalsIgnoreCase("0")) {
						Intent intent = new Intent(this, MobileVerify.class);
						startActivity(intent);

						finish();
					}
				}
			}
		}else{
			// Reached for a null status or any status other than 1 to 4. Only the user-guide check
			// applies here, and only when a status is stored.
			if (userStatus != null&& !userStatus.equalsIgnoreCase("1") &&TextUtils.isEmpty(isUserGuide)) {
				Intent intent = new Intent(this, UserGuide.class);
				startActivity(intent);
				finish();
			} else {
				Log.e("m_tag", "all conditions true..................");
			}
		}

		// The tabs are added in a fixed order. Index 4 must stay the group tab, because
		// onPageSelected, the tools popup, onBackPressed and the share methods test for position
		// 4.
		fragmentList.add(new FreshTenderFragment());
		mTabs.add(new SamplePagerItem(Constants.TENDER_TAB_NAME[0], 1));

		fragmentList.add(new LiveTenderFragment());
		mTabs.add(new SamplePagerItem(Constants.TENDER_TAB_NAME[1], 2));

		fragmentList.add(new SeenTenderFragment());
		mTabs.add(new SamplePagerItem(Constants.TENDER_TAB_NAME[2], 3));

		fragmentList.add(new LikeTenderFragment());
		mTabs.add(new SamplePagerItem(Constants.TENDER_TAB_NAME[3], 4));

		fragmentList.add(new GroupFragment());
		mTabs.add(new SamplePagerItem(Constants.TENDER_TAB_NAME[4] + "", 5));
		
		 // Hot and switch-profile tabs exist only for status "1" or "4". The pager therefore has 5
		 // or 7 pages, and code that reaches index 5 or 6 depends on this.
		 if (!TextUtils.isEmpty(userStatus)
				&& (userStatus.equals("1") || userStatus.equals("4"))){
			fragmentList.add(new HotTenderFragment());
			mTabs.add(new SamplePagerItem(Constants.TENDER_TAB_NAME[5] + "", 6));

			fragmentList.add(new SwitchProfileFragment());
			mTabs.add(new SamplePagerItem("Switch", 7));
		}

		addLinearLayour = (LinearLayout) findViewById(R.id.adContainer);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		FragmentManager fragmentManager = getSupportFragmentManager();
		// TabPageAdapter serves the instances already held in fragmentList, so the fragments the
		// pager shows are the same objects the position-based casts reach.
		mViewPager.setAdapter(new TabPageAdapter(fragmentManager));

		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		// Both tab widgets are bound to the same pager. setTabCount writes its counts into the
		// TabLayout's tab views, while the sliding layout carries the colorizer and the page
		// listener.
		mSlidingTabLayout.setViewPager(mViewPager);
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(mViewPager);

		navigationList = new ArrayList<Object[]>();
		// getNavigationList builds a new list and also assigns it to the field, so the empty list
		// created on the line above is replaced.
		navigationList = getNavigationList();
		adapter = new NavigationDrawerAdpter(this, navigationList);
		navDrawer = (ListView) findViewById(R.id.drawer);

		// get instance of drawer layout
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

		DBController dbController = DBController.getInstance(getApplicationContext());
		// Latest update date stored for this sub number, in the form yyyy-MM-dd. The block below
		// shows it as dd-MMM-yyyy in the drawer footer.
		final String lastSyncDate = dbController.getMaxUpdateDate(subNo, getApplicationContext());
		// add Footer view
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.navigation_footer,null, false);
		// The footer is added before setAdapter is called.
		navDrawer.addFooterView(footerView);
		lastSync = (TextView) findViewById(R.id.lastSyncDate);

		if (!TextUtils.isEmpty(lastSyncDate)) {
			SimpleDateFormat sd1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			SimpleDateFormat sd = new SimpleDateFormat("dd-MMM-yyyy",Locale.getDefault());
			try {
				// A stored date that cannot be parsed only prints the trace, and the label keeps
				// its layout text.
				String abc = sd.format(sd1.parse(lastSyncDate));
				lastSync.setText("Last Sync on" + " "+ abc);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		} else {
			// Hidden when nothing has synced yet. onDrawerOpened tries again each time the drawer
			// opens while the label is hidden.
			lastSync.setVisibility(View.GONE);
		}

		// set adapter in listview
		navDrawer.setAdapter(adapter);

		// Every SamplePagerItem returns indicator 0 and divider -1, so all tabs get the same
		// colors.
		mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

			@Override
			public int getIndicatorColor(int position) {
				return mTabs.get(position).getIndicatorColor();
			}

			@Override
			public int getDividerColor(int position) {
				return mTabs.get(position).getDividerColor();
			}

		});

		mSlidingTabLayout
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {

						// The sliding tab strip is made visible again on every page except the
						// group tab, which may have hidden it.
						if (position != 4 && mSlidingTabLayout.getVisibility() == View.GONE) {
							mSlidingTabLayout.setVisibility(View.VISIBLE);
						}

						// Each branch casts fragmentList at the selected position to that tab's
						// fragment type and calls onLoadFragment. The search action is shown on
						// tender tabs; on the group tab (4) and the switch tab (6) the search is
						// cleared and hidden.
						if (position == 0) {
							addRemoveMenuItem(R.id.menu_search, true);
							FreshTenderFragment freshTenderFragment = (FreshTenderFragment) fragmentList.get(position);
							freshTenderFragment.onLoadFragment();

						} else if (position == 1) {
							addRemoveMenuItem(R.id.menu_search, true);
							LiveTenderFragment liveTenderFragment = (LiveTenderFragment) fragmentList
									.get(position);
							liveTenderFragment.onLoadFragment();

						} else if (position == 2) {
							addRemoveMenuItem(R.id.menu_search, true);
							SeenTenderFragment seenTenderFragment = (SeenTenderFragment) fragmentList
									.get(position);
							seenTenderFragment.onLoadFragment();
						} else if (position == 3) {
							addRemoveMenuItem(R.id.menu_search, true);
							LikeTenderFragment likeTenderFragment = (LikeTenderFragment) fragmentList
									.get(position);
							likeTenderFragment.onLoadFragment();
						} else if (position == 4) {
							// The search is cleared before the item is hidden. addRemoveMenuItem
							// does not change an item while a search value is still set.
							setSearchValueNull();
							addRemoveMenuItem(R.id.menu_search, false);

							GroupFragment groupFragment = (GroupFragment) fragmentList
									.get(position);
							groupFragment.onLoadFragment();
						}

						else if (position == 5) {
							addRemoveMenuItem(R.id.menu_search, true);
							HotTenderFragment hotTenderFragment = (HotTenderFragment) fragmentList
									.get(position);
							hotTenderFragment.onLoadFragment();
						} else if (position == 6) {
							setSearchValueNull();
							addRemoveMenuItem(R.id.menu_search, false);
							SwitchProfileFragment switchProfileFragment = (SwitchProfileFragment) fragmentList
									.get(position);
							switchProfileFragment.onLoadFragment();
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});

		// Group polling is set up only when status, token and the local mobile number are all
		// present. The first run is 30 s after creation (30 * 1000 = 30000 ms). The chain re-arms
		// only when GetGroupTender, AckCall and getLiveComments each succeed in turn, and then
		// after 5 minutes.
		if (!TextUtils.isEmpty(userStatus) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(mobileNo)) {
			// handler for get groups tender.
			runnable = new Runnable() {
				public void run() {
					try {
						// When offline nothing is started and nothing re-posts the runnable, so
						// polling stops until a new instance posts it again.
						if (ConnectionStatus.isOnline(getApplicationContext())) {
							new GetGroupTender().execute(userStatus, token);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			handler.postDelayed(runnable, 30 * 1000);
		}

		try {
			// Drawer clicks are dispatched by the text of the row's syncNow_text view, not by
			// position. The labels compared here must match those built in getNavigationList. A
			// row without that view does nothing and leaves the drawer open.
			navDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// The drawer closes after the action unless a branch clears this flag. The
					// Credit branches keep the drawer open under their popup; Setting closes it
					// itself before starting the screen.
					boolean flag = true;
					TextView syncNow = (TextView) view
							.findViewById(R.id.syncNow_text);
					if (syncNow != null) {
						String name = syncNow.getText().toString();
						if (!TextUtils.isEmpty(name)) {
							if (name.equalsIgnoreCase("Profiles")) {
								new GetMultipleProfile().execute();
							} else if (name.equalsIgnoreCase("Sync now")) {
								syncNow();
							} else if (name.equalsIgnoreCase("Live tenders")) {
								LiveTender();

							} else if (name.equalsIgnoreCase("Share App")) {

								// Read fresh from preferences, because a verification done after
								// onCreate would not be in the mobileNo field.
								String mobileNo = GetPreferences.getPreferences(getApplicationContext(), "mobileNo");

								// Sharing needs a verified number. Otherwise MobileVerify opens
								// with "hideSkip" set to "1".
								if (!TextUtils.isEmpty(mobileNo)
										&& !mobileNo.equalsIgnoreCase("0")) {
									Intent intent = new Intent(
											HomeActivity.this,
											ShareApplication.class);
									startActivity(intent);
								} else {
									Toast.makeText(getApplicationContext(),getResources().getString(R.string.mobile_verify_notverify),Toast.LENGTH_LONG).show();
									
									Intent intent = new Intent(HomeActivity.this,MobileVerify.class);
									intent.putExtra("hideSkip", "1");
									startActivity(intent);
								}
							} else if (name.equalsIgnoreCase("Verify no.")) {
								Intent intent = new Intent(HomeActivity.this,MobileVerify.class);
								intent.putExtra("hideSkip", "1");
								startActivity(intent);

							} else if (name.equalsIgnoreCase("View archive")) {
								Intent intent = new Intent(HomeActivity.this,ArchiveTender.class);
								startActivity(intent);
							} else if (name.equalsIgnoreCase("Delete archive")) {
								deleteArchive();
							} else if (name.equalsIgnoreCase("About us")) {
								Intent intent = new Intent(HomeActivity.this,AboutUs.class);
								startActivity(intent);
							} else if (name.equalsIgnoreCase("Contact us")) {
								// When online, the first request fetches the contact details and
								// caches them in dynamicResult; later requests reuse the cache.
								// When offline, the fixed list from callUs is shown.
								if (ConnectionStatus.isOnline(getApplicationContext())) {
									if (dynamicResult == null) {
										String subno = GetPreferences.getPreferences(getApplicationContext(), "subNo");
										// This is the AsyncTask class getContactDetail. The bare
										// call in the else branch is the parsing method with the
										// same name.
										new getContactDetail().execute(subno);
									} else {
										getContactDetail();
									}
								} else {
									callUs();
								}
							} else if (name.equalsIgnoreCase("User guide")) {
								Intent intent = new Intent(HomeActivity.this,
										UserGuide.class);
								intent.putExtra("isHome", "1");
								startActivity(intent);
								// Finishes this screen, so returning from the guide does not come
								// back to this instance.
								finish();

							} else if (name.equalsIgnoreCase("Logout")) {
								logout();
							} else if (name.equalsIgnoreCase("Inbox")) {
								Intent intent = new Intent(HomeActivity.this,
										AdsActivity.class);
								startActivity(intent);
							} else if (name.equalsIgnoreCase("Credit")) {
								// An exact "Credit" label appears only when no credit is stored,
								// so the zero-credit text is shown. Labels such as "Credit (5)"
								// fall through to the contains check below.
								flag = false;
								ChromeHelpPopup chromeHelpPopup = new ChromeHelpPopup(HomeActivity.this,getString(R.string.credit_0));
								chromeHelpPopup.show(view);

							} else if (name.contains("Credit")) {
								String credit;
								flag = false;
								credit = GetPreferences.getPreferences(getApplicationContext(), "credit");

								// The count comes from preferences. For example, credit "5" shows
								// "You can view 5 tender(s) for free…", while "0" or an empty
								// value shows the zero-credit text.
								if (!TextUtils.isEmpty(credit)) {
									if (credit.equals("0")) {
										ChromeHelpPopup chromeHelpPopup = new ChromeHelpPopup(HomeActivity.this,getString(R.string.credit_0));
										chromeHelpPopup.show(view);
									} else {
										ChromeHelpPopup chromeHelpPopup = new ChromeHelpPopup(getApplicationContext(),"You can view " + credit+ " tender(s) for free. To earn credit, share this app. with your group.");
										chromeHelpPopup.show(view);

									}
								} else {
									ChromeHelpPopup chromeHelpPopup = new ChromeHelpPopup(HomeActivity.this,getString(R.string.credit_0));
									chromeHelpPopup.show(view);

								}

							} else if (name.equalsIgnoreCase("Setting")) {
								if (drawer.isDrawerOpen(navDrawer )) {	
									drawer.closeDrawer(navDrawer );
								}
								flag = false;

								Intent intent = new Intent(HomeActivity.this,Setting.class);
								startActivity(intent);
							}
						}

						if (flag) {
							drawer.closeDrawer(navDrawer);
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// set drawer listener
		drawer.setDrawerListener(this);

		if (fragmentList.get(1) != null) {
			mViewPager.post(new Runnable() {
				@Override
				public void run() {
				}
			});

		}
		// Contact sync, common settings and re-login are started on every creation of this screen.
		new ContactSync(this).isContactSync();

		new GetCommonSettingAsync(this).execute();

		// login again
		reLogin();

		Intent intent = getIntent();
		// Notification-style extras. "groupSync" equal to "1" clears the group user table;
		// otherwise "isCloseTenderToday" equal to "1" opens tab 3. Both need userStatus and subNo
		// to be present.
		String groupSyncFlag = intent.getStringExtra("groupSync");
		String isClosedTender = intent.getStringExtra("isCloseTenderToday");
		if (!TextUtils.isEmpty(userStatus) && !TextUtils.isEmpty(subNo)
				&& !TextUtils.isEmpty(groupSyncFlag) && groupSyncFlag.equals("1")) {
			// Posted to the pager so it runs after the current setup pass instead of inside
			// onCreate.
			mViewPager.post(new Runnable() {
				@Override
				public void run() {
					DBGroupOperation dbGroupOperation = new DBGroupOperation();
					dbGroupOperation.deleteGroupUserTable(getApplicationContext());
				}
			});
		} else {
			if (!TextUtils.isEmpty(userStatus) && !TextUtils.isEmpty(subNo)
					&& !TextUtils.isEmpty(isClosedTender) && isClosedTender.equalsIgnoreCase("1")) {
				mViewPager.post(new Runnable() {
					@Override
					public void run() {
						try {
							// Index 3 is the like tab in the tab order built above.
							mViewPager.setCurrentItem(3);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
		sendScreenViewHit();

	}

	/**
	 * Logs in again with credentials saved by the main screen, and only when online with both
	 * username and password stored. Boolean.parseBoolean turns a missing or non-"true" remember
	 * flag into false.
	 */
	private void reLogin() {

		String isRememberChecked = GetPreferences.getPreferences(this,"checked_mainscreen");
		String strUserName = GetPreferences.getPreferences(this,"username_mainscreen");
		String strPassword = GetPreferences.getPreferences(this,"password_mainscreen");

		if (ConnectionStatus.isOnline(getApplicationContext())) {

			if (strUserName != null && strPassword != null) {
				LoginService loginService = new LoginService();
				loginService.login(this, strUserName, strPassword,Boolean.parseBoolean(isRememberChecked), true,false);

			}
		}

	}

	private void sendScreenViewHit() {
		String name = TAG;
		Log.i(TAG, "Setting screen name: " + name);
		// Sets the screen name on the shared tracker before sending the hit, so the hit is
		// reported under that name.
		mTracker.setScreenName("Image~" + name);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// subNo is the value read in onCreate and is not refreshed here, so only a missing sub
		// number at creation time makes pausing finish the screen.
		if (subNo == null) {
			finish();
		}
		ApplicationContext.activityPaused();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered again on every resume, once any earlier registration is
		// dropped. It stays registered in the background, so the refresh that the detail screen
		// sends on its way back arrives, and is unregistered in onDestroy. Failures are ignored.
		try {
			unregisterReceiver(broadCastReceiver);
		} catch (Exception ex) {

		}
		registerReceiver(broadCastReceiver, new IntentFilter(ACTION));
		ApplicationContext.activityResumed();
		// With a stored sub number the ad strip is refreshed from the database on each resume;
		// without one the user is sent to login.
		if (GetPreferences.getPreferences(this,"subNo") != null && GetPreferences.getPreferences(this, "subNo") != null)
			showBroadCastAd();
		else {
			Validation.sendLogin(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String groupSyncFlag = intent.getStringExtra("groupSync");
		if (!TextUtils.isEmpty(groupSyncFlag)) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so that menu items can be shown and hidden later from outside this callback.
		menu1 = menu;
		getMenuInflater().inflate(R.menu.home_menu_30, menu);

		MenuItem menuItem = menu.findItem(R.id.menu_search);
		MenuItemCompat.OnActionExpandListener expandListener = new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// The flag and the search value are cleared before the items are shown again.
				// addRemoveMenuItem would otherwise keep them hidden or unchanged. refresh(null)
				// reloads the current tab without a filter.
				isSearchViewExpand = false;
				searchValue = null;
				refresh(searchValue);
				// show the other menu items again when the search view closes
				addRemoveMenuItem(R.id.side_panel, true);
				addRemoveMenuItem(R.id.menu_tools, true);

				// set menu when back pressed
				if (mViewPager.getCurrentItem() == 0 || mViewPager.getCurrentItem() == 1 || mViewPager.getCurrentItem() == 3) {
					// The search item comes back only on tabs 0, 1 and 3 here.
					addRemoveMenuItem(R.id.menu_search, true);
				}

				return true; // Return true to collapse action view
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// Set first, so the two calls below hide the items even if a search value is set.
				isSearchViewExpand = true;
				// hide the other menu items while the search view is expanded
				addRemoveMenuItem(R.id.menu_tools, false);
				addRemoveMenuItem(R.id.side_panel, false);
				return true; // Return true to expand action view
			}
		};
		MenuItemCompat.setOnActionExpandListener(menuItem, expandListener);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The filter icon is shown only for status "1" or "4", the same statuses that get the filter
	 * step during routing.
	 */
	public void isDisplyFilterIcon() {
		if (!TextUtils.isEmpty(userStatus)
				&& (userStatus.equals("1") || userStatus
						.equals("4"))) {

			addRemoveMenuItem(R.id.menu_filter, true);
		} else {
			addRemoveMenuItem(R.id.menu_filter, false);
		}
	}

	/**
	 * Looks up PopupMenu's private field "mPopup" by reflection and calls setForceShowIcon(true)
	 * on the helper object it holds, so popup entries show their icons. Any failure, such as a
	 * missing field or method, is caught and printed, and the popup is then shown without icons.
	 */
	private void setForceShowIcon(PopupMenu popupMenu) {

		try {
			Field[] fields = popupMenu.getClass().getDeclaredFields();
			for (Field field : fields) {
				if ("mPopup".equals(field.getName())) {
					field.setAccessible(true);
					Object menuPopupHelper = field.get(popupMenu);
					Class<?> classPopupHelper = Class.forName(menuPopupHelper
							.getClass().getName());
					Method setForceIcons = classPopupHelper.getMethod(
							"setForceShowIcon", boolean.class);
					setForceIcons.invoke(menuPopupHelper, true);
					break;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Toggles the drawer open or closed.
		case R.id.side_panel:
			if (drawer.isDrawerOpen(navDrawer)) {
				drawer.closeDrawer(navDrawer);
			} else {
				drawer.openDrawer(navDrawer);
			}
			break;
		case R.id.menu_tools:
			View menuItemView = findViewById(R.id.menu_tools);
			// A new popup is built on each tap, anchored to the tools action view.
			sub_popupMenu = new PopupMenu(this, menuItemView);
			sub_popupMenu.inflate(R.menu.home_tools_sub);

			// Advanced search is always removed. Sort and filter are removed on the group, hot and
			// switch tabs (4, 5, 6), and filter is also removed for any status other than "1" or
			// "4".
			sub_popupMenu.getMenu().removeItem(R.id.sub_adv_search);
			if (mViewPager.getCurrentItem() == 4) {
				sub_popupMenu.getMenu().removeItem(R.id.sub_sort);
				sub_popupMenu.getMenu().removeItem(R.id.sub_filter);
			}// for hot tender fragment remove Sort and filter
			else if (mViewPager.getCurrentItem() == 5) {
				sub_popupMenu.getMenu().removeItem(R.id.sub_sort);
				sub_popupMenu.getMenu().removeItem(R.id.sub_filter);
			}else if (mViewPager.getCurrentItem() == 6) {
				sub_popupMenu.getMenu().removeItem(R.id.sub_sort);
				sub_popupMenu.getMenu().removeItem(R.id.sub_filter);
			}if (TextUtils.isEmpty(userStatus)
					|| !(userStatus.equals("1") || userStatus.equals("4"))) {
				try {
					sub_popupMenu.getMenu().removeItem(R.id.sub_filter);
				} catch (Exception ex) {

				}
			}
			// to create menu with icon
			setForceShowIcon(sub_popupMenu);
			sub_popupMenu.show();

			// registering popup with OnMenuItemClickListener
			sub_popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
					case R.id.sub_sort:
						if (drawer.isDrawerOpen(navDrawer)) {	
							drawer.closeDrawer(navDrawer );
						}
						Intent intent21 = new Intent(HomeActivity.this,SortActivity.class);
						startActivity(intent21);
						break;

					case R.id.sub_filter:
						if (drawer.isDrawerOpen(navDrawer)) {	
							drawer.closeDrawer(navDrawer );
						}
						Intent intent1 = new Intent(HomeActivity.this,FilterActivity.class);
						startActivity(intent1);
						break;
					case R.id.sub_camera:
						// Uses the mobileNo field read in onCreate. With no number, MobileVerify
						// opens instead of the scanner.
						if (TextUtils.isEmpty(mobileNo)) {
							Intent intent = new Intent(HomeActivity.this, MobileVerify.class);
							intent.putExtra("hideSkip", "1");
							startActivity(intent);
						} else {
							if (isDeviceSupportCamera()){
								startActivity(new Intent(HomeActivity.this, ScanTenderActivity.class));
							}else {
								Toast.makeText(getApplicationContext(), "Device have no camera",Toast.LENGTH_LONG).show();
							}
						}
						break;
					default:
						break;
					}
					return true;
				}
			});
			break;
		case R.id.menu_search:
			// The action view is fetched and configured again on every selection, which also sets
			// mSearchView for setSearchValueNull.
			MenuItem searchItem = menu1.findItem(R.id.menu_search);
			mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
			setupSearchView(searchItem);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	private boolean isDeviceSupportCamera() {
		return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * If the item is to be shown while a search value is set, it is left unchanged. Otherwise it
	 * becomes visible only when asked to show and the search view is collapsed. For example,
	 * addRemoveMenuItem(menu_search, true) with the view expanded hides the item. menu1 must
	 * already exist.
	 */
	public void addRemoveMenuItem(int itemId, boolean condition) {
		MenuItem item2 = menu1.findItem(itemId);
		if (condition == true && !TextUtils.isEmpty(searchValue)) {
			// keep the item as it is while a search value is set
		} else {
			if (condition == true && !isSearchViewExpand) {
				item2.setVisible(true);
			} else {
				item2.setVisible(false);
			}
		}
	}

	private void setupSearchView(MenuItem searchItem) {

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		if (searchManager != null) {
			// The query hint comes from the "searchText" preference and is set only when that
			// preference is non-empty.
			String serachTextString = GetPreferences.getPreferences(getApplicationContext(),"searchText");

			if (!TextUtils.isEmpty(serachTextString)) {
				mSearchView.setQueryHint(serachTextString);
			}

			List<SearchableInfo> searchables = searchManager.getSearchablesInGlobalSearch();

			// Try to use the "applications" global search provider
			SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
			// Picks a global search provider whose suggest authority starts with "applications".
			// The setSearchableInfo call after the listener replaces it with this activity's own
			// searchable info, so that is the one in effect.
			for (SearchableInfo inf : searchables) {
				if (inf.getSuggestAuthority() != null&& inf.getSuggestAuthority().startsWith("applications")) {
					info = inf;
				}
			}
			mSearchView.setSearchableInfo(info);
		}
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		mSearchView.setIconifiedByDefault(false);
		// customise X button -load resource view
		ImageView closeButton = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
		// Set on click listener
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clear the text from the search view
				mSearchView.setQuery(null, true);
				searchValue = null;
			}
		});

	}

	@Override
	public boolean onQueryTextChange(String query) {

		if (!TextUtils.isEmpty(query)) {
			searchValue = query;

		} else {
			searchValue = null;

		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Validates and applies the stored value, which onQueryTextChange has kept equal to the
		// typed text. Invalid text shows a toast and changes nothing.
		if (searchTextValidation(getSearchValue())) {
			refresh(getSearchValue());
			if (drawer.isDrawerOpen(navDrawer)) {	
				drawer.closeDrawer(navDrawer );
			}
		}
		return false;
	}

	/**
	 * mSearchView stays null until the search action has been selected once, and then only the
	 * field is cleared. Otherwise clearing the query sets searchValue to null through
	 * onQueryTextChange, and collapsing the item triggers the collapse listener, which refreshes
	 * the current tab with no filter.
	 */
	public void setSearchValueNull() {
		if (mSearchView != null) {
			mSearchView.setQuery(null, true);
			mSearchView.onActionViewCollapsed();
			MenuItem menuItem = menu1.findItem(R.id.menu_search);
			MenuItemCompat.collapseActionView(menuItem);
		}
		searchValue = null;
	}

	public String getSearchValue() {
		return searchValue;
	}

	/**
	 * Reads the cached contact-us response. The first entry of "DomainContactusResult" supplies an
	 * email row, and each "ListDomainContactusBrief" entry with a MobileNo supplies a
	 * "Name\nMobileNo" phone row. optString returns an empty string for a missing key, so the
	 * email row is added whenever the entry exists. The dialog opens only if at least one phone
	 * row was found; otherwise callUs shows the fixed list.
	 */
	private void getContactDetail() {

		// create list object
		List<Object[]> list = new ArrayList<Object[]>();
		boolean flag = false;

		if (dynamicResult != null) {
			JSONArray jsonArray = null;
			try {

				JSONObject jsonObject = new JSONObject(dynamicResult);
				jsonArray = jsonObject.optJSONArray("DomainContactusResult");
				if (jsonArray != null && jsonArray.length() > 0) {
					jsonObject = jsonArray.getJSONObject(0);
					if (jsonObject != null) {
						// get contact deatail
						String emailId = jsonObject.optString("Emailid");
						if (emailId != null) {
							// Each row holds the label, the value and a type: "1" for the email
							// row and "0" for phone rows, as built by both this method and callUs.
							Object[] object = { emailId, emailId, "1" };
							list.add(object);
						}

						// Get other detail
						jsonArray = jsonObject
								.optJSONArray("ListDomainContactusBrief");
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								jsonObject = jsonArray.optJSONObject(i);
								if (!TextUtils.isEmpty(jsonObject.optString("MobileNo"))) {
									Object objects[] = { jsonObject.optString("Name") + "\n"+ jsonObject.optString("MobileNo"),jsonObject.optString("MobileNo"), "0" };
									list.add(objects);
									flag = true;
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (flag && list != null && list.size() > 0) {
			showContactDialog(list);
		} else {
			callUs();
		}
	}

	private void callUs() {
		// Fixed fallback list with one email row and three phone rows, in the same three-element
		// layout as getContactDetail. It is used offline, when the request fails, and when the
		// response has no phone numbers.
		List<Object[]> list = new ArrayList<Object[]>();

		Object[] objects = { "support@company.example", "support@company.example", "1" };
		list.add(objects);
		objects = new Object[] { "Arjun Mehta \n+910000000001","+910000000001", "0" };
		list.add(objects);
		objects = new Object[] { "Vikram Rao \n+910000000002","+910000000002", "0" };
		list.add(objects);
		objects = new Object[] { "Rohan Shah\n+910000000003","+910000000003", "0" };
		list.add(objects);
		showContactDialog(list);
	}

	private void showContactDialog(List<Object[]> list) {
		Dialog dialog = new Dialog(this);
		dialog.getWindow();
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.alert_contact_us);
		ListView listView = (ListView) dialog.findViewById(R.id.listView);
		ExpireSubAdapter adapter = new ExpireSubAdapter(this, list);
		listView.setAdapter(adapter);
		dialog.show();
	}

	/*
	 * Get tender from tabs for share tenders..
	 */
	public void shareTender(String tsrNo, String TID,String isFav,String isView,String tenderBrief) {
		// Stores the tender's fields in a new bundle and switches to tab 2, the seen tab. The
		// bundle stays available through getBundle until clearBundle runs.
		bundle = new Bundle();
		bundle.putString("tsrNo", tsrNo);
		bundle.putString("TID", TID);
		bundle.putString("isFav", isFav);
		bundle.putString("isView", isView);
		bundle.putString("brief", tenderBrief);
		mViewPager.setCurrentItem(2);
	}

	/*
	 * Get multiple Tender from Adapter for share it
	 */
	public void shareMultipleTender(ArrayList<TenderBean> arrayList) {
		// A null or empty list does nothing. Otherwise the list goes into a new bundle under
		// "TenderList" and the pager moves to the group tab (4).
		if (arrayList != null && arrayList.size() > 0) {
			bundle = new Bundle();
			bundle.putSerializable("TenderList", arrayList);
			mViewPager.setCurrentItem(4);
		}
	}

	/*
	 * Pass a single tender to the group tender list for sharing
	 */
	public void shareGroupTender(String tsrNo, String TID,String isFav,String isView,String tenderBrief) {

		// Forwarded only when the group tab is showing and a fragment tagged "GroupTender" exists;
		// in any other case the call is dropped.
		if (mViewPager.getCurrentItem() == 4) {
			GroupTenderList fragment = (GroupTenderList) getSupportFragmentManager().findFragmentByTag("GroupTender");
			if (fragment != null) {
				fragment.shareTender(tsrNo, TID,isFav,isView,tenderBrief);
			}
		}
	}

	/*
	 * Get multiple Tender from Adapter for share it
	 */
	public void shareGroupMultipleTender(ArrayList<TenderBean> arrayList) {

		// Same conditions as shareGroupTender: the group tab must be current and the "GroupTender"
		// fragment must exist.
		if (mViewPager.getCurrentItem() == 4) {
			GroupTenderList fragment = (GroupTenderList) getSupportFragmentManager().findFragmentByTag("GroupTender");
			if (fragment != null) {
				fragment.shareMultipleTender(arrayList);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Tab text sizes are recalculated after rotation or another configuration change.
		mSlidingTabLayout.setTextViewSize(getApplicationContext());
	}

	public Bundle getBundle() {
		return bundle;
	}

	public void clearBundle() {
		if (bundle != null) {
			bundle.clear();
		}
		bundle = null;
	}

	/**
	 * Rejects empty text, text longer than 100 characters, and text with characters outside the
	 * allowed set, each with its own toast. A 100-character query passes; 101 characters does not.
	 */
	private boolean searchTextValidation(String searchValue) {
		boolean flag = true;
		if (TextUtils.isEmpty(searchValue)) {
			flag = false;
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.search_tender_empty) , Toast.LENGTH_LONG).show();
		} else if (searchValue.length() > 100) {
			flag = false;
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.search_tender_length),Toast.LENGTH_LONG).show();
		} else if (!chkSearchVal(searchValue)) {
			flag = false;
		}

		return flag;
	}

	private boolean chkSearchVal(String search) {
		boolean flag = true;
		// The allowlist check runs only when Validation reports a special character. The toast
		// appears only when that check also fails.
		if (Validation.HasSpecialCharacter(search)) {
			if (!specCharVal(search)) {
				flag = false;
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.search_tender_sp_char),Toast.LENGTH_LONG).show();
			}
		}

		return flag;

	}

	/*
	 * Special Character not allowed except some character.
	 */

	private boolean specCharVal(String search) {
		// Accepts letters, digits and the characters * ( ) & _ space - . and , only. It returns
		// false at the first other character and true for an empty string. For example, "pipe
		// (HDPE), 2-inch" passes, while "pipe#2" fails at '#'.
		boolean z;
		for (int i = 0; i < search.length(); i++) {
			char c = search.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				continue;
			} else {
				if (c == '*' || c == '(' || c == ')' || c == '&' || c == '_'
						|| c == ' ' || c == '-' || c == '.' || c == ',') {
					continue;
				} else {
					z = false;
					return z;
				}

			}
		}
		z = true;
		return z;
	}

	private void livetender() {
		// Both branches call newRumLoadLive on the live fragment at index 1, whichever tab is
		// current.
		if (mViewPager.getCurrentItem() == 1) {
			LiveTenderFragment liveTenderFragment = (LiveTenderFragment) fragmentList.get(1);
			if (liveTenderFragment != null) {
				liveTenderFragment.newRumLoadLive();
			}
		} else {
			LiveTenderFragment liveTenderFragment = (LiveTenderFragment) fragmentList.get(1);
			if (liveTenderFragment != null) {
				liveTenderFragment.newRumLoadLive();
			}
		}
	}

	/**
	 * Writes "name (count)" into the TabLayout tab titles. With no search, tab 0 shows
	 * getTendersCount(1), tab 1 shows getTendersCount(0), tabs 2 and 3 show getTendersCount(2) and
	 * (3), and tab 5 shows the hot count; tabs 4 and 6 keep their titles. With a search, the
	 * counts come from getAllTendersCount by tab index 0 to 3, and tab 5 uses the searched hot
	 * count.
	 */
	public void setTabCount() {
		DBController db = DBController.getInstance(getApplicationContext());
		String subNo = GetPreferences.getPreferences(getApplicationContext(), "subNo");
		DBHotOperation dbHotOperation = new DBHotOperation();
		if (TextUtils.isEmpty(getSearchValue())) {
			// The first child of the TabLayout is the strip of tab views, and the second child of
			// each tab view is its title TextView. The loop assumes one tab view per entry in
			// fragmentList.
			ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
			 for (int i = 0; i < fragmentList.size(); i++) {
			// Use this view to access the TextView object.
			View tabViewChild = ((ViewGroup) vg.getChildAt(i)).getChildAt(1);

			if (i == 1 && tabViewChild instanceof TextView) {
				((TextView) tabViewChild).setText(Constants.TENDER_TAB_NAME[i]+ " (" + db.getTendersCount(0, subNo)+ ")");
			} else if (i == 0 && tabViewChild instanceof TextView) {
				((TextView) tabViewChild).setText(Constants.TENDER_TAB_NAME[i]+ " (" + db.getTendersCount(1, subNo)+ ")");
			} else if (i == 2 && tabViewChild instanceof TextView) {
				((TextView) tabViewChild).setText(Constants.TENDER_TAB_NAME[i]+ " (" + db.getTendersCount(2, subNo)+ ")");
			} else if (i == 3 && tabViewChild instanceof TextView) {
				((TextView) tabViewChild).setText(Constants.TENDER_TAB_NAME[i]+ " (" + db.getTendersCount(3, subNo)+ ")");
			} else if (i == 5 && tabViewChild instanceof TextView) {
				((TextView) tabViewChild).setText(Constants.TENDER_TAB_NAME[i]+ " ("+ dbHotOperation.getHotTenderCount(getApplicationContext(), subNo) + ")");
			}
		}
		} else {
			 List<String> list = db.getAllTendersCount(subNo,getSearchValue(),getApplicationContext());
			ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
			
			 for (int i = 0; i < fragmentList.size(); i++) {
					// Use this view to access the TextView object.
					View tabViewChild = ((ViewGroup) vg.getChildAt(i)).getChildAt(1);

			if (i == 1 && tabViewChild instanceof TextView) {
				((TextView) tabViewChild ).setText(Constants.TENDER_TAB_NAME[i]+ " (" + list.get(1)+ ")");
			} else if (i == 0 && tabViewChild instanceof TextView) {
				((TextView) tabViewChild).setText(Constants.TENDER_TAB_NAME[i]+ " (" + list.get(0)+ ")");
			} else if (i == 2 && tabViewChild instanceof TextView) {
				((TextView) tabViewChild).setText(Constants.TENDER_TAB_NAME[i]+ " (" + list.get(2)+ ")");
			} else if (i == 3 && tabViewChild instanceof TextView) {
				((TextView) tabViewChild).setText(Constants.TENDER_TAB_NAME[i]+ " (" + list.get(3)+ ")");
			} else if (i == 5 && tabViewChild instanceof TextView) {
				((TextView) tabViewChild).setText(Constants.TENDER_TAB_NAME[i]+ " (" + dbHotOperation.getSearchedHotTenderCount(getApplicationContext(), subNo,getSearchValue()) + ")");
			}
		} 
		}
	}

	public void showHideTab() {
		
	}
	public void setHomeToGroupFragment() {
		// Returns the group tab to its main view. Exceptions from groupTab are caught and only
		// printed.
		GroupFragment groupFragment = (GroupFragment) fragmentList.get(4);
		if (groupFragment != null) {
			try {
				groupFragment.groupTab();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void sync() {
		// The seen fragment syncs only when its tab is current; on every other tab the live
		// fragment at index 1 runs its sync.
		if (mViewPager.getCurrentItem() == 2) {

			SeenTenderFragment seenTenderFragment = (SeenTenderFragment) fragmentList
					.get(2);
			if (seenTenderFragment != null) {
				seenTenderFragment.sync();
			}
		} else if (mViewPager.getCurrentItem() == 1) {

			LiveTenderFragment liveTenderFragment = (LiveTenderFragment) fragmentList
					.get(1);
			if (liveTenderFragment != null) {
				liveTenderFragment.sync();
			}

		} else {
			LiveTenderFragment liveTenderFragment = (LiveTenderFragment) fragmentList
					.get(1);
			if (liveTenderFragment != null) {
				liveTenderFragment.sync();
			}

		}

	}

	/**
	 * Re-runs the current tab's list with the stored search value. Tabs 4 and 6 have no branch, so
	 * a refresh broadcast has no effect there.
	 */
	public void refreshFragmentList() {
		if (mViewPager.getCurrentItem() == 1) {
			LiveTenderFragment liveTenderFragment = (LiveTenderFragment) fragmentList
					.get(1);
			if (liveTenderFragment != null) {
				liveTenderFragment.refreshList(getSearchValue());
			}
		} else if (mViewPager.getCurrentItem() == 0) {
			FreshTenderFragment freshTenderFragment = (FreshTenderFragment) fragmentList
					.get(0);
			if (freshTenderFragment != null) {
				freshTenderFragment.refreshList(getSearchValue());
			}
		} else if (mViewPager.getCurrentItem() == 2) {
			SeenTenderFragment seenTenderFragment = (SeenTenderFragment) fragmentList
					.get(2);
			if (seenTenderFragment != null) {
				seenTenderFragment.refreshList(getSearchValue());
			}
		} else if (mViewPager.getCurrentItem() == 3) {
			LikeTenderFragment likeTenderFragment = (LikeTenderFragment) fragmentList
					.get(3);
			if (likeTenderFragment != null) {
				likeTenderFragment.refreshList(getSearchValue());
			}
		} else if (mViewPager.getCurrentItem() == 5) {
			HotTenderFragment hotTenderFragment = (HotTenderFragment) fragmentList
					.get(5);
			if (hotTenderFragment != null) {
				hotTenderFragment.refreshList(getSearchValue());
			}

		}

	}

	/**
	 * Like refreshFragmentList, but it calls refresh with the given value, not the stored one.
	 * Collapsing the search and deleting the archive pass null to show the full list.
	 */
	public void refresh(String searchValue) {

		if (mViewPager.getCurrentItem() == 0) {
			FreshTenderFragment freshTenderFragment = (FreshTenderFragment) fragmentList
					.get(0);
			if (freshTenderFragment != null) {
				freshTenderFragment.refresh(searchValue);
			}

		}

		if (mViewPager.getCurrentItem() == 1) {
			LiveTenderFragment liveTenderFragment = (LiveTenderFragment) fragmentList
					.get(1);
			if (liveTenderFragment != null) {
				liveTenderFragment.refresh(searchValue);
			}
		} else if (mViewPager.getCurrentItem() == 2) {
			SeenTenderFragment seenTenderFragment = (SeenTenderFragment) fragmentList
					.get(2);
			if (seenTenderFragment != null) {
				seenTenderFragment.refresh(searchValue);
			}
		} else if (mViewPager.getCurrentItem() == 3) {
			LikeTenderFragment likeTenderFragment = (LikeTenderFragment) fragmentList
					.get(3);
			if (likeTenderFragment != null) {
				likeTenderFragment.refresh(searchValue);

			}
		} else if (mViewPager.getCurrentItem() == 5) {
			HotTenderFragment hotTenderFragment = (HotTenderFragment) fragmentList
					.get(5);
			if (hotTenderFragment != null) {
				hotTenderFragment.refresh(searchValue);

			}
		}
	}

	@Override
	public void onBackPressed() {

		// Order of handling: an open drawer is closed first, then the group tab gets its two-step
		// back, any other tab returns to tab 0, and only tab 0 finishes the activity.
		if (drawer.isDrawerOpen(navDrawer)) {	
			drawer.closeDrawer(navDrawer );
		} else if (mViewPager.getCurrentItem() == 4) {
			// The shared bundle is dropped on every back press on the group tab, so a pending
			// share does not survive leaving it.
			clearBundle();
			if (isGroupBackPressFlag) {
				mViewPager.setCurrentItem(0);
			} else {
				setHomeToGroupFragment();
				isGroupBackPressFlag = true;
			}
			// Each press on the group tab posts its own 3000 ms reset. A reset from an earlier
			// press can therefore clear the flag sooner than 3 s after the latest press.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					isGroupBackPressFlag = false;
				}
			}, 3000);

		} else if (mViewPager.getCurrentItem() != 0) {
			mViewPager.setCurrentItem(0);
		} else if (mViewPager.getCurrentItem() == 0) {
			finish();
		}

	}

	private void syncNow() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Sync now to check for fresh tenders?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Connectivity is checked when Yes is tapped, not when the dialog opens.
				if (ConnectionStatus.isOnline(getApplicationContext())) {
					sync();
				} else {
					AlertMessage.setAlert(HomeActivity.this, "Internet is not available");
				}
			}
		});
		builder.setNegativeButton("No", null);
		builder.create().show();

	}

	private void deleteArchive() {
		final String subNo = GetPreferences.getPreferences(getApplicationContext(), "subNo");
		if (subNo != null) {
			final DBController dbController = DBController.getInstance(getApplicationContext());
			int count;
			// Only the count is read first. The confirmation dialog appears only when at least one
			// archive tender exists.
			count = dbController.deleteArchiveCount(subNo);
			if (count > 0) {
				AlertDialog.Builder builder111 = new AlertDialog.Builder(this);
				builder111.setMessage("Delete archive tenders which you have not seen or liked ?");
				builder111.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dbController.deleteArchiveRecord(subNo);

						// Reloads the current tab with no search filter after the delete.
						refresh(null);
					}
				});
				builder111.setNegativeButton("No", null);
				builder111.create().show();
			} else {
				Toast.makeText(getApplicationContext(),"No archive tenders are available.", Toast.LENGTH_LONG).show();
			}
			dbController.close();
		} else {
			Validation.sendLogin(this);
		}
	}

	private void logout() {
		String subNo = GetPreferences.getPreferences(getApplicationContext(), "subNo");
		String token = GetPreferences.getPreferences(getApplicationContext(), Constants.TOKEN);
		boolean flag = ConnectionStatus.isOnline(getApplicationContext());
		// Logout needs a network connection. Without a stored sub number the user is sent to login
		// instead of calling the server.
		if (flag) {
			if (subNo != null) {
				new Logout().execute(subNo, token);
			} else {
				Validation.sendLogin(this);
			}
		} else {
			AlertMessage.setAlert(this, "Internet is not available");
		}
	}

	private void LiveTender() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(Constants.LIVE_MESSAGE);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (ConnectionStatus.isOnline(getApplicationContext())) {
					livetender();
				} else {
					AlertMessage.setAlert(HomeActivity.this,"Internet is not available");
				}
			}
		});
		builder.setNegativeButton("No", null);
		builder.create().show();
	}

	/**
	 * Logs in to the profile chosen in the GetMultipleProfile dialog. It sends the stored
	 * username, SUBNO_TEMP, the GCM id and device details, and on success stores the new login
	 * state and restarts this screen. A progress view is shown for the whole call.
	 */
	private class LoginSelectedProfile extends AsyncTask<Void, Void, String> {
		CustomeProgressGif cpg = new CustomeProgressGif(HomeActivity.this);

		protected void onPreExecute() {
			super.onPreExecute();
			cpg.Show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("username", GetPreferences.getPreferences(
						getApplicationContext(),
						"USERNAME_TEMP"));
				// Set by the profile dialog; holds the first listed profile's number or the
				// preselected current profile when the dialog opens.
				jsonObject.put("subno", SUBNO_TEMP);
				jsonObject.put("gcmId", GetPreferences.getPreferences(
						getApplicationContext(), Constants.GCM_ID));
				jsonObject.put("manufacturename", "Android");
				jsonObject.put("modelname", DeviceInfo.getModel() + "-"
						+ DeviceInfo.getManufacturer());
				jsonObject.put("osversion", DeviceInfo.getOSVersion());
				jsonObject.put("countrycode",
						DeviceInfo.getCountryCode(getApplicationContext()));
				jsonObject.put("appversion",
						DeviceInfo.getVersion(getApplicationContext()));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (networkUtility != null) {
				result = networkUtility.postHttp("LoginService.svc/LoginMultipleProfile", jsonObject.toString());
			}

			return result;
		};

		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			if (response != null) {
				JSONObject profileAllData;
				try {
					profileAllData = new JSONObject(response);
					profileAllData = profileAllData
							.optJSONObject("LoginMultipleProfileResult");

					if (profileAllData != null) {
						// Local data is cleared for every parsed result object, before the
						// branches below decide between success, update prompt, expiry and invalid
						// login.
						ClearData cd = new ClearData();
						cd.logout(HomeActivity.this, true);
						LoginBean bean = new LoginBean();
						bean.setCategoryName(profileAllData.optString(
								"CategoryName").toString());
						bean.setFilterQuery(profileAllData.optString("Query")
								.toString());
						bean.setFilterText(profileAllData
								.optString("QueryTextDisplay").toString());
						bean.setIsFilterFlag(profileAllData
								.optString("isFilter").toString());
						bean.setIsForm(profileAllData.optString("IsFormfilled")
								.toString());
						bean.setIsLive(profileAllData.optString("Islive")
								.toString());
						bean.setIsSwitchProfile(profileAllData.optString(
								"IsSwitchProfile").toString());
						bean.setMessage(profileAllData
								.optString("SuccessMessage").toString());
						bean.setSearchText(profileAllData
								.optString("Searchfor").toString());
						bean.setSubno(profileAllData.optString("SubNo")
								.toString());
						bean.setToken(profileAllData.optString("AppuserId")
								.toString());
						bean.setUserstatus(profileAllData
								.optString("UserStatus").toString());
						bean.setCustId(profileAllData.optString("custId")
								.toString());
						bean.setIsMobileVerfy(profileAllData.optString(
								"isMobileVerified").toString());
						bean.setMobileNo(profileAllData.optString("MobileNo")
								.toString());
						bean.setCredit(profileAllData.optString("Credit")
								.toString());

						String subNo = profileAllData.optString("SubNo")
								.toString();
						String Message = profileAllData
								.optString("SuccessMessage").toString();
						String isLive = profileAllData.optString("Islive")
								.toString();

						String isForm = profileAllData.optString(
								"IsFormfilled").toString();
						String isUserStatus = profileAllData.optString(
								"UserStatus").toString();
						String isVersionUp = profileAllData.optString(
								"IsUpdateVersion").toString();
						String isMessage = profileAllData.optString(
								"VersionMessage").toString();
						String token = profileAllData.optString("AppuserId")
								.toString();
						String categoryName = profileAllData.optString(
								"CategoryName").toString();
						String credit = profileAllData.optString("Credit")
								.toString();

						// Branches are tried in order. A live account with IsUpdateVersion "0" and
						// a version message gets a dialog that cannot be cancelled and whose Ok
						// opens the store page. A live account with only a message gets a plain
						// alert. A success on a live account stores the new state and restarts. A
						// success on a non-live account shows the expiry alert, and "InValid"
						// shows a toast.
						if (isLive.equalsIgnoreCase("1")
								&& isVersionUp != null
								&& isVersionUp.equalsIgnoreCase("0")
								&& isMessage != null && isMessage.length() > 0) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									HomeActivity.this);
							builder.setMessage(isMessage)
									.setCancelable(false)
									.setNegativeButton(
											"Ok",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {

													try {
														startActivity(new Intent(
																Intent.ACTION_VIEW,
																Uri.parse("market://details?id=com.PriviRel.PriviRel")));
													} catch (Exception e) {
													}
												}
											});

							AlertDialog alert11 = builder.create();
							alert11.show();

						} else if (isLive.equalsIgnoreCase("1")
								&& isMessage != null && isMessage.length() > 0) {
							AlertMessage.setAlert(HomeActivity.this, isMessage);

						} else if (Message.equals("Success")
								&& isLive.equalsIgnoreCase("1")) {
							GetPreferences.writePreferences(
									getApplicationContext(),
									Constants.isFirst, "1");
							ClearData other = new ClearData();
							other.cancelAllNotification(getApplicationContext());
							// A sub number of "0" or an empty one is not stored, so the previous
							// preference value stays.
							if (!TextUtils.isEmpty(subNo)
									&& !subNo.equalsIgnoreCase("0")) {

								GetPreferences.writePreferences(
										getApplicationContext(), "subNo",
										subNo);
							}

							// optString never returns null, so these three values are always
							// written in this branch, and category data only for status "1".
							if (isUserStatus != null && isForm != null
									&& token != null) {

								GetPreferences.writePreferences(
										getApplicationContext(),
										Constants.IS_FORM, isForm);
								GetPreferences.writePreferences(
										getApplicationContext(),
										Constants.IS_USERSTATUS, isUserStatus);
								GetPreferences.writePreferences(
										getApplicationContext(),
										Constants.TOKEN, token);

								if (isUserStatus
										.equalsIgnoreCase("1")) {
									GetPreferences.writePreferences(
											getApplicationContext(),
											Constants.CATEGORY_EMAIL,
											GetPreferences.getPreferences(
													getApplicationContext(),
													"USERNAME_TEMP"));
									GetPreferences
											.writePreferences(
													getApplicationContext(),
													Constants.categoryName,
													categoryName);
								}

							}
							// For every status except "4", the auto-sync marker is set to the
							// latest update date stored for this sub number.
							if(!isUserStatus.equalsIgnoreCase("4")){
						        DBController dbController = DBController
								.getInstance(getApplicationContext());
						        
						        GetPreferences.writePreferences(getApplicationContext(), Constants.isAutoSync,dbController.getMaxUpdateDate(subNo, getApplicationContext()));
							}
							
							if(bean.getIsMobileVerfy()!=null&&bean.getIsMobileVerfy().equalsIgnoreCase("1")){

								GetPreferences.writePreferences(getApplicationContext(),"isMobileNo","1");
							}

							// A real number also sets "isGroupSync" to "1". An empty or "0" number
							// leaves both preferences as they were.
							if(!TextUtils.isEmpty(bean.getMobileNo())&&!bean.getMobileNo().equalsIgnoreCase("0"))
							{
								GetPreferences.writePreferences(getApplicationContext(),"mobileNo",bean.getMobileNo());
								GetPreferences.writePreferences(HomeActivity.this,"isGroupSync","1");
							}

							if(!TextUtils.isEmpty(credit)){
								GetPreferences.writePreferences(getApplicationContext(),"credit" , credit);
							}

							// Starts a new HomeActivity and finishes this one, so onCreate runs
							// again with the newly stored state.
							Intent intent = new Intent(getApplicationContext(),
									HomeActivity.class);

							startActivity(intent);
							finish();

						} else if (Message.equalsIgnoreCase("Success")
								&& isLive.equalsIgnoreCase("0")) {
							AlertMessage.setAlert(HomeActivity.this,
									"Your subscription has expired. Please contact Mr. Vikram : +91 0000000002 to renew it");
						} else if (Message.equalsIgnoreCase("InValid")) {
							Toast.makeText(getApplicationContext(),
									"Invalid email ID or Password",
									Toast.LENGTH_LONG).show();
						}
					} else {
						AlertMessage
								.setAlert(HomeActivity.this,
										"Network Error or Server Busy, try after sometime");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				AlertMessage.setAlert(HomeActivity.this,
						"Network Error or Server Busy, try after sometime");
			}
			// Dismissed after every outcome, including failed parsing.
			cpg.Dismiss();
		};
	}

	/**
	 * Number of the profile chosen in the profile dialog. It starts empty and is read by
	 * LoginSelectedProfile.
	 */
	private String SUBNO_TEMP = "";
	/**
	 * Filled in onCreate from the "mobileNo" preference and read by the camera entry of the tools
	 * popup.
	 */
	String mobileNo = null;
	/**
	 * Profile names and their sub numbers, kept at matching indexes. GetMultipleProfile clears and
	 * refills both before each dialog.
	 */
	private ArrayList<String> Arr_hostprofile = new ArrayList<String>();
	private ArrayList<String> Arr_subno = new ArrayList<String>();

	/**
	 * Fetches every profile for the stored account and shows a single-choice dialog. Choosing
	 * "Select" starts LoginSelectedProfile with the chosen SUBNO_TEMP.
	 */
	private class GetMultipleProfile extends AsyncTask<Void, Void, String> {
		String USERNAME_TEMP, PASSWORD_ENCRYPTED_TEMP;
		CustomeProgressGif cpg = new CustomeProgressGif(HomeActivity.this);

		protected void onPreExecute() {
			super.onPreExecute();
			cpg.Show();
			// The lists are cleared before each request, so repeated taps on "Profiles" do not
			// duplicate entries.
			Arr_hostprofile.clear();
			Arr_subno.clear();

			USERNAME_TEMP = GetPreferences.getPreferences(
					getApplicationContext(),
					"USERNAME_TEMP");
			// The password is sent as stored under "PASSWORD_ENCRYPTED_TEMP", without further
			// change here.
			PASSWORD_ENCRYPTED_TEMP = GetPreferences.getPreferences(
					getApplicationContext(),
					"PASSWORD_ENCRYPTED_TEMP");

		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("emailid", USERNAME_TEMP);
				jsonObject.put("password", PASSWORD_ENCRYPTED_TEMP);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (networkUtility != null) {
				result = networkUtility.postHttp("LoginService.svc/GetMultipleProfile", jsonObject.toString());
			}

			return result;
		};

		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			if (response != null) {
				try {
					JSONObject jObj = new JSONObject(response);
					jObj = jObj.optJSONObject("GetMultipleProfileResult");

					JSONArray lstmultiprofile = jObj.getJSONArray("lstmultiprofile");
					int i;

					for (i = 0; i < lstmultiprofile.length(); i++) {
						JSONObject jobj = lstmultiprofile.getJSONObject(i);
						// profile names shown in the list
						Arr_hostprofile.add("" + jobj.optString("hostprofile"));

						// subscription number of each profile
						Arr_subno.add("" + jobj.optString("subno"));
					}
					// preselect the current profile
					String subNo_Temp = GetPreferences.getPreferences(getApplicationContext(),
							"subNo");
					// Preselects the entry whose sub number equals the current one after trimming,
					// and falls back to index 0 when no entry matches. An empty profile list makes
					// Arr_subno.get(0) throw; the catch below handles it and no dialog is shown.
					int INDEX = 0;
					for (i = 0; i < Arr_subno.size(); i++) {
						if (subNo_Temp.toString().trim().equals(Arr_subno.get(i).toString().trim())) {
							INDEX = i;
							break;
						}
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
					CharSequence[] array = Arr_hostprofile.toArray(new CharSequence[Arr_hostprofile
							.size()]);
					SUBNO_TEMP = Arr_subno.get(INDEX).toString();
					builder.setTitle("Select profile to proceed")
							.setSingleChoiceItems(array, INDEX,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									SUBNO_TEMP = Arr_subno.get(which).toString();
								}
							})
							.setPositiveButton("Select",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									new LoginSelectedProfile().execute();
								}
							})
							.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
					Dialog dialog = builder.create();
					// Not cancellable, so the dialog closes only through Select or Cancel.
					dialog.setCancelable(false);
					dialog.show();

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				AlertMessage.setAlert(HomeActivity.this, "Network Error or Server Busy, try after sometime");
			}
			cpg.Dismiss();
		}
	}

	@Override
	public void onDrawerClosed(View arg0) {
	
	}

	@Override
	public void onDrawerOpened(View arg0) {

		// The footer date is recomputed only while it is hidden, so a date shown once is not
		// refreshed on later openings.
		if (drawer.isDrawerOpen(navDrawer)) {	
			if (lastSync.getVisibility() != View.VISIBLE) {
				DBController dbController = DBController.getInstance(getApplicationContext());
				String subNo = GetPreferences.getPreferences(getApplicationContext(), "subNo");
				if(!TextUtils.isEmpty(subNo)){
				final String lastSyncDate = dbController.getMaxUpdateDate(subNo,getApplicationContext());
				if (!TextUtils.isEmpty(lastSyncDate)) {
					SimpleDateFormat sd1 = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
					SimpleDateFormat sd = new SimpleDateFormat("dd-MMM-yyyy",Locale.getDefault());
					try {
						String abc = sd.format(sd1.parse(lastSyncDate));
						lastSync.setText("Last Sync on"+ " " + abc);
						lastSync.setVisibility(View.VISIBLE);
					} catch (ParseException e) {
						e.printStackTrace();
					}

				} else {
					lastSync.setVisibility(View.GONE);
				}
			}
		}
			// Runs only when online.
			if (ConnectionStatus.isOnline(getApplicationContext())) {
				setNavigationDrawwer();
			}
		}
	}

	@Override
	public void onDrawerSlide(View arg0, float arg1) {

	}

	@Override
	public void onDrawerStateChanged(int arg0) {

	}

	public void setNavigationDrawwer() {
		String token = GetPreferences.getPreferences(getApplicationContext(), Constants.TOKEN);
		String userStatus = GetPreferences.getPreferences(getApplicationContext(), Constants.IS_USERSTATUS);
		if (!TextUtils.isEmpty(userStatus) && !TextUtils.isEmpty(token)) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("appuserid", token);
				jsonObject.put("userstatus", userStatus);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * method for navigation Drawer list
	 * 
	 * @return navigation list object
	 */
	private List<Object[]> getNavigationList() {

		// Builds the drawer rows in display order. Optional rows are the category name first (when
		// stored), "Profiles" (when "ismultiple" is "1") and "Verify no." (unless "isMobileNo" is
		// "1"). Each row is an Object[] with a label and, for some rows, a drawable id. The click
		// handler matches rows by these exact labels. The field is reassigned as a side effect.
		navigationList = new ArrayList<Object[]>();

		String catName = GetPreferences.getPreferences(getApplicationContext(),Constants.categoryName);
		if (!TextUtils.isEmpty(catName)) {
			Object[] objects = { catName, R.drawable.category_image };
			navigationList.add(objects);
		}

		if (GetPreferences.getPreferences(getApplicationContext(),
				"ismultiple") != null
				&& GetPreferences.getPreferences(getApplicationContext(),
						"ismultiple").equals("1")) {
			Object[] objects = { "Profiles", R.drawable.category_image };
			navigationList.add(objects);
		}

		Object[] objects = { "Sync now", R.drawable.sync };
		navigationList.add(objects);

		objects = new Object[] { "Live tenders", R.drawable.download_live };
		navigationList.add(objects);

		objects = new Object[] { "View archive", R.drawable.view_archive };
		navigationList.add(objects);

		objects = new Object[] { "Delete archive" };
		navigationList.add(objects);

		objects = new Object[] { "User guide", R.drawable.new_feature };
		navigationList.add(objects);

		objects = new Object[] { "Inbox", R.drawable.ads_icon };
		navigationList.add(objects);

		objects = new Object[] { "Share App" };
		navigationList.add(objects);

		if (!"1".equals(GetPreferences.getPreferences(getApplicationContext(), "isMobileNo"))) {
			objects = new Object[] { "Verify no." };
			navigationList.add(objects);
		}

		String credit = GetPreferences.getPreferences(getApplicationContext(), "credit");
		// With credit "3" the label is "Credit (3)"; with no stored credit it is plain "Credit".
		// The click handler shows a different popup for each.
		objects = new Object[] { TextUtils.isEmpty(credit) ? "Credit" : "Credit (" + credit + ")" };
		navigationList.add(objects);

		objects = new Object[] { "Setting", R.drawable.setting };
		navigationList.add(objects);

		objects = new Object[] { "About us" };
		navigationList.add(objects);

		objects = new Object[] { "Contact us" };
		navigationList.add(objects);

		objects = new Object[] { "Logout" };
		navigationList.add(objects);

		return navigationList;

	}

	/**
	 * this is for PagerAdapter
	 * 
	 */
	private class TabPageAdapter extends FragmentPagerAdapter {

		/**
		 * FragmentPagerAdapter over mTabs. The page count and titles come from mTabs, and each
		 * page's fragment comes from createFragment.
		 */
		public TabPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are the tab names given in onCreate; setTabCount later overwrites the
			// TabLayout text with counts.
			return mTabs.get(position).getTitle();
			
		}

		@Override
		public Fragment getItem(int i) {
			// Called only for positions whose fragment the manager does not already hold, and it
			// returns the existing instance from fragmentList.
			return mTabs.get(i).createFragment();
		}
	}

	/**
	 * Title and colors of a tab, and the fragment it shows.
	 */
	private class SamplePagerItem {
		/**
		 * All tabs share the same indicator and divider colors set in the constructor; only the
		 * title and tabNo differ.
		 */
		private final CharSequence mTitle;
		private final int mIndicatorColor;
		private final int mDividerColor;
		private int tabNo;

		SamplePagerItem(CharSequence title, int tabNo) {
			mIndicatorColor = 0;
			mDividerColor = -1;
			mTitle = title;
			this.tabNo = tabNo;

		}

		Fragment createFragment() {

			Fragment fragment;
			// tabNo 1 to 7 maps to fragmentList index tabNo - 1; for example, tabNo 5 gives index
			// 4, the group fragment. Any other tabNo gets a new LiveTenderFragment that is not in
			// fragmentList.
			switch (tabNo) {
			case 1:
				fragment = fragmentList.get(0);
				break;
			case 2:
				fragment = fragmentList.get(1);
				break;
			case 3:
				fragment = fragmentList.get(2);
				break;
			case 4:
				fragment = fragmentList.get(3);
				break;
			case 5:
				fragment = fragmentList.get(4);
				break;
			case 6:
				fragment = fragmentList.get(5);
				break;
			case 7:
				fragment = fragmentList.get(6);
				break;
			default:
				fragment = new LiveTenderFragment();
				break;
			}
			return fragment;
		}

		CharSequence getTitle() {
			return mTitle;
		}

		int getIndicatorColor() {
			return mIndicatorColor;
		}

		int getDividerColor() {
			return mDividerColor;
		}
	}

	/**
	 * Tells the server to log out this sub number and device. Any non-null reply counts as
	 * success, without being parsed.
	 */
	private class Logout extends AsyncTask<String, Void, String> {
		CustomeProgressGif cpg = new CustomeProgressGif(HomeActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cpg.Show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("subno", params[0]);
				jsonObject.put("gcmid", GetPreferences.getPreferences(getApplicationContext(),Constants.GCM_ID));
				jsonObject.put("appuserid", params[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			result = networkUtility.postHttp(
					"LoginService.svc/logout", jsonObject.toString());
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				ClearData other = new ClearData();
				other.logout(getApplicationContext(), true);

				// Pending group polling is removed before the screen is left, so it does not run
				// after the user's data is cleared.
				handler.removeCallbacks(runnable);

				Toast.makeText(getApplicationContext(), "Logout Successfully",Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(getApplicationContext(),MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				AlertMessage.setAlert(HomeActivity.this, "Network Error or Server Busy, try after sometime");
			}
			cpg.Dismiss();

		}
	}

	private class HomeBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// true shows or updates the ad strip from the database; false or a missing extra
			// refreshes the current tab's list.
			boolean brodcastFlag = intent.getBooleanExtra("brodcastFlag", false);
			if (brodcastFlag) {
				showBroadCastAd();
			} else {
				refreshFragmentList();
			}
		}
	}

	/**
	 * Shows the next ad from the database in the ad container. Views are inflated only when no ad
	 * view is present yet; the close and expand buttons are bound to the current ad on every call.
	 * When there is no ad but a view is showing, the view is removed once the database reports its
	 * tagged ad id as deleted.
	 */
	private void showBroadCastAd() {
		final DBAdOperation dbAdOperation = new DBAdOperation();
		final AdBean adBean = dbAdOperation.getOneAd(this);
		RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.adview);
		if (adBean != null) {
			if (adLayout == null) {
				addLinearLayour.setVisibility(View.VISIBLE);
				final View adInfo = getLayoutInflater().inflate(R.layout.ad_layout,addLinearLayour, false);
				addLinearLayour.addView(adInfo);

				TextView title = (TextView) findViewById(R.id.adTitle);
				TextView desc = (TextView) findViewById(R.id.status);
				title.setText(Html.fromHtml(adBean.getAdTitle()));
				// The ad id is kept as the title's tag, so later calls can check whether the ad
				// shown has been deleted.
				title.setTag(adBean.getAdID());
				desc.setText(Html.fromHtml(adBean.getAdDescription()));

				addLinearLayour.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The ad is marked through checkAd before it opens. Its URL is used when
						// present; an empty URL, or one that cannot be started, opens AdsActivity
						// instead.
						dbAdOperation.checkAd(getApplicationContext(), adBean.getAdID());
						if (!TextUtils.isEmpty(adBean.getAdUrl())) {
							try {
								Intent resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adBean.getAdUrl()));
								startActivity(resultIntent);
							} catch (Exception ex) {
								ex.printStackTrace();
								Intent intent = new Intent(HomeActivity.this,
										AdsActivity.class);
								startActivity(intent);
							}
						} else {
							Intent intent = new Intent(HomeActivity.this,
									AdsActivity.class);
							startActivity(intent);
						}
					}
				});
			}
			ImageView closeAd = (ImageView) findViewById(R.id.adClose);
			closeAd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					View myView = findViewById(R.id.adview);
					ViewGroup parent = (ViewGroup) myView.getParent();
					// Removes the inflated ad view from its parent and marks the ad through
					// checkAd. The container itself is kept.
					parent.removeView(myView);
					dbAdOperation.checkAd(getApplicationContext(),adBean.getAdID());
					Toast.makeText(getApplicationContext(),getString(R.string.ad_remove), Toast.LENGTH_LONG).show();
				}
			});
			
			ImageView expandAd =(ImageView) findViewById(R.id.adExpand);
			expandAd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dbAdOperation.checkAd(getApplicationContext(),adBean.getAdID());
					FragmentManager fm = getSupportFragmentManager();
				    // Opens the ad in an AdsDialog with the ad bean and the flags isHome and
				    // isClickable both set to true.
				    AdsDialog dFragment = new AdsDialog ();
				    Bundle args=new Bundle();
					args.putSerializable("adBean", adBean);
					args.putBoolean("isHome", true);
					args.putBoolean("isClickable", true);
					dFragment.setArguments(args);
				    dFragment.show(fm, "Dialog Fragment");
				}
			});
			
			
		
		} else if (adLayout != null) {
			TextView title = (TextView) findViewById(R.id.adTitle);
			if (title != null) {
				String adId = (String) title.getTag();
				if (adId != null
						&& dbAdOperation.checkIsDeletedID(
								getApplicationContext(), adId)) {
					hideBroadCastMessage();
				}
			}

		}

	}

	/**
	 * Removes the inflated ad view if there is one; when no ad view is present it does nothing.
	 */
	public void hideBroadCastMessage() {
		View myView = findViewById(R.id.adview);
		if (myView != null) {
			ViewGroup parent = (ViewGroup) myView.getParent();
			if (parent != null) {
				parent.removeView(myView);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregistering throws if the receiver is not registered; that exception is ignored here.
		try {
			if (broadCastReceiver != null) {
				unregisterReceiver(broadCastReceiver);
			}
		} catch (Exception ex) {

		}

		if (handler != null) {
			// Stops any pending group-polling run so it does not fire after the activity is
			// destroyed.
			handler.removeCallbacks(runnable);
		}
	}

	/**
	 * getCredit
	 * 
	 */
	@SuppressWarnings("unused")
	private class getCredit extends AsyncTask<String, Void, String> {
		/**
		 * Sends params[0] unchanged as the request body. A reply with IsSuccess "1" and a
		 * non-empty Credit stores the credit and rebuilds the drawer rows, so the Credit label
		 * shows the new count.
		 */
		@Override
		protected String doInBackground(String... params) {
			return networkUtility.postHttp(
					"MyGroupService.svc/GetCredit", params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			JSONObject jsonObject;
			if (result != null) {
				try {
					jsonObject = new JSONObject(result);
					jsonObject = jsonObject.optJSONObject("GetCreditResult");
					String credit = jsonObject.optString("Credit");
					String isSuccess = jsonObject.optString("IsSuccess");
					if (!TextUtils.isEmpty(credit) && !TextUtils.isEmpty(isSuccess) && isSuccess.equals("1")) {

						GetPreferences.writePreferences(getApplicationContext(),
								"credit", credit);
						if (adapter == null) {
							adapter = new NavigationDrawerAdpter(
									HomeActivity.this, getNavigationList());
							navDrawer.setAdapter(adapter);
						} else {
							adapter.addNavigationDrawer(getNavigationList());
							adapter.notifyDataSetChanged();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
	}

	private CustomModel.OnSetTabCountCallListener mOnSetTabCountCallListener = new CustomModel.OnSetTabCountCallListener() {

		@Override
		public void onSetTabCountCall() {
			Log.e("m_tag", "onSetTabCountCall() called");
			setTabCount();
		}
	};

	/**
	 * getLiveComments
	 * 
	 */

	public class getLiveComments extends AsyncTask<String, Void, String> {
		/**
		 * Asks for comments newer than the highest comment id stored locally, for this user and
		 * status. JSON errors while building the request are ignored and the partial body is still
		 * sent.
		 */
		@Override
		protected String doInBackground(String... params) {

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("appuserid", token);
				jsonObject.put("maxcommentid", dbGroupComments.getMaxId(HomeActivity.this));
				jsonObject.put("userstatus", userStatus);

			} catch (JSONException e) {

			}
			return networkUtility.postHttp(
					"MyGroupService.svc/GetTenderComments",
					jsonObject.toString());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			JSONObject jsonObject;
			if (result != null) {
				try {
					jsonObject = new JSONObject(result);
					if (jsonObject != null) {
						jsonObject = jsonObject.optJSONObject("GetTenderCommentsResult");
						if (jsonObject != null) {
							// Deleted ids arrive as one string; splitting it and deleting the rows
							// is left to the comments operation.
							String deleteCommentID = jsonObject.optString("DeletedCommentIds");
							if (!TextUtils.isEmpty(deleteCommentID)) {
								dbGroupComments.splitDeleteCommentId(HomeActivity.this, deleteCommentID);
							}

							JSONArray jsonArray = jsonObject.optJSONArray("lstComments");
							if (jsonArray != null && jsonArray.length() > 0) {
								// Each comment is stored as it is read, so comments parsed before
								// an error are kept.
								for (int i = 0; i < jsonArray.length(); i++) {
									jsonObject = jsonArray.optJSONObject(i);
									if (jsonObject != null) {
										CommentBean bean = new CommentBean();
										bean.setComment(jsonObject.optString("Comment"));
										bean.setCommentId(jsonObject.optInt("CommentId"));
										bean.setCommentDate(jsonObject.optString("EntryDate"));
										bean.setGroupId(jsonObject.optInt("GroupId"));
										bean.setMobileNo(jsonObject.optString("MobileNo"));
										bean.setTenderId(jsonObject.optInt("SrNo"));
										dbGroupComments.addCommentInGroup(HomeActivity.this, bean);
									}

								}
							}

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Re-arms polling 5 minutes later (5 * 60 * 1000 = 300000 ms) whenever a reply
				// arrived, even if it failed to parse. A null reply ends the chain.
				handler.postDelayed(runnable, 5 * 60 * 1000);
			}
		}
	}

	/**
	 * getAck call for get record groups
	 **/
	private class AckCall extends AsyncTask<String, Void, String> {

		/**
		 * Acknowledges the group-tender fetch by sending the same JSON body that GetGroupTender
		 * sent. Only an IsSuccess of "1" continues to getLiveComments.
		 */
		@Override
		protected String doInBackground(String... params) {
			String response = null;
			if (!TextUtils.isEmpty(params[0])) {
				response = networkUtility.postHttp("MyGroupService.svc/UpdateUserDate", params[0]);
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			JSONObject jsonObject;

			if (!TextUtils.isEmpty(result)) {

				try {
					jsonObject = new JSONObject(result);
					if (jsonObject != null) {

						jsonObject = jsonObject.optJSONObject("UpdateUserDateResult");
						if (jsonObject != null) {
							String isSuccess = jsonObject.optString("IsSuccess");
							if (!TextUtils.isEmpty(isSuccess) && isSuccess.equalsIgnoreCase("1")) {
								 new getLiveComments().execute();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Asks for ads with id "0" plus status, app version and platform, and shows the first ad's
	 * HTML text in the web view.
	 */
	private class GetAdvertisment extends AsyncTask<Void, Void, String> {

		String result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			JSONObject jsonObject = new JSONObject();

			try {
				jsonObject.put("advertismentid", "0");
				jsonObject.put("userstatus", GetPreferences.getPreferences(getApplicationContext(),Constants.IS_USERSTATUS));
				jsonObject.put("appversion",DeviceInfo.getVersion(getApplicationContext()));
				jsonObject.put("manufacturename", "Android");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (networkUtility != null) {
				result = networkUtility.postHttp("Advertisement.svc/GetAdvertisment", jsonObject.toString());
			}

			return result;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			if (response != null) {
				JSONObject profileAllData;
				try {
					profileAllData = new JSONObject(response);
					profileAllData = profileAllData.getJSONObject("GetAdvertismentResult");

					// Hidden before the success check, so a failed or empty result leaves the web
					// view hidden. If parsing fails before this line, the view keeps its current
					// state.
					findViewById(R.id.webView2).setVisibility(View.GONE);

					if (profileAllData.optInt("issuccess") != 0) {

						JSONArray lstadvertisment = profileAllData.getJSONArray("lstadvertisment");

						// Only the first ad in the list is used; an empty list throws, which is
						// caught below.
						String adText = lstadvertisment.getJSONObject(0).optString("avertismenttext");

						WebView wv = (WebView) findViewById(R.id.webView2);

						findViewById(R.id.webView2).setVisibility(View.VISIBLE);
						wv.loadData(adText, "text/html", "UTF-8");

					} else {
						findViewById(R.id.webView2).setVisibility(View.GONE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		};
	}

	/**
	 * getGroupTender
	 **/
	private class GetGroupTender extends AsyncTask<String, Void, String> {
		/**
		 * Request body kept so that AckCall can send the same JSON afterwards.
		 */
		String param = null;

		@Override
		protected String doInBackground(String... params) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userstatus", params[0]);
				jsonObject.put("appuserid", params[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			this.param = jsonObject.toString();
			return networkUtility.postHttp("MyGroupService.svc/GetGroupTenderList", jsonObject.toString());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Only a non-empty reply is stored and acknowledged. An empty or failed reply ends the
			// polling chain.
			if (!TextUtils.isEmpty(result)) {
				DBGroupOperation dbGroupOperation = new DBGroupOperation();
				dbGroupOperation.insertGroupTender(getApplicationContext(),result);

				new AckCall().execute(param);
			}

		}
	}

	private class getContactDetail extends AsyncTask<String, Void, String> {

		/**
		 * Progress shown while the contact details are fetched. It can be cancelled by the user,
		 * and errors while showing or dismissing it are ignored.
		 */
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// showing progress dialog before making http call
			progressDialog = new ProgressDialog(HomeActivity.this);
			progressDialog.setMessage("Loading..");
			progressDialog.setCancelable(true);

			try {
				progressDialog.show();
			} catch (Exception ex) {

			}
		}

		@Override
		protected String doInBackground(String... params) {

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("username", params[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return networkUtility.postHttp("DomainContactUsService.svc/DomainContactus",
					jsonObject.toString());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result != null) {
				// Cached so later "Contact us" taps parse this reply without calling the network;
				// a null reply falls back to the fixed list and caches nothing.
				dynamicResult = result;
				getContactDetail();
			} else {
				callUs();
			}

			try {
				progressDialog.dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}
}
