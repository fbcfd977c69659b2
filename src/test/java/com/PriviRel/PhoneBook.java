/*
 * Answers contacts queries in Robolectric from a static table that install sets. It serves a list
 * of all contacts, numbers filtered by contact id from the first selection argument, or a phone
 * look-up by trailing digits. install registers it under the "com.android.contacts" authority;
 * inserts, updates and deletes change nothing.
 */
package com.PriviRel;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Plays the phone's contacts provider in a test: the contact list, their numbers, and the look-up of a number.
 */
public class PhoneBook extends ContentProvider {

    /**
     * Static, so every instance sees it; each row is {id, name, number}.
     */
    private static String[][] people = {};

    /** Installs the phone's contacts, each {id, name, number}. */
    public static void install(String[][] contacts) {
        people = contacts;
        Robolectric.buildContentProvider(PhoneBook.class).create("com.android.contacts");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String kind = uri.getPathSegments().get(0);
        // A null projection gets the default columns for that kind of query.
        String[] columns = projection != null ? projection : kind.equals("contacts")
                ? new String[] {"_id", "display_name", "has_phone_number"}
                : new String[] {"contact_id", "display_name", "data1", "photo_uri"};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (String[] p : people) {
            // A look-up matches when the number in the URI has at least 7 digits and the contact's
            // digits end with them. For example, "+91 98765 00001" matches "98765 00001" but not
            // "00001". Other queries match args[0] against the id, or every row when args is null.
            boolean match = kind.equals("contacts")
                    || (kind.equals("phone_lookup")
                        ? digits(uri.getLastPathSegment()).length() >= 7 && digits(p[2]).endsWith(digits(uri.getLastPathSegment()))
                        : args == null || args[0].equals(p[0]));
            if (!match) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                String column = columns[i];
                // Any other column, such as photo_uri, comes back null.
                row[i] = column.equals("_id") || column.equals("contact_id") ? p[0]
                        : column.equals("display_name") ? p[1]
                        : column.equals("data1") ? p[2]
                        : column.equals("has_phone_number") ? "1" : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static String digits(String number) {
        return number.replaceAll("[^0-9]", "");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
