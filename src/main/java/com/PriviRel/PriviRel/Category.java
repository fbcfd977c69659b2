/*
 * Shows public groups fetched from the server as an expandable list of group types, each holding
 * its categories, with a search mode that queries the same service. onCreate wires the views and,
 * when online, starts GetCategory. That task posts the current search text in the background and
 * passes the JSON reply to getDisplayCategory, which fills the browse list or the search list
 * depending on whether the search box is empty. A search starts from the keyboard action or the
 * search button, both gated by searchValidation and a connectivity check; closing search clears
 * the text and reloads the full list.
 */
package com.PriviRel.PriviRel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.PriviRel.Adapter.CategoryAdapter_Expandable;
import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.beans.CategoryBean;
import com.PriviRel.other.AlertMessage;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.Validation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Category extends ActionBarActivity implements View.OnClickListener {

	public ImageButton search;
	/**
	 * Static, so one box is shared by every instance of this activity; GetCategory and
	 * getDisplayCategory both read it to choose between browse and search.
	 */
	public static EditText searchText;
	private ProgressBar progressBar;
	/**
	 * Value of the "flag" intent extra, passed unchanged to the adapter.
	 */
	private String flagForLogin;
	private ImageButton searchCategory;
	private ImageButton searchClose;
	private RelativeLayout searchRelativeLayout;
	private TextView categoryText;
	private ExpandableListView expandableListView;
	private ExpandableListView searchExpListView;
	private View footerView, searchFooterView;
	/**
	 * Set once a validated search has been sent; the close button uses it to decide whether the
	 * full list must be reloaded.
	 */
	private boolean searchFlag = false;
	private Button suggestCat;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_id);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("Category");

		flagForLogin = getIntent().getStringExtra("flag");
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		searchCategory = (ImageButton) findViewById(R.id.searchCategory);
		searchRelativeLayout = (RelativeLayout) findViewById(R.id.topSearch);
		search = (ImageButton) findViewById(R.id.search);
		searchText = (EditText) findViewById(R.id.SearchText);
		searchClose = (ImageButton) findViewById(R.id.closeSearch);
		searchRelativeLayout.setVisibility(View.GONE);
		categoryText = (TextView) findViewById(R.id.textView1);
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView1);
		searchExpListView = (ExpandableListView) findViewById(R.id.expandableListView2);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each list gets its own footer view. Each footer stays hidden until category data has
		// been displayed in its list.
		footerView = inflater.inflate(R.layout.listview_footer2, null, false);
		expandableListView.addFooterView(footerView);
		searchFooterView = inflater.inflate(R.layout.listview_footer2, null, false);
		searchExpListView.addFooterView(searchFooterView);
		// Only the browse footer's button is kept as a field, and its listener is attached near
		// the end of onCreate. The search footer's button is wired here. Both use the clickHere
		// id, so onClick routes either one to mailUs.
		suggestCat = (Button) footerView.findViewById(R.id.clickHere);
		suggestCat.setTextColor(Color.parseColor("#006699"));
		SpannableString content = new SpannableString(
				"Didn't find relevant public group, suggest us.");
		// Underlines the whole text; the same spannable is reused for both footer buttons.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		suggestCat.setText(content);
		Button searchSuggestCat = (Button) searchFooterView.findViewById(R.id.clickHere);
		searchSuggestCat.setTextColor(Color.parseColor("#006699"));
		searchSuggestCat.setText(content);
		searchSuggestCat.setOnClickListener(this);

		// for space between group indicator
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;

		// Before JELLY_BEAN_MR2 the absolute setter is used; newer releases use the relative one,
		// which follows layout direction.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// With density 2.0 on a 1080-pixel-wide screen, 50dp becomes 100px and 10dp becomes
			// 20px, so the indicator sits between x=980 and x=1060, near the right edge.
			expandableListView.setIndicatorBounds(width
					- GetPixelFromDips(50f), width - GetPixelFromDips(10));
			searchExpListView.setIndicatorBounds(width - GetPixelFromDips(50f),
					width - GetPixelFromDips(10));
		} else {
			expandableListView.setIndicatorBoundsRelative(width
					- GetPixelFromDips(50f), width - GetPixelFromDips(10));
			searchExpListView.setIndicatorBoundsRelative(width
					- GetPixelFromDips(50f), width - GetPixelFromDips(10));
		}

		// Without a connection the layout is replaced by the error screen, but the listeners below
		// are still attached to the original views.
		if (ConnectionStatus.isOnline(getApplicationContext()))
			new GetCategory().execute();
		else {
			Toast.makeText(getApplicationContext(),
					"Internet is not available", Toast.LENGTH_LONG).show();
			setContentView(R.layout.activity_error);
			TextView error = (TextView) findViewById(R.id.header_name);
			error.setText("Internet is not available");
		}

		// this code is used for if one group is open already and if you want to
		// open one more group then first group should be
		// close automatically
		expandableListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					// Remembers the last expanded group so that expanding a different one
					// collapses it.
					int previousGroup = -1;

					@Override
					public void onGroupExpand(int groupPosition) {
						if (groupPosition != previousGroup)
							expandableListView.collapseGroup(previousGroup);
						previousGroup = groupPosition;
					}
				});

		// for search data.
		searchText.setOnEditorActionListener((new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId,
					KeyEvent event) {
				boolean check = false;
				// Only the keyboard's search action is handled. Returning true consumes it even
				// when validation fails.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String searchEditText = searchText.getText().toString();
					if (searchValidation(searchEditText)) {
						if (ConnectionStatus.isOnline(getApplicationContext())) {
							// Setting searchFlag before the request means that closing search
							// later will reload the full list.
							searchFlag = true;
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									searchText.getWindowToken(), 0);
							new GetCategory().execute();
						} else {
							AlertMessage
									.setAlert(Category.this,
											"Internet is not available");
						}
					}
					check = true;
				}
				return check;
			}
		}));

		suggestCat.setOnClickListener(this);
		// Footers start hidden; getDisplayCategory reveals the footer of whichever list it fills.
		footerView.setVisibility(View.GONE);
		searchFooterView.setVisibility(View.GONE);
		searchClose.setOnClickListener(this);
		search.setOnClickListener(this);
		searchCategory.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// for change config of group indicator
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;

		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			expandableListView.setIndicatorBounds(width
					- GetPixelFromDips(50f), width - GetPixelFromDips(10));

			searchExpListView.setIndicatorBounds(width - GetPixelFromDips(50f),
					width - GetPixelFromDips(10));

		} else {
			expandableListView.setIndicatorBoundsRelative(width
					- GetPixelFromDips(50f), width - GetPixelFromDips(10));

			searchExpListView.setIndicatorBoundsRelative(width
					- GetPixelFromDips(50f), width - GetPixelFromDips(10));
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Starts MainActivity and finishes this activity, rather than relying on the back stack
		// alone.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	/**
	 * Converts density-independent units to pixels, rounding to nearest. Example: 10 at density
	 * 1.5 gives 15.0 + 0.5, which truncates to 15.
	 */
	public int GetPixelFromDips(float pixels) {
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (pixels * scale + 0.5f);
	}

	@SuppressLint("NewApi")
	public void getDisplayCategory(String valueString) {
		// categoryName keeps the group order for the adapter, and categoryBeans maps each
		// GroupType to its categories. A repeated GroupType appears twice in the name list, while
		// the map keeps only the last list for that type.
		List<String> categoryName = new ArrayList<String>();
		HashMap<String, List<CategoryBean>> categoryBeans = new HashMap<String, List<CategoryBean>>();
		// Read when the reply arrives, so the list chosen reflects the box's content at display
		// time, not when the request was sent.
		String searchEdittext = searchText.getText().toString();
		try {
			JSONObject jsonObject = new JSONObject(valueString);
			JSONArray jsonArray = jsonObject
					.optJSONArray("CategoryListResult");
			// Groups whose ListCategoryBrief is missing or empty are skipped entirely and never
			// become headers.
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObjectChild = jsonArray.optJSONObject(i);
					JSONArray jsonArray2 = jsonObjectChild
							.optJSONArray("ListCategoryBrief");
					if (jsonArray2 != null && jsonArray2.length() > 0) {
						List<CategoryBean> categoryBeans2 = new ArrayList<CategoryBean>();
						for (int j = 0; j < jsonArray2.length(); j++) {
							JSONObject jsonObjectChild2 = jsonArray2
									.optJSONObject(j);
							CategoryBean categoryBean = new CategoryBean();
							categoryBean.setName(jsonObjectChild2
									.optString("CategoryName"));
							categoryBean.setEmail(jsonObjectChild2
									.optString("Emailid"));
							categoryBean.setPassword(jsonObjectChild2
									.optString("Password"));
							categoryBean.setImagePath(jsonObjectChild2
									.optString("ImagePath"));
							categoryBeans2.add(categoryBean);
						}
						categoryName.add(jsonObjectChild
								.optString("GroupType"));
						categoryBeans.put(
								jsonObjectChild
										.optString("GroupType"),
								categoryBeans2);
					}
				}
			}
		} catch (Exception e) {
		}

		// The map stays empty when no group had categories or when parsing threw and was swallowed
		// above. That leads to the error screen, with the message chosen by whether a search was
		// active.
		if (categoryBeans != null && categoryBeans.size() > 0) {
			CategoryAdapter_Expandable adapter = new CategoryAdapter_Expandable(
					Category.this, categoryName, categoryBeans, flagForLogin);
			if (TextUtils.isEmpty(searchEdittext)) {
				expandableListView.setVisibility(View.VISIBLE);
				expandableListView.setAdapter(adapter);
				searchExpListView.setVisibility(View.GONE);
			} else {
				searchExpListView.setVisibility(View.VISIBLE);
				searchExpListView.setAdapter(adapter);
				expandableListView.setVisibility(View.GONE);
			}
			if (expandableListView != null && categoryName != null
					&& categoryName.size() > 0
					&& TextUtils.isEmpty(searchEdittext)) {
				try {
					// In browse mode only the last group is expanded, and that footer becomes
					// visible.
					expandableListView.expandGroup(categoryName.size() - 1);
					footerView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}

			} else if (searchExpListView != null && categoryName != null
					&& categoryName.size() > 0
					&& !TextUtils.isEmpty(searchEdittext)) {
				try {
					// Search results expand every group so all matches show at once.
					for (int i = 0; i < categoryName.size(); i++) {
						searchExpListView.expandGroup(i);
					}
					searchFooterView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
			}
		} else {
			if (TextUtils.isEmpty(searchEdittext)) {
				Toast.makeText(getApplicationContext(), "Network Error or Server Busy, try after sometime",
						Toast.LENGTH_LONG).show();
				setContentView(R.layout.activity_error);
				TextView error = (TextView) findViewById(R.id.header_name);
				error.setText("Network Error or Server Busy, try after sometime");
			} else {
				Toast.makeText(getApplicationContext(),
						"No category found", Toast.LENGTH_LONG).show();
				setContentView(R.layout.activity_error);
				TextView error = (TextView) findViewById(R.id.header_name);
				error.setText("No category found");
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search:
			String searchEditText = searchText.getText().toString();
			if (searchValidation(searchEditText)) {
				if (ConnectionStatus.isOnline(getApplicationContext())) {
					searchFlag = true;
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
					new GetCategory().execute();
				} else {
					AlertMessage.setAlert(Category.this,
							"Internet is not available");
				}
			}
			break;

		// If a search had been sent, restoring the full list needs a new request and therefore a
		// connection. Otherwise the bar is simply hidden and the text cleared.
		case R.id.closeSearch:
			if (searchFlag) {
				if (ConnectionStatus.isOnline(getApplicationContext())) {
					searchFlag = false;
					searchRelativeLayout.setVisibility(View.GONE);
					categoryText.setVisibility(View.VISIBLE);
					searchCategory.setVisibility(View.VISIBLE);
					// Clearing the text before executing matters: GetCategory then posts an empty
					// search, and getDisplayCategory fills the browse list.
					searchText.setText(null);
					searchText.setError(null);
					new GetCategory().execute();
				} else
					AlertMessage.setAlert(Category.this,
							"Internet is not available");

			} else {
				searchRelativeLayout.setVisibility(View.GONE);
				categoryText.setVisibility(View.VISIBLE);
				searchCategory.setVisibility(View.VISIBLE);
				searchText.setText(null);
				searchText.setError(null);
			}
			break;

		// Only reveals the search bar; no request is made until a search is submitted.
		case R.id.searchCategory:
			searchRelativeLayout.setVisibility(View.VISIBLE);
			categoryText.setVisibility(View.GONE);
			searchCategory.setVisibility(View.GONE);
			break;

		case R.id.clickHere:
			mailUs();
			break;

		default:
			break;
		}
	}

	/**
	 * Returns true only for text of 2 to 100 characters that also passes the numeric and
	 * special-character checks, and sets an error on the box otherwise. Example: "a" fails the
	 * range check with the Min/Max message. "12" is digits only, and checkLetter fails at its
	 * first character, so it is rejected as numeric.
	 */
	private boolean searchValidation(String searchEditText) {
		boolean search = true;
		// Clears any earlier error so that a now-valid entry shows none.
		searchText.setError(null);
		if (TextUtils.isEmpty(searchEditText)) {
			search = false;
			searchText.setError("Enter search text");
			searchText.requestFocus();
		} else if (!(searchEditText.length() < 2 || searchEditText.length() > 100)) {
			if (TextUtils.isDigitsOnly(searchEditText)) {
				if (!checkLetter(searchEditText)) {
					search = false;
					searchText
							.setError("Only numeric not allowed");
					searchText.requestFocus();
				} else if (!chkSearchVal(searchEditText))
					search = false;
			} else if (!chkSearchVal(searchEditText))
				search = false;
		} else {
			search = false;
			searchText.setError("Enter Min: 2 and Max: 100 character");
			searchText.requestFocus();
		}

		return search;
	}

	/**
	 * True only when every character is a letter; an empty string yields true.
	 */
	private boolean checkLetter(String str) {
		boolean checkLetter = true;
		for (int i = 0; i < str.length(); i++) {
			char chr = str.charAt(i);
			if (!Character.isLetter(chr)) {
				checkLetter = false;
				break;
			}
		}
		return checkLetter;
	}

	/**
	 * specCharVal runs only when Validation reports a special character, and then its verdict
	 * decides.
	 */
	private boolean chkSearchVal(String searchVal) {
		boolean chkSearch = true;
		if (Validation.HasSpecialCharacter(searchVal)) {
			if (!specCharVal(searchVal)) {
				chkSearch = false;
				searchText.setError("Only '-' , '.' , '&',  ',' , ' :', ' ' ', '/', '(', ')', '+' special characters are allowed");
				searchText.requestFocus();
			}
		}
		return chkSearch;
	}

	/**
	 * Returns false at the first character that is neither a letter, a digit nor listed
	 * punctuation. For example, "R&D" passes, while "R#D" stops at '#'.
	 */
	private boolean specCharVal(String searchVal) {
		boolean specChar = true;
		for (int i = 0; i < searchVal.length(); i++) {
			char chr = searchVal.charAt(i);
			if (Character.isLetterOrDigit(chr)) {
				specChar = true;
			} else if (chr == '-' || chr == '.' || chr == '&' || chr == ','
					|| chr == ':' || chr == ' ' || chr == '/' || chr == '('
					|| chr == ')' || chr == '+' || chr == '\''
					|| chr == "'".toCharArray()[0]) {
				specChar = true;
			} else {
				return false;
			}
		}
		return specChar;
	}

	/**
	 * The message/rfc822 type limits the chooser to apps that handle email; the recipient and
	 * subject are prefilled.
	 */
	private void mailUs() {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "app@bidscout.example" });
		email.putExtra(Intent.EXTRA_SUBJECT,
				"New Category Suggestion for BidScout App");
		// finally send with email client
		email.setType("message/rfc822");
		startActivity(Intent.createChooser(email, "Choose an Email client :"));
	}

	private class GetCategory extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Void... arg0) {
			JSONObject jsonObject = new JSONObject();
			try {
				// An empty search string asks the service for the full list.
				if (!TextUtils.isEmpty(searchText.getText().toString()))
					jsonObject.put("search", searchText.getText().toString());
				else
					jsonObject.put("search", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return new NetworkUtility().postHttp("CategoryServiceList.svc/CategoryList",
					jsonObject.toString());
		}

		@Override
		protected void onPostExecute(String values) {
			super.onPostExecute(values);
			// A null reply goes straight to the error screen. Any non-null reply, even one that
			// cannot be parsed, goes to getDisplayCategory, which falls back to the error screen
			// itself.
			if (values != null) {
				getDisplayCategory(values);
			} else {
				Toast.makeText(getApplicationContext(), "Network Error or Server Busy, try after sometime",
						Toast.LENGTH_LONG).show();
				setContentView(R.layout.activity_error);
				TextView error = (TextView) findViewById(R.id.header_name);
				error.setText("Network Error or Server Busy, try after sometime");
			}
			try {
				// Hidden after either outcome.
				progressBar.setVisibility(View.GONE);
			} catch (Exception e) {
			}

		}
	}
}
