/*
 * Caches a subscription's hot-tender list from a server JSON response in a local SQLite table, and
 * serves it back as TenderBean lists and counts, with optional text search. Every read is scoped
 * by subscription number and by the customer id that getCustId takes from preferences. Reads also
 * skip rows with isDelete set and append a filter clause kept in preferences. insertHotTender
 * replaces the subscription's rows, then copies favourite, viewed and deleted flags from the main
 * tenders table by tsrno. enableLike, disableLike and enableViewed write flags to both tables, and
 * enableLike, enableViewed and isInsertTender copy a hot row into the main table through
 * addTenderLocal when it is not there yet.
 */
package com.PriviRel.TTDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.PriviRel.beans.TenderBean;
import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no state between calls; each method fetches the database from the DBController singleton
 * when it runs.
 */
public class DBHotOperation {

	/**
	 * Column names used for both tblTenders and tblHotTenders; addTenderLocal copies between the
	 * two tables by these same names, so a column renamed here must exist under that name in both
	 * tables.
	 */
	private static final String key_custId = "custId";
	private static final String key_tcno = "refno";
	private static final String key_tenderValue = "tenderValue";
	private static final String key_deptName = "department";
	private static final String key_tenderBrief = "tenderdetail";
	private static final String key_closingDate = "lastdate";
	private static final String key_state = "state";
	private static final String key_country = "country";
	private static final String key_companyName = "company";
	private static final String key_subNo = "subno";
	private static final String key_tSrno = "tsrno";
	private static final String key_city = "city";
	private static final String key_currency = "currency";
	private static final String key_updateDate = "updatedate";
	private static final String key_KeyWord = "keyword";
	private static final String key_tenderValueFull = "tenderValueFull";
	private static final String key_fav = "isFav";
	private static final String key_view = "isViewd";
	private static final String key_tenderDate = "tenderDate";
	private static final String key_isDelete = "isDelete";
	private static final String key_continent = "continent";
	private static final String Key_isDocument = "isDocument";
	private static final String Key_isCorrigendum = "isCorrigendum";
	private static final String Key_isPq = "isPq";

	/**
	 * tblTenders is the main tender table whose favourite, viewed and deleted flags are merged
	 * into the hot rows; tblHotTenders holds the cached hot list.
	 */
	private static final String DATABASE_TABLE_TENDERS = "tblTenders";
	private static final String DATABASE_TABLE_HOT_TENDERS = "tblHotTenders";

