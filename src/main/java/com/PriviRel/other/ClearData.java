package com.PriviRel.other;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.PriviRel.TTDatabase.DBController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Clears what a login left on the device.
 */
public class ClearData {

    private static final String[] TABLES = {"tblTenders", "tblHotTenders", "tblTenderDetail", "tblGroup",
            "tblUser", "tblGroupTenders", "tblGroupScanTenders", "tblGroupComments", "tblAds"};

    /**
     * Kept by every logout: the remembered login, the multi-profile login that the drawer's profile
     * switch reads back, the push id, the user guide already seen and, by their prefixes, each
     * profile's own sort order.
     */
    private static final Set<String> KEPT = new HashSet<String>(Arrays.asList(
            "username", "password", "USERNAME_TEMP", "PASSWORD_ENCRYPTED_TEMP", "ismultiple",
            Constants.GCM_ID, "userGuide_2.3", "userGuideTenderDetail"));

    /**
     * Clears the preferences and tables of the logged-in profile. A full logout (true) also drops
     * the session token, user status and form flag; a switch of profile (false) is the same user,
     * so it keeps them for the login that follows.
     */
    public void logout(Context context, boolean fullLogout) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            String key = entry.getKey();
            boolean keep = KEPT.contains(key) || key.startsWith(Constants.sortBy) || key.startsWith(Constants.orderBy)
                    || (!fullLogout && (key.equals(Constants.TOKEN) || key.equals(Constants.IS_USERSTATUS)
                            || key.equals(Constants.IS_FORM)));
            if (!keep) {
                editor.remove(key);
            }
        }
        editor.commit();

        SQLiteDatabase db = DBController.getInstance(context.getApplicationContext()).getWritableDatabase();
        for (String table : TABLES) {
            db.delete(table, null, null);
        }
        cancelAllNotification(context);
    }

    public void cancelIdNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

    public void cancelAllNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
