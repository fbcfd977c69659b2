/*
 * Lets the user build a tender filter from cascading continent, country, state and city
 * multi-select pickers, plus a buyer dropdown and a tender-value comparison. It turns the choices
 * into an SQL-style condition string and a readable summary. Continents and countries come from
 * the local database through DBContinent, while states, cities and buyers come from HTTP posts run
 * in AsyncTasks. onItemsSelected stores each picker's choice as a quoted comma list and fills or
 * hides the picker below it. The submit branch of onClick assembles the condition, and SetQuery
 * uploads it, saves it to preferences and returns to HomeActivity.
 */
package com.PriviRel.PriviRel;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterTender extends ActionBarActivity implements
		View.OnClickListener,MultiSpinner.MultiSpinnerListener {
	
	

	/**
	 * The titles also act as keys: each MultiSpinner reports its title as defaultText, and
	 * onItemsSelected compares it against these constants to tell which level fired.
	 */
	private static final String CONTINENT_TITLE = "Select continent";
	private static final String COUNTRY_TITLE = "Select country";
	/**
	 * Not final because the country branch of onItemsSelected switches it between "Select state"
	 * and "Select province". The switch happens right after GetList starts and before its
	 * onPostExecute calls settingList, so the state picker is bound with the new title, which the
	 * state branch then matches.
	 */
	private static String STATE_TITLE = "Select state";
	private static final String CITY_TITLE = "Select city";
	
	private MultiSpinner continent, country, state, city;
	private Spinner buyer, tenderValueSpinner;
	private EditText tenderValueText;
	private List<String> countryList, stateList, cityList, continentList,buyerList;
	/**
	 * Each selection string holds SQL-quoted values joined by commas, e.g. choosing Asia and
	 * Europe gives "'Asia','Europe'"; null means nothing is chosen at that level.
	 */
	private String continentString = null, countryString = null, stateString = null, cityString = null, buyerString = null;
	
	/**
	 * Leading summary segment; setList turns the part before the first '%' into the header row
	 * rather than a label/value entry.
	 */
	private String queryTextConditional = "Current Filter%";
	/**
	 * Built by the submit branch as "Label:value%" segments that setList later splits back into
	 * rows.
	 */
	private String queryText = "";
	/**
	 * Filled from the launching Intent; applySame re-sends filterQuery and filterText unchanged.
	 */
	private String filterText = null,filterQuery=null,searchText=null,isFilterFlag=null;
	private NetworkUtility networkUtility;
	private Button submit, clear, reset, applySame;
	private RelativeLayout mainLayout, subLayout;
	private ListView listView;
	private View headerView,footerView;
	private ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.filter_tender);
		
		getSupportActionBar().setTitle("Set filter criteria");
		
		networkUtility=new NetworkUtility();
		// A stored form flag of "0" redirects to UserForm and finishes this activity; an empty or
		// missing flag skips the check.
		String isFormFill = GetPreferences.getPreferences(getApplicationContext(), Constants.IS_FORM);
		if(!TextUtils.isEmpty(isFormFill)){
		if(isFormFill.equalsIgnoreCase("0")){
			//go to form fill activity
			Intent intent = new Intent(FilterTender.this, UserForm.class);
			startActivity(intent);
			finish();
		}
		}
		Intent intent=getIntent();
		filterQuery=intent.getStringExtra("filterQuery");
		filterText=intent.getStringExtra("filterText");
		isFilterFlag=intent.getStringExtra("isFilterFlag");
		searchText=intent.getStringExtra("searchText");
		scrollView=(ScrollView) findViewById(R.id.scrollView1);
		String filterBy = null;
		// The last saved summary text, when present, is shown at once as the current-filter list.
		filterBy=GetPreferences.getPreferences(getApplicationContext(), Constants.filterByText);
	
		continent = (MultiSpinner) findViewById(R.id.continent);
		country = (MultiSpinner) findViewById(R.id.country);
		state = (MultiSpinner) findViewById(R.id.state);
		city = (MultiSpinner) findViewById(R.id.city);
		buyer = (Spinner) findViewById(R.id.tender_buyer);
		tenderValueSpinner = (Spinner) findViewById(R.id.tender_value_spinner);
		tenderValueText = (EditText) findViewById(R.id.tender_value_edittext);
		listView = (ListView) findViewById(R.id.listView);
		headerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
		.inflate(R.layout.filter_header1,null, false);
		footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.listview_footer4,null, false);
		listView.addFooterView(footerView);
		if (filterBy != null) {
			setList(filterBy);

		}
		// The lists start empty so the pickers can be bound now; setContinet replaces
		// continentList with database rows a few lines later.
		continentList = new ArrayList<String>();
		countryList = new ArrayList<String>();
		buyerList = new ArrayList<String>();
		stateList = new ArrayList<String>();
		cityList = new ArrayList<String>();


		continent.setItems(continentList, CONTINENT_TITLE,this);
		country.setItems(countryList, COUNTRY_TITLE,this);
		state.setItems(stateList, STATE_TITLE,this);
		city.setItems(cityList, CITY_TITLE, this);
		// Lower levels stay hidden until exactly one item is chosen at the level above.
		country.setVisibility(View.GONE);
		state.setVisibility(View.GONE);
		city.setVisibility(View.GONE);

		submit = (Button) findViewById(R.id.submit);
		clear = (Button) findViewById(R.id.clear);
		applySame = (Button) findViewById(R.id.applySame);
		reset = (Button) findViewById(R.id.reset2);
		subLayout =(RelativeLayout) findViewById(R.id.relativeLayout2);
		mainLayout=(RelativeLayout) findViewById(R.id.relativeLayout1);
		// The picker form (subLayout) is the default view; the saved-filter view (mainLayout)
		// replaces it only when the Intent carries a usable previous filter.
		mainLayout.setVisibility(View.GONE);
		subLayout.setVisibility(View.VISIBLE);
		clear.setVisibility(View.INVISIBLE);
		// Offline, the buyer spinner is hidden and never gets an adapter, so its selected position
		// is -1 and submit leaves buyerString null.
		if(ConnectionStatus.isOnline(getApplicationContext())){
			new getBuyerName().execute();	
		}else{
			buyer.setVisibility(View.GONE);
		}
		
		// All four extras must be non-null, the flag must be "0", and query and text must be
		// non-empty before the saved filter is shown; searchText is only checked for null.
		if (isFilterFlag != null && filterQuery != null && filterText != null && searchText != null) {
			if ((isFilterFlag.equals("0")) && !TextUtils.isEmpty(filterQuery) && !TextUtils.isEmpty(filterText)) {
				   setList(filterText);
				   mainLayout.setVisibility(View.VISIBLE);
				   subLayout.setVisibility(View.GONE);
				}
		}
		
		// The selection callbacks index into continentList by position, so it must be loaded from
		// the database before any continent can be picked.
		setContinet();

		continent.setSelection(0);

		
		submit.setOnClickListener(this);
		clear.setOnClickListener(this);
		applySame.setOnClickListener(this);
		reset.setOnClickListener(this);
		scrollView.setBackgroundColor(getResources().getColor(R.color.background));
	}

	@Override
	public void onBackPressed() {
		
	}

	
	/**
	 * Splits the text on '%'. Segment 0 only attaches the header view, once. Each later segment
	 * that splits on ':' into exactly two parts becomes a row, e.g. "Current
	 * Filter%Continent:Asia%Country:India%" gives [Continent, Asia] and [Country, India]. Segments
	 * with no ':' or with several are skipped. split drops the trailing empty segment, and the
	 * adapter is replaced only when at least one row was found.
	 */
	public void setList(String text) {
		
		String[] string = text.split("%");
		
		List<Object[]> list = new ArrayList<Object[]>();
		for (int i = 0; i < string.length; i++) {
			
			Object[] object = new Object[2];
			if (i != 0) {
				String[] continet = string[i].split(":");
				if (continet != null) {
					if (continet.length == 2) {

						object[0] = continet[0];
						object[1] = continet[1];

						list.add(object);
					}
				}
			} else if(i==0) {
				if (listView.getHeaderViewsCount() == 0) {
					listView.addHeaderView(headerView);
				}
			}
		}
		
		if (list != null && !list.isEmpty()) {
			
			FilterAdpter adpter = new FilterAdpter(FilterTender.this, list);
			listView.setAdapter(adpter);
		}
		
		
	}
	
	/**
	 * Opens the continent database, binds its list through settingList and closes it again;
	 * setCountry does the same for one continent's countries.
	 */
	private void setContinet() {
		DBContinent dbContinet = DBContinent.getInstance(getApplicationContext());
		settingList(dbContinet.getContinent(), "continent");
		dbContinet.closeDataBase();

	}

	private void setCountry(String continent) {
		DBContinent dbContinet = DBContinent.getInstance(getApplicationContext());
		settingList(dbContinet.getCountry(continent), "country");
		dbContinet.closeDataBase();
	}

	
	/**
	 * The key is matched case-insensitively, so GetList's "State" and "City" and the local
	 * "continent" and "country" all land here. The stored list must stay parallel to the picker's
	 * items because onItemsSelected looks values up by index. An unknown key changes nothing.
	 */
	private void settingList(List<String> list, String search) {

		if (search.equalsIgnoreCase("continent")) {
			continentList = list;
			continent.setItems(list, CONTINENT_TITLE,this);
		} else if (search.equalsIgnoreCase("country")) {

			countryList = list;
			country.setItems(list, COUNTRY_TITLE,this);
		} else if (search.equalsIgnoreCase("state")) {

			stateList = list;
			state.setItems(list, STATE_TITLE,this);
		} else if (search.equalsIgnoreCase("city")) {

			cityList = list;
			city.setItems(list, CITY_TITLE,this);
			
		}

	}
	
	/**
	 * BigDecimal accepts decimals such as "12.5", exponent forms and values of any size.
	 * Non-numeric text, or a value below zero, sets an error on the field, focuses it and returns
	 * false. Zero passes because only compareTo == -1 is rejected.
	 */
	private boolean checkTenderValue() {

		boolean ret = true;

		String strTenderValue = tenderValueText.getText().toString();

		BigDecimal t1;
		try {
			t1 = new BigDecimal(strTenderValue);
		} catch (NumberFormatException e) {
			tenderValueText.setError("Enter Only numbers (0-9).");
			tenderValueText.requestFocus();
			return false;
		}
		BigDecimal t2 = new BigDecimal("0");

		if (t1.compareTo(t2) == -1) {
			ret = false;
			tenderValueText.setError("Enter Only numbers (0-9).");
			tenderValueText.requestFocus();

		}
		return ret;

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Resets the place selections and lower pickers and reloads continents; the buyer choice
		// and the tender value field are left as they are.
		case R.id.clear:
			queryText = "";
			continentString = null;
			countryString = null;
			stateString = null;
			cityString = null;
			country.setVisibility(View.GONE);
			state.setVisibility(View.GONE);
			city.setVisibility(View.GONE);
			scrollView.setBackgroundColor(getResources().getColor(R.color.background));
			country.setItems(new ArrayList<String>(), "Country", FilterTender.this);
			state.setItems(new ArrayList<String>(), "State", FilterTender.this);
			city.setItems(new ArrayList<String>(), "City", FilterTender.this);
			setContinet();
			clear.setVisibility(View.INVISIBLE);
			break;
		// Switches from the saved-filter view back to the form and fetches the buyer list again.
		case R.id.reset2:
			mainLayout.setVisibility(View.GONE);
			subLayout.setVisibility(View.VISIBLE);
			new getBuyerName().execute();
			break;
		case R.id.applySame:
			// Re-sends the Intent's filter. The third argument "1" becomes noQuerySave in
			// SetQuery, so onPostExecute stores filterText as it is instead of rebuilding a
			// summary.
			if (filterQuery != null && filterText != null) {
				GetPreferences.writePreferences(getApplicationContext(), Constants.filterBy," "+filterQuery);
				new SetQuery().execute(" "+filterQuery,filterText,"1");
			}
			break;
		case R.id.submit:
			
			// Each level adds an = test for one value or an IN list for several, told apart by
			// splitting on the commas between quoted values. For example, "'Asia'" gives "
			// continent = 'Asia' COLLATE NOCASE ", while "'Asia','Europe'" gives an IN clause with
			// the summary "Continent:Asia, Europe%". Levels after continent start with " and ", so
			// they rely on the continent condition coming first.
			queryText = "";
			StringBuffer query = new StringBuffer();
			
			if (continentString != null) {
				String[] contient=(continentString.split(","));
				if(contient.length>=2){
				query.append(" continent COLLATE NOCASE  in ( " +continentString +" ) ");
				}else{
				query.append(" continent = "+continentString+" COLLATE NOCASE ");
				}
				queryText = queryText + "Continent:" + continentString.replace("'", "").replace(",", ", ") + "%";
				
			}
			if (countryString != null) {
				String[] country=(countryString.split(","));
				if(country.length>=2){
					query.append(" and country COLLATE NOCASE  in ( " + countryString +" ) ");
				}else{
				query.append(" and country = " + countryString+" COLLATE NOCASE ");
				}
				queryText = queryText + "Country:" + countryString.replace("'", "").replace(",", ", ") + "%";
			}
			if (stateString != null) {
				String[] state=(stateString.split(","));
				if(state.length>=2){
					query.append(" and state COLLATE NOCASE  in ( " + stateString +" ) ");
				}else{
				query.append(" and state = " + stateString+" COLLATE NOCASE ");
				}
				queryText = queryText + "State:" + stateString.replace("'", "").replace(",", ", ") + "%";
			}
			if (cityString != null) {
				String[] city=(cityString.split(","));
				if(city.length>=2){
					query.append(" and city COLLATE NOCASE  in ( " +cityString+" ) ");
				}else{
				query.append(" and city = " + cityString+" COLLATE NOCASE ");
				}
				queryText = queryText + "City:" + cityString.replace("'", "").replace(",", ", ") + "%";
			}
			// Tender value and buyer are added only when a continent is chosen. An empty value
			// field is skipped, and a value rejected by checkTenderValue is left out while the
			// rest of the filter is still submitted.
			if (continentString != null) {
				if (!TextUtils.isEmpty(tenderValueText.getText().toString())) {

					String strTenderValue = tenderValueText.getText().toString();

					// perform tender value calling
					if (checkTenderValue()) {
						// The spinner position indexes the tender_value_array resource, and that
						// entry sits between the column name and the number as the comparison.
						int i = tenderValueSpinner.getSelectedItemPosition();
						String[] tenderValueArray = getResources()
								.getStringArray(R.array.tender_value_array);
						String tenderSpinnerValue = tenderValueArray[i];
						query.append("and  tenderValueFull "+ tenderSpinnerValue+" "+strTenderValue+" ");
						queryText = queryText + "Tender Value:"+ tenderSpinnerValue+" "+strTenderValue + "%";
					}
				}
				
			}
			// Position 0 is the "Select buyer" placeholder, so only a real buyer counts. Single
			// quotes inside the name are doubled before the name is wrapped in quotes as an SQL
			// literal.
			buyerString = buyer.getSelectedItemPosition() > 0 ? "'" + buyerList.get(buyer.getSelectedItemPosition()).replace("'", "''") + "'" : null;
			if(continentString != null && buyerString != null){
				String[] buyerN=(buyerString.split(","));
				if(buyerN.length >= 2) {
					query.append(" and department COLLATE NOCASE  in ( " +buyerString+" ) ");			
				}else{
					query.append(" and department = "+buyerString+" COLLATE NOCASE ");			  
				}	
				// Unlike the other segments, the buyer segment gets no trailing '%'.
				queryText = queryText + "Buyer:"+ buyerString.replace("'", "").replace(",", ", ");
			}
			// An empty condition means no level was chosen. Otherwise the condition is written
			// under filterBy before upload, and the null third argument marks it as a new filter
			// whose summary SetQuery rebuilds.
			if (query.length() > 0) {
				GetPreferences.writePreferences(getApplicationContext(), Constants.filterBy, query.toString());
				new SetQuery().execute(query.toString(),queryText,null);
			} else {
				
				Toast.makeText(getApplicationContext(), "Please select filter criteria.", Toast.LENGTH_LONG).show();
			
			}

			break;
		

		}
		
	}
	
	/**
	 * Reads the GetGeolocationListResult array and takes each element's "geolist" string. A
	 * missing array or invalid JSON gives an empty list, with the exception only logged, and
	 * GetList treats an empty list as no results.
	 */
	private List<String> jsonExtact(String result) {
		List<String> geoList=new ArrayList<String>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			
			if(jsonObject!=null){
				JSONArray array=jsonObject.optJSONArray("GetGeolocationListResult");
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject object=array.optJSONObject(i);
					geoList.add(object.optString("geolist"));
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return geoList;
	}

	@Override
	public void onItemsSelected(boolean[] selected,String defaultText) {
		
		if(defaultText.equalsIgnoreCase(CONTINENT_TITLE)){

			continentString = null;
			countryString = null;
			stateString = null;
			cityString = null;
			// k counts checked items and pos keeps the last checked index, which is used only when
			// k is 1. With nothing checked pos stays 0, so the k==0 && pos==0 branch covers every
			// empty selection.
			int k=0,pos=0;
			for (int i = 0; i < selected.length; i++) {
				if (selected[i]) {
					k++;
					pos=i;
					if (continentString != null) {
						continentString = continentString+ ",'"+ continentList.get(i)+"'";
					} else {
						continentString = "'" + continentList.get(i)+"'";
					}
				}
			}
			
			// Countries are loaded for a single continent only, so choosing several continents
			// hides the country level; choosing one loads its countries and shows the clear
			// button.
			if (k>=2) {
				country.setItems(new ArrayList<String>(), "Country", FilterTender.this);
				country.setVisibility(View.GONE);
				clear.setVisibility(View.INVISIBLE);
			} else if (k==1){
				setCountry(continentList.get(pos).toString());
				country.setVisibility(View.VISIBLE);
				clear.setVisibility(View.VISIBLE);
			} else if(k==0 && pos==0 ) {
				country.setItems(new ArrayList<String>(), "Country", FilterTender.this);
				country.setVisibility(View.GONE);
				clear.setVisibility(View.INVISIBLE);
			}
			// The state and city picked under the old continent no longer apply.
			state.setVisibility(View.GONE);
			city.setVisibility(View.GONE);
			
			scrollView.setBackgroundColor(getResources().getColor(R.color.background));
			
		}else if(defaultText.equalsIgnoreCase(COUNTRY_TITLE)){

			countryString = null;
			stateString = null;
			cityString = null;
			int k=0,pos = 0;
			for (int i = 0; i < selected.length; i++) {
				if (selected[i]) {
					k++;
					pos=i;
					if (countryString != null) {
						countryString = countryString+ ",'"+ countryList.get(i)+"'";
					} else {
						countryString = "'" + countryList.get(i)+"'";
					}
				}
			}

			// Several countries hide state and city; exactly one starts a state lookup for that
			// country, but only when the device is online.
			if (k>=2) {
				stateString = null;
				cityString = null;

				state.setItems(new ArrayList<String>(), "State", FilterTender.this);
				city.setItems(new ArrayList<String>(), "City", FilterTender.this);
				state.setVisibility(View.GONE);
				city.setVisibility(View.GONE);
			} else if (k==1){

				if(ConnectionStatus.isOnline(getApplicationContext())){
					new GetList().execute("State", countryList.get(pos).toString());
					// Any non-empty country other than India relabels the state picker as
					// provinces.
					if(!TextUtils.isEmpty(countryList.get(pos).toString()) && !countryList.get(pos).toString().equalsIgnoreCase("india")){
						STATE_TITLE="Select province";
					}else{
						STATE_TITLE="Select state";
					}
					state.setVisibility(View.VISIBLE);
					city.setVisibility(View.GONE);
				}else{
					state.setVisibility(View.GONE);
				}

			}  else if(k==0 && pos==0) {
				
				state.setItems(new ArrayList<String>(), "State", FilterTender.this);
				city.setItems(new ArrayList<String>(), "City",FilterTender.this);
				state.setVisibility(View.GONE);
				city.setVisibility(View.GONE);
			}
			
			scrollView.setBackgroundColor(getResources().getColor(R.color.background));
			
		} else if(defaultText.equalsIgnoreCase(STATE_TITLE)){
			int k=0, pos = 0;
			stateString = null;
			cityString = null;
			for (int i = 0; i < selected.length; i++) {
				if (selected[i]) {
					k++;
					pos=i;
					if (stateString != null) {
						stateString = stateString+ ",'"+ stateList.get(i)+"'";
					} else {
						stateString = "'" + stateList.get(i)+"'";
					}
				}
			}

			if(k>=2){
				cityString = null;
				city.setItems(new ArrayList<String>(), "City",FilterTender.this);
				city.setVisibility(View.GONE);
			} else if(k==1){

				if(ConnectionStatus.isOnline(getApplicationContext())){
					// Cities are fetched only for India. The request value is "state,country",
					// e.g. "Kerala,India", built from the single quoted country with its quotes
					// stripped.
					if(!TextUtils.isEmpty(countryString.replace("'", "")) && countryString.replace("'", "").equalsIgnoreCase("india")){
						new GetList().execute("City", stateList.get(pos).toString()+","+countryString.replace("'", ""));

						city.setVisibility(View.VISIBLE);
					} else{
						city.setVisibility(View.GONE);
					}
				}else{
					city.setVisibility(View.GONE);
				}

			} else if(k==0 && pos==0) {
				city.setItems(new ArrayList<String>(), "City",FilterTender.this);
				city.setVisibility(View.GONE);
			}
			
			scrollView.setBackgroundColor(getResources().getColor(R.color.background));
		}  else if(defaultText.equalsIgnoreCase(CITY_TITLE)){

			// City is the last level, so this branch only records the selection and opens nothing
			// further.
			cityString = null;
			for (int i = 0; i < selected.length; i++) {
				if (selected[i]) {
					if (cityString != null) {
						cityString = cityString+ ",'"+ cityList.get(i)+"'";
					} else {
						cityString = "'" + cityList.get(i)+"'";
					}
				}
			}
			scrollView.setBackgroundColor(getResources().getColor(R.color.background));
		}
		
	}

	/**
	 * Posts {"SearchName","SearchValue"} to the geolocation endpoint and remembers searchName so
	 * onPostExecute knows which level to fill. A non-empty result binds and shows that picker, an
	 * empty one hides that level and all below it, and a null response shows a network toast. The
	 * progress dialog is dismissed on every path.
	 */
	private class GetList extends AsyncTask<String, Void, String>{
		CustomeProgressGif cpg = new CustomeProgressGif(FilterTender.this);
		String searchName=null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cpg.Show();
		}
		 
		@Override
		protected String doInBackground(String... params) {
			NetworkUtility networkUtility = new NetworkUtility();
			JSONObject jsonObject=new JSONObject();
			try {
				searchName=params[0];
				jsonObject.put("SearchName",params[0]);
				jsonObject.put("SearchValue",params[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return networkUtility.postHttp("GeoLocationService.svc/GetGeolocationList", jsonObject.toString());

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null){
				List<String> geo=jsonExtact(result);
				if(geo!=null && geo.size()>0){
					settingList(geo, searchName);
					if(searchName.equalsIgnoreCase("Country")){
						country.setVisibility(View.VISIBLE);
					}else if(searchName.equalsIgnoreCase("State")){
						state.setVisibility(View.VISIBLE);
					}else if(searchName.equalsIgnoreCase("City")){
						city.setVisibility(View.VISIBLE);
					}
				}else{
					
					if(searchName.equalsIgnoreCase("Country")){
						
						country.setVisibility(View.GONE);
						state.setVisibility(View.GONE);
						city.setVisibility(View.GONE);
						
					}else if(searchName.equalsIgnoreCase("State")){
						
						
						state.setVisibility(View.GONE);
						city.setVisibility(View.GONE);
					}else if(searchName.equalsIgnoreCase("City")){
						
						city.setVisibility(View.GONE);
					}
					
				}
			}else{
				Toast.makeText(getApplicationContext(), "Network Error or Server Busy, try after sometime", Toast.LENGTH_LONG).show();
			}
			cpg.Dismiss();
			
			
		}
		
	}
	/**
	 * Posts an empty body for the buyer list. On a non-empty "GetBuyerListResult" array it
	 * rebuilds buyerList with "Select buyer" at index 0, which submit's position > 0 test relies
	 * on. An empty response or invalid JSON hides the spinner, and valid JSON without the array
	 * leaves the previous list in place.
	 */
	private class getBuyerName extends AsyncTask<String, Void, String> {
		
		CustomeProgressGif cpg = new CustomeProgressGif(FilterTender.this);
		
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			cpg.Show();
			
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			
			return networkUtility.postHttp("SavePreferenceQueryService.svc/GetBuyerList", "");
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			cpg.Dismiss();
			if(!TextUtils.isEmpty(s)){
				JSONObject jsonObject = null;
				
				try {
					jsonObject = new JSONObject(s);
					
					if(jsonObject != null){
						JSONArray jsonArray = jsonObject.optJSONArray("GetBuyerListResult");
						
						if(jsonArray != null && jsonArray.length() > 0){
							buyerList.clear();
							buyerList.add("Select buyer");
							for(int i = 0; i < jsonArray.length(); i++){
								jsonObject = jsonArray.optJSONObject(i);
								
								if(jsonObject != null){
									buyerList.add(jsonObject.optString("BuyerName"));
								}
							}
							
							if(buyerList != null && buyerList.size() > 0){
								ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(FilterTender.this, R.layout.spinner_textview, buyerList);
								buyer.setAdapter(dataAdapter);
								
							}
						}
						
						
					}
					
				
				} catch (JSONException e) {
					buyer.setVisibility(View.GONE);
					e.printStackTrace();
				}
				
			}else{
				buyer.setVisibility(View.GONE);
			}
			
		}

		
	}
	/**
	 * Params are the condition, the summary text, and an optional flag ("1" from applySame).
	 * doInBackground reads the token, user status and "subNo" from preferences and posts them with
	 * the condition. A JSON error before the post leaves the response null.
	 */
	private class SetQuery extends AsyncTask<String, Void, String>{
		CustomeProgressGif cpg = new CustomeProgressGif(FilterTender.this);
		String queryTxt=null;
		String noQuerySave=null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cpg.Show();
		}
		 
		@Override
		protected String doInBackground(String... params) {
			if(params[2]!=null){
				noQuerySave=params[2];
			}
			queryTxt=params[1];
			
			String token = GetPreferences.getPreferences(getApplicationContext(), Constants.TOKEN);
			String userStatus = GetPreferences.getPreferences(getApplicationContext(), Constants.IS_USERSTATUS);
			String subno = GetPreferences.getPreferences(getApplicationContext(), "subNo");
			
			String response = null;
			JSONObject jsonObject = new JSONObject();
			NetworkUtility networkUtility = new NetworkUtility();
			try {
				jsonObject.put("subno", subno);
				jsonObject.put("appuserid", token);
				jsonObject.put("userstatus", userStatus);
				jsonObject.put("query", params[0]);
				
				response = networkUtility.postHttp("SavePreferenceQueryService.svc/SavePreferenceQuery", jsonObject.toString());
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		    boolean isQuerySave=false;
			if(result!=null){
				JSONObject jsonObject;
				try {
					
					// Success means SavePreferenceQueryResult.SuccessMessage equals "success",
					// ignoring case; a non-empty Searchfor is stored as "searchText" either way.
					jsonObject = new JSONObject(result);
					JSONObject object=jsonObject.optJSONObject("SavePreferenceQueryResult");
					
					if(object != null && object.optString("SuccessMessage").equalsIgnoreCase("success")){
						isQuerySave=true;
					}
					if(object != null && !TextUtils.isEmpty(object.optString("Searchfor"))){
						GetPreferences.writePreferences(getApplicationContext(), "searchText", object.optString("Searchfor"));
					}

				} catch (JSONException e) {
					
				}
			}
				
				// A saved new filter stores "Current Filter%" plus the summary, which setList
				// renders as a header and rows. An unsaved new filter stores a different label
				// text, and a replayed filter keeps the Intent's filterText. No summary at all
				// removes both filter preferences.
				if(isQuerySave && !TextUtils.isEmpty(queryTxt) && TextUtils.isEmpty(noQuerySave)){
					
					GetPreferences.writePreferences(getApplicationContext(),Constants.filterByText,queryTextConditional+queryText);
					setList(queryTextConditional+queryText);
					
				}else if(!TextUtils.isEmpty(queryTxt) && TextUtils.isEmpty(noQuerySave)){
					
					GetPreferences.writePreferences(getApplicationContext(),Constants.filterByText,"Current Filter set in mobile : <br /> "+queryText);
					setList(queryTextConditional+queryText);
					
				}else if(!TextUtils.isEmpty(queryTxt) && !TextUtils.isEmpty(noQuerySave)){
					
					GetPreferences.writePreferences(getApplicationContext(),Constants.filterByText,filterText);
					
				}else{
					GetPreferences.removePreferences(getApplicationContext(), Constants.filterBy);
					GetPreferences.removePreferences(getApplicationContext(), Constants.filterByText);
				}

				// Any non-empty summary ends the screen: a toast, then HomeActivity with
				// CLEAR_TOP, which removes activities above an existing HomeActivity instance in
				// the task, and finish().
				if(!TextUtils.isEmpty(queryTxt)){
					
					Toast.makeText(FilterTender.this,
							getString(R.string.filter_success),
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent(FilterTender.this,HomeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();	
				}
			cpg.Dismiss();
			
			
		}
		
	}
	}
