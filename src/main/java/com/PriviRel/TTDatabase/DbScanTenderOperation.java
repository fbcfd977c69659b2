/*
 * Keeps scanned tender images shared into groups in the tblGroupScanTenders SQLite table, using
 * the DBController singleton's database. insertScanTender refreshes the update date of an image
 * already recorded for the group, or inserts a new row. getScanTenders pages through a group's
 * non-deleted images with the latest update first. For each image it adds an unread comment count
 * from DbGroupsCommentsOperation, the first sharer's display name from getName and a reformatted
 * share date. getScanTenderCount and deleteScanTender count and soft-delete rows by the same
 * isDelete flag the listing filters on.
 */
package com.PriviRel.TTDatabase;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.PriviRel.beans.ScanTenderBean;
import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class DbScanTenderOperation {
	// Table name
	private static final String DATABASE_TABLE_GROUP_SCAN_TENDER = "tblGroupScanTenders";

	/**
	 * Column names: id is the table key, and imgId with groupId identifies an image within a
	 * group. shareDate is read back as "yyyy-MM-dd H:m:s" text for convertDateFormat.
	 */
	public static final String key_img_primary_id = "id";
	public static final String key_img_id = "imgId";
	public static final String key_img_path = "imgPath";
	public static final String key_img_group_id = "groupId";
	public static final String key_img_cust_id = "custId";
	public static final String key_img_sub_no = "subNo";

	public static final String key_img_file_name = "imgFileName";
	public static final String key_img_update_date = "updateDate";
	public static final String key_img_share_date = "shareDate";
	public static final String key_img_first_share = "firstShareTender";

	// this is used in soft delete the tender
	public static final String key_img_is_delete = "isDelete";

	// insert the scan tender set into the data base
	public boolean insertScanTender(Context mContext,
			ScanTenderBean scanTenderBean) {
		boolean insertStatus = false;
		SQLiteDatabase db = DBController.getInstance(mContext)
				.getWritableDatabase();

		String[] selectColumns = { key_img_id };
		String selection = key_img_id + "=? and " + key_img_group_id
				+ " =? ";
		String[] conditionValues = { scanTenderBean.getId(),
				scanTenderBean.getGroupId() };

		Cursor cursor = db.query(DATABASE_TABLE_GROUP_SCAN_TENDER,
				selectColumns, selection, conditionValues, null, null, null);

		int tenderId = 0;
		// if the image is already shared only change the update date
		if (cursor != null && cursor.moveToFirst()) {
			tenderId = cursor.getInt(0);
			cursor.close();

			if (tenderId != 0) {
				ContentValues updateImgData = new ContentValues();
				updateImgData.put(
						DbScanTenderOperation.key_img_update_date,
						scanTenderBean.getUpdateDate());

				// The update reuses the lookup's selection and arguments, so every row with this
				// imgId and groupId gets the new date.
				int update = db.update(
						DATABASE_TABLE_GROUP_SCAN_TENDER, updateImgData,
						selection, conditionValues);
				if (update != 0)
					insertStatus = true;
				return insertStatus;
			}
		}
		if (cursor != null)
			cursor.close();

		// if this is new tender then insert the tender
		ContentValues insertTenderData = new ContentValues();
		insertTenderData.put(key_img_id, scanTenderBean.getId());
		insertTenderData.put(key_img_path, scanTenderBean.getPath());
		insertTenderData.put(key_img_file_name,
				scanTenderBean.getFileName());

		insertTenderData.put(key_img_group_id, scanTenderBean.getGroupId());

		insertTenderData.put(key_img_cust_id, scanTenderBean.getCustId());
		insertTenderData.put(key_img_sub_no, scanTenderBean.getSubNo());

		insertTenderData.put(key_img_share_date,
				scanTenderBean.getShareDate());
		insertTenderData.put(key_img_update_date,
				scanTenderBean.getUpdateDate());
		insertTenderData.put(key_img_first_share,
				scanTenderBean.getFirstShare());

		long id = db.insert(DATABASE_TABLE_GROUP_SCAN_TENDER, null,
				insertTenderData);
		if (id != -1)
			insertStatus = true;

		return insertStatus;
	}

	// getting list of tenders
	public ArrayList<ScanTenderBean> getScanTenders(Context mContext,
			String groupId, int pageNo) {

		ArrayList<ScanTenderBean> scanImgList = new ArrayList<>();

		SQLiteDatabase db = DBController.getInstance(mContext)
				.getReadableDatabase();

		GetPreferences.getPreferences(mContext,
				Constants.IS_USERSTATUS);

		DbGroupsCommentsOperation dbGroupsComments = new DbGroupsCommentsOperation();

		String[] nonSubColumns = { key_img_id, key_img_path,
				key_img_file_name, key_img_share_date, key_img_first_share,
				key_img_group_id };
		String nonSubSelection = key_img_group_id + "=? and "
				+ key_img_is_delete + "=? ";
		String[] nonSubConditionValues = { groupId, "0" };
		String orderBy = key_img_update_date + " DESC";

		Cursor cursor = db.query(DATABASE_TABLE_GROUP_SCAN_TENDER,
				nonSubColumns, nonSubSelection, nonSubConditionValues, null,
				null, orderBy, String.valueOf(pageNo * 30));

		if (cursor != null && cursor.moveToFirst()) {

			do {
				ScanTenderBean singleScanImg = new ScanTenderBean();

				singleScanImg.setGroupId(cursor.getString(cursor.getColumnIndex(key_img_group_id)));
				singleScanImg.setId(cursor.getString(cursor.getColumnIndex(key_img_id)));
				singleScanImg.setPath(cursor.getString(cursor.getColumnIndex(key_img_path)));
				singleScanImg.setFileName(cursor.getString(cursor.getColumnIndex(key_img_file_name)));
				singleScanImg.setShareDate(cursor.getString(cursor.getColumnIndex(key_img_share_date)));

				// firstShareTender holds a phone number, which getName turns into padded "Me" or a
				// contact name.
				singleScanImg.setFirstShare(getName(
						mContext,
						cursor.getString(cursor
								.getColumnIndex(key_img_first_share))));

				// geting the new comment count in the group
				singleScanImg.setCommentCount(dbGroupsComments
						.getUnReadCommentCount(groupId, cursor.getString(cursor
								.getColumnIndex(key_img_id)), mContext));

				// The raw share date set above is overwritten here with the converted text. It
				// becomes "" when empty and null when it does not parse.
				String date = cursor.getString(cursor
						.getColumnIndex(key_img_share_date));
				if (!TextUtils.isEmpty(date)) {
					date = convertDateFormat(date);
					singleScanImg.setShareDate(date);
				} else {
					singleScanImg.setShareDate("");
				}
				scanImgList.add(singleScanImg);
			} while (cursor.moveToNext());

		}
		if (cursor != null)
			cursor.close();

		return scanImgList;
	}

	/**
	 * Counts the group's non-deleted rows with a bound count(*) query, the same filter as
	 * getScanTenders without the page limit. Returns 0 if no row comes back.
	 */
	public int getScanTenderCount(Context context, String groupId) {
		ArrayList<ScanTenderBean> scanImgList = new ArrayList<>();
		int scan_count = 0;
		String Selection = key_img_group_id + "=? and " + key_img_is_delete
				+ "=? ";
		String[] SelectionArgs = { groupId, "0" };

		String countQuery = "SELECT count(*) FROM "
				+ DATABASE_TABLE_GROUP_SCAN_TENDER + " where " + Selection;
		SQLiteDatabase db = DBController.getInstance(context)
				.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, SelectionArgs);
		if (cursor != null && cursor.moveToFirst()) {
			scan_count = cursor.getInt(0);
			cursor.close();
		}
		return scan_count;
	}

	// soft deletes the tender by id and group
	public boolean deleteScanTender(Context mContext, String scanId,
			String groupId) {

		SQLiteDatabase db = DBController.getInstance(mContext)
				.getWritableDatabase();

		boolean status = false;
		// Only isDelete changes, so the image drops out of getScanTenders and getScanTenderCount.
		// insertScanTender does not filter on isDelete, so a later call for the same imgId and
		// group finds this row and just updates its date.
		ContentValues softDelete = new ContentValues();
		softDelete.put(key_img_is_delete, 1);
		int update = db
				.update(DATABASE_TABLE_GROUP_SCAN_TENDER,
						softDelete,
						key_img_id + "=? and "
								+ key_img_group_id + " =? ",
						new String[] { scanId, groupId });
		if (update != 0)

			status = true;

		return status;
	}

	// Date Conversion
	private String convertDateFormat(String oldDate) {

		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd H:m:s",
				Locale.ENGLISH);
		SimpleDateFormat format2 = new SimpleDateFormat(
				"dd-MMM-yyyy 'at' hh:mm a", Locale.ENGLISH);

		String newDate = null;
		try {
			newDate = format2.format(format1.parse(oldDate));

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return newDate;
	}

	// contact name for phone number
	public String getName(Context context, String phoneNumber) {

		// get the mobile number from shared preferrence
		String mobileNo = GetPreferences.getPreferences(context,
				"mobileNo");

		// if the number is the user's own then show "Me"
		if (mobileNo.equalsIgnoreCase(phoneNumber)) {
			return "       Me";

		} else {

			// otherwise look the number up in the contacts

			String name = phoneNumber;
			Uri uri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phoneNumber));
			ContentResolver contentResolver = context.getApplicationContext()
					.getContentResolver();
			Cursor contactLookup = contentResolver.query(uri, new String[] {
					ContactsContract.PhoneLookup.DISPLAY_NAME },
					null, null, null);

			// If several contacts share the number, the last match's name is kept; with no match
			// the number itself is returned.
			if (contactLookup.moveToFirst()) {
				do {
					name = contactLookup.getString(0);
				} while (contactLookup.moveToNext());
			}
			contactLookup.close();
			return name;

		}
	}
}