	/**
	 * Returns the number of rows inserted. It returns 0 when the list is missing or empty, when
	 * IsLive is not "1", or when any exception occurs; in the exception case the transaction is
	 * rolled back and the previous rows stay.
	 */
	public int insertHotTender(Context mContext, String responseString, String subNo, String statusCode) {
		SQLiteDatabase db = DBController.getInstance(mContext)
				.getWritableDatabase();
		int rowCount = 0;
		SQLiteStatement stmt = null;
		// Read once and bound to every inserted row; the delete and the merge statements below
		// read the preference again through getCustId.
		String custId = getCustId(mContext);
		try {
			// The delete, the inserts and the three flag merges form one transaction, so either
			// the whole new list with merged flags is stored or the table keeps its old contents.
			db.beginTransaction();
			// One timestamp, formatted in the device's default locale, is shared by every row of
			// this batch and stored in the updatedate column.
			String tenderAssignedOn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
					.format(new Date());
			String inserQuery;

			// Lists 23 columns with 23 placeholders, and the bind indexes below follow this order,
			// e.g. index 9 is subno and index 19 is custId. isDelete is not listed, so new rows
			// get that column's table default.
			inserQuery = "INSERT INTO "
					+ DATABASE_TABLE_HOT_TENDERS
					+ " ("
					+ key_tcno
					+ "," + key_tenderValue + " , " + key_deptName + " , "
					+ key_tenderBrief + " , " + key_closingDate + " , "
					+ key_state + " , " + key_country + " , "
					+ key_companyName + " , " + key_subNo + " , " + key_tSrno
					+ " , " + key_city + " , " + key_currency + " , "
					+ key_updateDate + " , " + key_KeyWord + " , "
					+ key_tenderValueFull + " , " + key_fav + " , "
					+ key_tenderDate + " ," + key_continent + " , " + key_custId
					+ " , " + key_view + " , " + Key_isDocument + " , "
					+ Key_isCorrigendum + " , " + Key_isPq + " )"
					+ " VALUES"
					+ " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? , ?, ?, ?, ?, ?, ? , ? , ? , ? , ?)";

			// Compiled once and reused for every array element; clearBindings after each insert
			// resets it for the next row.
			stmt = db.compileStatement(inserQuery);

			// Expects a response of the form {"GetHotTendersResult": {"IsLive": ...,
			// "ListHotTenderBrief": [ ... ]}}.
			JSONObject jsonObject = new JSONObject(responseString)
					.optJSONObject("GetHotTendersResult");
			JSONArray jsonTenderArray = jsonObject
					.optJSONArray("ListHotTenderBrief");

			if (jsonTenderArray != null && jsonTenderArray.length() > 0) {

				// Old rows are deleted only when the new list is non-empty and IsLive equals "1"
				// (case-insensitive); otherwise the cached list is left as it was.
				if (jsonObject != null
						&& jsonObject.optString("IsLive").equalsIgnoreCase(
								"1")) {
					// Removes only this subscription's rows for the current customer; rows of
					// other subscriptions or customers stay.
					db.delete(
							DATABASE_TABLE_HOT_TENDERS,
							key_subNo + " = ? and " + key_custId + " = ?",
							new String[] { subNo, getCustId(mContext) });

					for (int i = 0; i < jsonTenderArray.length(); i++) {
						// jsonObject now refers to the current array element; the outer result
						// object is not needed after the IsLive check.
						jsonObject = jsonTenderArray.getJSONObject(i);
						// optString yields "" for an absent key, so missing fields are stored as
						// empty strings, not NULL.
						stmt.bindString(1, jsonObject.optString("TcNo"));
						stmt.bindString(2,
								jsonObject.optString("TenderValue"));
						stmt.bindString(3,
								jsonObject.optString("Department"));

						stmt.bindString(4, jsonObject
								.optString("ProductDetails"));

						stmt.bindString(5,
								jsonObject.optString("ClosingDate"));
						stmt.bindString(6, jsonObject.optString("State"));
						stmt.bindString(7, jsonObject.optString("Country"));
						stmt.bindString(8,
								jsonObject.optString("CompanyName"));
						stmt.bindString(9, subNo);
						stmt.bindString(10, jsonObject.optString("SrNo"));
						stmt.bindString(11, jsonObject.optString("City"));
						stmt.bindString(12, jsonObject.optString("Currency"));
						stmt.bindString(13, tenderAssignedOn);
						stmt.bindString(14, jsonObject.optString("Keywords"));
						stmt.bindString(15,
								jsonObject.optString("TenderValueNumeric"));
						// An absent or empty IsFavourite is stored as "0"; the merge after the
						// loop may still raise it to 1.
						if (!TextUtils.isEmpty(jsonObject
								.optString("IsFavourite")))
							stmt.bindString(16,
									jsonObject.optString("IsFavourite"));
						else
							stmt.bindString(16, "0");
						stmt.bindString(17,
								jsonObject.optString("TenderDate"));
						stmt.bindString(18,
								jsonObject.optString("Continent"));
						stmt.bindString(19, custId);
						// An absent IsViewed is stored as SQL NULL rather than "0". With the
						// descending sort on isViewd in the reads, such rows come after both "1"
						// and "0" rows, because SQLite sorts NULL lowest.
						if (!TextUtils.isEmpty(jsonObject
								.optString("IsViewed")))
							stmt.bindString(20, jsonObject.optString("IsViewed"));
						else
							stmt.bindNull(20);

						// Only the exact value "1" is kept; anything else, e.g. "2", "Y" or
						// "true", is stored as "0". The same rule applies to the corrigendum and
						// PQ flags below.
						if (!TextUtils.isEmpty(jsonObject
								.optString("IsOtherDocAvailable"))
								&& jsonObject.optString("IsOtherDocAvailable")
										.equalsIgnoreCase("1"))
							stmt.bindString(21, jsonObject
									.optString("IsOtherDocAvailable"));
						else
							stmt.bindString(21, "0");

						if (!TextUtils.isEmpty(jsonObject
								.optString("IsCorrAvailable"))
								&& jsonObject.optString("IsCorrAvailable")
										.equalsIgnoreCase("1"))
							stmt.bindString(22,
									jsonObject.optString("IsCorrAvailable"));
						else
							stmt.bindString(22, "0");

						if (!TextUtils.isEmpty(jsonObject
								.optString("IsPQavailable"))
								&& jsonObject.optString("IsPQavailable")
										.equalsIgnoreCase("1"))
							stmt.bindString(23,
									jsonObject.optString("IsPQavailable"));
						else
							stmt.bindString(23, "0");

						stmt.executeInsert();
						stmt.clearBindings();

						rowCount++;

					}

					// The flag merges run only when at least one row was inserted.
					if (rowCount != 0) {

						// Sets isFav to 1 on hot rows whose tsrno matches a favourite, non-deleted
						// main-table row of the same subscription and customer. It only raises
						// flags, so a row the server already sent as favourite stays 1 even if the
						// main row says 0.
						String Update_Hot_Bids = "UPDATE "
								+ DATABASE_TABLE_HOT_TENDERS + " SET "
								+ key_fav + " = 1 " + " WHERE " + key_tSrno
								+ " IN  ( " + " SELECT " + key_tSrno
								+ " FROM " + DATABASE_TABLE_TENDERS + " WHERE "
								+ key_fav + " = 1 and " + key_subNo + " = ?"
								+ " and " + key_custId + " = ?"
								+ " and " + key_isDelete
								+ " = 0 " + " )";

						db.execSQL(Update_Hot_Bids, new Object[] { subNo, getCustId(mContext) });

						// Same merge for the viewed flag: main-table rows viewed and not deleted
						// mark the hot row with the same tsrno as viewed.
						String Update_Hot_Bids_View = "UPDATE "
								+ DATABASE_TABLE_HOT_TENDERS + " SET "
								+ key_view + " = 1 " + " WHERE " + key_tSrno
								+ " IN  ( " + " SELECT " + key_tSrno
								+ " FROM " + DATABASE_TABLE_TENDERS + " WHERE "
								+ key_view + " = 1 and " + key_subNo + " = ?"
								+ " and " + key_custId + " = ?"
								+ " and " + key_isDelete
								+ " = 0 " + " )";

						db.execSQL(Update_Hot_Bids_View, new Object[] { subNo, getCustId(mContext) });
						
						
						// Copies the deleted mark. Unlike the two merges above, the subquery has
						// no isDelete = 0 condition, because it selects exactly the deleted rows;
						// the reads then hide these hot rows through their isDelete = 0 test.
						String Update_Hot_Bids_Delete = "UPDATE "
								+ DATABASE_TABLE_HOT_TENDERS + " SET "
								+ key_isDelete + " = 1 " + " WHERE " + key_tSrno
								+ " IN  ( " + " SELECT " + key_tSrno
								+ " FROM " + DATABASE_TABLE_TENDERS + " WHERE "
								+ key_isDelete + " = 1 and " + key_subNo + " = ?"
								+ " and " + key_custId + " = ?"
								+ " )";
						
						db.execSQL(Update_Hot_Bids_Delete, new Object[] { subNo, getCustId(mContext) });
					}

					// Marks the transaction for commit. It is reached only on the live, non-empty
					// path, and on other paths nothing was written before endTransaction.
					db.setTransactionSuccessful();

				}
			}

		}
		catch (Exception ex) {
			// A JSON parse error or SQLite error lands here. The count is reset to 0, and
			// endTransaction rolls back the delete and any inserts already done.
			ex.printStackTrace();
			rowCount = 0;

		} finally {
			if (stmt != null)
				stmt.close();
			// Runs on every path and commits only when setTransactionSuccessful was reached.
			db.endTransaction();

		}
		return rowCount;
	}

