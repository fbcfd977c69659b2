// Plain stand-in for the old GCM client's GCMBaseIntentService (GCM itself no longer exists): it hands
// the intents it receives to onMessage, onRegistered, onUnregistered and onError, and keeps the id.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    public static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String PREFS = "com.google.android.gcm";
    private static final String REG_ID = "regId";

    /**
     * The sender ids are ignored here, while the GCM client library keeps them for registration.
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    /** The registration id last handed to onRegistered, or null when there is none. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(REG_ID, null);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        if (ACTION_MESSAGE.equals(intent.getAction())) {
            // Every received message goes to `onMessage` here; the library sends a
            // deleted_messages notice to `onDeletedMessages` instead.
            onMessage(context, intent);
        } else if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String regId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            if (regId != null) {
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(REG_ID, regId).commit();
                onRegistered(context, regId);
            } else if (intent.getStringExtra("unregistered") != null) {
                String old = getRegistrationId(context);
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(REG_ID).commit();
                onUnregistered(context, old);
            } else if (error != null) {
                onError(context, error);
            }
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);
}
