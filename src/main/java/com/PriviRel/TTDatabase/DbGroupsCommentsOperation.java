/*
 * Stores, reads and removes comments on a group's tender in the tblGroupComments SQLite table,
 * using the DBController singleton's database. addCommentInGroup fills a missing author number and
 * timestamp from preferences and the clock before it inserts, so dates are kept as "yyyy-MM-dd
 * H:m:s" text. getGroupComments reads back the group and tender's rows that are not soft-deleted.
 * For each row it shows the author through getName, reformats the date through convertDateFormat
 * and sets a delete permission through isCommentDelete. Read state lives in isRead, which
 * setCommentsRead sets and getUnReadCommentCount counts. Rows are removed outright by
 * deleteComment, which splitDeleteCommentId also drives from a comma-separated list, or hidden by
 * softDeleteComment.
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

import com.PriviRel.beans.CommentBean;
import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DbGroupsCommentsOperation {

	/**
	 * Column names of tblGroupComments: id is the table's own key, while commentId holds the
	 * bean's comment id. isDelete and isRead are compared with 0 in the queries below and set to 1
	 * by softDeleteComment and setCommentsRead.
	 */
	public static final String key_groupComments_id_pk = "id";
	public static final String key_groupComments_id = "commentId";
	public static final String key_groupTender_id = "tenderID";
	public static final String key_groupId = "groupId";
	public static final String key_mobileNo = "mobileNo";
	public static final String key_subNo = "subNo";
	public static final String key_custId = "custId";
	public static final String key_comment = "comment";
	public static final String key_comment_date = "commentDate";
	public static final String key_comment_is_delete = "isDelete";
	public static final String key_isRead = "isRead";

	private static final String DATABASE_TABLE_GROUPCOMMENTS = "tblGroupComments";

	/**
	 * Inserts one comment row and returns true only when the insert succeeds. It returns false
	 * without touching the database when the user status preference is missing or not 1 to 4, or
	 * when the subNo preference or the author number is empty.
	 */
	public boolean addCommentInGroup(Context context, CommentBean commentBean) {

		int GroupId = commentBean.getGroupId();
		int tenderSrNo = commentBean.getTenderId();

		int commentId = commentBean.getCommentId();
		String comment = commentBean.getComment();
		String mobileNo = commentBean.getMobileNo();
		String commentDate = commentBean.getCommentDate();

		// The user's own number serves both as the fallback author and to mark the user's own
		// comments as read at insert time.
		String userMobileNo = GetPreferences.getPreferences(context,
				"mobileNo");

		boolean flag = false;

		// if empty then it must be the user's own comment
		if (TextUtils.isEmpty(mobileNo)) {
			mobileNo = userMobileNo;
		}

		// A missing date takes the current time in the pattern convertDateFormat parses. H:m:s
		// writes unpadded fields, so 09:05:03 is stored as 9:5:3.
		if (TextUtils.isEmpty(commentDate)) {
			SimpleDateFormat dateFormt = new SimpleDateFormat(
					"yyyy-MM-dd H:m:s", Locale.ENGLISH);
			commentDate = dateFormt.format(new Date());
		}

		String condition = "";
		String conditionValue = "";

		// The user status preference picks the ownership column to write. Statuses 1 and 4 store
		// getCustId's value, which is never empty because it falls back to "0". Statuses 2 and 3
		// store the subNo preference. Any other status leaves condition empty and the insert is
		// skipped.
		String userStatus = GetPreferences.getPreferences(context,
				Constants.IS_USERSTATUS);
		if (userStatus != null
				&& (userStatus.equals("1") || userStatus.equals("4"))) {
			condition = key_custId;
			conditionValue = getCustId(context);
		} else if (userStatus != null
				&& (userStatus.equals("2") || userStatus.equals("3"))) {
			condition = key_subNo;
			conditionValue = GetPreferences.getPreferences(context,
					"subNo");
		}

		if (!TextUtils.isEmpty(condition) && !TextUtils.isEmpty(conditionValue)
				&& !TextUtils.isEmpty(mobileNo)
				&& !TextUtils.isEmpty(commentDate)) {
			SQLiteDatabase db = DBController.getInstance(context)
					.getWritableDatabase();
			ContentValues contentValues = new ContentValues();

			contentValues.put(key_groupComments_id, commentId);
			contentValues.put(key_groupTender_id, tenderSrNo);
			contentValues.put(key_groupId, GroupId);
			contentValues.put(condition, conditionValue);
			contentValues.put(key_mobileNo, mobileNo);
			contentValues.put(key_comment, comment);
			contentValues.put(key_comment_date, commentDate);

			// Comments written by the user start with isRead "1", so they never add to
			// getUnReadCommentCount; other rows get no isRead value here.
			if (userMobileNo.equalsIgnoreCase(mobileNo)) {
				contentValues.put(key_isRead, "1");
			}

			// insert returns -1 on failure, which leaves flag false.
			long id = db.insert(DATABASE_TABLE_GROUPCOMMENTS, null,
					contentValues);
			if (id != -1)
				flag = true;
		}
		return flag;
	}

	// converts the stored date into the display format
	private String convertDateFormat(String oldDate) {
		String newDate = null;
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd H:m:s",
				Locale.ENGLISH);
		SimpleDateFormat format2 = new SimpleDateFormat(
				"dd-MMM-yyyy 'at' hh:mm a", Locale.ENGLISH);
		try {
			Date date;
			date = format1.parse(oldDate);

			newDate = format2.format(date);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return newDate;
	}

	// getting all comments of the current group tender
	public ArrayList<CommentBean> getGroupComments(Context context,
			String groupID, String tSrNo) {

		ArrayList<CommentBean> commentList = new ArrayList<CommentBean>();

		SQLiteDatabase db = DBController.getInstance(context)
				.getReadableDatabase();
		Cursor cursor = db.query(DATABASE_TABLE_GROUPCOMMENTS, new String[] {
				key_groupComments_id, key_mobileNo, key_comment,
				key_comment_date, key_subNo, key_custId },
				key_groupId + " =? and " + key_groupTender_id + " =? and "
						+ key_comment_is_delete + "=? ", new String[] {
						groupID, tSrNo, "0" }, null, null,
				key_groupComments_id + " ASC ");

		// The admin's number and the user's number are fetched once, before the loop, and reused
		// in each row's delete check.
		String groupAdminNo = new DBGroupOperation().getGroupAdminID(context,
				groupID);
		// Getting user mobile no
		String userMobileNo = GetPreferences.getPreferences(context,
				"mobileNo");

		// moveToNext on a fresh cursor lands on the first row, so the do-while visits each row
		// once.
		if (cursor != null && cursor.moveToNext())

		{
			do {
				CommentBean comment = new CommentBean();
				comment.setCommentId(cursor.getInt(cursor
						.getColumnIndex(key_groupComments_id)));
				// The bean's mobile number receives getName's display text, either "Me" or a
				// contact name, so the raw number is read from the cursor again for the delete
				// check below.
				comment.setMobileNo(getName(context,
						String.valueOf(cursor.getString(cursor
								.getColumnIndex(key_mobileNo)))));
				comment.setComment(cursor.getString(cursor
						.getColumnIndex(key_comment)));

				// to check whether current user is eligible to delete comment
				if (!TextUtils.isEmpty(groupAdminNo)
						&& !TextUtils.isEmpty(cursor.getString(cursor
								.getColumnIndex(key_mobileNo)))
						&& !TextUtils.isEmpty(userMobileNo)) {
					// Deletion is granted only when the admin, author and user numbers are all
					// non-empty and isCommentDelete agrees; otherwise it is denied.
					comment.setCommentDelete(isCommentDelete(groupAdminNo,
							cursor.getString(cursor.getColumnIndex(key_mobileNo)), userMobileNo));
				} else {
					comment.setCommentDelete(false);
				}

				String date = cursor.getString(cursor
						.getColumnIndex(key_comment_date));
				// An empty stored date becomes ""; a date that fails to parse still ends up null
				// through convertDateFormat.
				if (!TextUtils.isEmpty(date)) {
					date = convertDateFormat(date);
					comment.setCommentDate(date);
				} else {
					comment.setCommentDate("");
				}

				// addCommentInGroup writes only one of custId and subNo per row, so the other
				// column here comes from whatever the table holds without it.
				comment.setCustId(cursor.getInt(cursor
						.getColumnIndex(key_custId)));
				comment.setSubNo(cursor.getInt(cursor
						.getColumnIndex(key_subNo)));

				commentList.add(comment);

			} while (cursor.moveToNext());
		}
		cursor.close();

		return commentList;
	}

	// building the sub user / customer condition
	private String getSubCondition(Context context) {

		String subCondition = " ";
		String subNo = GetPreferences.getPreferences(context, "subNo");
		if (!TextUtils.isEmpty(subNo)) {

			subCondition = " subNo = " + subNo + " and custId = 0 ";

			String custId = GetPreferences.getPreferences(context,
					Constants.CUST_ID);
			if (!TextUtils.isEmpty(custId) && !custId.equalsIgnoreCase("0")) {
				subCondition = " subNo = " + subNo + " and custId = " + custId
						+ " ";
			}
		}

		return subCondition;

	}

	/**
	 * Returns the customer id preference, or "0" when it is missing, empty or already "0", so the
	 * result is never empty.
	 */
	private String getCustId(Context context) {

		String custId = "0";
		String custString = GetPreferences.getPreferences(context,
				Constants.CUST_ID);
		if (!TextUtils.isEmpty(custString) && !custString.equalsIgnoreCase("0")) {

			custId = custString;
		}
		return custId;
	}

	// Contact name from phone no
	public String getName(Context context, String phoneNumber) {

		// get the mobile number from shared preferrence
		String mobileNo = GetPreferences.getPreferences(context,
				"mobileNo");

		// if the number is the user's own then show "Me"
		if (mobileNo.equalsIgnoreCase(phoneNumber)) {
			return "Me";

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

			// When several contacts match, the loop keeps the last one's name.
			if (contactLookup.moveToFirst()) {
				do {
					name = contactLookup.getString(0);
				} while (contactLookup.moveToNext());
			}
			contactLookup.close();
			return name;

		}
	}

	// marks all comments of the group tender as read
	public void setCommentsRead(Context context, String groupId,
			String tenderSrNo) {

		SQLiteDatabase db = DBController.getInstance(context)
				.getWritableDatabase();
		ContentValues updateData = new ContentValues();
		updateData.put(
				DbGroupsCommentsOperation.key_isRead,
				1);
		// The filter ignores isDelete, so soft-deleted rows are marked read too; afterwards
		// getUnReadCommentCount is 0 for this group and tender.
		String whereClause = DbGroupsCommentsOperation.key_groupId
				+ "=? and " + DbGroupsCommentsOperation.key_groupTender_id
				+ "=? ";
		String[] whereArgs = new String[] { groupId, tenderSrNo };

		db.update(DATABASE_TABLE_GROUPCOMMENTS, updateData, whereClause,
				whereArgs);

	}

	// getting unread comment count of the group tender
	public int getUnReadCommentCount(String groupID, String tenderSrNo,
			Context context) {

		SQLiteDatabase db = DBController.getInstance(context)
				.getReadableDatabase();

		// Counts rows of the group and tender with isRead 0 and isDelete 0. A row whose isRead is
		// NULL does not satisfy "= 0" in SQL, so it is not counted.
		String selectQuery = "select count(*) from "
				+ DATABASE_TABLE_GROUPCOMMENTS + " where "
				+ DbGroupsCommentsOperation.key_groupId + " = ?"
				+ " and " + DbGroupsCommentsOperation.key_groupTender_id
				+ " = ? and "
				+ DbGroupsCommentsOperation.key_isRead
				+ " = 0 and "
				+ DbGroupsCommentsOperation.key_comment_is_delete + " = 0 ";
		Cursor mcount = db.rawQuery(selectQuery, new String[] {
				String.valueOf(groupID), String.valueOf(tenderSrNo) });
		// count(*) always returns one row, so the result is read without checking moveToFirst.
		mcount.moveToFirst();
		int cnt = mcount.getInt(0);
		mcount.close();
		return cnt;
	}

	// checking if one can delete comment under group
	public boolean isCommentDelete(String groupAdminMoNo, String notificationMobileNo,
			String currentUserMoNo) {

		boolean isDeleteComment = false;

		// if the current user is owner then
		if (groupAdminMoNo.equalsIgnoreCase(currentUserMoNo)) {

			isDeleteComment = true;

		} else {

			// if the current user wrote the comment

			if (notificationMobileNo.equalsIgnoreCase(currentUserMoNo)) {
				isDeleteComment = true;
			}

		}

		return isDeleteComment;
	}

	// getting the max comment id from the db
	public int getMaxId(Context context) {
		int maxId = 0;
		SQLiteDatabase db = DBController.getInstance(context)
				.getReadableDatabase();
		// Returns the largest commentId stored, or 0 when no row comes back.
		String countQuery = "select max(" + key_groupComments_id + ") from "
				+ DATABASE_TABLE_GROUPCOMMENTS;

		Cursor cursor = db.rawQuery(countQuery, null);
		if (cursor != null && cursor.moveToNext()) {
			maxId = cursor.getInt(0);
			cursor.close();

		}
		return maxId;

	}

	/**
	 * Hard-deletes each id in a comma-separated list, so "4,9,12" calls deleteComment for 4, 9 and
	 * 12. Empty input or the text "null" does nothing. A piece with spaces or non-digits makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public void splitDeleteCommentId(Context context, String delCommentId) {
		if (!TextUtils.isEmpty(delCommentId)
				&& !delCommentId.equalsIgnoreCase("null")) {

			String delimiter = ",";
			String[] commentIds = delCommentId.split(delimiter);
			if (commentIds != null && commentIds.length > 0) {
				for (int i = 0; i < commentIds.length; i++) {

					deleteComment(Integer.parseInt(commentIds[i]), context);

				}
			}
		}

	}
	
	/**
	 * Removes every row with this commentId and returns true when at least one row went;
	 * softDeleteComment only flags the row.
	 */
	public boolean  deleteComment(int commentId, Context context) {
		SQLiteDatabase db = DBController.getInstance(context)
				.getWritableDatabase();
		boolean flag = false;
		int deleteRow = db.delete(DATABASE_TABLE_GROUPCOMMENTS, key_groupComments_id
				+ " =? ", new String[] { String.valueOf(commentId) });
		if (deleteRow > 0)
			flag = true;
		return flag;
	}

	
	/**
	 * Sets isDelete to 1 on rows with this commentId, which hides them from getGroupComments and
	 * getUnReadCommentCount while they stay in the table. Returns true when any row changed.
	 */
	public boolean softDeleteComment(Context context,int commentId){
		boolean flag = false;
		SQLiteDatabase db = DBController.getInstance(context)
				.getWritableDatabase();
		ContentValues updateComment = new ContentValues();
		updateComment.put(
				DbGroupsCommentsOperation.key_comment_is_delete,
				1);

		int updateRow = db.update(DATABASE_TABLE_GROUPCOMMENTS, updateComment,
				DbGroupsCommentsOperation.key_groupComments_id + " =? ",
				new String[] { String.valueOf(commentId) });

		if (updateRow > 0)
			flag = true;

		return flag;
	}

}
