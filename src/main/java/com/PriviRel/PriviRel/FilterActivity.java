/*
 * Shows the saved tender filter and lets the user build a new one from cascading location pickers,
 * a buyer list and a tender-value comparison. On start it reads the stored summary from
 * preferences and lists it as label/value rows. Pressing reset swaps in the editor layout. There,
 * continents and countries come from the local database, while states, cities and buyers come from
 * web services through background tasks. The selection fields hold quoted, comma-joined names that
 * submit turns into a WHERE-style fragment plus a readable summary. SetQuery posts the fragment to
 * the save service, stores the summary and returns to HomeActivity.
 */
package com.PriviRel.PriviRel;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.PriviRel.Adapter.FilterAdpter;
import com.PriviRel.Adapter.MultiSpinner;
import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.TTDatabase.DBContinent;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.Constants;
import com.PriviRel.other.CustomeProgressGif;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.Validation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks for reset, submit and clear, and receives selections from all four multi-select
 * spinners through onItemsSelected, which tells them apart by the title each was given in
 * setItems.
 */
public class FilterActivity extends ActionBarActivity implements View.OnClickListener,
		MultiSpinner.MultiSpinnerListener {

	/**
	 * Each holds the chosen names as SQL string literals, for example "'Asia','Europe'", and null
	 * means nothing is chosen. Picking at one level resets every level below it to null.
	 */
	private String continentString = null, countryString = null,
			stateString = null, cityString = null;
	private MultiSpinner continent, country, state, city;
	/**
	 * Option lists for the spinners. The boolean array passed to onItemsSelected is resolved by
	 * index against these, so each must be the same list last given to its spinner.
	 */
	private List<String> continentList, countryList, stateList, cityList;
	private static final String CONTINENT_TITLE = "Select continent";
	private static final String COUNTRY_TITLE = "Select country";
	/**
	 * Not final: the country handler switches it between state and province wording. It must equal
	 * the title the state spinner was given, or its selections match no branch in onItemsSelected.
	 */
	private static   String STATE_TITLE = "Select state";
	private static final String CITY_TITLE = "Select city";
	/**
	 * Placeholder put at index 0 of buyerList, so spinner position 0 means no buyer.
	 */
	private static final String TENDER_BUYER = "Select buyer";
	private Spinner buyer;
	private List<String> buyerList;
	private String buyerString = null;
	private View headerView, footerView;
	private ListView listView;
	private Button reset, submit, clear;
	private Spinner comparisionSpinner;
	private EditText comparisionEditText;
	/**
	 * The summary is '%'-separated, for example "Continent:Asia, Europe%Country:India%". The
	 * leading "Current Filter" segment is the one setList turns into the header instead of a row.
	 */
	private String queryTextConditional = "Current Filter%", queryText = "";
	/**
	 * Shared by getBuyerName and SetQuery; GetList makes its own instance.
	 */
	private NetworkUtility networkUtility;

	/**
	 * Shows the read-only view of the current filter. The editing spinners and buttons live in a
	 * second layout that is loaded only when reset is pressed, so those fields are null until
	 * then.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter_tender_top);

		getSupportActionBar().setTitle("Filter criteria");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		networkUtility=new NetworkUtility();
		String subno = GetPreferences.getPreferences(getApplicationContext(),
				"subNo");
		String userStatus = GetPreferences.getPreferences(
				getApplicationContext(), Constants.IS_USERSTATUS);
		// Missing login data hands off to Validation.sendLogin, but with no return the rest of
		// onCreate still runs.
		if (TextUtils.isEmpty(subno) || TextUtils.isEmpty(userStatus))
			Validation.sendLogin(this);
		listView = (ListView) findViewById(R.id.listView);
		// Header and footer are inflated without a parent. The header is attached only by setList,
		// and only when a stored summary exists.
		headerView = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.filter_header, null, false);
		footerView = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.listview_footer3, null, false);
		listView.addFooterView(footerView);
		listView.setFooterDividersEnabled(false);
		reset = (Button) findViewById(R.id.reset);
		// This summary is written by SetQuery after a submit. On first use it is null and the list
		// stays empty.
		String filterBy = GetPreferences.getPreferences(getApplicationContext(),
				Constants.filterByText);
		if (filterBy

		!= null) {
			setList(filterBy);
		}
		reset.setOnClickListener(this);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Example: "Current Filter%Continent:Asia%Country:India%" splits into three segments; Java
	 * drops the trailing empty one. Segment 0 adds the header, and each later segment splits on
	 * ':' into a label/value pair. A segment with no colon or more than one is skipped. If no
	 * pairs survive, no adapter is set.
	 */
	public void setList(String text) {

		String string[] = text.split("%");
		Object[] object = null;
		List<Object[]> list = new ArrayList<Object[]>();
		for (int i = 0; i < string.length; i++) {
			object = new Object[2];
			if (i != 0) {
				String[] continet = string[i].split(":");
				if (continet != null && continet.length == 2) {
					object[0] = continet[0];
					object[1] = continet[1];
					list.add(object);
				}
			} else if (i == 0) {
				// Added before setAdapter below, the order ListView requires for headers on older
				// platforms.
				listView.addHeaderView(headerView);
			}
		}
		if (list != null && !list.isEmpty()) {
			FilterAdpter adpter = new FilterAdpter(this, list);
			listView.setAdapter(adpter);
		}

	}

	/**
	 * Fills the continent spinner from the local database through settingList, and closes the
	 * database after each lookup.
	 */
	private void setContinet() {
		DBContinent dbContinent = DBContinent
				.getInstance(getApplicationContext().getApplicationContext());
		settingList(dbContinent.getContinent(), "continent");
		dbContinent.closeDataBase();
	}

	/**
	 * The argument is an unquoted name taken from continentList, not the quoted continentString.
	 */
	private void setCountry(String continent) {
		DBContinent dbContinent = DBContinent
				.getInstance(getApplicationContext().getApplicationContext());
		settingList(dbContinent.getCountry(continent), "country");
		dbContinent.closeDataBase();
	}

	/**
	 * Reads the "geolist" text of each element of the "GetGeolocationListResult" array. A missing
	 * array yields an empty list, and malformed JSON is logged and returns whatever was collected
	 * before the error.
	 */
	private List<String> jsonExtact(String result) {
		List<String> list = new ArrayList<String>();
		JSONObject jsonObject;
		JSONArray jsonArray;
		try {
			jsonObject = new JSONObject(result);
			jsonArray = jsonObject.optJSONArray("GetGeolocationListResult");
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				list.add(jsonArray.optJSONObject(i).optString("geolist"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Keys are matched ignoring case because GetList passes "State" and "City" capitalised. An
	 * unknown key changes nothing. The stored list becomes the one onItemsSelected indexes into.
	 */
	private void settingList(List<String> list, String search) {
		if (search.equalsIgnoreCase("continent")) {
			continentList = list;
			continent.setItems(list, CONTINENT_TITLE, this);
		} else if (search.equalsIgnoreCase("country")) {
			countryList = list;
			country.setItems(list, COUNTRY_TITLE, this);
		} else if (search.equalsIgnoreCase("state")) {
			stateList = list;
			state.setItems(list, STATE_TITLE, this);
		} else if (search.equalsIgnoreCase("city")) {
			cityList = list;
			city.setItems(list, CITY_TITLE, this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset:
			// Replaces the whole screen with the editor layout. Every editor view is looked up
			// here, so clear, submit and onItemsSelected all depend on reset having run first.
			setContentView(R.layout.activity_filter_tender_bottom);
			continent = (MultiSpinner) findViewById(R.id.continent);
			country = (MultiSpinner) findViewById(R.id.country);
			state = (MultiSpinner) findViewById(R.id.state);
			city = (MultiSpinner) findViewById(R.id.city);
			buyer = (Spinner) findViewById(R.id.tender_buyer);
			comparisionSpinner = (Spinner) findViewById(R.id.tender_value_spinner);
			comparisionEditText = (EditText) findViewById(R.id.tender_value_edittext);
			continentList = new ArrayList<String>();
			countryList = new ArrayList<String>();
			stateList = new ArrayList<String>();
			cityList = new ArrayList<String>();
			buyerList = new ArrayList<String>();

			// Empty lists are registered first so each spinner already has its title and listener
			// before any data arrives.
			continent.setItems(continentList, CONTINENT_TITLE, this);
			country.setItems(countryList, COUNTRY_TITLE, this);
			state.setItems(stateList, STATE_TITLE, this);
			city.setItems(cityList, CITY_TITLE, this);

			// Only the continent picker starts visible; each lower level appears once a single
			// parent is chosen.
			country.setVisibility(View.GONE);
			state.setVisibility(View.GONE);
			city.setVisibility(View.GONE);
		
			submit = (Button) findViewById(R.id.submit);
			clear = (Button) findViewById(R.id.clear);
			// Clear stays hidden until exactly one continent is chosen.
			clear.setVisibility(View.INVISIBLE);
			setContinet();
			submit.setOnClickListener(this);
			clear.setOnClickListener(this);
			
			// buyerList is filled later in getBuyerName.onPostExecute; until then the buyer
			// spinner has no items.
			new getBuyerName().execute();
			buyer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 is the TENDER_BUYER placeholder, so it clears the buyer choice.
					if (position == 0) {
						buyerString = null;
					} else if (buyerList != null && buyerList.size() > 0) {
								buyerString = null;
								// Builds a one-name SQL literal with inner quotes doubled, for
								// example O'Neil becomes 'O''Neil'.
								buyerString = "'" + buyerList.get(position).replace("'", "''") + "'";							
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					buyerString = null;
				}

			});
			break;
		// Resets every selection and reloads continents, which replaces the continent spinner's
		// items and title.
		case R.id.clear:
			queryText = "";
			continentString = null;
			countryString = null;
			stateString = null;
			cityString = null;

			country.setVisibility(View.GONE);
			state.setVisibility(View.GONE);
			city.setVisibility(View.GONE);
			// These titles differ from the *_TITLE constants, so an emptied spinner matches no
			// branch of onItemsSelected until settingList gives it real items again.
			country.setItems(new ArrayList<String>(), "Country", this);
			state.setItems(new ArrayList<String>(), "State", this);
			city.setItems(new ArrayList<String>(), "City", this);
			setContinet();
			clear.setVisibility(View.INVISIBLE);
			break;
		// Example: one continent gives " continent = 'Asia' COLLATE NOCASE ", and two give "
		// continent COLLATE NOCASE  in ( 'Asia','Europe' ) ". The summary gets "Continent:Asia,
		// Europe%".
		case R.id.submit:
			queryText = "";
			StringBuffer query = new StringBuffer();
			if (continentString != null) {

				String[] continentArray = continentString.split(",");
				if (continentArray.length >= 2)
					query.append(" continent COLLATE NOCASE  in ( "
							+ continentString + " ) ");
				else
					query.append(" continent = " + continentString
							+ " COLLATE NOCASE ");
				queryText = queryText + "Continent:"
						+ continentString.replace("'", "").replace(",", ", ")
						+ "%";

			}
			// Country, state and city clauses begin with "and". These fields are only filled
			// through spinners shown after exactly one continent is chosen, and a new continent
			// choice nulls them all.
			if (countryString != null) {
				String[] countryArray = countryString.split(",");
				if (countryArray.length >= 2)
					query.append(" and country COLLATE NOCASE  in ( "
							+ countryString + " ) ");
				else
					query.append(" and country = " + countryString
							+ " COLLATE NOCASE ");
				queryText = queryText + "Country:"
						+ countryString.replace("'", "").replace(",", ", ")
						+ "%";
			}
			if (stateString != null) {
				String[] stateArray = stateString.split(",");
				if (stateArray.length >= 2)
					query.append(" and state COLLATE NOCASE  in ( "
							+ stateString + " ) ");
				else
					query.append(" and state = " + stateString
							+ " COLLATE NOCASE ");
				queryText = queryText + "State:"
						+ stateString.replace("'", "").replace(",", ", ") + "%";
			}
			if (cityString != null) {
				String[] cityArray = cityString.split(",");
				if (cityArray.length >= 2)
					query.append(" and city COLLATE NOCASE  in ( " + cityString
							+ " ) ");
				else
					query.append(" and city = " + cityString
							+ " COLLATE NOCASE ");
				queryText = queryText + "City:"
						+ cityString.replace("'", "").replace(",", ", ") + "%";

			}
			// Tender value and buyer clauses are also gated on a continent, so the fragment never
			// starts with "and". The text of the chosen tender_value_array entry sits between the
			// column and the number. A value that fails checkTenderValue is left out, and the
			// error shows on the field.
			if (continentString != null
					&& !TextUtils.isEmpty(comparisionEditText.getText()
							.toString())) {
				String strTenderValue = comparisionEditText.getText()
						.toString();
				if (checkTenderValue()) {
					int i = comparisionSpinner.getSelectedItemPosition();
					String[] tenderValueArray = getResources().getStringArray(
							R.array.tender_value_array);
					String tenderSpinnerValue = tenderValueArray[i];
					query.append("and  tenderValueFull " + tenderSpinnerValue
							+ " " + strTenderValue + " ");
					queryText = queryText + "Tender Value:" + tenderSpinnerValue
							+ " " + strTenderValue + "%";
				}
			}
			if (continentString != null&& buyerString!=null) {
				String[] buyerArray = buyerString.split(",");
				if (buyerArray.length >= 2)
					query.append(" and department COLLATE NOCASE  in ( " + buyerString
							+ " ) ");
				else
					query.append(" and department = " + buyerString
							+ " COLLATE NOCASE ");
				// Buyer is appended last, so this segment has no trailing '%'.
				queryText = queryText + "Buyer:"
						+ buyerString.replace("'", "").replace(",", ", ") ;

			}

			// An empty fragment means no continent was chosen. The fragment is saved under
			// filterBy before the request, and SetQuery may remove it again afterwards.
			if (query.length() > 0) {
				GetPreferences.writePreferences(getApplicationContext(),
						Constants.filterBy, query.toString());
				// The null third argument leaves noQuerySave empty, which tells SetQuery to store
				// the summary rather than clear both entries.
				new SetQuery().execute(query.toString(), queryText, null);

			} else {
				Toast.makeText(getApplicationContext(),
						"Please select filter criteria.", Toast.LENGTH_LONG)
						.show();
			}

			break;

		}
	}

	/**
	 * The input must parse as a BigDecimal and must not be negative. "12a" and "" fail the parse,
	 * and "-5" fails the sign check. "0", "12.5" and "1e3" pass. compareTo returns -1 only when
	 * the value is below zero.
	 */
	private boolean checkTenderValue() {

		boolean flag = true;
		String strTenderValue = comparisionEditText.getText().toString();
		BigDecimal bigTenderValue;
		try {
			bigTenderValue = new BigDecimal(strTenderValue);
		} catch (NumberFormatException e) {
			comparisionEditText.setError("Enter Only numbers (0-9).");
			comparisionEditText.requestFocus();
			return false;
		}
		BigDecimal bigZero = new BigDecimal("0");
		if (bigTenderValue.compareTo(bigZero) == -1) {
			flag = false;
			comparisionEditText.setError("Enter Only numbers (0-9).");
			comparisionEditText.requestFocus();
		}
		return flag;
	}

	/**
	 * Each branch rebuilds its level's string from scratch and resets the levels below, then shows
	 * or hides the lower spinners based on k, the number of names chosen.
	 */
	@Override
	public void onItemsSelected(boolean[] selected, String defaultText) {
		if (defaultText.equalsIgnoreCase(CONTINENT_TITLE)) {
			continentString = null;
			countryString = null;
			stateString = null;
			cityString = null;
			int k = 0;
			int i = 0;
			int position = 0;
			// Example: with continentList [Africa, Asia, Europe, Oceania] and indices 1 and 3
			// ticked, the result is "'Asia','Oceania'", with k = 2 and position = 3.
			for (i = 0; i < selected.length; i++) {
				if (selected[i]) {
					k++;
					position = i;
					if (continentString != null) {

						continentString = continentString + ",'"
								+ continentList.get(i) + "'";
					} else {
						continentString = "'" + continentList.get(i) + "'";
					}
				}
			}
			// Narrower levels need exactly one parent, so choosing two or more continents empties
			// and hides them.
			if (k >= 2) {
				country.setItems(new ArrayList<String>(), "Country", this);
				state.setItems(new ArrayList<String>(), "State", this);
				city.setItems(new ArrayList<String>(), "City", this);
				country.setVisibility(View.GONE);
				state.setVisibility(View.GONE);
				city.setVisibility(View.GONE);
				clear.setVisibility(View.INVISIBLE);
			} else if (k == 1) {
				// With one continent, position is its index, and its countries are read from the
				// local database.
				setCountry(continentList.get(position).toString());
				country.setVisibility(View.VISIBLE);
				clear.setVisibility(View.VISIBLE);
				state.setVisibility(View.GONE);
				city.setVisibility(View.GONE);
			} else if (k == 0 && position == 0) {
				country.setItems(new ArrayList<String>(), "Country", this);
				state.setItems(new ArrayList<String>(), "State", this);
				city.setItems(new ArrayList<String>(), "City", this);
				country.setVisibility(View.GONE);
				state.setVisibility(View.GONE);
				city.setVisibility(View.GONE);
				clear.setVisibility(View.INVISIBLE);
			}
		} else if (defaultText.equalsIgnoreCase(COUNTRY_TITLE)) {
			countryString = null;
			stateString = null;
			cityString = null;
			int k = 0;
			int i = 0;
			int position = 0;
			for (i = 0; i < selected.length; i++) {
				if (selected[i]) {
					k++;
					position = i;
					if (countryString != null) {
						countryString = countryString + ",'"
								+ countryList.get(i) + "'";
					} else {
						countryString = "'" + countryList.get(i) + "'";
					}
				}
			}
			if (k >= 2) {
				stateString = null;
				cityString = null;
				state.setItems(new ArrayList<String>(), "State", this);
				city.setItems(new ArrayList<String>(), "City", this);
				state.setVisibility(View.GONE);
				city.setVisibility(View.GONE);
			} else if (k == 1) {
				// States come from the network, so this checks connectivity first. When offline,
				// only a toast is shown and the spinners stay as they were.
				if (ConnectionStatus.isOnline(getApplicationContext())) {
					// The title is reassigned right after execute, but onPostExecute runs later on
					// the UI thread, so settingList hands the state spinner the new title.
					new GetList().execute("State", countryList.get(position)
							.toString());
					// Countries other than India list provinces instead of states
					if(!TextUtils.isEmpty(countryList.get(position)
							.toString())&& !countryList.get(position)
							.toString().equalsIgnoreCase("india"))
					STATE_TITLE="Select province";
					else
						STATE_TITLE="Select state";
					state.setVisibility(View.VISIBLE);
					city.setVisibility(View.GONE);
				} else {
					Toast.makeText(getApplicationContext(),
							"Internet is not available", Toast.LENGTH_LONG)
							.show();
				}
			} else if (k == 0 && position == 0) {
				state.setItems(new ArrayList<String>(), "State", this);
				city.setItems(new ArrayList<String>(), "City", this);
				state.setVisibility(View.GONE);
				city.setVisibility(View.GONE);
			}
		} else if (defaultText.equalsIgnoreCase(STATE_TITLE)) {
			int k = 0;
			int i = 0;
			int position = 0;
			stateString = null;
			cityString = null;
			for (i = 0; i < selected.length; i++) {
				if (selected[i]) {
					k++;
					position = i;
					if (stateString != null) {
						stateString = stateString + ",'" + stateList.get(i)
								+ "'";
					} else {
						stateString = "'" + stateList.get(i) + "'";
					}
				}
			}
			// Cities are fetched for one state only, so two or more states clear and hide the city
			// level.
			if (k >= 2) {
				cityString = null;
				city.setItems(new ArrayList<String>(), "City", this);
				city.setVisibility(View.GONE);
			} else if (k == 1) {
				if (ConnectionStatus.isOnline(getApplicationContext())) {
					// Cities are requested only when the chosen country is India, with value
					// "state,country", for example "Kerala,India". countryString holds that one
					// quoted name, because the state list is filled only after a single country is
					// chosen.
					if (!TextUtils.isEmpty(countryString
							.replace("'", "").toString())
							&& countryString.replace("'", "").toString()
									.toString()
									.equalsIgnoreCase("india")) {
						new GetList().execute(
								"City",
								(stateList.get(position).toString()) + ","
										+ countryString.replace("'", ""));
						city.setVisibility(View.VISIBLE);
					}
					else
						city.setVisibility(View.GONE);
				} else {
					Toast.makeText(getApplicationContext(),
							"Internet is not available", Toast.LENGTH_LONG)
							.show();
				}
			} else if (k == 0 && position == 0) {
				city.setItems(new ArrayList<String>(), "City", this);
				city.setVisibility(View.GONE);
			}
		} else if (defaultText.equalsIgnoreCase(CITY_TITLE)) {
			// City is the last level, so nothing below it is reset.
			cityString = null;
			for (int i = 0; i < selected.length; i++) {
				if (selected[i]) {
					if (cityString != null) {
						cityString = cityString + ",'" + cityList.get(i) + "'";
					} else {
						cityString = "'" + cityList.get(i) + "'";
					}
				}
			}
		}

	}

	/**
	 * Posts {"SearchName": level, "SearchValue": parent} to the geolocation service. searchName
	 * keeps the level so onPostExecute knows which spinner to fill, and the progress animation
	 * covers the request.
	 */
	private class GetList extends AsyncTask<String, Void, String> {
		CustomeProgressGif cpg = new CustomeProgressGif(FilterActivity.this);
		String searchName = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cpg.Show();

		}

		@Override
		protected String doInBackground(String... params) {
			NetworkUtility networkUtility = new NetworkUtility();
			JSONObject jsonObject = new JSONObject();
			try {
				searchName = params[0];
				jsonObject.put("SearchName", params[0]);
				jsonObject.put("SearchValue", params[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return networkUtility.postHttp("GeoLocationService.svc/GetGeolocationList",
					jsonObject.toString());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				List<String> list = jsonExtact(result);
				if (list != null && list.size() > 0) {
					// A non-empty list fills and shows that level. An empty list hides that level
					// and every level below it.
					settingList(list, searchName);
					if (searchName.equalsIgnoreCase("Country"))
						country.setVisibility(View.VISIBLE);
					else if (searchName.equalsIgnoreCase("State"))
						state.setVisibility(View.VISIBLE);
					else if (searchName.equalsIgnoreCase("City"))
						city.setVisibility(View.VISIBLE);

				} else {
					// A null result only triggers a toast and leaves visibility unchanged.
					if (searchName.equalsIgnoreCase("Country")) {
						country.setVisibility(View.GONE);
						state.setVisibility(View.GONE);
						city.setVisibility(View.GONE);
					} else if (searchName.equalsIgnoreCase("State")) {
						state.setVisibility(View.GONE);
						city.setVisibility(View.GONE);
					} else if (searchName.equalsIgnoreCase("City")) {
						city.setVisibility(View.GONE);
					}
				}

			} else {
				Toast.makeText(getApplicationContext(),
						"Network Error or Server Busy, try after sometime",
						Toast.LENGTH_LONG).show();
			}

			cpg.Dismiss();
		}

	}

	/**
	 * Posts an empty body to the buyer service. Index 0 of buyerList becomes the placeholder,
	 * followed by each BuyerName in order. The same list backs the adapter, so spinner positions
	 * match list indices. An empty response or invalid JSON hides the spinner, and an empty array
	 * leaves it without an adapter.
	 */
	private class getBuyerName extends AsyncTask<String, Void, String> {

		CustomeProgressGif cpg = new CustomeProgressGif(FilterActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			cpg.Show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = networkUtility.postHttp("SavePreferenceQueryService.svc/GetBuyerList", "");
			return result;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			cpg.Dismiss();
			if (!TextUtils.isEmpty(s)) {
				JSONObject jsonObject = null;
				JSONArray jsonArray;
				try {
					jsonObject = new JSONObject(s);
					if (jsonObject != null) {
						jsonArray = jsonObject.optJSONArray("GetBuyerListResult");
						if (jsonArray != null && jsonArray.length() > 0) {
							buyerList.add(TENDER_BUYER);
							for (int i = 0; i < jsonArray.length(); i++) {
								jsonObject = jsonArray.optJSONObject(i);
								if (jsonObject != null)
									buyerList.add(jsonObject.optString("BuyerName"));
							}
							if (buyerList != null && buyerList.size() > 0) {
								ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
										FilterActivity.this, R.layout.spinner_textview,
										buyerList);
								buyer.setAdapter(dataAdapter);
							}
						}
					}

				} catch (JSONException e) {
					buyer.setVisibility(View.GONE);
					e.printStackTrace();
				}
			} else {
				buyer.setVisibility(View.GONE);
			}
		
			
		}

	}
	
	/**
	 * Parameters are the query fragment, the readable summary, and an optional marker. A non-null
	 * marker makes onPostExecute drop both saved filter entries instead of storing the summary.
	 */
	private class SetQuery extends AsyncTask<String, Void, String> {
		String queryTxt = null;
		String noQuerySave = null;

		CustomeProgressGif cpg = new CustomeProgressGif(FilterActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			cpg.Show();

		}

		@Override
		protected String doInBackground(String... param) {

			if (param[2] != null)
				noQuerySave = param[2];
			queryTxt = param[1];

			String result = null;

			// Sends the stored subscription number, token as appuserid, and user status along with
			// the fragment.
			String token = GetPreferences.getPreferences(
					getApplicationContext(), Constants.TOKEN);
			String userStatus = GetPreferences.getPreferences(
					getApplicationContext(), Constants.IS_USERSTATUS);
			String subNo = GetPreferences.getPreferences(
					getApplicationContext(), "subNo");
			JSONObject jsonRequest = new JSONObject();
			try {
				jsonRequest.put("subno", subNo);
				jsonRequest.put("appuserid", token);
				jsonRequest.put("userstatus", userStatus);
				jsonRequest.put("query", param[0]);

				result = networkUtility.postHttp(
						"SavePreferenceQueryService.svc/SavePreferenceQuery",
						jsonRequest.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			boolean flag = false;
			if (result != null) {
				try {
					JSONObject jObject = new JSONObject(result);
					JSONObject obj = jObject
							.optJSONObject("SavePreferenceQueryResult");

					// Success means SuccessMessage equals "success" ignoring case. A non-empty
					// Searchfor value is saved as searchText whether or not that holds.
					if (obj != null && obj.optString("SuccessMessage").equalsIgnoreCase(
							"success"))
						flag = true;
					if (obj != null && !TextUtils.isEmpty(obj.optString("Searchfor"))) {
						GetPreferences.writePreferences(getApplicationContext(),
								"searchText", obj.optString("Searchfor"));
					}

				} catch (JSONException e) {
				}
			}
			// With a summary and no marker, the summary is saved behind the "Current Filter%"
			// prefix that setList shows as the header. Otherwise both the fragment and the summary
			// are removed.
			if (flag && !TextUtils.isEmpty(queryTxt)
					&& TextUtils.isEmpty(noQuerySave))
				GetPreferences.writePreferences(getApplicationContext(),
						Constants.filterByText, queryTextConditional
								+ queryText);
			else if (!TextUtils.isEmpty(queryTxt)
					&& TextUtils.isEmpty(noQuerySave))
				GetPreferences.writePreferences(getApplicationContext(),
						Constants.filterByText, "Current Filter%" + queryText);
			else {
				GetPreferences.removePreferences(getApplicationContext(),
						Constants.filterBy);
				GetPreferences.removePreferences(getApplicationContext(),
						Constants.filterByText);
			}
			// The app navigates whenever a summary exists, whatever the server replied. CLEAR_TOP
			// removes activities above HomeActivity in the stack.
			if (!TextUtils.isEmpty(queryTxt)) {
				Toast.makeText(FilterActivity.this,
						getString(R.string.filter_success), Toast.LENGTH_LONG)
						.show();
				Intent tenderIntent = new Intent(FilterActivity.this,
						HomeActivity.class);
				tenderIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(tenderIntent);

			}
			// The progress animation is dismissed on every path, including after navigation
			// starts.
			cpg.Dismiss();

		}
	}
}
