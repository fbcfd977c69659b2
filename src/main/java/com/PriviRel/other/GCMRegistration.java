package com.PriviRel.other;

import android.content.Context;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Gives the push registration id that the GCM service has handed over, or null when there is none.
 */
public class GCMRegistration {

    public static String getRegistration(Context context) {
        return GCMBaseIntentService.getRegistrationId(context);
    }
}
