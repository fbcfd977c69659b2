/*
 * Keeps continent–country pairs in one two-column table. The table is filled when the database is
 * first created and replaced wholesale by syncContinent. A single shared instance, built on the
 * application context, serves every caller. Reads go through readColumn, which collects the first
 * column of a query into a list that the query has already de-duplicated and sorted.
 */
package com.PriviRel.TTDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.PriviRel.other.ContinentXML;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Continents and their countries for the filter screens, in a database of their own. It starts
 * from the list shipped in the assets (ContinentXML) and is replaced by the server's list from
 * GeoLocationService.svc/GetCountryList.
 */
public class DBContinent extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "continent.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "tblCountry";
	private static final String KEY_CONTINENT = "continent";
	private static final String KEY_COUNTRY = "country";

	private static DBContinent instance;
	private final Context context;

	public static synchronized DBContinent getInstance(Context context) {
		if (instance == null) {
			// The helper is static, so building it on the application context keeps it from
			// holding on to an activity.
			instance = new DBContinent(context.getApplicationContext());
		}
		return instance;
	}

	private DBContinent(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet, so the asset list is loaded once.
		// Later changes to the assets never reach an existing database.
		db.execSQL("CREATE TABLE " + TABLE + " (" + KEY_CONTINENT + " TEXT, " + KEY_COUNTRY + " TEXT)");
		for (String[] pair : new ContinentXML().getContinentCountries(context)) {
			insert(db, pair[0], pair[1]);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private void insert(SQLiteDatabase db, String continent, String country) {
		ContentValues values = new ContentValues();
		values.put(KEY_CONTINENT, continent);
		values.put(KEY_COUNTRY, country);
		db.insert(TABLE, null, values);
	}

	public List<String> getContinent() {
		return readColumn("SELECT DISTINCT " + KEY_CONTINENT + " FROM " + TABLE + " ORDER BY "
				+ KEY_CONTINENT, null);
	}

	public List<String> getCountry(String continent) {
		// The continent is bound as an argument and matched ignoring ASCII case, so "asia" finds
		// rows stored as "Asia".
		return readColumn("SELECT DISTINCT " + KEY_COUNTRY + " FROM " + TABLE + " WHERE "
				+ KEY_CONTINENT + " = ? COLLATE NOCASE ORDER BY " + KEY_COUNTRY,
				new String[] { continent });
	}

	private List<String> readColumn(String sql, String[] args) {
		List<String> list = new ArrayList<String>();
		// The first call may create the database, which runs onCreate and the asset load on the
		// calling thread.
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Replaces the whole list with GetCountryList's reply:
	 * {"GetCountryListResult":[{"Continent":"Asia","Country":"India"}, ...]}. A reply without
	 * usable rows leaves the list as it is.
	 */
	public void syncContinent(String response) {
		JSONArray array;
		try {
			// A reply that is not JSON returns here. A missing or non-array key gives null, which
			// the loop treats as an empty list.
			array = new JSONObject(response).optJSONArray("GetCountryListResult");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		List<String[]> rows = new ArrayList<String[]>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item == null) {
				continue;
			}
			String continent = item.optString("Continent");
			String country = item.optString("Country");
			// optString gives "" for a missing key, so any row lacking either name is dropped.
			if (!TextUtils.isEmpty(continent) && !TextUtils.isEmpty(country)) {
				rows.add(new String[] { continent, country });
			}
		}
		// With nothing usable there is no write at all, so an empty or bad reply never clears the
		// table.
		if (rows.isEmpty()) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		// The delete and the inserts share one transaction. A failure before
		// setTransactionSuccessful rolls everything back and keeps the old list.
		db.beginTransaction();
		try {
			db.delete(TABLE, null, null);
			for (String[] row : rows) {
				insert(db, row[0], row[1]);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void closeDataBase() {
		// Closes the shared helper's open database. A later read or write through the same
		// instance opens it again.
		close();
	}
}
