/*
 * Keeps group-shared tenders, groups and group members in a local SQLite database reached through
 * DBController's single instance. The tables are tblTenders, tblGroupTenders, tblGroup and
 * tblUser. Server JSON responses are parsed by the insert and add methods and written mostly
 * inside transactions. A tender is stored in tblTenders as a copy with isgroup=1, and
 * tblGroupTenders holds one row per tender, group and current account. Many methods first read the
 * user status preference: "1" or "4" scopes rows by custId, "2" or "3" by subno, and a missing
 * account value makes them return early with an empty or false result. Readers join
 * tblGroupTenders to tblTenders, skip soft-deleted rows, and build TenderBean, GroupBean and
 * UserBean lists, taking member names from device contacts.
 */
package com.PriviRel.TTDatabase;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.PriviRel.PriviRel.GCMIntentService;
import com.PriviRel.beans.GroupBean;
import com.PriviRel.beans.ScanTenderBean;
import com.PriviRel.beans.TenderBean;
import com.PriviRel.beans.UserBean;
import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBGroupOperation {

	/**
	 * Table names. DATABASE_TABLE_USER_TENDERS is tblUser, the member table that addGroup and
	 * addGroupMember fill with one row per group member.
	 */
	private static final String DATABASE_TABLE_GROUP_TENDERS = "tblGroupTenders";
	private static final String DATABASE_TABLE_TENDERS = "tblTenders";
	private static final String DATABASE_TABLE_USER_TENDERS = "tblUser";
	private static final String DATABASE_TABLE_GROUP = "tblGroup";

	/**
	 * Document, corrigendum and PQ flag columns of tblTenders; insertGroupTender stores each as
	 * the string "1" or "0".
	 */
	private static final String Key_isDocument = "isDocument";
	private static final String Key_isCorrigendum = "isCorrigendum";
	private static final String Key_isPq = "isPq";

	/**
	 * Columns of tblGroup: id, display name and creation date, which is the server CreateGroupDate
	 * or, when none is sent, today's date in dd-MM-yyyy.
	 */
	private static final String key_group_id = "groupId";
	private static final String key_group_name = "name";
	private static final String key_group_creationDate = "creationDate";

	// key for table fetch data
	private static final String key_group_delete = "isDelete";
	/**
	 * Columns of tblGroupTenders. Each row links one tender (tsrno) to one group and one account,
	 * and the account is identified either by custId or by subno depending on the user status
	 * preference.
	 */
	private static final String key_group_subno = "subno";
	private static final String key_group_custId = "custId";
	private static final String key_group_fav = "isFav";
	private static final String key_group_view = "isViewd";
	private static final String key_group_shareDate = "shareDate";
	private static final String key_group_updateDate = "updateDate";
	private static final String key_group_firstShareTender = "firstShareTender";
	/**
	 * key_group_tcno and key_tcno both name refno, and other pairs here also share a column name
	 * (tsrno, isFav, isViewd, custId, subno/subNo, isgroup), so queries mix them freely; SQLite
	 * matches column names regardless of letter case, which is why subNo and subno reach the same
	 * column.
	 */
	private static final String key_group_tcno = "refno";
	private static final String key_group_tsrno = "tsrno";

	// key for tender table
	private static final String key_tcno = "refno";
	/**
	 * tblTenders columns. addTenderGroup copies a tblTenders row with the same tsrno into a row
	 * with isgroup set to 1, and every group query in this class reads only those isgroup=1
	 * copies.
	 */
	private static final String key_tenderValue = "tenderValue";
	private static final String key_deptName = "department";
	private static final String key_tenderBrief = "tenderdetail";
	private static final String key_closingDate = "lastdate";
	private static final String key_state = "state";
	private static final String key_country = "country";
	private static final String key_companyName = "company";
	private static final String key_tSrno = "tsrno";
	private static final String key_city = "city";
	private static final String key_currency = "currency";
	private static final String key_custId = "custId";

	private static final String key_updateDate = "updatedate";
	private static final String key_KeyWord = "keyword";
	private static final String key_tenderValueFull = "tenderValueFull";
	private static final String key_tenderDate = "tenderDate";
	private static final String key_continent = "continent";

	/**
	 * Every tender row written by this class gets "1" here; key_isGroup and Key_isGroup below name
	 * the same column.
	 */
	private static final String key_isGroup = "isgroup";

	// key for user table
	private static final String key_user_id = "userId";
	private static final String key_user_custId = "custId";
	private static final String key_user_name = "name";
	private static final String key_user_number = "number";
	private static final String key_user_subNo = "subNo";
	private static final String key_user_status = "status";

	// key for group tenders table
	private static final String key_fav = "isFav";
	private static final String key_view = "isViewd";
	private static final String key_subNo = "subno";

	private static final String key_tsrno = "tsrno";

	private static final String Key_isGroup = "isgroup";

	/**
	 * Parses a GetGroupTenderListResult response. For each lstSharelist entry it inserts the
	 * tender into tblTenders once as a group copy, then upserts one tblGroupTenders row per
	 * comma-separated group id. Scan images are stored by addScanTender in the same transaction,
	 * and after commit a notification names the groups that received new rows.
	 */
	public void insertGroupTender(Context context, String response) {
		String userStatus = "";
		String shareTile = "Tender shared in ";
		SQLiteDatabase db = DBController.getInstance(context)
				.getWritableDatabase();
		String shareCount = null;
		String sharedGroupIds = null;
		String groupIDS = "";
		String updateDate = "";
		String shareDate = "";
		String userCondition = "";
		String subNoCustId = "";
		// The user status decides which account column scopes the rows: "1" or "4" use custId via
		// getCustId, "2" or "3" use the stored subNo. Any other status, or an empty value, makes
		// the method return before the response is read.
		userStatus = GetPreferences.getPreferences(context,
				Constants.IS_USERSTATUS);
		if (userStatus != null
				&& (userStatus.equals("1") || userStatus.equals("4"))) {
			userCondition = key_group_custId;
			subNoCustId = getCustId(context);

		} else if (userStatus != null
				&& (userStatus.equals("2") || userStatus.equals("3"))) {
			userCondition = key_group_subno;
			subNoCustId = GetPreferences.getPreferences(context, "subNo");

		}

		if (TextUtils.isEmpty(userCondition)
				|| TextUtils.isEmpty(subNoCustId)) {
			return;
		}
     // One timestamp for the whole call; it becomes the updatedate of every tender row inserted in
     // this batch.
     String currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
		// The column order fixes the bind positions used below: 1 refno, 9 tsrno, 12 updatedate,
		// 17 isgroup, 18 to 20 the three flags. Changing the list means renumbering every
		// bindString.
		String insertTenderQuery = "INSERT INTO " + DATABASE_TABLE_TENDERS
				+ " ( " + key_tcno + "," + key_tenderValue + " , "
				+ key_deptName + " , " + key_tenderBrief + " , "
				+ key_closingDate + " , " + key_state + " , " + key_country
				+ " , " + key_companyName + " , " + key_tSrno + " , "
				+ key_city + " , " + key_currency + " , " + key_updateDate
				+ " , " + key_KeyWord + " , " + key_tenderValueFull + " , "
				+ key_tenderDate + " ," + key_continent + " ," + key_isGroup
				+ " ," + Key_isDocument + " ," + Key_isCorrigendum + " ,"
				+ Key_isPq + " ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

		// userCondition is spliced in as the fourth column, so the fourth placeholder fills custId
		// for status 1/4 and subno for 2/3; the other account column is not written.
		String insertGroupTendersQuery = "INSERT INTO "
				+ DATABASE_TABLE_GROUP_TENDERS + " ( " + key_tcno + ","
				+ key_group_tsrno + " , " + key_group_id + " , "
				+ userCondition + " , " + key_fav + " , " + key_view + " , "
				+ key_group_shareDate + " , " + key_group_updateDate + " , "
				+ key_group_firstShareTender + " ) VALUES (?, ?, ?, ?, ?, ?, ?, ? , ? )";

		// Both statements are compiled once and reused for every row; clearBindings after each
		// executeInsert keeps a value from one row from leaking into the next.
		SQLiteStatement stmt = db.compileStatement(insertTenderQuery);
		SQLiteStatement stmt1 = db.compileStatement(insertGroupTendersQuery);

		try {
			// All tender, group tender and scan inserts share this transaction. Any exception
			// before setTransactionSuccessful lands in the catch, and endTransaction in finally
			// then rolls every insert back.
			db.beginTransaction();
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject != null) {
				jsonObject = jsonObject
						.optJSONObject("GetGroupTenderListResult");
				if (jsonObject != null) {
					JSONArray jsonArray = jsonObject
							.optJSONArray("lstSharelist");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObject = jsonArray.optJSONObject(i);
							if (jsonObject != null) {
								groupIDS = jsonObject
										.optString("GroupIds");
								// The three comma lists are matched by position. GroupIds "12,15",
								// FirstSharedDate "s1,s2" and UpdateDateList "u1,u2" give group 12
								// the pair s1/u1 and group 15 the pair s2/u2. String.split drops
								// trailing empty pieces, so "12,15," still yields two ids.
								String[] groupId = groupIDS.split(",");
								updateDate = jsonObject
										.optString("UpdateDateList");

								String[] UpdateDateList = updateDate.split(",");
								shareDate = jsonObject
										.optString("FirstSharedDate");
								String[] FirstSharedDate = shareDate.split(",");

								// insert or ignore in tenderTable

								String selectQuery = "select count(*) from "
										+ DATABASE_TABLE_TENDERS + " where "
										+ key_tSrno + " =? and " + key_isGroup
										+ " =? ";
								// Counts existing group copies of this SrNo. Only a count of "0"
								// leads to an insert, so a tender already stored keeps its earlier
								// details and is not refreshed from this response.
								Cursor cursor = db.rawQuery(selectQuery,
										new String[] {
												jsonObject
														.optString("SrNo"),
												"1" });
								if (cursor.moveToFirst()) {
									shareCount = cursor.getString(0);
									if (shareCount != null
											&& shareCount.equals("0")) {
										stmt.bindString(1, jsonObject
												.optString("TcNo"));
										stmt.bindString(
												2,
												jsonObject
														.optString("TenderValue"));
										stmt.bindString(
												3,
												jsonObject
														.optString("Department"));
										stmt.bindString(
												4,
												jsonObject
														.optString("ProductDetails"));
										stmt.bindString(
												5,
												jsonObject
														.optString("ClosingDate"));
										stmt.bindString(6, jsonObject
												.optString("State"));
										stmt.bindString(
												7,
												jsonObject
														.optString("Country"));
										stmt.bindString(
												8,
												jsonObject
														.optString("CompanyName"));
										stmt.bindString(
												9,
												jsonObject
														.optString("SrNo"));
										stmt.bindString(10, jsonObject
												.optString("City"));
										stmt.bindString(
												11,
												jsonObject
														.optString("Currency"));
										stmt.bindString(12, currentDateTime);
										stmt.bindString(13, jsonObject
												.optString("Keywords"));
										stmt.bindString(14, jsonObject.optString(
												"TenderValueNumeric"));
										stmt.bindString(15, jsonObject
												.optString("TenderDate"));
										stmt.bindString(16, jsonObject
												.optString("Continent"));
										// Position 17 is isgroup; the readers filter on isgroup=1,
										// so without this value the tender would never appear in a
										// group list.
										stmt.bindString(17, "1");
										
										// Each flag is stored as "1" only when the server sends
										// "1"; a missing, empty or any other value becomes "0".
										if (!TextUtils.isEmpty(jsonObject.optString("isDocument"))
												&& jsonObject.optString("isDocument")
														.equalsIgnoreCase("1")) {
											stmt.bindString(18,
													jsonObject.optString(
															"isDocument"));
										} else {
											stmt.bindString(18, "0");
										}
										if (!TextUtils.isEmpty(jsonObject.optString("isCorrigendum"))
												&& jsonObject.optString("isCorrigendum")
														.equalsIgnoreCase("1")) {
											stmt.bindString(19,
													jsonObject.optString("isCorrigendum")
															);
										} else {
											stmt.bindString(19, "0");
										}
										if (!TextUtils.isEmpty(jsonObject.optString("isPq"))
												&& jsonObject.optString("isPq")
														.equalsIgnoreCase("1")) {
											stmt.bindString(20,
													jsonObject.optString(
															"isPq"));
										} else {
											stmt.bindString(20, "0");
										}
										stmt.executeInsert();
										stmt.clearBindings();
									}
								}
								// The group rows below are written whether or not a tender row was
								// inserted above.
								cursor.close();

								// update or insert in group tenders table
								ContentValues values = new ContentValues();
								// When the three lists differ in length, none of this entry's
								// groups are written, although the tender row above has already
								// been inserted.
								if (groupId.length == UpdateDateList.length
										&& groupId.length == FirstSharedDate.length) {
									for (int j = 0; j < groupId.length; j++) {
										if (!TextUtils
												.isEmpty(jsonObject.optString("IsFavourite"))) {
											values.put(
													key_fav,
													jsonObject.optString("IsFavourite"));
										}
										// isViewd is only put when the server says "1", so an
										// update never turns a viewed row back into unviewed.
										if (!TextUtils
												.isEmpty(jsonObject.optString("IsViewed")) 
												&& jsonObject
														.optString("IsViewed")
														.equalsIgnoreCase("1")) {
											values.put(
													key_view,
													jsonObject
															.optString(
																	"IsViewed"));
										}

										values.put(key_group_shareDate,
												FirstSharedDate[j]);
										values.put(key_group_updateDate,
												UpdateDateList[j]);
										// The update targets one row per tender, account and
										// group, and isUpdate is the matched count, so 0 means the
										// row does not exist yet. isDelete is not among the
										// values, so a row the user deleted stays hidden after a
										// re-share.
										int isUpdate = db
												.update(DATABASE_TABLE_GROUP_TENDERS,
														values,
														key_group_tsrno
																+ " = ? and "
																+ userCondition
																+ " = ? and "
																+ key_group_id
																+ " =? ",
														new String[] {
																jsonObject
																		.optString("SrNo"),
																subNoCustId,
																groupId[j] });

										// New row. Bind positions follow insertGroupTendersQuery:
										// 1 refno, 2 tsrno, 3 group, 4 account, 5 favourite, 6
										// viewed, 7 share date, 8 update date, 9 first sharer.
										if (isUpdate == 0) {
											stmt1.bindString(1, jsonObject
													.optString("TcNo"));
											stmt1.bindString(2,
													jsonObject.optString("SrNo"));
											stmt1.bindString(3, groupId[j]);
											stmt1.bindString(4, subNoCustId);
											stmt1.bindString(5,
													jsonObject.optString("IsFavourite"));
											if (!TextUtils
													.isEmpty(jsonObject.optString(
															"IsViewed")) 
													&& jsonObject
															.optString(
																	"IsViewed")
															.equalsIgnoreCase(
																	"1")) {
												stmt1.bindString(
														6,
														jsonObject
																.optString(
																		"IsViewed"));
											} else {
												// Unviewed rows get NULL rather than "0" in isViewd.
												stmt1.bindNull(6);
											}
											stmt1.bindString(7,
													FirstSharedDate[j]);
											stmt1.bindString(8,
													UpdateDateList[j]);
											// firstShareTender keeps the sharer's mobile number;
											// getGroupTenders turns it into a contact name when
											// reading.
											stmt1.bindString(9,
													jsonObject.optString("FirstShareTenderMobileNo"));
											stmt1.executeInsert();
											stmt1.clearBindings();
											// remember each group that got a newly shared tender
											if (sharedGroupIds == null) {
												sharedGroupIds = groupId[j] + ",";
											} else if (!("," + sharedGroupIds)
													.contains("," + groupId[j] + ",")) {
												sharedGroupIds += groupId[j] + ",";
											}

										}
									}
								}

							}
						}
					}

				}
			}
          
          // addScanTender parses the same response again for lstScanImagelist. A JSONException it
          // throws reaches the catch and rolls back the share rows as well.
          addScanTender(context, response);
			// Once marked, endTransaction in finally commits even if the notification code below
			// throws, because that exception is only caught and printed.
			db.setTransactionSuccessful();

			if (!TextUtils.isEmpty(sharedGroupIds)) {
				// split drops the trailing comma, so "5,9," gives two ids, 5 and 9.
				String[] group = sharedGroupIds.split(",");
				String arrayCount = "";
				if (group != null && group.length > 0) {
					// One group gives, for a group named Sales in tblGroup, the title "Tender
					// shared in Sales group.".
					if (group.length == 1) {
						arrayCount = getGroupName(context, group[0]);
						shareTile += arrayCount + " group.";
					} else if (group.length > 1) {
						// Several groups are joined with ", ": names A and B give "Tender shared
						// in A, B group.". The list can only start from the first id; if that
						// group's name is empty, arrayCount stays empty, later names are skipped
						// and no notification is sent.
						for (int i = 0; i < group.length; i++) {
							if (TextUtils.isEmpty(arrayCount)) {
								if (i == 0) {
									arrayCount = getGroupName(context, group[i]);
								}
							} else {
								arrayCount = arrayCount + ", "
										+ getGroupName(context, group[i]);
							}
						}
						shareTile += arrayCount + " group.";
					}
				}
				// The notification is raised only when some group name was found;
				// GCMIntentService.groupNotification receives the built title and the code 6.
				if (arrayCount != null
						&& !TextUtils.isEmpty(arrayCount.trim())) {
					GCMIntentService gcmService = new GCMIntentService();
					gcmService.groupNotification(context, shareTile, 6);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

	}
	/**
	 * Stores images from lstScanImagelist. For each entry it builds one ScanTenderBean per
	 * comma-separated group id, taking that group's dates by position, while the image id, URL and
	 * first sharer are the same for all of the entry's groups. Entries whose three lists differ in
	 * length are skipped. Each bean is passed to DbScanTenderOperation.insertScanTender; only
	 * parsing the top-level response can throw JSONException here.
	 */
	private void addScanTender(Context context, String response)
			throws JSONException {
		JSONObject jsonObject = new JSONObject(response);

		if (jsonObject != null) {
			jsonObject = jsonObject.optJSONObject("GetGroupTenderListResult");
			if (jsonObject != null) {
				JSONArray jsonArray = jsonObject
						.optJSONArray("lstScanImagelist");
				if (jsonArray != null && jsonArray.length() > 0) {
					DbScanTenderOperation scan = new DbScanTenderOperation();
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.optJSONObject(i);
						if (jsonObject != null) {
							ScanTenderBean bean;
							String[] groupIDS = jsonObject.optString(
									"GroupIds").split(",");
							String[] firstShareTenderDate = jsonObject.optString(
									"FirstSharedDate").split(",");
							String[] UpdateDateList = jsonObject.optString(
									"UpdateDateList").split(",");

							if (groupIDS != null && firstShareTenderDate != null
									&& UpdateDateList != null
									&& groupIDS.length == UpdateDateList.length
									&& groupIDS.length == firstShareTenderDate.length) {
								for (int j = 0; j < groupIDS.length; j++) {
									// A fresh bean per group, so each insert gets its own object
									// with its own group id and dates.
									bean = new ScanTenderBean();
									bean.setGroupId(groupIDS[j]);
									bean.setPath(jsonObject
											.optString("ImgURL"));
									bean.setFirstShare(jsonObject.optString("FirstShareTenderMobileNo"));
									bean.setShareDate(firstShareTenderDate[j]);
									bean.setUpdateDate(UpdateDateList[j]);
									bean.setId(jsonObject.optString("ImgId"));
									scan.insertScanTender(context, bean);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns every non-deleted group tender of groupId for the current account, newest
	 * tblGroupTenders updateDate first, with no row limit. Unlike getGroupTenders, the company is
	 * shown as the department with a "Buyer: " prefix and the first sharer stays a raw mobile
	 * number. Returns an empty list when the account cannot be determined.
	 */
	public ArrayList<TenderBean> getAllGroupTenders(Context context,
			String groupId) {
		SQLiteDatabase db = DBController.getInstance(context)
				.getReadableDatabase();
		String userStatus = GetPreferences.getPreferences(context,
				Constants.IS_USERSTATUS);
		DbGroupsCommentsOperation dbGroupsCommentsOperation = new DbGroupsCommentsOperation();
		ArrayList<TenderBean> tenderBeanList = new ArrayList<TenderBean>();
		String userCondition = "";
		String consditionValue = "";
		if (!TextUtils.isEmpty(userStatus)
				&& (userStatus.equalsIgnoreCase("1") || userStatus
						.equalsIgnoreCase("4"))) {
			// Reads CUST_ID directly, while the writers store getCustId, which turns an empty or
			// "0" preference into "0"; an empty preference makes this method return early instead.
			consditionValue = GetPreferences.getPreferences(context,
					Constants.CUST_ID);
			userCondition = key_user_custId;
		} else if (!TextUtils.isEmpty(userStatus)
				&& (userStatus.equalsIgnoreCase("2") || userStatus
						.equalsIgnoreCase("3"))) {
			consditionValue = GetPreferences.getPreferences(context, "subNo");
			userCondition = key_group_subno;
		}

		if (TextUtils.isEmpty(userCondition)
				|| TextUtils.isEmpty(consditionValue)) {
			return tenderBeanList;
		}

		// The join keeps only group rows whose tender copy exists in tblTenders; g.isfav reaches
		// the isFav column because SQLite names ignore letter case.
		String query = "Select g."
				+ key_tsrno
				+ ", g."
				+ key_tcno
				+ " , "
				+ key_tenderValue
				+ " , "
				+ key_deptName
				+ " , "
				+ key_tenderBrief
				+ " , "
				+ key_closingDate
				+ " , "
				+ key_state
				+ " , "
				+ key_country
				+ " , "
				+ key_city
				+ " , "
				+ key_currency
				+ " , t."
				+ key_updateDate
				+ " , g.isfav"
				+ ", g."
				+ key_view
				+ ", "
				+ key_group_shareDate
				+ ", "
				+ key_group_firstShareTender
				+ "   , "
				+ Key_isDocument
				+ " , "
				+ Key_isCorrigendum
				+ " , "
				+ Key_isPq
				+ " from  "
				+ DATABASE_TABLE_GROUP_TENDERS
				+ " g "
				+ "Join "
				+ DATABASE_TABLE_TENDERS
				+ " t on g."
				+ key_tsrno
				+ "=t."
				+ key_tsrno
				+ "  Where t."
				+ key_isGroup
				+ "=? and g."
				+ key_group_delete
				+ "=? and g.groupid"
				+ "=? and g." + userCondition + "=? ORDER BY g."
				+ key_group_updateDate + " DESC ";
		// Bind order matches the four placeholders: isgroup "1", isDelete "0", group id, then the
		// account value.
		Cursor cursor = db.rawQuery(query, new String[] { "1", "0", groupId,
				consditionValue });
		if (cursor.moveToFirst()) {
			do {
				TenderBean tenderBean = new TenderBean();
				tenderBean.settSrno(cursor.getString(cursor
						.getColumnIndex(key_tsrno)));
				tenderBean.setTcno(cursor
						.getString(cursor.getColumnIndex(key_tcno)));
				tenderBean.setTenderValue(cursor.getString(cursor
						.getColumnIndex(key_tenderValue)));
				// Both company and department hold "Buyer: " plus the department name; the company
				// column is not read here.
				tenderBean.setcompanyName("Buyer: "
						+ cursor.getString(cursor.getColumnIndex(key_deptName)));
				tenderBean.setDeptName("Buyer: "
						+ cursor.getString(cursor.getColumnIndex(key_deptName)));
				tenderBean.setTenderBrief(cursor.getString(cursor
						.getColumnIndex(key_tenderBrief)));
				tenderBean.setClosingDate(cursor.getString(cursor
						.getColumnIndex(key_closingDate)));
				tenderBean.setState(cursor.getString(cursor
						.getColumnIndex(key_state)));
				tenderBean.setCountry(cursor.getString(cursor
						.getColumnIndex(key_country)));
				tenderBean.setCity(cursor.getString(cursor
						.getColumnIndex(key_city)));
				tenderBean.setCurrency(cursor.getString(cursor
						.getColumnIndex(key_currency)));
				tenderBean.setupdatedate(cursor.getString(cursor
						.getColumnIndex(key_updateDate)));
				tenderBean.setIsFav(cursor.getString(cursor
						.getColumnIndex(key_fav)));
				tenderBean.setIsView(cursor.getString(cursor
						.getColumnIndex(key_view)));
				tenderBean.setFirstSharedTender(cursor.getString(cursor
						.getColumnIndex(key_group_firstShareTender)));
				tenderBean.setGroupId(groupId);
				// Share dates are converted from "yyyy-MM-dd H:m:s" to "dd-MMM-yyyy 'at' hh:mm a".
				// Empty values and values containing "N.A." pass through unchanged.
				String dateString = cursor.getString(cursor
						.getColumnIndex(key_group_shareDate));
				if (!TextUtils.isEmpty(dateString)
						&& !dateString.contains("N.A.")) {
					dateString = formatDate(dateString);
				}
				tenderBean.setGroupTenderShareDate(dateString);
				tenderBean.setIsDocument(cursor.getString(cursor
						.getColumnIndex(Key_isDocument)));
				tenderBean.setIsCorrigendum(cursor.getString(cursor
						.getColumnIndex(Key_isCorrigendum)));
				tenderBean.setIsPq(cursor.getString(cursor
						.getColumnIndex(Key_isPq)));
				// One extra query per row for the unread comment count of this tender in this
				// group.
				tenderBean.setGroupCommentCount(dbGroupsCommentsOperation.getUnReadCommentCount(groupId, cursor.getString(cursor
						.getColumnIndex(key_tsrno)), context));
				tenderBeanList.add(tenderBean);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return tenderBeanList;
	}

	/**
	 * Converts a stored timestamp into display form. The input pattern uses single H, m and s, so
	 * both "9:5:3" and "09:05:03" parse, and a time of 14:05:00 is printed as "02:05 PM" after the
	 * "at". Both formats use English, so month names do not follow the device locale. Input that
	 * does not parse returns "" after the stack trace is printed.
	 */
	public String formatDate(String dateString) {
		String printableDate = "";

		SimpleDateFormat sd1 = new SimpleDateFormat(
				"yyyy-MM-dd H:m:s", Locale.ENGLISH);

		SimpleDateFormat sd = new SimpleDateFormat(
				"dd-MMM-yyyy 'at' hh:mm a", Locale.ENGLISH);

		try {
			printableDate = sd.format(sd1.parse(dateString));
		} catch (ParseException e) {

			e.printStackTrace();
		}

		return printableDate;
	}

	/**
	 * Same query as getAllGroupTenders plus the company column, capped at page times 30 rows. The
	 * cap is a LIMIT without OFFSET, so page "1" returns the first 30 rows and page "2" the first
	 * 60, each call returning everything up to that page. page must be numeric, since
	 * Integer.parseInt throws otherwise, and "0" gives an empty list.
	 */
	public ArrayList<TenderBean> getGroupTenders(Context context, String page,
			String groupId) {
		SQLiteDatabase db = DBController.getInstance(context)
				.getReadableDatabase();
		String userStatus = GetPreferences.getPreferences(context,
				Constants.IS_USERSTATUS);
		ArrayList<TenderBean> tenderBeanList = new ArrayList<TenderBean>();
		DbGroupsCommentsOperation dbGroupsCommentsOperation = new DbGroupsCommentsOperation();
		String userCondition = "";
		String consditionValue = "";
		if (!TextUtils.isEmpty(userStatus)
				&& (userStatus.equalsIgnoreCase("1") || userStatus
						.equalsIgnoreCase("4"))) {
			consditionValue = GetPreferences.getPreferences(context,
					Constants.CUST_ID);
			userCondition = key_user_custId;
		} else if (!TextUtils.isEmpty(userStatus)
				&& (userStatus.equalsIgnoreCase("2") || userStatus
						.equalsIgnoreCase("3"))) {
			consditionValue = GetPreferences.getPreferences(context, "subNo");
			userCondition = key_group_subno;
		}

		if (TextUtils.isEmpty(userCondition)
				|| TextUtils.isEmpty(consditionValue)) {
			return tenderBeanList;
		}
		String query = "Select g." + key_tsrno + ", g." + key_tcno + " , "
				+ key_tenderValue + " , " + key_deptName + " , "
				+ key_tenderBrief + " , " + key_closingDate + " , " + key_state
				+ " , " + key_country + " , " + key_city + " , " + key_currency
				+ " , t." + key_updateDate + " , t." + key_companyName
				+ " , g.isfav, g." + key_view + ", "
				+ key_group_shareDate + ", "
				+ key_group_firstShareTender
				+ "  , "
				+ Key_isDocument
				+ " , "
				+ Key_isCorrigendum
				+ " , "
				+ Key_isPq
				+ " from  "
				+ DATABASE_TABLE_GROUP_TENDERS
				+ " g "
				+ "Join "
				+ DATABASE_TABLE_TENDERS
				+ " t on g."
				+ key_tsrno
				+ "=t."
				+ key_tsrno
				+ "  Where t."
				+ key_isGroup
				+ "=? and g."
				+ key_group_delete
				+ "=? and g.groupid"
				+ "=? and g."
				+ userCondition
				+ "=? ORDER BY g."
				+ key_group_updateDate
				+ " DESC "
				+ " LIMIT "
				+ Integer.parseInt(page)
				* 30;
		Cursor cursor = db.rawQuery(query, new String[] { "1", "0", groupId,
				consditionValue });
		// contactNumber and Name are reused across rows; Name is reset for each row before the
		// lookup.
		String contactNumber = "", Name;
		if (cursor.moveToFirst()) {
			do {
				TenderBean tenderBean = new TenderBean();
				tenderBean.settSrno(cursor.getString(cursor
						.getColumnIndex(key_tsrno)));
				tenderBean.setTcno(cursor
						.getString(cursor.getColumnIndex(key_tcno)));
				tenderBean.setTenderValue(cursor.getString(cursor
						.getColumnIndex(key_tenderValue)));
				String companyName;
				// The company column falls back to the department when reading it throws, or when
				// it yields null or "".
				try {
					companyName = cursor.getString(cursor
							.getColumnIndex(key_companyName));
				} catch (Exception e) {
					e.printStackTrace();
					companyName = cursor.getString(cursor
							.getColumnIndex(key_deptName));
				}
				if (companyName == null || companyName.isEmpty()) {
					companyName = cursor.getString(cursor
							.getColumnIndex(key_deptName));
				}
				tenderBean.setcompanyName(companyName);

				tenderBean.setDeptName(cursor.getString(cursor
						.getColumnIndex(key_deptName)));
				tenderBean.setTenderBrief(cursor.getString(cursor
						.getColumnIndex(key_tenderBrief)));
				tenderBean.setClosingDate(cursor.getString(cursor
						.getColumnIndex(key_closingDate)));
				tenderBean.setState(cursor.getString(cursor
						.getColumnIndex(key_state)));
				tenderBean.setCountry(cursor.getString(cursor
						.getColumnIndex(key_country)));
				tenderBean.setCity(cursor.getString(cursor
						.getColumnIndex(key_city)));
				tenderBean.setCurrency(cursor.getString(cursor
						.getColumnIndex(key_currency)));
				tenderBean.setupdatedate(cursor.getString(cursor
						.getColumnIndex(key_updateDate)));
				tenderBean.setIsFav(cursor.getString(cursor
						.getColumnIndex(key_fav)));
				tenderBean.setIsView(cursor.getString(cursor
						.getColumnIndex(key_view)));
				// getName returns "       Me" for the user's own number, the contact name if one
				// matches, and otherwise the number itself. Name therefore stays empty when no
				// number is stored, and then the empty number is set.
				contactNumber = cursor.getString(cursor
						.getColumnIndex(key_group_firstShareTender));
				Name = "";
				if (!TextUtils.isEmpty(contactNumber)) {
					Name = getName(context, contactNumber);
				}
				if (!TextUtils.isEmpty(Name)) {
					tenderBean.setFirstSharedTender(Name);
				} else {
					tenderBean.setFirstSharedTender(contactNumber);
				}
				tenderBean.setGroupId(groupId);
				String dateString = cursor.getString(cursor
						.getColumnIndex(key_group_shareDate));
				if (!TextUtils.isEmpty(dateString)
						&& !dateString.contains("N.A.")) {
					dateString = formatDate(dateString);
				}
				tenderBean.setGroupTenderShareDate(dateString);
				tenderBean.setIsDocument(cursor.getString(cursor
						.getColumnIndex(Key_isDocument)));
				tenderBean.setIsCorrigendum(cursor.getString(cursor
						.getColumnIndex(Key_isCorrigendum)));
				tenderBean.setIsPq(cursor.getString(cursor
						.getColumnIndex(Key_isPq)));
				tenderBean.setGroupCommentCount(dbGroupsCommentsOperation.getUnReadCommentCount(groupId, cursor.getString(cursor
						.getColumnIndex(key_tsrno)), context));
				tenderBeanList.add(tenderBean);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return tenderBeanList;

	}

	/**
	 * Returns the isgroup=1 copy of a tender by tsrno, with no group or account filter, as one
	 * bean per matching row. Company and department both get the "Buyer: " prefix.
	 */
	public List<TenderBean> getTenderShare(String TId, Context context) {
		String query;
		List<TenderBean> tenderBeanList = new ArrayList<TenderBean>();
		String[] args = new String[] { String.valueOf(TId) };
		query = "Select "
				+ key_tcno
				+ " , "
				+ key_tenderValue
				+ " , "
				+ key_deptName
				+ " , "
				+ key_tenderBrief
				+ " , "
				+ key_state
				+ " , "
				+ key_country
				+ " , "
				+ key_companyName
				+ " , "
				+ key_city
				+ " , "
				+ key_currency
				+ " , "
				+ key_closingDate
				+ " , "
				+ key_tenderBrief
				+ " , "
				+ Key_isDocument
				+ " , "
				+ Key_isCorrigendum
				+ " , "
				+ Key_isPq
				+ " from "
				+ DATABASE_TABLE_TENDERS
				+ " Where "
				+ key_isGroup + "= 1" + " and "
				+ key_tSrno + " = ?";
		SQLiteDatabase db = DBController.getInstance(context)
				.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);

		if (cursor.moveToFirst()) {
			do {
				TenderBean tenderBean = new TenderBean();
				tenderBean.setTcno(cursor
						.getString(cursor.getColumnIndex(key_tcno)));
				tenderBean.setTenderValue(cursor.getString(cursor
						.getColumnIndex(key_tenderValue)));
				tenderBean.setcompanyName("Buyer: "
						+ cursor.getString(cursor.getColumnIndex(key_deptName)));
				tenderBean.setDeptName("Buyer: "
						+ cursor.getString(cursor.getColumnIndex(key_deptName)));
				tenderBean.setTenderBrief(cursor.getString(cursor
						.getColumnIndex(key_tenderBrief)));
				tenderBean.setState(cursor.getString(cursor
						.getColumnIndex(key_state)));
				tenderBean.setCountry(cursor.getString(cursor
						.getColumnIndex(key_country)));
				tenderBean.setCity(cursor.getString(cursor
						.getColumnIndex(key_city)));
				tenderBean.setCurrency(cursor.getString(cursor
						.getColumnIndex(key_currency)));
				tenderBean.setClosingDate(cursor.getString(cursor
						.getColumnIndex(key_closingDate)));
				tenderBean.setIsDocument(cursor.getString(cursor
						.getColumnIndex(Key_isDocument)));
				tenderBean.setIsCorrigendum(cursor.getString(cursor
						.getColumnIndex(Key_isCorrigendum)));
				tenderBean.setIsPq(cursor.getString(cursor
						.getColumnIndex(Key_isPq)));
				tenderBeanList.add(tenderBean);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return tenderBeanList;
	}

	/**
	 * Sets isFav to status on the tblGroupTenders row of this tender, group and account. Returns
	 * true when at least one row changed, and false when no row matched or the account cannot be
	 * determined.
	 */
	public boolean enableDisableLike(Context context, String tsrno,
			String groupId, String status) {
		boolean result = false;
		SQLiteDatabase db = null;
		String userCondition = "";
		String consditionValue = "";
		String userStatus = GetPreferences.getPreferences(context,
				Constants.IS_USERSTATUS);
		if (!TextUtils.isEmpty(userStatus)
				&& (userStatus.equalsIgnoreCase("1") || userStatus
						.equalsIgnoreCase("4"))) {
			consditionValue = GetPreferences.getPreferences(context,
					Constants.CUST_ID);
			userCondition = key_user_custId;
		} else if (!TextUtils.isEmpty(userStatus)
				&& (userStatus.equalsIgnoreCase("2") || userStatus
						.equalsIgnoreCase("3"))) {
			consditionValue = GetPreferences.getPreferences(context, "subNo");
			userCondition = key_group_subno;
		}

		if (TextUtils.isEmpty(consditionValue)
				|| TextUtils.isEmpty(userCondition)) {
			return result;
		}
		db = DBController.getInstance(context).getWritableDatabase();
		ContentValues tenderContentvalues = new ContentValues();
		tenderContentvalues.put(key_fav, status);
		String whereClause = key_tsrno + "=? and " + key_group_id + "=? and "
				+ userCondition + " =? ";
		String[] whereArgs = new String[] { tsrno, groupId, consditionValue };
		int isUpdate = db.update(DATABASE_TABLE_GROUP_TENDERS,
				tenderContentvalues, whereClause, whereArgs);
		if (isUpdate != 0) {
			result = true;
		}
		return result;
	}

	/**
	 * Marks the row viewed by writing "1"; no method here sets it back to unviewed. The return
	 * value follows the same rule as enableDisableLike.
	 */
	public boolean enableViewed(Context context, String tsrno, String groupId) {
		boolean result = false;
		SQLiteDatabase db = null;
		String userCondition = "";
		String consditionValue = "";
		String userStatus = GetPreferences.getPreferences(context,
				Constants.IS_USERSTATUS);
		if (!TextUtils.isEmpty(userStatus)
				&& (userStatus.equalsIgnoreCase("1") || userStatus
						.equalsIgnoreCase("4"))) {
			consditionValue = GetPreferences.getPreferences(context,
					Constants.CUST_ID);
			userCondition = key_user_custId;
		} else if (!TextUtils.isEmpty(userStatus)
				&& (userStatus.equalsIgnoreCase("2") || userStatus
						.equalsIgnoreCase("3"))) {
			consditionValue = GetPreferences.getPreferences(context, "subNo");
			userCondition = key_group_subno;
		}

		if (TextUtils.isEmpty(consditionValue)
				|| TextUtils.isEmpty(userCondition)) {
			return result;
		}

		db = DBController.getInstance(context).getWritableDatabase();
		ContentValues tenderContentvalues = new ContentValues();
		tenderContentvalues.put(key_view, "1");
		String whereClause = key_tsrno + "=? and " + key_group_id + "=? and "
				+ userCondition + " =? ";
		String[] whereArgs = new String[] { tsrno, groupId, consditionValue };
		int isUpdate = db.update(DATABASE_TABLE_GROUP_TENDERS,
				tenderContentvalues, whereClause, whereArgs);
		if (isUpdate != 0) {
			result = true;
		}
		return result;
	}

	/**
	 * Soft delete: sets isDelete to "1", which the list and count queries exclude through
	 * isDelete=0. The row stays, so addTenderGroup with deleteFlag true can bring it back.
	 */
	public boolean deleteTender(Context context, String tsrno, String groupId) {
		boolean result = false;
		SQLiteDatabase db = null;
		String userCondition = "";
		String consditionValue = "";
		String userStatus = GetPreferences.getPreferences(context,
				Constants.IS_USERSTATUS);
		if (!TextUtils.isEmpty(userStatus)
				&& (userStatus.equalsIgnoreCase("1") || userStatus
						.equalsIgnoreCase("4"))) {
			consditionValue = GetPreferences.getPreferences(context,
					Constants.CUST_ID);
			userCondition = key_user_custId;
		} else if (!TextUtils.isEmpty(userStatus)
				&& (userStatus.equalsIgnoreCase("2") || userStatus
						.equalsIgnoreCase("3"))) {
			consditionValue = GetPreferences.getPreferences(context, "subNo");
			userCondition = key_group_subno;
		}

		if (TextUtils.isEmpty(consditionValue)
				|| TextUtils.isEmpty(userCondition)) {
			return result;
		}

		db = DBController.getInstance(context).getWritableDatabase();
		ContentValues tenderContentvalues = new ContentValues();
		tenderContentvalues.put(key_group_delete, "1");
		String whereClause = key_tsrno + "=? and " + key_group_id + "=? and "
				+ userCondition + " =? ";
		String[] whereArgs = new String[] { tsrno, groupId, consditionValue };
		int isUpdate = db.update(DATABASE_TABLE_GROUP_TENDERS,
				tenderContentvalues, whereClause, whereArgs);
		if (isUpdate != 0) {
			result = true;
		}
		return result;
	}

	/**
	 * Stores the members of one known group from a GetGroupIdListResult response. Every entry is
	 * filed under groupId1 and groupName1 from the caller, not under ids in the JSON. The group
	 * row is inserted if missing and left untouched if present, and each entry carrying
	 * lstGroupUserList replaces the group's member rows. Returns true once at least one member row
	 * is inserted.
	 */
	public boolean addGroupDetail(Context activity, String response,
			String groupId1, String groupName1) {
		boolean result = false;
		SQLiteDatabase db = DBController.getInstance(
				activity.getApplicationContext()).getWritableDatabase();
		String jsonKey;
		db.beginTransaction();
		try {
			jsonKey = "GetGroupIdListResult";
			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.optJSONArray(jsonKey);
			if (jsonArray != null) {
				ContentValues groupTable = new ContentValues();
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.optJSONObject(i);
					if (jsonObject != null) {
						String gId;
						gId = groupId1;
						String mDate = jsonObject
								.optString("CreateGroupDate");
						// insert or ignore in tblGroup
						String selectQuery = "Select count(*) from "
								+ DATABASE_TABLE_GROUP
								+ " where "
								+ key_group_id + " = ? ";
						Cursor cursor = db.rawQuery(selectQuery,
								new String[] { gId });
						if (cursor.moveToFirst()) {
							String count = cursor.getString(0);
							if (count != null && count.equals("0")) {
								String name = groupName1;
								// Fallback creation date, today in dd-MM-yyyy, used when the
								// server sends no CreateGroupDate.
								String date = new SimpleDateFormat(
										"dd-MM-yyyy", Locale.getDefault())
										.format(new Date());
								groupTable.put(key_group_id, gId);
								groupTable.put(key_group_name, name);
								if (!TextUtils.isEmpty(mDate)) {
									groupTable.put(key_group_creationDate,
											mDate);
								} else {
									groupTable.put(key_group_creationDate, date);
								}
								db.insert(DATABASE_TABLE_GROUP, null,
										groupTable);
								groupTable.clear();
							}
						}
						cursor.close();

						// Get List of user in that group
						JSONArray jsonArray1 = jsonObject
								.optJSONArray("lstGroupUserList");
						if (jsonArray1 != null) {
							// Delete then insert, so the server list replaces the stored members;
							// an entry without lstGroupUserList keeps the old ones.
							db.delete(DATABASE_TABLE_USER_TENDERS,
									key_group_id + " =? ", new String[] { gId });

							for (int j = 0; j < jsonArray1.length(); j++) {
								JSONObject jsonObject1 = jsonArray1
										.optJSONObject(j);
								ContentValues userTable = new ContentValues();
								if (jsonObject1 != null) {
									userTable.put(key_user_id,
											jsonObject1.optString("GroupUserId"));
									userTable.put(key_user_status,
											jsonObject1.optString("DisplayText"));
									userTable.put(key_user_number,
											jsonObject1.optString("MobileNo"));
									userTable.put(key_group_id, gId);
									// Names are taken from device contacts when the row is
									// written, and the user's own number is stored as "       Me".
									userTable.put(
											key_user_name,
											getName(activity, jsonObject1
													.optString("MobileNo")));
									String subNo = jsonObject1
											.optString("SubNo");
									String custId = jsonObject1
											.optString("CustId");
									// A SubNo or CustId of "0" or empty is stored as "", so a
									// member row only carries the account values the server
									// actually set.
									if (TextUtils.isEmpty(subNo)
											|| subNo.equalsIgnoreCase("0")) {
										subNo = "";
									}
									if (TextUtils.isEmpty(custId)
											|| custId.equalsIgnoreCase("0")) {
										custId = "";
									}
									userTable.put(key_user_subNo, subNo);
									userTable.put(key_user_custId, custId);

									// insertOrThrow raises SQLException on failure. That is not a
									// JSONException, so it leaves this method after finally rolls
									// the transaction back.
									long rowInserted = db
											.insertOrThrow(
													DATABASE_TABLE_USER_TENDERS,
													null, userTable);
									if (rowInserted > 0) {
										result = true;
									}
									userTable.clear();
								}
							}
						}
					}
				}

				// Only marked successful when the result array exists; without it nothing was
				// written, and the empty transaction is simply ended.
				db.setTransactionSuccessful();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return result;
	}
	/**
	 * Builds the single scan record for a group created together with a scanned image. Group id,
	 * image id and URL come from the top-level response, and fileName is kept on the bean. Share
	 * and update dates are both set to now in the "yyyy-MM-dd H:m:s" pattern that formatDate
	 * parses. The first sharer is the user's own mobile number, and custId or subNo is set by user
	 * status; any other status leaves both unset.
	 */
	private void addScanTender(Context context, String response, String fileName)
			throws JSONException {

		JSONObject jsonObject = new JSONObject(response);
		String gId = "";
		if (jsonObject != null) {
			gId = jsonObject.optString("GroupId");
			ScanTenderBean bean =  new ScanTenderBean();
				bean.setGroupId(gId);
				bean.setId(jsonObject.optString("ImgId"));
				bean.setPath(jsonObject.optString("ImgURL"));
				bean.setFileName(fileName);
				String date = new SimpleDateFormat("yyyy-MM-dd H:m:s", Locale.ENGLISH).format(new Date());
				bean.setShareDate(date);
				bean.setUpdateDate(date);
				String mobNo = GetPreferences.getPreferences(context,
						"mobileNo");
				bean.setFirstShare(mobNo);
				// getting current userStatus in preference
				String userStatus = GetPreferences
						.getPreferences(context, Constants.IS_USERSTATUS);
				if (!TextUtils.isEmpty(userStatus)
						&& (userStatus
								.equalsIgnoreCase("1") || userStatus
								.equalsIgnoreCase("4"))) {
					bean.setCustId(GetPreferences.getPreferences(
							context, Constants.CUST_ID));
					bean.setSubNo("");
				} else if (!TextUtils.isEmpty(userStatus)
						&& (userStatus
								.equalsIgnoreCase("2") || userStatus
								.equalsIgnoreCase("3"))) {

					bean.setCustId("");
					bean.setSubNo(GetPreferences.getPreferences(context,
							"subNo"));
				}
				DbScanTenderOperation scan = new DbScanTenderOperation();
				scan.insertScanTender(context, bean);
			
		}
	}

	/**
	 * Creates or refreshes groups from CreateGroupAndShareMultipleTenderResult and replaces their
	 * members. When any member was inserted, it shares every tender in tenderList into the last
	 * entry's group through addTenderGroup and shows the server Message as a Toast.
	 */
	public boolean CreateGroupAndShareMultipleTender(Activity activity,
			String response, ArrayList<TenderBean> tenderList)
			throws JSONException {

		String gId = null, mDate;
		boolean result = false;
		SQLiteDatabase db = DBController.getInstance(activity)
				.getWritableDatabase();
		String groupMessage = null;
		db.beginTransaction();
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject
					.optJSONArray("CreateGroupAndShareMultipleTenderResult");
			if (jsonArray != null) {
				ContentValues groupTable = new ContentValues();
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.optJSONObject(i);
					if (jsonObject != null) {
						// gId and groupMessage are overwritten for each entry, so with several
						// entries the sharing and the toast use the last one.
						gId = jsonObject.optString("GroupId");
						groupMessage = jsonObject.optString("Message");
						mDate = jsonObject
								.optString("CreateGroupDate");
						// insert or update in tblGroup
						String selectQuery = "Select count(*) from "
								+ DATABASE_TABLE_GROUP
								+ " where "
								+ key_group_id + " = ? ";
						Cursor cursor = db.rawQuery(selectQuery,
								new String[] { gId });
						if (cursor.moveToFirst()) {
							String count = cursor.getString(0);
							if (count != null && count.equals("0")) {
								String name = jsonObject
										.optString("GroupName");
								String date = new SimpleDateFormat(
										"dd-MM-yyyy", Locale.getDefault())
										.format(new Date());
								groupTable.put(key_group_id, gId);
								groupTable.put(key_group_name, name);
								if (!TextUtils.isEmpty(mDate)) {
									groupTable.put(key_group_creationDate,
											mDate);
								} else {
									groupTable.put(key_group_creationDate, date);
								}
								db.insert(DATABASE_TABLE_GROUP, null,
										groupTable);
								groupTable.clear();
							} else if (count != null && count.equals("1")) {
								String name = jsonObject
										.optString("GroupName");
								groupTable.put(key_group_name, name);
								db.update(DATABASE_TABLE_GROUP, groupTable,
										key_group_id + " =?",
										new String[] { gId });
							}
						}
						cursor.close();

						// Get List of user in that group
						JSONArray jsonArray1 = jsonObject
								.optJSONArray("lstGroupUserList");
						if (jsonArray1 != null) {
							db.delete(DATABASE_TABLE_USER_TENDERS,
									key_group_id + " =? ", new String[] { gId });

							for (int j = 0; j < jsonArray1.length(); j++) {
								JSONObject jsonObject1 = jsonArray1
										.optJSONObject(j);
								ContentValues userTable = new ContentValues();
								if (jsonObject1 != null) {
									userTable.put(key_user_id,
											jsonObject1.optString("GroupUserId"));
									userTable.put(key_user_status,
											jsonObject1.optString("DisplayText"));
									userTable.put(key_user_number,
											jsonObject1.optString("MobileNo"));
									userTable.put(key_group_id, gId);
									userTable.put(
											key_user_name,
											getName(activity, jsonObject1
													.optString("MobileNo")));
									String subNo = jsonObject1
											.optString("SubNo");
									String custId = jsonObject1
											.optString("CustId");
									if (TextUtils.isEmpty(subNo)
											|| subNo.equalsIgnoreCase("0")) {
										subNo = "";
									}
									if (TextUtils.isEmpty(custId)
											|| custId.equalsIgnoreCase("0")) {
										custId = "";
									}
									userTable.put(key_user_subNo, subNo);
									userTable.put(key_user_custId, custId);

									long rowInserted = db
											.insertOrThrow(
													DATABASE_TABLE_USER_TENDERS,
													null, userTable);
									if (rowInserted > 0) {
										result = true;
									}
									userTable.clear();
								}
							}
						}
					}
				}

				// The mark comes before the sharing loop, so addTenderGroup writes run in this
				// open transaction. They are committed in finally even if a later one throws,
				// because the catch below takes every exception.
				db.setTransactionSuccessful();
			}
			if (result) {
				if (!TextUtils.isEmpty(gId)) {
					if (tenderList != null && tenderList.size() > 0) {
						for (int k = 0; k < tenderList.size(); k++) {
							addTenderGroup(activity, gId, tenderList.get(k)
									.gettSrno(), tenderList.get(k).getTcno(),
									tenderList.get(k).getIsFav(), tenderList
											.get(k).getIsView(), false);
						}
						// Toast needs a thread with a Looper, normally the main thread; on another
						// thread it throws, and the catch below only prints the exception.
						Toast.makeText(activity, groupMessage + " ",
								Toast.LENGTH_LONG).show();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * Creates or refreshes the group from a single-object response (GroupId, GroupName,
	 * CreateGroupDate, lstGroupUserList) and replaces its members. Once any member is inserted, it
	 * stores scan records for that group: each bean in scanTenderList is re-pointed to the new
	 * group and inserted. When the list is null, one record is built from the response by the
	 * three-argument addScanTender.
	 */
	public boolean addGroupCreateScanTender(Context activity,
			String response, String fileName,
			ArrayList<ScanTenderBean> scanTenderList) {

		String gId = null, mDate;
		boolean result = false;
		SQLiteDatabase db = DBController.getInstance(
				activity.getApplicationContext()).getWritableDatabase();
		db.beginTransaction();
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject != null) {
				ContentValues groupTable = new ContentValues();
				if (jsonObject != null) {
					gId = jsonObject.optString("GroupId");
					mDate = jsonObject
							.optString("CreateGroupDate");
					// insert or update in tblGroup
					String selectQuery = "Select count(*) from "
							+ DATABASE_TABLE_GROUP + " where "
							+ key_group_id + " = ? ";
					Cursor cursor = db.rawQuery(selectQuery,
							new String[] { gId });
					// Same insert-or-rename rule as CreateGroupAndShareMultipleTender: a missing
					// group is inserted, and an existing one only takes the new name.
					if (cursor.moveToFirst()) {
						String count = cursor.getString(0);
						if (count != null && count.equals("0")) {
							String name = jsonObject.optString("GroupName");
							String date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
							groupTable.put(key_group_id, gId);
							groupTable.put(key_group_name, name);
							if (!TextUtils.isEmpty(mDate)) {
								groupTable.put(key_group_creationDate, mDate);
							} else {
								groupTable.put(key_group_creationDate, date);
							}
							db.insert(DATABASE_TABLE_GROUP, null, groupTable);
							groupTable.clear();
						} else if (count != null && count.equals("1")) {
							String name = jsonObject.optString("GroupName");
							groupTable.put(key_group_name, name);
							db.update(DATABASE_TABLE_GROUP,
									groupTable, key_group_id + " =?",
									new String[] { gId });
						}
					}
					cursor.close();

					// Get List of user in that group
					JSONArray jsonArray1 = jsonObject
							.optJSONArray("lstGroupUserList");
					if (jsonArray1 != null) {
						db.delete(DATABASE_TABLE_USER_TENDERS,
								key_group_id + " =? ", new String[] { gId });

						for (int j = 0; j < jsonArray1.length(); j++) {
							JSONObject jsonObject1 = jsonArray1
									.optJSONObject(j);
							ContentValues userTable = new ContentValues();
							if (jsonObject1 != null) {
								userTable.put(key_user_id, jsonObject1
										.optString("GroupUserId"));
								userTable
										.put(key_user_status, (jsonObject1
												.optString("DisplayText")));
								userTable
										.put(key_user_number, jsonObject1
												.optString("MobileNo"));
								userTable.put(key_group_id, gId);
								userTable.put(
										key_user_name,
										getName(activity, jsonObject1
												.optString("MobileNo")));
								String subNo = jsonObject1
										.optString("SubNo");
								String custId = jsonObject1
										.optString("CustId");
								if (TextUtils.isEmpty(subNo)
										|| subNo.equalsIgnoreCase("0")) {
									subNo = "";
								}
								if (TextUtils.isEmpty(custId)
										|| custId.equalsIgnoreCase("0")) {
									custId = "";
								}
								userTable.put(key_user_subNo, subNo);
								userTable.put(key_user_custId, custId);

								long rowInserted = db.insertOrThrow(
										DATABASE_TABLE_USER_TENDERS, null,
										userTable);
								if (rowInserted > 0) {
									result = true;
								}
								userTable.clear();
							}
						}
					}
				}
			}
			if (result) {
				if (scanTenderList != null) {
					for (int i = 0; i < scanTenderList.size(); i++) {
						// The caller's beans still belong to their own group: they get their group
						// and dates back once the copy for the new group is stored.
						ScanTenderBean bean = scanTenderList.get(i);
						// A bean from group 4 is stored under gId with the current timestamp as
						// both dates, then gets group 4 and its own dates back. Only these three
						// fields are saved and restored.
						String[] own = { bean.getGroupId(), bean.getShareDate(), bean.getUpdateDate() };
						scanTenderList.get(i).setGroupId(gId);
						// A fresh timestamp per bean, in the pattern that formatDate reads.
						String date = new SimpleDateFormat(
								"yyyy-MM-dd H:m:s", Locale.ENGLISH)
								.format(new Date());
						scanTenderList.get(i).setShareDate(date);
						scanTenderList.get(i).setUpdateDate(date);
						DbScanTenderOperation scan = new DbScanTenderOperation();
						scan.insertScanTender(activity,
								scanTenderList.get(i));
						bean.setGroupId(own[0]);
						bean.setShareDate(own[1]);
						bean.setUpdateDate(own[2]);
					}
				} else {
					addScanTender(activity, response, fileName);
				}
			}
			// Marked successful whether or not result is true, so a group row written without
			// members is still committed. Only JSONException is caught; an SQLException from
			// insertOrThrow leaves the method after rollback.
			db.setTransactionSuccessful();

		} catch (JSONException e) {
			e.printStackTrace();

		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * Loads groups from either a full list (isJsonKeyChanged, key GetGroupListResult) or a single
	 * create response (CreateGroupResult). For the full list, every member row of every group is
	 * deleted first, inside the same transaction. A group missing from the response therefore keeps
	 * its tblGroup row but has no members, and it drops out of getGroupList, which joins on
	 * members.
	 */
	public boolean addGroup(Context activity, String response,
			boolean isJsonKeyChanged) {
		boolean result = false;
		SQLiteDatabase db = DBController.getInstance(
				activity.getApplicationContext()).getWritableDatabase();
		String jsonKey;
		db.beginTransaction();
		try {
			if (isJsonKeyChanged) {
				jsonKey = "GetGroupListResult";
			} else {
				jsonKey = "CreateGroupResult";
			}
			if (isJsonKeyChanged) {
				// This delete happens before the response is parsed; a response that fails to
				// parse leaves the transaction unmarked, which rolls the delete back.
				deleteGroupUserTable(activity.getApplicationContext());
			}
			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.optJSONArray(jsonKey);
			if (jsonArray != null) {
				ContentValues groupTable = new ContentValues();
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.optJSONObject(i);
					if (jsonObject != null) {
						String gId = jsonObject
								.optString("GroupId");
						String mDate = jsonObject
								.optString("CreateGroupDate");
						// insert or update in tblGroup
						String selectQuery = "Select count(*) from "
								+ DATABASE_TABLE_GROUP
								+ " where "
								+ key_group_id + " = ? ";
						Cursor cursor = db.rawQuery(selectQuery,
								new String[] { gId });
						if (cursor.moveToFirst()) {
							String count = cursor.getString(0);
							// A new group gets the server date, or today in dd-MM-yyyy. An
							// existing group (count "1") is only renamed and keeps its creation
							// date.
							if (count != null && count.equals("0")) {
								String name = jsonObject
										.optString("GroupName");
								String date = new SimpleDateFormat(
										"dd-MM-yyyy", Locale.getDefault())
										.format(new Date());
								groupTable.put(key_group_id, gId);
								groupTable.put(key_group_name, name);
								if (!TextUtils.isEmpty(mDate)) {
									groupTable.put(key_group_creationDate,
											mDate);
								} else {
									groupTable.put(key_group_creationDate, date);
								}
								db.insert(DATABASE_TABLE_GROUP, null,
										groupTable);
								groupTable.clear();
							} else if (count != null && count.equals("1")) {
								String name = jsonObject
										.optString("GroupName");
								groupTable.put(key_group_name, name);
								db.update(DATABASE_TABLE_GROUP, groupTable,
										key_group_id + " =?",
										new String[] { gId });
							}
						}
						cursor.close();

						// Get List of user in that group
						JSONArray jsonArray1 = jsonObject
								.optJSONArray("lstGroupUserList");
						if (jsonArray1 != null) {
							db.delete(DATABASE_TABLE_USER_TENDERS,
									key_group_id + " =? ", new String[] { gId });

							for (int j = 0; j < jsonArray1.length(); j++) {
								JSONObject jsonObject1 = jsonArray1
										.optJSONObject(j);
								ContentValues userTable = new ContentValues();
								if (jsonObject1 != null) {
									userTable.put(key_user_id,
											jsonObject1.optString("GroupUserId"));
									userTable.put(key_user_status,
											jsonObject1.optString("DisplayText"));
									userTable.put(key_user_number,
											jsonObject1.optString("MobileNo"));
									userTable.put(key_group_id, gId);
									userTable.put(
											key_user_name,
											getName(activity, jsonObject1
													.optString("MobileNo")));
									String subNo = jsonObject1
											.optString("SubNo");
									String custId = jsonObject1
											.optString("CustId");
									if (TextUtils.isEmpty(subNo)
											|| subNo.equalsIgnoreCase("0")) {
										subNo = "";
									}
									if (TextUtils.isEmpty(custId)
											|| custId.equalsIgnoreCase("0")) {
										custId = "";
									}
									userTable.put(key_user_subNo, subNo);
									userTable.put(key_user_custId, custId);

									long rowInserted = db
											.insertOrThrow(
													DATABASE_TABLE_USER_TENDERS,
													null, userTable);
									// result becomes true once any member row is inserted. A
									// response whose groups all lack members returns false, yet
									// the groups, and for the full list the member wipe, are still
									// committed.
									if (rowInserted > 0) {
										result = true;
									}
									userTable.clear();
								}
							}
						}
					}
				}

				db.setTransactionSuccessful();
				// Prints the stored members' subNo values before endTransaction runs.
				logOfGroupTable(activity.getApplicationContext());

			}
		} catch (JSONException e) {
			e.printStackTrace();

		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * Handles CreateGroupAndShareTenderResult. For each entry it inserts the group if missing
	 * (with no rename), replaces its members, and shares the given tender into it with
	 * addTenderGroup. All of this runs in one transaction, and result reports only whether a
	 * member row was inserted.
	 */
	public boolean addGroupAndShareTender(Context activity, String response,
			String tsrno, String tcno, String isFav, String isView) {

		String gId;
		boolean result = false;
		SQLiteDatabase db = DBController.getInstance(
				activity.getApplicationContext()).getWritableDatabase();
		String jsonKey;
		db.beginTransaction();
		try {
			jsonKey = "CreateGroupAndShareTenderResult";
			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.optJSONArray(jsonKey);
			if (jsonArray != null) {
				ContentValues groupTable = new ContentValues();
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.optJSONObject(i);
					if (jsonObject != null) {
						gId = jsonObject.optString("GroupId");
						String mDate = jsonObject
								.optString("CreateGroupDate");
						// insert or ignore in tblGroup
						String selectQuery = "Select count(*) from "
								+ DATABASE_TABLE_GROUP
								+ " where "
								+ key_group_id + " = ? ";
						Cursor cursor = db.rawQuery(selectQuery,
								new String[] { gId });
						if (cursor.moveToFirst()) {
							String count = cursor.getString(0);
							if (count != null && count.equals("0")) {
								String name = jsonObject
										.optString("GroupName");
								String date = new SimpleDateFormat(
										"dd-MM-yyyy", Locale.getDefault())
										.format(new Date());
								groupTable.put(key_group_id, gId);
								groupTable.put(key_group_name, name);
								if (!TextUtils.isEmpty(mDate)) {
									groupTable.put(key_group_creationDate,
											mDate);
								} else {
									groupTable.put(key_group_creationDate, date);
								}
								db.insert(DATABASE_TABLE_GROUP, null,
										groupTable);
								groupTable.clear();
							}
						}
						cursor.close();

						// Get List of user in that group
						JSONArray jsonArray1 = jsonObject
								.optJSONArray("lstGroupUserList");
						if (jsonArray1 != null) {
							db.delete(DATABASE_TABLE_USER_TENDERS,
									key_group_id + " =? ", new String[] { gId });

							for (int j = 0; j < jsonArray1.length(); j++) {
								JSONObject jsonObject1 = jsonArray1
										.optJSONObject(j);
								ContentValues userTable = new ContentValues();
								if (jsonObject1 != null) {
									userTable.put(key_user_id,
											jsonObject1.optString("GroupUserId"));
									userTable.put(key_user_status,
											jsonObject1.optString("DisplayText"));
									userTable.put(key_user_number,
											jsonObject1.optString("MobileNo"));
									userTable.put(key_group_id, gId);
									userTable.put(
											key_user_name,
											getName(activity, jsonObject1
													.optString("MobileNo")));
									String subNo = jsonObject1
											.optString("SubNo");
									String custId = jsonObject1
											.optString("CustId");
									if (TextUtils.isEmpty(subNo)
											|| subNo.equalsIgnoreCase("0")) {
										subNo = "";
									}
									if (TextUtils.isEmpty(custId)
											|| custId.equalsIgnoreCase("0")) {
										custId = "";
									}
									userTable.put(key_user_subNo, subNo);
									userTable.put(key_user_custId, custId);

									long rowInserted = db
											.insertOrThrow(
													DATABASE_TABLE_USER_TENDERS,
													null, userTable);
									if (rowInserted > 0) {
										result = true;
									}
									userTable.clear();
								}
							}
						}
						// Runs inside the transaction before it is marked, so an SQLException
						// raised in addTenderGroup rolls back the group and members too, since
						// only JSONException is caught.
						addTenderGroup(activity, gId, tsrno, tcno, isFav,
								isView, false);
					}
				}

				db.setTransactionSuccessful();
			}
		} catch (JSONException e) {
			e.printStackTrace();

		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * Shares one tender into a group for the current account. When tblTenders has no isgroup=1
	 * copy of tsrno, one is made by copying the rows of that tsrno that match getSubCondition,
	 * with isgroup set to '1'. Then the tblGroupTenders row is updated with isFav, isViewd and a
	 * fresh updateDate. When no row matched, a new one is inserted with share and update date set
	 * to now and the user's mobile number as first sharer.
	 */
	public void addTenderGroup(Context activity, String groupId, String tsrno,
			String tcno, String isFav, String isView, boolean deleteFlag) {

		// gId holds the account value (custId or subNo), not a group id; the group is groupId.
		String gId = "", userCondition = "", mobileNo = "";
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
		SQLiteDatabase db = DBController.getInstance(activity)
				.getWritableDatabase();

		// getting current userStatus in preference
		String userStatus = GetPreferences.getPreferences(activity,
				Constants.IS_USERSTATUS);
		if (userStatus != null
				&& (userStatus.equals("1") || userStatus
						.equals("4"))) {

			userCondition = key_group_custId;
			gId = getCustId(activity);

		} else if (userStatus != null
				&& (userStatus.equals("2") || userStatus
						.equals("3"))) {
			userCondition = key_group_subno;
			gId = GetPreferences.getPreferences(activity, "subNo");
		}

		if (TextUtils.isEmpty(userCondition) || TextUtils.isEmpty(gId)) {
			return;
		}

		// check if tender already exist in tenderTable
		String selectQuery = "select count(*) from " + DATABASE_TABLE_TENDERS
				+ " where " + key_tsrno + " = ? and " + key_isGroup + " = ? ";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { tsrno, "1" });
		if (cursor.moveToFirst()) {
			String count = cursor.getString(0);
			// With subNo "7" and no customer id, the copy source must match " subno = 7 and custId
			// = 0 ". If no row matches, nothing is copied and the group row below is still
			// written, but the readers' join with tblTenders then leaves it out.
			if (count != null && count.equals("0")) {
				// if tender do not exit in tenderTable
				String insertQuery = "Insert into "
						+ DATABASE_TABLE_TENDERS
						+ " ("
						+ key_tcno
						+ ", "
						+ key_tenderValue
						+ ", "
						+ key_deptName
						+ ", "
						+ key_tenderBrief
						+ ", "
						+ key_closingDate
						+ ", "
						+ key_state
						+ ", "
						+ key_country
						+ ", "
						+ key_companyName
						+ ", "
						+ key_tsrno
						+ ", "
						+ key_city
						+ ", "
						+ key_currency
						+ ", "
						+ key_updateDate
						+ ", "
						+ key_KeyWord
						+ ", "
						+ key_tenderValueFull
						+ ", "
						+ key_tenderDate
						+ ", "
						+ key_continent
						+ ", "
						+ Key_isGroup
						+ ", "
						+ Key_isDocument
						+ ", "
						+ Key_isCorrigendum
						+ ", "
						+ Key_isPq
						+ ") select "
						+ key_tcno
						+ ", "
						+ key_tenderValue
						+ ", "
						+ key_deptName
						+ ", "
						+ key_tenderBrief
						+ ", "
						+ key_closingDate
						+ ", "
						+ key_state
						+ ", "
						+ key_country
						+ ", "
						+ key_companyName
						+ ", "
						+ key_tsrno
						+ ", "
						+ key_city
						+ ", "
						+ key_currency
						+ ", "
						+ key_updateDate
						+ ", "
						+ key_KeyWord
						+ ", "
						+ key_tenderValueFull
						+ ", "
						+ key_tenderDate
						+ ", "
						+ key_continent
						+ ", '1' ,"
						+ Key_isDocument
						+ ", "
						+ Key_isCorrigendum
						+ ", "
						+ Key_isPq
						+ " from "
						+ DATABASE_TABLE_TENDERS
						+ " where "
						+ key_tsrno
						+ " = ? and "
						+ getSubCondition(activity);
				db.execSQL(insertQuery, new Object[] { tsrno });
			}

		}
		cursor.close();

		String insertGroupTendersQuery = "INSERT INTO "
				+ DATABASE_TABLE_GROUP_TENDERS + " ( " + key_tcno + ","
				+ key_group_tsrno + " , " + key_group_id + " , "
				+ userCondition + " , " + key_fav + " , " + key_view + " , "
				+ key_group_shareDate + " , " + key_group_updateDate + " , "
				+ key_group_firstShareTender + " ) VALUES (?, ?, ?, ?, ?, ?, ?, ? , ? )";
		SQLiteStatement stmt1 = db.compileStatement(insertGroupTendersQuery);

		// update or insert in group tenders table
		ContentValues values = new ContentValues();
		// The update writes isFav and isViewd exactly as passed, so an unviewed "0" is stored as
		// "0" here, while the insert branch stores NULL.
		values.put(key_fav, isFav);
		values.put(key_view, isView);
		// deleteFlag revives a soft-deleted row by resetting isDelete to "0"; without it, a
		// deleted row stays hidden even though its update date changes.
		if (deleteFlag) {
			values.put(key_group_delete, "0");
		}

		// The yyyy-MM-dd HH:mm:ss layout has fixed width, so the readers' ORDER BY updateDate DESC
		// sorts these values correctly as text.
		values.put(key_group_updateDate, date);
		int isUpdate = db.update(DATABASE_TABLE_GROUP_TENDERS, values,
				key_group_tsrno + " = ? and " + userCondition
						+ " = ? and " + key_group_id + " =? ", new String[] {
						tsrno, gId, groupId });

		if (isUpdate == 0) {

			mobileNo = GetPreferences.getPreferences(activity, "mobileNo");
			stmt1.bindString(1, tcno);
			stmt1.bindString(2, tsrno);
			stmt1.bindString(3, groupId);
			stmt1.bindString(4, gId);
			stmt1.bindString(5, isFav);
			if (!TextUtils.isEmpty(isView) && isView.equalsIgnoreCase("1")) {
				stmt1.bindString(6, isView);
			} else {
				stmt1.bindNull(6);
			}
			stmt1.bindString(7, date);
			stmt1.bindString(8, date);
			stmt1.bindString(9, mobileNo);
			stmt1.executeInsert();
			stmt1.clearBindings();
		}
		stmt1.close();

	}

	/**
	 * Same as addTenderGroup, but a newly inserted tblGroupTenders row also gets sendingSubNo in
	 * its subno column, bound at position 10. Updates of an existing row leave subno as it is.
	 */
	public void addMultipleTenderGroup(Context activity, String groupId,
			String tsrno, String tcno, String isFav, String isView,
			boolean deleteFlag, String sendingSubNo) {

		String gId = "", userCondition = "", mobileNo = "";
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
		SQLiteDatabase db = DBController.getInstance(activity)
				.getWritableDatabase();

		// getting current userStatus in preference
		String userStatus = GetPreferences.getPreferences(activity,
				Constants.IS_USERSTATUS);
		if (userStatus != null
				&& (userStatus.equals("1") || userStatus
						.equals("4"))) {

			userCondition = key_group_custId;
			gId = getCustId(activity);

		} else if (userStatus != null
				&& (userStatus.equals("2") || userStatus
						.equals("3"))) {
			userCondition = key_group_subno;
			gId = GetPreferences.getPreferences(activity, "subNo");
		}

		if (TextUtils.isEmpty(userCondition) || TextUtils.isEmpty(gId)) {
			return;
		}

		// check if tender already exist in tenderTable
		String selectQuery = "select count(*) from " + DATABASE_TABLE_TENDERS
				+ " where " + key_tsrno + " = ? and " + key_isGroup + " = ? ";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { tsrno, "1" });
		if (cursor.moveToFirst()) {
			String count = cursor.getString(0);
			if (count != null && count.equals("0")) {
				// if tender do not exit in tenderTable
				String insertQuery = "Insert into "
						+ DATABASE_TABLE_TENDERS
						+ " ("
						+ key_tcno
						+ ", "
						+ key_tenderValue
						+ ", "
						+ key_deptName
						+ ", "
						+ key_tenderBrief
						+ ", "
						+ key_closingDate
						+ ", "
						+ key_state
						+ ", "
						+ key_country
						+ ", "
						+ key_companyName
						+ ", "
						+ key_tsrno
						+ ", "
						+ key_city
						+ ", "
						+ key_currency
						+ ", "
						+ key_updateDate
						+ ", "
						+ key_KeyWord
						+ ", "
						+ key_tenderValueFull
						+ ", "
						+ key_tenderDate
						+ ", "
						+ key_continent
						+ ", "
						+ Key_isGroup
						+ ", "
						+ Key_isDocument
						+ ", "
						+ Key_isCorrigendum
						+ ", "
						+ Key_isPq
						+ ") select "
						+ key_tcno
						+ ", "
						+ key_tenderValue
						+ ", "
						+ key_deptName
						+ ", "
						+ key_tenderBrief
						+ ", "
						+ key_closingDate
						+ ", "
						+ key_state
						+ ", "
						+ key_country
						+ ", "
						+ key_companyName
						+ ", "
						+ key_tsrno
						+ ", "
						+ key_city
						+ ", "
						+ key_currency
						+ ", "
						+ key_updateDate
						+ ", "
						+ key_KeyWord
						+ ", "
						+ key_tenderValueFull
						+ ", "
						+ key_tenderDate
						+ ", "
						+ key_continent
						+ ", '1' ,"
						+ Key_isDocument
						+ ", "
						+ Key_isCorrigendum
						+ ", "
						+ Key_isPq
						+ " from "
						+ DATABASE_TABLE_TENDERS
						+ " where "
						+ key_tsrno
						+ " = ? and "
						+ getSubCondition(activity);
				db.execSQL(insertQuery, new Object[] { tsrno });
			}

		}
		cursor.close();

		String subNoTable = "";
		String subNoValues = "";
	
		// The extra column and placeholder are appended for every user status.
		subNoTable = " , " + key_group_subno;
		subNoValues = ", ?";
		
		String insertGroupTendersQuery = "INSERT INTO "
				+ DATABASE_TABLE_GROUP_TENDERS + " ( " + key_tcno + ","
				+ key_group_tsrno + " , " + key_group_id + " , "
				+ userCondition + " , " + key_fav + " , " + key_view + " , "
				+ key_group_shareDate + " , " + key_group_updateDate + " , "
				+ key_group_firstShareTender + subNoTable
				+ " ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?"
				+ subNoValues + " )";
		SQLiteStatement stmt1 = db.compileStatement(insertGroupTendersQuery);

		// update or insert in group tenders table
		ContentValues values = new ContentValues();
		values.put(key_fav, isFav);
		values.put(key_view, isView);
		if (deleteFlag) {
			values.put(key_group_delete, "0");
		}

		values.put(key_group_updateDate, date);
		
		int isUpdate = db.update(
				DATABASE_TABLE_GROUP_TENDERS,
				values,
				key_group_tsrno + " = ? and " + userCondition + " = ? and "
						+ key_group_id + " =? ", new String[] { tsrno, gId,
						groupId });
		if (isUpdate == 0) {

			mobileNo = GetPreferences.getPreferences(activity, "mobileNo");
			stmt1.bindString(1, tcno);
			stmt1.bindString(2, tsrno);
			stmt1.bindString(3, groupId);
			stmt1.bindString(4, gId);
			stmt1.bindString(5, isFav);
			if (!TextUtils.isEmpty(isView) && isView.equalsIgnoreCase("1")) {
				stmt1.bindString(6, isView);
			} else {
				stmt1.bindNull(6);
			}
			stmt1.bindString(7, date);
			stmt1.bindString(8, date);
			stmt1.bindString(9, mobileNo);
			stmt1.bindString(10, sendingSubNo);
			stmt1.executeInsert();
			stmt1.clearBindings();
		}

	}

	/**
	 * Removes a group's member rows and then its tblGroup row, as two separate statements without
	 * a transaction. The account condition only acts as a guard here, and the group's
	 * tblGroupTenders rows are not touched.
	 */
	public void deleteGroup(Context activity, String groupID) {

		SQLiteDatabase db = DBController.getInstance(activity)
				.getWritableDatabase();

		String groupTableCondition = getGroupCondition(activity);
		if (TextUtils.isEmpty(groupTableCondition)
				|| TextUtils.isEmpty(groupID)) {
			return;
		}

		String query = "delete from " + DATABASE_TABLE_USER_TENDERS
				+ " where " + key_group_id + " = ?";
		db.execSQL(query, new Object[] { groupID });

		query = "delete from " + DATABASE_TABLE_GROUP + " where "
				+ key_group_id + " = ?";

		db.execSQL(query, new Object[] { groupID });
	}

	/**
	 * Removes one member row, matched by group and userId.
	 */
	public void deleteGroupMember(Activity activity, String groupId,
			String userId) {
		SQLiteDatabase db = DBController.getInstance(
				activity.getApplicationContext()).getWritableDatabase();
		db.delete(DATABASE_TABLE_USER_TENDERS, key_group_id + " =? and "
				+ key_user_id + " =? ", new String[] { groupId, userId });
	}

	/**
	 * Replaces a group's member list with jsonArray. Unlike addGroup, every row gets the current
	 * account's custId or subNo instead of per-member values. The delete runs first without a
	 * transaction, so an empty or null array leaves the group with no members, and a failing
	 * insertOrThrow keeps only the rows inserted before it.
	 */
	public void addGroupMember(Context activity, JSONArray jsonArray,
			String groupId) {
		SQLiteDatabase db = DBController.getInstance(
				activity.getApplicationContext()).getWritableDatabase();
		String query = "delete from " + DATABASE_TABLE_USER_TENDERS
				+ " where " + key_group_id + " = ?";
		db.execSQL(query, new Object[] { groupId });
		JSONObject jsonObject;
		String subNo = "";
		String custId = "";
		String userStatus = GetPreferences.getPreferences(
				activity.getApplicationContext(), Constants.IS_USERSTATUS);
		if (!TextUtils.isEmpty(userStatus)
				&& (userStatus.equalsIgnoreCase("1") || userStatus
						.equalsIgnoreCase("4"))) {
			custId = GetPreferences.getPreferences(activity, Constants.CUST_ID);
		} else if (!TextUtils.isEmpty(userStatus)
				&& (userStatus.equalsIgnoreCase("2") || userStatus
						.equalsIgnoreCase("3"))) {
			subNo = GetPreferences.getPreferences(
					activity.getApplicationContext(), "subNo");
		}
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null) {
					ContentValues userTable = new ContentValues();
					userTable.put(key_user_id,
							jsonObject.optString("GroupUserId"));
					userTable.put(key_user_status,
							jsonObject.optString("DisplayText"));
					userTable.put(key_user_number,
							jsonObject.optString("MobileNo"));
					userTable.put(key_group_id, groupId);
					userTable.put(
							key_user_name,
							getName(
									activity.getApplicationContext(),
									jsonObject
											.optString("MobileNo")));
					userTable.put(key_user_subNo, subNo);
					userTable.put(key_user_custId, custId);

					db.insertOrThrow(DATABASE_TABLE_USER_TENDERS, null,
							userTable);
					userTable.clear();
				}
			}
		}
	}

	/**
	 * Lists a group's members, repeating the group's creation date on each row. The name is looked
	 * up again in contacts from the number in column 2, falling back to the number itself; the
	 * stored name in column 1 is not used.
	 */
	public List<UserBean> getGroupDetail(Context activity, String groupId) {
		List<UserBean> list = new ArrayList<UserBean>();
		String query = "select " + key_group_creationDate + ", u."
				+ key_user_name + "," + key_user_number + ","
				+ key_user_status + ", " + key_user_id + " from "
				+ DATABASE_TABLE_USER_TENDERS + " u" + " INNER JOIN "
				+ DATABASE_TABLE_GROUP + " g" + " ON " + "g." + key_group_id
				+ "=u." + key_group_id + " where u." + key_group_id + "=? ";
		SQLiteDatabase db = DBController.getInstance(activity)
				.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, new String[] { groupId });

		if (cursor.moveToFirst()) {
			do {
				UserBean bean = new UserBean();
				bean.setGroupDate(cursor.getString(0));
				bean.setUserName(getNameForGroupDetailOnly(activity,
						cursor.getString(2)));
				bean.setMobileNo(cursor.getString(2));
				bean.setStatus(cursor.getString(3));
				bean.setUserId(cursor.getString(4));
				list.add(bean);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * Lists groups that have at least one member row, without duplicates and sorted by name. For
	 * status 1/4 the member rows must carry the account's custId. For 2/3 the subNo only has to be
	 * present, and every group with members is listed. Each bean's count is the account's
	 * non-deleted group tenders plus the scan count from DbScanTenderOperation.
	 */
	public List<GroupBean> getGroupList(Context activity) {

		List<GroupBean> list = new ArrayList<GroupBean>();
		SQLiteDatabase db = DBController.getInstance(activity)
				.getReadableDatabase();
		DbScanTenderOperation dbScanTenderOperation = new DbScanTenderOperation();
		String userTableCondition = "";
		String consditionValue = "";
		String userStatus = GetPreferences.getPreferences(activity,
				Constants.IS_USERSTATUS);
		if (!TextUtils.isEmpty(userStatus)
				&& (userStatus.equalsIgnoreCase("1") || userStatus
						.equalsIgnoreCase("4"))) {
			consditionValue = GetPreferences.getPreferences(activity,
					Constants.CUST_ID);
			userTableCondition = key_user_custId;
		} else if (!TextUtils.isEmpty(userStatus)
				&& (userStatus.equalsIgnoreCase("2") || userStatus
						.equalsIgnoreCase("3"))) {
			consditionValue = GetPreferences.getPreferences(activity, "subNo");
			userTableCondition = key_user_subNo;

		}
		System.out.println("while getting all groups from database, subNo from preff = " + GetPreferences.getPreferences(activity, "subNo"));

		logOfGroupTable(activity);
		if (!TextUtils.isEmpty(consditionValue)
				&& !TextUtils.isEmpty(userTableCondition)) {
			String query;
			Cursor cursor = null;
			if (!TextUtils.isEmpty(userStatus)
					&& (userStatus.equalsIgnoreCase("1") || userStatus
							.equalsIgnoreCase("4"))) {

				query = "select distinct g." + key_group_id + ", g."
						+ key_group_name + " , " + key_group_creationDate
						+ " from " + DATABASE_TABLE_USER_TENDERS
						+ " u JOIN  " + DATABASE_TABLE_GROUP
						+ " g ON u." + key_group_id + " = g."
						+ key_group_id + " where u." + userTableCondition
						+ "=? order by g." + key_group_name + " ASC;";
				cursor = db.rawQuery(query, new String[] { consditionValue });
			} else if (!TextUtils.isEmpty(userStatus)
					&& (userStatus.equalsIgnoreCase("2") || userStatus
							.equalsIgnoreCase("3"))) {

				query = "select distinct g." + key_group_id + ", g."
						+ key_group_name + " , " + key_group_creationDate
						+ " from " + DATABASE_TABLE_USER_TENDERS
						+ " u JOIN  " + DATABASE_TABLE_GROUP
						+ " g ON u." + key_group_id + " = g."
						+ key_group_id + " order by g." + key_group_name
						+ " ASC;";
				cursor = db.rawQuery(query, null);
			}
			// cursor is always set by this point, because both branches test the same statuses as
			// the guard that set userTableCondition.
			if (cursor.moveToFirst()) {
				do {
					GroupBean bean = new GroupBean();
					bean.setGroupId(cursor.getString(cursor
							.getColumnIndex(key_group_id)));
					bean.setGroupName(cursor.getString(cursor
							.getColumnIndex(key_group_name)));
					bean.setGroupDate(cursor.getString(cursor
							.getColumnIndex(key_group_creationDate)));
					bean.setFlag(false);
					String query1;
					Cursor cursor1;
					// set tender count
					if (!TextUtils
							.isEmpty(cursor.getString(cursor
									.getColumnIndex(key_group_id)))) {
						// Same count as getGroupCount, built with the group id and the account
						// value written into the SQL text.
						query1 = "select count(*) from "
								+ DATABASE_TABLE_GROUP_TENDERS + " where "
								+ key_group_id + " = '"
								+ cursor.getString(cursor.getColumnIndex(key_group_id))
								+ "' and " + key_group_delete + " = 0 and "
								+ userTableCondition + " = " + consditionValue;
						cursor1 = db.rawQuery(query1, null);
						int scanTenderCount = dbScanTenderOperation
								.getScanTenderCount(activity, cursor.getString(cursor.getColumnIndex(key_group_id)));
						int tenderCount = 0;
						if (cursor1.moveToFirst()) {
							// Example: 3 tender rows plus 2 scan tenders give the count "5".
							tenderCount = Integer.parseInt(cursor1.getString(0));
						}
						cursor1.close();
						bean.setGroupCount(String.valueOf(tenderCount + scanTenderCount));
					}

					list.add(bean);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return list;
	}
	
	
	/**
	 * Prints the subNo of each tblUser row to standard output; any exception is printed and
	 * ignored.
	 */
	private void logOfGroupTable(Context context) {
	    System.out.println("going to log tbleUsers subNo, data");
		try {
		   String 	query = "select * from " + DATABASE_TABLE_USER_TENDERS;
			Cursor c = DBController.getInstance(context).getReadableDatabase().rawQuery(query, null);
			  if (c != null && c.moveToFirst()) {
				  // moveToFirst already placed the cursor on row 0, so the loop reads before
				  // moving on and covers exactly getCount rows.
				  for (int i = 0; i < c.getCount(); i++) {
				      System.out.println("pos " + i + " " + c.getString(c.getColumnIndex(key_user_subNo)));
				      c.moveToNext();
				  }
			  }
			  else {
			      System.out.println("logOfGroupTable cursor getting null...");
			  }
			  if (c != null) {
			      c.close();
			  }
			} catch (Exception e) {
				e.printStackTrace();
		}
	}
	

	/**
	 * Counts the non-deleted tblGroupTenders rows of groupId for the account, without scan
	 * tenders, and returns 0 when the cursor has no row. tblUser's subNo name is used for the
	 * subno column of tblGroupTenders, which SQLite treats as the same name.
	 */
	public int getGroupTenderCount(Context activity, String groupId) {
		int finalCount = 0;
		SQLiteDatabase db = DBController.getInstance(activity)
				.getReadableDatabase();
		String userTableCondition = "";
		String consditionValue = "";

		// getting user status
		String userStatus = GetPreferences.getPreferences(activity,
				Constants.IS_USERSTATUS);
		if (!TextUtils.isEmpty(userStatus)
				&& (userStatus.equalsIgnoreCase("1") || userStatus
						.equalsIgnoreCase("4"))) {
			consditionValue = GetPreferences.getPreferences(activity,
					Constants.CUST_ID);
			userTableCondition = key_user_custId;
		} else if (!TextUtils.isEmpty(userStatus)
				&& (userStatus.equalsIgnoreCase("2") || userStatus
						.equalsIgnoreCase("3"))) {
			consditionValue = GetPreferences.getPreferences(activity, "subNo");
			userTableCondition = key_user_subNo;

		}

		String query1 = "select count(*) from " + DATABASE_TABLE_GROUP_TENDERS
				+ " where " + key_group_id + " = ? and "
				+ key_group_delete + " = 0 and " + userTableCondition + " = "
				+ consditionValue;
		Cursor cursor1 = db.rawQuery(query1, new String[] { String.valueOf(groupId) });
		if (cursor1 != null && cursor1.moveToFirst()) {
			int tenderCount = cursor1.getInt(0);
			finalCount = tenderCount;
			cursor1.close();
		}

		return finalCount;
	}

	/**
	 * Looks up a display name for mobNo through ContactsContract.PhoneLookup and returns the
	 * number itself when nothing matches. With several matching contacts, the last one read wins.
	 * Reading contacts needs the READ_CONTACTS permission.
	 */
	public String getNameForGroupDetailOnly(Context activity, String mobNo) {
		String contactName = mobNo;
		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(mobNo));
		String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME };

		ContentResolver cr = activity.getApplicationContext()
				.getContentResolver();

		Cursor cur = cr.query(uri, projection, null, null, null);
		if (cur.moveToFirst()) {
			do {
				contactName = cur.getString(0);
			} while (cur.moveToNext());
		}
		cur.close();
		return contactName;
	}

	/**
	 * Like getNameForGroupDetailOnly, but the user's own number, compared ignoring case, becomes "
	 * Me" with its leading spaces kept.
	 */
	public String getName(Context activity, String mobNo) {
		String ownMobNo = GetPreferences.getPreferences(activity,
				"mobileNo");
		String contactName = mobNo;
		if (ownMobNo.equalsIgnoreCase(mobNo)) {
			contactName = "       Me";
		} else {
			Uri uri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(mobNo));
			String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME };

			ContentResolver cr = activity.getApplicationContext()
					.getContentResolver();

			Cursor cur = cr.query(uri, projection, null, null, null);
			if (cur.moveToFirst()) {
				do {
					contactName = cur.getString(0);
				} while (cur.moveToNext());
			}
			cur.close();
		}

		return contactName;
	}

	/**
	 * Returns false when the current account is already "Group Admin" (in any letter case) of a
	 * group with this name, ignoring case, under the stored mobile number. Otherwise it returns
	 * true, which lets the name be used. With an unknown status, refValue stays "" and custId is
	 * the column searched.
	 */
	public boolean getGroupNameValidation(Context activity, String groupName) {
		boolean result = true;
		String userStatus;
		String userTableRefKey;
		String refValue = "";
		userStatus = GetPreferences.getPreferences(activity,
				Constants.IS_USERSTATUS);
		userTableRefKey = key_user_custId;
		String mobileNbr = GetPreferences.getPreferences(activity, "mobileNo");
		if (!TextUtils.isEmpty(userStatus)
				&& (userStatus.equalsIgnoreCase("1") || userStatus
						.equalsIgnoreCase("4"))) {

			refValue = GetPreferences.getPreferences(activity, Constants.CUST_ID);

			userTableRefKey = key_user_custId;
		} else if (!TextUtils.isEmpty(userStatus)
				&& (userStatus.equalsIgnoreCase("2") || userStatus
						.equalsIgnoreCase("3"))) {

			refValue = GetPreferences.getPreferences(activity, "subNo");
			userTableRefKey = key_user_subNo;
		}
		// The user id, mobile number and group name are all bound.
		String query = "select distinct g." + key_group_name + " from "
				+ DATABASE_TABLE_GROUP + " g" + " INNER JOIN "
				+ DATABASE_TABLE_USER_TENDERS + " u" + " on g."
				+ key_group_id + "=" + "u." + key_group_id + " where "
				+ userTableRefKey + " = ? and "
				+ key_user_status + "='Group Admin' COLLATE NOCASE and "
				+ key_user_number + "= ? and g."
				+ key_group_name + "= ? COLLATE NOCASE";
		SQLiteDatabase db = DBController.getInstance(activity)
				.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(refValue),
				String.valueOf(mobileNbr), String.valueOf(groupName) });

		if (cursor.moveToFirst()) {
			result = false;
		}
		cursor.close();
		return result;

	}

	/**
	 * Group name by id; "" for an empty id or an unknown group.
	 */
	public String getGroupName(Context activity, String groupId) {
		String query;
		String name = "";
		SQLiteDatabase db = DBController.getInstance(activity)
				.getReadableDatabase();

		if (!TextUtils.isEmpty(groupId)) {
			query = "select " + key_group_name + " from " + DATABASE_TABLE_GROUP
					+ " where " + key_group_id + "=?";
			Cursor cursor1 = db.rawQuery(query, new String[] { groupId });

			if (cursor1.moveToFirst()) {
				name = cursor1.getString(0);
			}
			cursor1.close();

		}

		return name;
	}

	/**
	 * Mobile number of the first member whose status is exactly "Group Admin" (case-sensitive
	 * here, unlike getGroupNameValidation), or null when there is none.
	 */
	public String getGroupAdminID(Context activity, String groupId) {
		String query;
		String mobileNbr = null;
		SQLiteDatabase db = DBController.getInstance(activity)
				.getReadableDatabase();

		if (!TextUtils.isEmpty(groupId)) {
			query = "select " + key_user_number + " from "
					+ DATABASE_TABLE_USER_TENDERS + " where " + key_group_id
					+ "=? and " + key_user_status + " =? ";
			Cursor cursor1 = db.rawQuery(query, new String[] { groupId,
					"Group Admin" });

			if (cursor1 != null && cursor1.moveToFirst()) {

				mobileNbr = cursor1.getString(0);
			}
			cursor1.close();
		}

		return mobileNbr;
	}

	/**
	 * Same count as getGroupTenderCount, returned as text and without scan tenders; "0" when the
	 * account or groupId is missing.
	 */
	public String getGroupCount(Context activity, String groupId) {
		String query;
		SQLiteDatabase db = DBController.getInstance(activity)
				.getReadableDatabase();
		String userTableCondition = "";
		String consditionValue = "";
		String count = "0";
		String userStatus = GetPreferences.getPreferences(activity,
				Constants.IS_USERSTATUS);
		if (!TextUtils.isEmpty(userStatus)
				&& (userStatus.equalsIgnoreCase("1") || userStatus
						.equalsIgnoreCase("4"))) {
			consditionValue = GetPreferences.getPreferences(activity,
					Constants.CUST_ID);
			userTableCondition = key_user_custId;
		} else if (!TextUtils.isEmpty(userStatus)
				&& (userStatus.equalsIgnoreCase("2") || userStatus
						.equalsIgnoreCase("3"))) {
			consditionValue = GetPreferences.getPreferences(activity, "subNo");
			userTableCondition = key_user_subNo;

		}
		if (!TextUtils.isEmpty(consditionValue)
				&& !TextUtils.isEmpty(userTableCondition)
				&& !TextUtils.isEmpty(groupId)) {
			query = "select count(*) from " + DATABASE_TABLE_GROUP_TENDERS
					+ " where " + key_group_id + " = ? and "
					+ key_group_delete + " = 0 and " + userTableCondition
					+ " = " + consditionValue;
			Cursor cursor1 = db.rawQuery(query, new String[] { groupId });

			if (cursor1.moveToFirst()) {
				count = cursor1.getString(0);
			}
			cursor1.close();

		}

		return count;
	}

	/**
	 * Returns "members,pending": Accepted plus Group Admin rows before the comma, Pending Request
	 * rows after it. Example: 3 accepted, 1 admin and 2 pending give "4,2". An aggregate without
	 * GROUP BY always returns one row, so for an unknown group both SUMs are NULL, getInt reads
	 * them as 0, and the result is "0,0".
	 */
	public String getGroupUserCount(String groupId, Context activity) {
		String query;
		SQLiteDatabase db = DBController.getInstance(activity)
				.getReadableDatabase();
		String count = null;
		query = "SELECT SUM(CASE WHEN " + key_user_status + " = ? or "
				+ key_user_status + "  = ? THEN 1 ELSE 0 END),SUM(CASE WHEN "
				+ key_user_status + "  = "
				+ " ? " + " THEN 1 ELSE 0 END) FROM " + DATABASE_TABLE_USER_TENDERS
				+ " where " + key_group_id + "= ?";

		Cursor cursor1 = db.rawQuery(query, new String[] { "Accepted",
				"Group Admin", "Pending Request", groupId });

		if (cursor1 != null && cursor1.moveToFirst()) {
			count = cursor1.getInt(0) + "," + cursor1.getInt(1);
		}
		if (cursor1 != null) {
			cursor1.close();
		}

		return count;
	}
	
	/**
	 * Returns true only when exactly one tblGroup row was renamed.
	 */
	public boolean changeGroupName(Context activity, String newGroupName, String mGroupId) {
		SQLiteDatabase db = DBController.getInstance(activity)
				.getWritableDatabase();  
		boolean result = false;
		ContentValues groupContentvalues = new ContentValues();
		groupContentvalues.put(key_group_name, newGroupName);

		int isUpdate = db.update(DATABASE_TABLE_GROUP,
				groupContentvalues,key_group_id + " =? ",
				new String[] { mGroupId });
		
		if(isUpdate==1)
		{
			result = true;
		}
		
		return result;
		
	}

	/**
	 * Builds "custId = X" for status 1/4 or "subNo = Y" for 2/3 from preferences, or null when
	 * either part is missing. deleteGroup uses it only to decide whether to proceed.
	 */
	private String getGroupCondition(Context activity) {
		String groupTableCondition = null;
		String userTableCondition = "";
		String consditionValue = "";

		String userStatus = GetPreferences.getPreferences(activity,
				Constants.IS_USERSTATUS);
		if (!TextUtils.isEmpty(userStatus)
				&& (userStatus.equalsIgnoreCase("1") || userStatus
						.equalsIgnoreCase("4"))) {
			consditionValue = GetPreferences.getPreferences(activity,
					Constants.CUST_ID);
			userTableCondition = key_group_custId;
		} else if (!TextUtils.isEmpty(userStatus)
				&& (userStatus.equalsIgnoreCase("2") || userStatus
						.equalsIgnoreCase("3"))) {
			consditionValue = GetPreferences.getPreferences(activity, "subNo");
			userTableCondition = key_user_subNo;
		}

		if (!TextUtils.isEmpty(userTableCondition)
				&& !TextUtils.isEmpty(consditionValue)) {
			groupTableCondition = userTableCondition + " = "
					+ consditionValue;
		}
		return groupTableCondition;
	}

	/**
	 * Filter that picks the source row when addTenderGroup copies a tender. With subNo "7" and a
	 * customer id of "0" or none it returns " subno = 7 and custId = 0 "; with customer id "12" it
	 * returns " subno = 7 and custId = 12 ". Without a stored subNo the result is a single space.
	 */
	private String getSubCondition(Context activity) {
		String query = " ";
		String subNo = GetPreferences.getPreferences(activity, "subNo");
		if (!TextUtils.isEmpty(subNo)) {
			query = " " + key_group_subno + " = " + subNo + " and "
					+ key_group_custId + " = 0 ";
			String custId = GetPreferences.getPreferences(activity,
					 Constants.CUST_ID);
			if (!TextUtils.isEmpty(custId) && !custId.equalsIgnoreCase("0")) {
				query = " " + key_group_subno + " = " + subNo + " and "
						+ key_group_custId + " = " + custId + " ";
			}
		}
		return query;

	}

	/**
	 * Customer id used when writing group rows: the stored value, or "0" when it is empty or "0".
	 */
	private String getCustId(Context activity) {
		String custId = "0";
		String custString = GetPreferences.getPreferences(activity, Constants.CUST_ID);
		if(!TextUtils.isEmpty(custString) && ! custString.equalsIgnoreCase("0")){
			custId = custString;
		}
		return custId;	
	}
	
	/**
	 * Deletes every tblUser row for all groups, prints any exception, then logs the table.
	 * addGroup calls it inside its own transaction when loading the full group list.
	 */
	public void deleteGroupUserTable(Context context){
	  try {
		DBController.getInstance(context).getWritableDatabase().delete(DATABASE_TABLE_USER_TENDERS, null, null);
	} catch (Exception e) {
		e.printStackTrace();
	}
	  System.out.println("after deleting userTable, going to show log for this table...");
	  logOfGroupTable(context);
		
	}
	
}