	/**
	 * Returns the hot rows of this subscription and customer that are not deleted and pass the
	 * preference filter, viewed first and then favourites; the list is empty when nothing matches.
	 */
	public ArrayList<TenderBean> getHotTender(Context context, String subNo) {
		ArrayList<TenderBean> aryBean = new ArrayList<TenderBean>();
		SQLiteDatabase db = DBController.getInstance(context)
				.getReadableDatabase();
		// The preference holds a raw SQL fragment that is joined with " and "; an empty value adds
		// no condition. The fragment must be valid SQL over this table's columns.
		String filterBy = GetPreferences.getPreferences(context,
				Constants.filterBy);
		if (TextUtils.isEmpty(filterBy))
			filterBy = " ";
		else
			filterBy = " and " + filterBy;

		// The WHERE placeholders come only from getSubCondition, so the bind array below is subNo
		// then custId. Flags sort as text, so "1" comes before "0", and NULL comes last.
		String tcenderSelectQuery = " Select " + key_tcno + " , "
				+ key_tenderValue + " , " + key_deptName + " , "
				+ key_tenderBrief + " , " + key_closingDate + " , "
				+ key_state + " , " + key_country + " , " + key_companyName
				+ " , " + key_subNo + " , " + key_tSrno + " , " + key_city
				+ " , " + key_currency + " , " + key_updateDate + " , " + key_fav+ " , "+ key_view
				+ " , " + key_tenderDate + " , " + key_continent + " , "
				+ Key_isDocument + ", " + Key_isCorrigendum + " , " + Key_isPq
				+ " from " + DATABASE_TABLE_HOT_TENDERS
				+ " Where " + getSubCondition(context, subNo) + " and "
				+ key_isDelete + " = 0 " + filterBy
				+ " order by " + key_view + " desc , " + key_fav + " desc ";
				

		Cursor cursor = db.rawQuery(tcenderSelectQuery, new String[] { subNo, getCustId(context) });
		String tcno, tenderValue, companyName, tenderBrief, closingDate, state, country, subnoData, tsrno, city, currency, update_date, isFav, isView,tenderDate,ContinentName,isDocument, isCorrigendum, isPq  ;
		if (cursor.moveToFirst()) {
			do {
				TenderBean hotBeanObject = new TenderBean();
				// Columns are looked up by name, so the order of the select list does not matter
				// to this loop.
				tcno = cursor.getString(cursor.getColumnIndex(key_tcno));
				tenderValue = cursor.getString(cursor
						.getColumnIndex(key_tenderValue));
				// This variable holds the department column. Below it is prefixed with "Buyer: "
				// and set as both the company name and the department name of the bean.
				companyName = cursor.getString(cursor
						.getColumnIndex(key_deptName));
				tenderBrief = cursor.getString(cursor
						.getColumnIndex(key_tenderBrief));
				closingDate = cursor.getString(cursor
						.getColumnIndex(key_closingDate));
				state = cursor.getString(cursor.getColumnIndex(key_state));
				country = cursor.getString(cursor.getColumnIndex(key_country));
				
				subnoData = cursor.getString(cursor.getColumnIndex(key_subNo));
				tsrno = cursor.getString(cursor.getColumnIndex(key_tSrno));
				city = cursor.getString(cursor.getColumnIndex(key_city));
				currency = cursor
						.getString(cursor.getColumnIndex(key_currency));
				update_date = cursor.getString(cursor
						.getColumnIndex(key_updateDate));
				isFav = cursor.getString(cursor.getColumnIndex(key_fav));
				isView = cursor.getString(cursor.getColumnIndex(key_view));
				hotBeanObject.setTcno(tcno);
				hotBeanObject.setTenderValue(tenderValue);
				hotBeanObject.setcompanyName("Buyer: " + companyName);
				hotBeanObject.setDeptName("Buyer: " + companyName);
				hotBeanObject.setTenderBrief(tenderBrief);
				hotBeanObject.setClosingDate(closingDate);
				hotBeanObject.setState(state);
				hotBeanObject.setCountry(country);
				
				hotBeanObject.setSubNo(subnoData);
				hotBeanObject.settSrno(tsrno);
				hotBeanObject.setCity(city);
				hotBeanObject.setCurrency(currency);
				hotBeanObject.setupdatedate(update_date);
				hotBeanObject.setIsView(isView);
				hotBeanObject.setIsFav(isFav);

				tenderDate = cursor.getString(cursor.getColumnIndex(key_tenderDate));
				ContinentName = cursor.getString(cursor.getColumnIndex(key_continent));
				isDocument = cursor.getString(cursor.getColumnIndex(Key_isDocument));
				isCorrigendum = cursor.getString(cursor.getColumnIndex(Key_isCorrigendum));
				isPq = cursor.getString(cursor.getColumnIndex(Key_isPq));

				hotBeanObject.setTenderDate(tenderDate);
				hotBeanObject.setContinent(ContinentName);
				hotBeanObject.setIsDocument(isDocument);
				hotBeanObject.setIsCorrigendum(isCorrigendum);
				hotBeanObject.setIsPq(isPq);

				aryBean.add(hotBeanObject);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return aryBean;
	}
	
	
	/**
	 * Same result as getHotTender, restricted further to rows whose combined text fields contain
	 * tenderFilter.
	 */
	public ArrayList<TenderBean> getSearchHotTender(Context mContext,
			String subNo, String tenderFilter) {
		ArrayList<TenderBean> aryBean = new ArrayList<TenderBean>();
		SQLiteDatabase db = DBController.getInstance(mContext).getReadableDatabase();
		String filterBy = GetPreferences.getPreferences(mContext, Constants.filterBy);
		String searchCriteria = " ";
		if(TextUtils.isEmpty(filterBy))
			filterBy = " ";
		else
			filterBy = " and " + filterBy;
		// the search text is bound as an argument
		searchCriteria = " " + key_tenderValue + " || " + 
				key_tenderBrief + " || " + key_deptName 
				 + " || " + key_state + " || " + key_country + " || " + key_city +  " || " + key_tcno+" || " + key_KeyWord 
				  +" like ?" ;

		// The search expression joins eight columns with || and no separator, so a term can match
		// across field boundaries. For example, state "Goa" followed by country "India" gives
		// "GoaIndia", which "aIn" matches. If any of those columns is NULL the joined value is
		// NULL and the row never matches; SQLite's LIKE ignores case for ASCII letters.
		String tcenderSelectQuery = " Select " + key_tcno + " , " + key_tenderValue + " , " + key_deptName + " , " + key_tenderBrief + " , " + key_closingDate + " , " + key_state + " , " + key_country + " , " + key_companyName + " , " +  key_subNo + " , "  + key_tSrno
			   + " , " + key_city  + " , " + key_currency + " , " + key_updateDate + " , " + key_tenderBrief + " , "+ key_fav + " , "+ key_view + " , "+ key_tenderDate + " , " + key_continent+ " , "
			   + Key_isDocument + ", "+ Key_isCorrigendum + " , " + Key_isPq
				+ " from " + DATABASE_TABLE_HOT_TENDERS + " Where " + searchCriteria + " and "
				+ getSubCondition(mContext, subNo) + " and " + key_isDelete + " = 0 " 
				+ filterBy + " order by " + key_view + " desc , " + key_fav + " desc "; 
		// The pattern is bound first because the search expression comes before the subscription
		// condition in the WHERE. Wrapping it in % makes a substring match, and any % or _ inside
		// tenderFilter also acts as a wildcard.
		Cursor cursor = db.rawQuery(tcenderSelectQuery, new String[] { "%" + tenderFilter + "%", subNo, getCustId(mContext) });
		String tcno, tenderValue, companyName, tenderBrief, closingDate, state, country, subnoData, tsrno, city, currency, update_date, isFav, isView,tenderDate,ContinentName,isDocument, isCorrigendum, isPq  ;
		if (cursor.moveToFirst()) {
			do {
				TenderBean hotBeanObject = new TenderBean();
				tcno = cursor.getString(cursor.getColumnIndex(key_tcno));
				tenderValue = cursor.getString(cursor.getColumnIndex(key_tenderValue));
				companyName = cursor.getString(cursor.getColumnIndex(key_deptName));
				tenderBrief = cursor.getString(cursor.getColumnIndex(key_tenderBrief));
				closingDate = cursor.getString(cursor.getColumnIndex(key_closingDate));
				state = cursor.getString(cursor.getColumnIndex(key_state));
				country = cursor.getString(cursor.getColumnIndex(key_country));
				
				subnoData = cursor.getString(cursor.getColumnIndex(key_subNo));
				tsrno = cursor.getString(cursor.getColumnIndex(key_tSrno));
				city = cursor.getString(cursor.getColumnIndex(key_city));
				currency = cursor.getString(cursor.getColumnIndex(key_currency));
				update_date = cursor.getString(cursor.getColumnIndex(key_updateDate));
				isFav = cursor.getString(cursor.getColumnIndex(key_fav));
				isView = cursor.getString(cursor.getColumnIndex(key_view));
				hotBeanObject.setTcno(tcno);
				hotBeanObject.setTenderValue(tenderValue);
				// Unlike getHotTender, only the company name receives the "Buyer: " department
				// value; setDeptName is not called here.
				hotBeanObject.setcompanyName("Buyer: " + companyName);
				hotBeanObject.setTenderBrief(tenderBrief);
				hotBeanObject.setClosingDate(closingDate);
				hotBeanObject.setState(state);
				hotBeanObject.setCountry(country);
				
				hotBeanObject.setSubNo(subnoData);
				hotBeanObject.settSrno(tsrno);
				hotBeanObject.setCity(city);
				hotBeanObject.setCurrency(currency);
				hotBeanObject.setupdatedate(update_date);
				hotBeanObject.setIsView(isView);
				
				hotBeanObject.setIsFav(isFav);

				tenderDate = cursor.getString(cursor.getColumnIndex(key_tenderDate));
				ContinentName = cursor.getString(cursor.getColumnIndex(key_continent));
				isDocument = cursor.getString(cursor.getColumnIndex(Key_isDocument));
				isCorrigendum = cursor.getString(cursor.getColumnIndex(Key_isCorrigendum));
				isPq = cursor.getString(cursor.getColumnIndex(Key_isPq));

				hotBeanObject.setTenderDate(tenderDate);
				hotBeanObject.setContinent(ContinentName);
				hotBeanObject.setIsDocument(isDocument);
				hotBeanObject.setIsCorrigendum(isCorrigendum);
				hotBeanObject.setIsPq(isPq);
				
				aryBean.add(hotBeanObject);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return aryBean;
	}

	/**
	 * Uses the same WHERE and bind order as getHotTender, so the count matches that list's size.
	 * count(*) yields exactly one row, which moveToFirst positions on, and the count is returned
	 * as a decimal string.
	 */
	public String getHotTenderCount(Context context, String subNo) {
		String count = null;
		String filterBy = GetPreferences.getPreferences(context,
				Constants.filterBy);
		if (TextUtils.isEmpty(filterBy))
			filterBy = " ";
		else
			filterBy = " and " + filterBy;
		SQLiteDatabase db = DBController.getInstance(context)
				.getReadableDatabase();
		String tcenderSelectQuery = " Select count(*) from "
				+ DATABASE_TABLE_HOT_TENDERS 
				+ " Where " + getSubCondition(context, subNo) 
				+ " and "+ key_isDelete + " = 0 " 
				+ filterBy 
				+ " order by " + key_view + " desc , " + key_fav + " desc ";
		Cursor cursor = db.rawQuery(tcenderSelectQuery, new String[] { subNo, getCustId(context) });
		cursor.moveToFirst();
		count = String.valueOf(cursor.getInt(0));
		cursor.close();
		return count;

	}

	/**
	 * Mirrors getSearchHotTender's WHERE clause and bind order (pattern, subNo, custId), so the
	 * count matches that search's list size.
	 */
	public String getSearchedHotTenderCount(Context mContext, String subNo,
			String tenderFilter) {

		String searchCriteria = " ";
		SQLiteDatabase db = DBController.getInstance(mContext).getReadableDatabase();
		String filterBy = GetPreferences.getPreferences(mContext, Constants.filterBy);
		if(TextUtils.isEmpty(filterBy))
			filterBy = " ";
		else
			filterBy = " and " + filterBy;
			
		String count = null;

		// the search text is bound as an argument
		searchCriteria = " " + key_tenderValue + " || " + 
				key_tenderBrief + " || " + key_deptName 
				 + " || " + key_state + " || " + key_country + " || " + key_city + " || " + key_tcno + " || "+ key_KeyWord  
				  +" like ?" ;
		
		String tcenderSelectQuery = " Select count(*) from "
				+ DATABASE_TABLE_HOT_TENDERS
				+ " Where " + searchCriteria 
				+ " and " + getSubCondition(mContext, subNo)
				+ " and "+ key_isDelete + " = 0 " 
				+ filterBy 
				+ " order by " + key_view + " desc , " + key_fav + " desc ";

		Cursor cursor = db.rawQuery(tcenderSelectQuery, new String[] { "%" + tenderFilter + "%", subNo, getCustId(mContext) });
		cursor.moveToFirst();
		count = String.valueOf(cursor.getInt(0));
		cursor.close();
		return count;

	}

	/**
	 * Sets isFav to "1" on the matching row in both tables. When the main table has no such row,
	 * the hot row is copied in; the hot table was updated first, so the copy already carries isFav
	 * 1. Returns true when at least one hot row changed, whatever happened in the main table.
	 */
	public boolean enableLike(Context context, String subno, String tSrNo) {
		int status = 0;
		SQLiteDatabase db = DBController.getInstance(context)
				.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(key_fav, "1");
		status = db.update(DATABASE_TABLE_HOT_TENDERS, values, key_tSrno
				+ " =? and " + key_subNo + " =? and " + key_custId + " =? ",
				new String[] { tSrNo, subno, getCustId(context) });

		int count  = db.update(DATABASE_TABLE_TENDERS, values, key_tSrno
				+ " =? and " + key_subNo + " =? and " + key_custId + " =? ",
				new String[] { tSrNo, subno, getCustId(context) });
		if(count == 0)
			addTenderLocal(context, subno, tSrNo);
		
		if (status != 0)
			return true;
		else
			return false;
	}

	/**
	 * Clears isFav in both tables. No copy is made when the main table lacks the row, and the
	 * result reflects only the hot-table update.
	 */
	public boolean disableLike(Context context, String subno, String tSrNo) {
		int status = 0;
		SQLiteDatabase db = DBController.getInstance(context)
				.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(key_fav, "0");
		status = db.update(DATABASE_TABLE_HOT_TENDERS, values, key_tSrno
				+ " =? and " + key_subNo + " = ? and " + key_custId + " =? ",
				new String[] { tSrNo, subno, getCustId(context) });
		db.update(DATABASE_TABLE_TENDERS, values, key_tSrno
				+ " =? and " + key_subNo + " = ? and " + key_custId + " =? ",
				new String[] { tSrNo,subno, getCustId(context) });

		if (status != 0)
			return true;

		else
			return false;
	}

	/**
	 * Same pattern as enableLike for the viewed flag: both tables are updated, the main row is
	 * copied from the hot table when missing, and the result reflects only the hot-table update.
	 */
	public boolean enableViewed(Context context, String subno, String tsrno) {

		int status = 0;
		SQLiteDatabase db = DBController.getInstance(context)
				.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(key_view, "1");
		status = db.update(DATABASE_TABLE_HOT_TENDERS, values, key_tSrno
				+ " =? and " + key_subNo + " = ? and "+ key_custId +" = ?" ,
				new String[] { tsrno, subno, getCustId(context) });
		int count = db.update(DATABASE_TABLE_TENDERS, values, key_tSrno
				+ " =? and " + key_subNo +" = ? and "+ key_custId +" = ?" ,
				new String[] { tsrno, subno, getCustId(context) });
		
		if(count ==0)
		{
			addTenderLocal(context,subno,tsrno);
		}

		if (status != 0)
			return true;
		else
			return false;

	}
	
	
	/**
	 * Makes sure the tender exists in the main table. When the count is "0" the hot row is copied
	 * over and true is returned, even if the copy inserted nothing; any count of 1 or more also
	 * returns true.
	 */
	public boolean isInsertTender( Context mContext, String subno, String tsrno) {
		String selectQuery;
		SQLiteDatabase db = DBController.getInstance(mContext).getReadableDatabase();
		String isTenderPresent = null;
		selectQuery = "select count(*) from " + DATABASE_TABLE_TENDERS + " where " + key_subNo + 
				" =? and " + key_custId + " =? and " + key_tSrno + " =?";
		
		Cursor cursor = db.rawQuery(selectQuery, new String[]{ subno, getCustId(mContext), tsrno});
		if(cursor.moveToFirst())
		{
			// The count is read as a string, e.g. "0" takes the copy branch and "2" is parsed to 2
			// and returns true.
			isTenderPresent = cursor.getString(0);
		}
		cursor.close();
		// copy the tender into the local table if it is not there yet
		
		if(isTenderPresent != null && isTenderPresent.equals("0"))
		{
			addTenderLocal(mContext,subno,tsrno);
			return true;
		}
		else if(isTenderPresent != null && Integer.parseInt(isTenderPresent)>=1)
		{
			return true;
		}
		else
			return false;
	}

	/**
	 * Copies the hot row or rows matching subscription, customer and tsrno into the main table
	 * with INSERT ... SELECT, carrying over flags, custId and isDelete as they are. If no hot row
	 * matches, nothing is inserted; if several match, all are copied. Errors are printed and
	 * swallowed, so callers get no signal of failure.
	 */
	private void addTenderLocal(Context mContext, String subNo, String TSrNo) {
		
		SQLiteDatabase db = DBController.getInstance(mContext).getWritableDatabase();
		String insertQueryTo, insertQueryFrom;
		try {
			db.beginTransaction();
			
			// The target and source lists must stay identical position for position, so that each
			// value lands in the column of the same name.
			insertQueryTo = key_tcno + " , " + key_tenderValue + " , " + key_deptName + " , " +key_tenderBrief + " , " + 
					key_closingDate + " , " + key_state + " , " + key_country + " , " + key_companyName 
					+ " , " + key_subNo + " , " + key_tSrno + " , " + key_city 
					+ " , " + key_currency + " , " + key_updateDate + " , " + key_KeyWord + " , "+ key_tenderValueFull + " , "+key_fav+" , "+ key_tenderDate+ " ," + key_continent + " , " + key_custId +" , " + key_view +" , " + key_isDelete +" , "
					+ Key_isDocument + "," + Key_isCorrigendum + " , " + Key_isPq ;
			
			insertQueryFrom = key_tcno + " , " + key_tenderValue + " , " + key_deptName + " , " +key_tenderBrief + " , " + 
					key_closingDate + " , " + key_state + " , " + key_country + " , " + key_companyName 
					+ " , " + key_subNo + " , " + key_tSrno + " , " + key_city 
					+ " , " + key_currency + " , " + key_updateDate + " , " + key_KeyWord + " , "+ key_tenderValueFull + " , "+key_fav+" , "+ key_tenderDate+ " ,"  + key_continent + " , " + key_custId +" , " + key_view +" , " + key_isDelete +" , "
					+ Key_isDocument + ","+ Key_isCorrigendum + " , " + Key_isPq ;
			
			String insertQuery = "INSERT INTO "
					+ DATABASE_TABLE_TENDERS
					+ " ( "
					+ insertQueryTo
					+ " ) "
				+ "Select " + insertQueryFrom + " from " + DATABASE_TABLE_HOT_TENDERS
				+ " where " + key_subNo + " = ? and " + key_custId + " = ?"
				+ " and " + key_tSrno + " = ?";
				// The bind order subNo, custId, TSrNo follows the three placeholders of the
				// SELECT's WHERE clause.
				db.execSQL(insertQuery, new Object[] { subNo, getCustId(mContext), TSrNo });
				db.setTransactionSuccessful();
				
		} catch (Exception e) {
			e.printStackTrace();
			return;

		} finally {
			db.endTransaction();
		}

	}
	/**
	 * Returns the CUST_ID preference, or "0" when it is empty or equals "0". Because every query
	 * binds this value, rows written while the preference is empty are stored under "0" and are
	 * visible only while it stays empty or "0".
	 */
	private String getCustId(Context mContext){
		String custId = "0";
		String  custString = GetPreferences.getPreferences(mContext, Constants.CUST_ID);
		if(!TextUtils.isEmpty(custString) && !custString.equalsIgnoreCase("0"))
			custId = custString;
		return custId;
		
	}
	
	/**
	 * Returns the same fragment whatever the arguments. Its two placeholders must be bound by the
	 * caller as subNo then custId, at the positions where the fragment sits in the full WHERE
	 * clause.
	 */
	private String getSubCondition(Context context, String subno){
		
		String query = " " + key_subNo + " = ? and " + key_custId + " = ? ";
		
		return query;
	}
	
	
}
