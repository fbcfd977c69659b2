/*
 * Keeps broadcast messages in the tblAds SQLite table from DBController and reads them back as
 * AdBean objects, keyed per user status taken from preferences. insertAd parses a JSON response,
 * marks the user status's rows as checked and then updates or inserts each message by adId.
 * checkAd and deleteAd flip the isCheck and isDelete flags on one row. getOneAd, getAllAds and
 * getMaxId read rows for the current user status, and checkIsDeletedID reads rows of any status.
 * Creation dates are stored as "yyyy-MM-dd H:m:s" text, which formatDate reformats for display.
 */
package com.PriviRel.TTDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.PriviRel.beans.AdBean;
import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBAdOperation {

	private static final String DATABASE_TABLE_ADS = "tblAds";
	public static final String key_ad_id_primary = "id";
	public static final String key_ad_id = "adId";
	/**
	 * Holds 0 for an unread message and 1 once checkAd or insertAd marks it read; getOneAd only
	 * picks rows holding 0.
	 */
	public static final String Key_ad_isCheck = "isCheck";
	public static final String key_ad_title = "title";
	public static final String key_ad_description = "description";
	public static final String key_ad_creationDate = "creationDate";
	public static final String key_ad_user_status = "userStatus";
	public static final String key_ad_url = "isUrl";
	/**
	 * Soft-delete flag: deleteAd sets it to 1 instead of removing the row, and read queries filter
	 * on 0.
	 */
	public static final String key_ad_is_delete = "isDelete";

	public boolean insertAd(Context context, String response) {

		SQLiteDatabase db = DBController.getInstance(context).getWritableDatabase();
		boolean b = false;
		String userStatus = GetPreferences.getPreferences(context, Constants.IS_USERSTATUS);

		ContentValues Values = new ContentValues();
		// Shared values for the update that marks every row of this user status as read, reused on
		// each loop pass.
		Values.put(Key_ad_isCheck, 1);

		// Computed once, so all messages from one response get the same timestamp; the pattern
		// must match the one formatDate parses.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:m:s", Locale.ENGLISH);
		String currentDate = sdf.format(new Date());

		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsObj = new JSONObject(response);
				JSONObject jsObjResult = jsObj.optJSONObject("GetBrodcastMessageResult");
				if (jsObjResult != null) {
					JSONArray jsArray = jsObjResult.optJSONArray("lstmessage");
					if (jsArray != null && jsArray.length() > 0) {
						for (int j = 0; j < jsArray.length(); j++) {
							JSONObject json = jsArray.optJSONObject(j);
							if (json != null) {

								// Mark the user's existing ads as read before storing the new one
								db.update(DATABASE_TABLE_ADS, Values,	key_ad_user_status +"=? " , new String[] {userStatus});
								
								// optString yields an empty string when MessageId is absent, so
								// such messages share an empty adId. Because the mark-as-read
								// update runs inside the loop, a message stored earlier in the
								// same response is marked read when the next one is handled, so
								// only the last stays unread.
								String id = "" + json.optString("MessageId");

								ContentValues values = new ContentValues();
								values.put(key_ad_id, id);
								values.put(key_ad_title,	json.optString("Title"));
								values.put(key_ad_description,	json.optString("Body"));
								values.put(Key_ad_isCheck, 0);
								values.put(key_ad_creationDate,	currentDate);
								values.put(key_ad_user_status, userStatus);
								values.put(key_ad_url, json.optString("URL"));
								values.put(key_ad_is_delete, 0);

								// The update runs before any insert, so a message already stored
								// for this status is overwritten rather than duplicated; it also
								// resets isCheck and isDelete to 0, bringing a deleted message
								// back as unread.
								int i = db.update(DATABASE_TABLE_ADS, values,	key_ad_user_status +"=? and " + key_ad_id +"=? ", new String[] {userStatus,id});

								// Inserts only when no row matched; insert returns -1 on failure,
								// which leaves the result false for this message.
								if(i ==0){
									if (db.insert(DATABASE_TABLE_ADS, null, values) >0){
										b =true;
									}
								}else{
									b =true;
								}

							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
		// True if at least one message was updated or inserted; an exception from JSON parsing or
		// the database is swallowed, and messages handled before it keep their effect.
		return b;
	}

	public void checkAd(Context context, String idd) {
		SQLiteDatabase db = DBController.getInstance(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(Key_ad_isCheck, 1);
		db.update(DATABASE_TABLE_ADS, values, key_ad_user_status +"=? and " + key_ad_id +"=? ", new String[] {GetPreferences.getPreferences(context, Constants.IS_USERSTATUS),idd});
	}

	public AdBean getOneAd(Context context) {

		String userStatus =
				GetPreferences
				.getPreferences(context,
						Constants.IS_USERSTATUS);


		AdBean adbean = null;

		ArrayList<AdBean> lstad = new ArrayList<AdBean>();
		SQLiteDatabase db = DBController.getInstance(context).getReadableDatabase();
		// The subquery finds the largest adId among unread, undeleted rows of this status; the
		// outer query repeats the same filters, so it returns only that row.
		String selectQuery = "Select " + key_ad_id + ", " + key_ad_title
				+ ", " + key_ad_description + ", "
				+ key_ad_creationDate + ", " + key_ad_url
				+ " from " + DATABASE_TABLE_ADS + " where " + key_ad_id +" = " +
				"( select "   + " max( " + key_ad_id + " )" + "  from " + DATABASE_TABLE_ADS +
				" where " + key_ad_user_status + " =? and " +
				key_ad_is_delete +" =? and " + Key_ad_isCheck + " =? )" +
				" and " + key_ad_user_status + " =? and " +
				key_ad_is_delete +" =? and " + Key_ad_isCheck + " =? ";
		// With no user status stored, no query runs and null is returned, as it also is when no
		// row matches.
		if (!TextUtils.isEmpty(userStatus)) {

			Cursor c = db.rawQuery(selectQuery, new String[] {userStatus,"0","0",userStatus,"0","0"});

			if (c != null && c.moveToFirst()) {

				adbean = new AdBean();
				// Index 0 is adId, the first column in the select list.
				adbean.setAdID(c.getString(0));
				adbean.setAdDate(formatDate(c.getString(c.getColumnIndex(key_ad_creationDate))));
				adbean.setAdTitle(c.getString(c.getColumnIndex(key_ad_title)));
				adbean.setAdDescription(c.getString(c.getColumnIndex(key_ad_description)));
				adbean.setAdUrl(c.getString(c.getColumnIndex(key_ad_url)));

				lstad.add(adbean);
			}
			c.close();
		}

		return adbean;
	}

	public ArrayList<AdBean> getAllAds(Context context) {
		ArrayList<AdBean> lstad = new ArrayList<AdBean>();
		SQLiteDatabase db = DBController.getInstance(context).getReadableDatabase();
		String selectQuery = "Select " + key_ad_id + ", " + key_ad_title
				+ ", " + key_ad_description + ", "
				+ key_ad_creationDate + ", " + key_ad_url
				+ " from " + DATABASE_TABLE_ADS + " where " + key_ad_user_status +" =? and " +
				key_ad_is_delete +" =? " + " ORDER BY " + key_ad_creationDate + " DESC ";

		String userStatus = GetPreferences.getPreferences(context, Constants.IS_USERSTATUS);

		// Filters only on status and isDelete, so both read and unread messages are listed.
		Cursor c = db.rawQuery(selectQuery, new String[] {userStatus,"0"});

		if (c.moveToFirst()) {
			do {
				AdBean adbean = new AdBean();

				adbean.setAdID(c.getString(c.getColumnIndex(key_ad_id)));
				adbean.setAdDate(formatDate(c.getString(c.getColumnIndex(key_ad_creationDate))));
				adbean.setAdTitle(c.getString(c.getColumnIndex(key_ad_title)));
				adbean.setAdDescription(c.getString(c.getColumnIndex(key_ad_description)));
				adbean.setAdUrl(c.getString(c.getColumnIndex(key_ad_url)));

				lstad.add(adbean);
			} while (c.moveToNext());
		}

		c.close();
		return lstad;
	}

	/**
	 * Turns stored text such as year-month-day hour:minute:second into day, three-letter English
	 * month and year, so month 3 prints as "Mar". Text that does not parse yields an empty string;
	 * a null argument throws NullPointerException, which is not caught.
	 */
	public String formatDate(String d) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd H:m:s",
				Locale.ENGLISH);
		SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy",
				Locale.ENGLISH);
		String date = "";
		try {
			date = format.format(sdf.parse(d));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public int getMaxId(Context cont) {
		SQLiteDatabase db = DBController.getInstance(cont).getReadableDatabase();
		int val = 0;

		String userStatus = GetPreferences.getPreferences(cont, Constants.IS_USERSTATUS);

		String selectQuery = "select max(" + key_ad_id + ")" + " from "
				+ DATABASE_TABLE_ADS + " where " + key_ad_user_status +" =? " ;

		Cursor c = db.rawQuery(selectQuery, new String[] {userStatus});

		if (c != null && c.moveToNext()) {
			// When the status has no rows, max returns NULL, which getInt reads as 0, so the
			// method returns 0.
			val = c.getInt(0);
			c.close();
		}

		return val;
	}

	

	public boolean deleteAd(String adId, Context context) {
		SQLiteDatabase db = DBController.getInstance(context).getWritableDatabase();
		boolean b = false;
		String userStatus = GetPreferences.getPreferences(context, Constants.IS_USERSTATUS);
		ContentValues values = new ContentValues();
		values.put(key_ad_is_delete, "1");

		// Matches by adId and the current status, so a message stored under another status is left
		// alone.
		int i = db.update(DATABASE_TABLE_ADS, values, key_ad_id + "=? and "
				+ key_ad_user_status + "=? ",
				new String[] { adId, userStatus });
		if (i > 0) {
			b = true;
		}
		return b;
	}
	
	public boolean checkIsDeletedID(Context context, String id) {
		boolean b = false;
		SQLiteDatabase sqdb = DBController.getInstance(context).getReadableDatabase();
		// Not filtered by user status, so a deleted row with this adId under any status makes the
		// result true.
		String totalWeightQuery = "Select count(*) from " + DATABASE_TABLE_ADS
				+ " where " + key_ad_id + " = ?"
				+ " and " + key_ad_is_delete + "=1";
		Cursor cur = sqdb.rawQuery(totalWeightQuery, new String[] { String.valueOf(id) });
		if (cur != null && cur.moveToFirst()) {
			int count = cur.getInt(0);
			if (count >= 1) {
				b = true;
			}
			cur.close();
		}
		return b;
	}
}
