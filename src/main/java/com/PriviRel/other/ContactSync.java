package com.PriviRel.other;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Finds the phone's contacts who use the app: those whose number belongs to a group member the
 * server has sent (tblUser). Numbers are given as the contact pickers clean theirs, without spaces,
 * brackets or hyphens, so they can be matched with contains().
 */
public class ContactSync {

	private static final String DATABASE_NAME = "DBTenders.db";
	private static final int MIN_MATCH_DIGITS = 7;

	private Context context;

	public ContactSync(Context context) {
		this.context = context;
	}

	/**
	 * True when at least one contact uses the app.
	 */
	public boolean isContactSync() {
		return !getTtContactList().isEmpty();
	}

	/**
	 * Never null; empty when no contact uses the app or the contacts can't be read.
	 */
	public ArrayList<String> getTtContactList() {
		ArrayList<String> ttContactList = new ArrayList<String>();
		Set<String> userNumbers = getAppUserNumbers();
		if (userNumbers.isEmpty())
			return ttContactList;
		Cursor cur = null;
		try {
			cur = context.getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.NUMBER }, null, null, null);
			while (cur != null && cur.moveToNext()) {
				String phoneNo = (cur.getString(0) + "").replace(" ", "")
						.replace("(", "").replace(")", "").replace("-", "");
				if (!ttContactList.contains(phoneNo)
						&& isAppUser(phoneNo, userNumbers))
					ttContactList.add(phoneNo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
		}
		return ttContactList;
	}

	/**
	 * Digits of every group member number stored by DBGroupOperation.
	 */
	private Set<String> getAppUserNumbers() {
		Set<String> numbers = new HashSet<String>();
		File file = context.getDatabasePath(DATABASE_NAME);
		if (!file.exists())
			return numbers;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = SQLiteDatabase.openDatabase(file.getPath(), null,
					SQLiteDatabase.OPEN_READONLY);
			cursor = db.rawQuery("select distinct number from tblUser", null);
			while (cursor.moveToNext()) {
				String digits = digits(cursor.getString(0));
				if (digits.length() >= MIN_MATCH_DIGITS)
					numbers.add(digits);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return numbers;
	}

	/**
	 * The same number with or without a country code or trunk prefix: "+91 98200 12345" matches
	 * "9820012345".
	 */
	private boolean isAppUser(String phoneNo, Set<String> userNumbers) {
		String digits = digits(phoneNo);
		if (digits.length() < MIN_MATCH_DIGITS)
			return false;
		for (String user : userNumbers) {
			if (digits.endsWith(user) || user.endsWith(digits))
				return true;
		}
		return false;
	}

	private String digits(String number) {
		return number == null ? "" : number.replaceAll("[^0-9]", "");
	}
}
