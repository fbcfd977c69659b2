package com.PriviRel.other;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.PriviRel.PriviRel.MainActivity;

/**
 * Checks shared by the screens.
 */
public class Validation {

    /** Back to the login screen, closing this one. */
    public static void sendLogin(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** True when the text holds a character that is neither a letter nor a digit. */
    public static boolean HasSpecialCharacter(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isLetterOrDigit(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The name that keys a profile's own settings: the customer id for statuses 1 and 4, else the subscription number. */
    public static String getSubNo(Context context, String userStatus, String subNo) {
        if ("1".equals(userStatus) || "4".equals(userStatus)) {
            String custId = GetPreferences.getPreferences(context, Constants.CUST_ID);
            return "c" + (TextUtils.isEmpty(custId) ? "0" : custId);
        }
        return "s" + subNo;
    }

    /** True when the device lacks the Google account that push registration needs. */
    public static boolean checkAccount(Context context) {
        return AccountManager.get(context).getAccountsByType("com.google").length == 0;
    }
}
