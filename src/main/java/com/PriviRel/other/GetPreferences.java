/*
 * Reads, writes and removes string settings in the application's default shared preferences. Every
 * call goes through preferences(), so all callers share one store whichever Context they pass.
 */
package com.PriviRel.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's string settings, kept in its default shared preferences. An absent key reads as null.
 */
public class GetPreferences {

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getPreferences(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    public static void writePreferences(Context context, String key, String value) {
        // commit() writes to storage before it returns, unlike apply().
        preferences(context).edit().putString(key, value).commit();
    }

    public static void removePreferences(Context context, String key) {
        preferences(context).edit().remove(key).commit();
    }
}
