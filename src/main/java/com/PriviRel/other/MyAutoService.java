/*
 * Keeps a sticky background service that periodically fetches fresh tenders. Each start command
 * sets isRunning and starts a thread that every 30 seconds compares the current time with a stored
 * due time. When that time has passed, the thread pushes the due time forward by the stored
 * interval and runs getLiveTenders with type "fresh", whose reply is written into the local
 * database. onDestroy clears isRunning, which stops the loop at its next check.
 */
package com.PriviRel.other;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.TTDatabase.DBController;

import org.json.JSONObject;

public class MyAutoService extends Service {
    /**
     * volatile so the loop thread sees the change made by onDestroy on the main thread.
     */
    private volatile boolean isRunning = false;
    Object getContent;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);
        this.isRunning = true;
        // Every start command launches another loop thread; threads from earlier starts keep
        // running while isRunning stays true.
        Thread background = new Thread(new BackgroundThread());
        background.start();
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.isRunning = false;
    }

    private class BackgroundThread implements Runnable {
        @Override
        public void run() {
            try {
                while (isRunning) {
                    // If either stored time is not a number, parseLong throws and the catch
                    // outside the loop ends this thread for good.
                    long hour = Long.parseLong(GetPreferences.getPreferences(getApplicationContext(), "time_millis_after_selected_hour_preff"));
                    if (System.currentTimeMillis() > hour) {
                        // Example: with an interval of 3600000 the next fetch is due one hour from
                        // now; since the loop polls every 30 seconds, a fetch starts up to 30
                        // seconds after its due time.
                        GetPreferences.writePreferences(getApplicationContext(), "time_millis_after_selected_hour_preff", String.valueOf(System.currentTimeMillis() + Long.parseLong(GetPreferences.getPreferences(getApplicationContext(), "time_millis_of_selected_option_preff"))));
                        /*get fresh tendres from service through background thread*/
                        callFreshWSBackGround();
                    } else {
                        logRemainingTime(hour - System.currentTimeMillis());
                    }
                    Thread.currentThread().sleep(30000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void callFreshWSBackGround() {

        try {
            //check network available or not
            if (ConnectionStatus.isOnline(getApplicationContext())) {
                String subNo = GetPreferences.getPreferences(getApplicationContext(), "subNo");
                String token = GetPreferences.getPreferences(getApplicationContext(), Constants.TOKEN);
                String userstatus = GetPreferences.getPreferences(getApplicationContext(), Constants.IS_USERSTATUS);
                // Arguments map to subno, startrow "1", ismore "1", type "fresh", appuserid and
                // userstatus; the trailing null means no uploadeddate is sent.
                new getLiveTenders().execute(subNo, "1", "1", "fresh", token, userstatus, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Splits a duration into clock parts: 3725000 ms gives 3725 seconds, so 5 seconds, 62 minutes
     * mod 60 = 2 and 1 hour, printed as "1:2:5 remaining....".
     */
    private void logRemainingTime(long millis) {
        int seconds = (int) (millis / 1000) % 60;
        int minutes = (int) ((millis / (1000 * 60)) % 60);
        int hours = (int) ((millis / (1000 * 60 * 60)) % 24);

        System.out.println(hours + ":" + minutes + ":" + seconds + " remaining....");
    }

    /**
     * params are, in order: subno, startrow, ismore, type ("fresh" or "live"), appuserid,
     * userstatus and an optional last upload date.
     */
    private class getLiveTenders extends AsyncTask<String, Void, String> {
        String subNo = null, liveTender = null, userStatus = null, lastSyncDate;

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            subNo = params[0];
            liveTender = params[3];
            userStatus = params[5];
            if (!isCancelled()) {
                try {
                    NetworkUtility networkUtility = new NetworkUtility();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("subno", params[0]);
                    jsonObject.put("ismore", params[2]);
                    jsonObject.put("type", params[3]);
                    jsonObject.put("appuserid", params[4]);
                    jsonObject.put("userstatus", params[5]);
                    if (!TextUtils.isEmpty(params[6])) {
                        lastSyncDate = params[6];
                        jsonObject.put("uploadeddate", params[6]);
                    }
                    if (liveTender.equalsIgnoreCase("fresh")) {
                        jsonObject.put("startrow", params[1]);
                        response = networkUtility.postHttp("MyTendersService.svc/GetTenders", jsonObject.toString());
                    } else if (liveTender.equalsIgnoreCase("live")) {
                        // For "live", startrow is the per-subscription count stored under
                        // LIVE_COUNT plus this name, seeded with TENDER_COUNT the first time.
                        String name = Validation.getSubNo(getApplicationContext(), userStatus, subNo);
                        String count = GetPreferences.getPreferences(getApplicationContext(), Constants.LIVE_COUNT + name);
                        if (count == null) {
                            count = Constants.TENDER_COUNT + "";
                            GetPreferences.writePreferences(getApplicationContext(), Constants.LIVE_COUNT + name, Constants.TENDER_COUNT + "");
                        }

                        jsonObject.put("startrow", String.valueOf(count));
                        response = networkUtility.postHttp("MyTendersService.svc/GetTenders", jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The database insert also runs on this background thread; the flag passed is false
            // for fresh and true for live tenders, and any other type inserts nothing.
            if (response != null) {
                DBController dbController = DBController.getInstance(getApplicationContext());
                if (liveTender.equalsIgnoreCase("fresh")) {
                    System.out.println("going to insert fresh tendres...");
                    dbController.insertTenders(getApplicationContext(), params[0], response, false);
                } else if (liveTender.equalsIgnoreCase("live")) {
                    System.out.println("going to insert live tendres...");
                    dbController.insertTenders(getApplicationContext(), params[0], response, true);
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
        }

    }
}
