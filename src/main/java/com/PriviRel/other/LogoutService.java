/*
 * Tells the server to log this device out, posting params[0] as subno, params[1] as appuserid and
 * params[2] as gcmid to LoginService.svc/logout.
 */
package com.PriviRel.other;

import android.os.AsyncTask;

import com.PriviRel.Network.NetworkUtility;

import org.json.JSONException;
import org.json.JSONObject;

/* logs this device out at the server */
public class LogoutService extends AsyncTask<String, Void, Void> {


    @Override
    protected Void doInBackground(String... params) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("subno", params[0]);
            jsonObject.put("appuserid", params[1]);
            jsonObject.put("gcmid", params[2]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // calling webservice to logout
        NetworkUtility networkUtility = new NetworkUtility();
        // The reply is ignored and the task returns nothing.
        networkUtility.postHttp("LoginService.svc/logout", jsonObject.toString());
        return null;
    }
}
