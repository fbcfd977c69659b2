/*
 * Re-authenticates the current device under a given user name and switches to HomeActivity when
 * the server accepts it. logoutLogin stores the caller's activity, builds the NetworkUtility and,
 * only when online, starts the inner task with the user name and category name. The task posts the
 * stored token, GCM id and user status to LoginService.svc/loginlogout. Back on the main thread it
 * checks the reply, clears earlier data and writes the new subscription values to preferences. It
 * then hands off to publicGroupLogin or registerUserLogin by the stored user status, and an
 * unusable reply ends in the same network error toast.
 */
package com.PriviRel.other;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.TTDatabase.DBController;
import com.PriviRel.PriviRel.HomeActivity;
import com.PriviRel.beans.LoginBean;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutLoginService {

    /**
     * Set on each logoutLogin call and used by the task and both login helpers for context, toasts
     * and navigation.
     */
    private Activity activity;
    private NetworkUtility networkUtility;

    /**
     * logs the user out and logs him in again
     *
     * @param username name/email
     */
    public void logoutLogin(Activity activity, String username, String categoryName) {
        // Must be assigned before the task is constructed below, because the task's constructor
        // builds its progress view from this activity.
        this.activity = activity;
        networkUtility = new NetworkUtility();
        if (ConnectionStatus.isOnline(activity.getApplicationContext())) {
            new logoutLogin().execute(username, categoryName);
        } else {
            // Offline, no request is made and the progress view is never shown.
            Toast.makeText(activity.getApplicationContext(), "Network Error or Server Busy, try after sometime", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * params[0] is the user name and params[1] the category name, in the order logoutLogin passes
     * them.
     */
    private class logoutLogin extends AsyncTask<String, Void, String> {
        CustomeProgressGif cpg;
        logoutLogin login = null;
        String categoryName = null;

        public logoutLogin() {
            super();
            // Built on the calling thread at construction; shown in onPreExecute and dismissed at
            // the end of onPostExecute.
            cpg = new CustomeProgressGif(activity);
            this.login = this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cpg.Show();
        }

        @Override
        protected String doInBackground(String... params) {
            String respone = null;
            // Kept in a field so onPostExecute can store it in preferences after a successful
            // reply.
            categoryName = params[1]; //getting category name
            if (!isCancelled()) {
                // These three values come from stored preferences, not from the caller; only the
                // user name comes from params.
                String regId = GetPreferences.getPreferences(activity.getApplicationContext(), Constants.GCM_ID);
                String token = GetPreferences.getPreferences(activity.getApplicationContext(), Constants.TOKEN);
                String userstatus = GetPreferences.getPreferences(activity.getApplicationContext(), Constants.IS_USERSTATUS);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("appuserid", token);
                    jsonObject.put("username", params[0]); //sending name
                    jsonObject.put("gcmId", regId);
                    jsonObject.put("userstatus", userstatus);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //calling web service
                if (networkUtility != null) {
                    // A null return here reaches onPostExecute as null and shows the network error
                    // toast.
                    respone = networkUtility.postHttp("LoginService.svc/loginlogout", jsonObject.toString());
                }
            }
            return respone;
        }

        @Override
        protected void onPostExecute(String respone) {
            super.onPostExecute(respone);
            if (respone != null) {
                // The fields must sit under "loginlogoutResult". If that key is missing or the
                // text is not JSON, the network error toast is shown and the progress view is dismissed.
                try {
                    // getting json object from response
                    JSONObject jsonObject = new JSONObject(respone).optJSONObject("loginlogoutResult");
                    if (jsonObject != null) {
                        LoginBean loginBean = new LoginBean();
                        // optString yields an empty string for a missing key, so absent fields
                        // become "" rather than null, and the checks below treat them as empty.
                        loginBean.setFilterQuery(jsonObject.optString("Query"));
                        loginBean.setFilterText(jsonObject.optString("QueryTextDisplay"));
                        loginBean.setSubno(jsonObject.optString("SubNo"));
                        loginBean.setCustId(jsonObject.optString("CustId"));
                        loginBean.setIsLive(jsonObject.optString("Islive"));
                        loginBean.setSearchText(jsonObject.optString("Searchfor"));
                        loginBean.setIsFilterFlag(jsonObject.optString("isFilter"));
                        loginBean.setMessage(jsonObject.optString("SuccessMessage"));
                        loginBean.setMobileNo(jsonObject.optString("MobileNo"));
                        loginBean.setIsMobileVerfy(jsonObject.optString("isMobileVerified"));
                        // Credit is read here but stored only after the success check below, which
                        // needs SubNo non-empty and not "0", Islive equal to "1" and
                        // SuccessMessage equal to "Success" ignoring case; for example SubNo "0"
                        // fails and shows the toast.
                        String cred = jsonObject.optString("Credit");

                        //checking subcription no
                        if (!TextUtils.isEmpty(loginBean.getSubno()) && !loginBean.getSubno().equalsIgnoreCase("0") &&
                                !TextUtils.isEmpty(loginBean.getIsLive()) && loginBean.getIsLive().equalsIgnoreCase("1") &&
                                !TextUtils.isEmpty(loginBean.getMessage()) && loginBean.getMessage().equalsIgnoreCase("Success")) {

                            //clearing previous data from shared preferneces and database
                            ClearData clearData = new ClearData();
                            // Runs before every preference write below, so whatever
                            // ClearData.logout removes is replaced only by the values from this
                            // reply.
                            clearData.logout(activity.getApplicationContext(), false);

                            // set new values to shared preference
                            GetPreferences.writePreferences(activity.getApplicationContext(), "subNo", loginBean.getSubno());
                            GetPreferences.writePreferences(activity.getApplicationContext(), Constants.categoryName, categoryName); //storing category in preference

                            //mobile verfify value, if it "1" then set in preferences
                            if (loginBean.getIsMobileVerfy() != null && loginBean.getIsMobileVerfy().equalsIgnoreCase("1")) {
                                GetPreferences.writePreferences(activity.getApplicationContext(), "isMobileNo", "1");
                            }

                            // A mobile number of "0" or empty is treated as absent and not stored.
                            if (!TextUtils.isEmpty(loginBean.getMobileNo()) && !loginBean.getMobileNo().equalsIgnoreCase("0")) {
                                GetPreferences.writePreferences(activity.getApplicationContext(), "mobileNo", loginBean.getMobileNo());
                            }

                            //setting credit value in preference
                            if (!TextUtils.isEmpty(cred)) {
                                GetPreferences.writePreferences(activity.getApplicationContext(), "credit", cred);
                            }

                            //storing last update date from database for auto sync
                            DBController dbController = DBController.getInstance(activity.getApplicationContext());
                            // Looked up for the new SubNo after clearing, so the auto-sync marker
                            // reflects whatever tender rows the database still holds for that
                            // subscription.
                            GetPreferences.writePreferences(activity.getApplicationContext(), Constants.isAutoSync, dbController.getMaxUpdateDate(loginBean.getSubno(), activity.getApplicationContext()));

                            // User status for routing comes from preferences, not from the server
                            // reply; a null value leaves the bean's status unset, so neither
                            // branch below runs.
                            String userstatus = GetPreferences.getPreferences(activity.getApplicationContext(), Constants.IS_USERSTATUS);
                            if (userstatus != null) {
                                loginBean.setUserstatus(userstatus);
                            }

                            //checking userstatus if "1' then public group login perform
                            if (!TextUtils.isEmpty(loginBean.getUserstatus()) && loginBean.getUserstatus().equals("1")) {
                                publicGroupLogin(loginBean, loginBean.getUserstatus());
                            }
                            //checking userstatus if register user then enter this
                            else if (!TextUtils.isEmpty(loginBean.getUserstatus()) && loginBean.getUserstatus().equals("4")) { //means register user
                                registerUserLogin(loginBean);
                            }
                        }
                        // subcription no is invalid then show error message
                        else {
                            // Reached when any part of the subscription check fails.
                            Toast.makeText(activity.getApplicationContext(), "Network Error or Server Busy, try after sometime", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(activity.getApplicationContext(), "Network Error or Server Busy, try after sometime", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity.getApplicationContext(), "Network Error or Server Busy, try after sometime", Toast.LENGTH_LONG).show();
                }

            }
            // no response then show network problem text
            else {
                Toast.makeText(activity.getApplicationContext(), "Network Error or Server Busy, try after sometime", Toast.LENGTH_LONG).show();
            }
            // Runs on every path, after navigation too, so the progress view never outlives the
            // reply.
            cpg.Dismiss();
        }
    }

    /**
     * Shared path for public-group users: stores CustId if present, stores the filter only when
     * filter text and query are both non-empty and isFilter is "1", then opens HomeActivity with
     * the four filter extras, which may be empty strings.
     */
    private void publicGroupLogin(LoginBean loginBean, String userstatus) {

        // checking customer id
        if (!TextUtils.isEmpty(loginBean.getCustId())) {
            GetPreferences.writePreferences(activity.getApplicationContext(), Constants.CUST_ID, loginBean.getCustId());
        }

        // if filter and query both are not null then sotre them into preferences
        if (!TextUtils.isEmpty(loginBean.getFilterText()) && !TextUtils.isEmpty(loginBean.getFilterQuery()) &&
                userstatus.equalsIgnoreCase("1") && loginBean.getIsFilterFlag() != null && loginBean.getIsFilterFlag().equals("1")) {

            GetPreferences.writePreferences(activity.getApplicationContext(), Constants.filterBy, loginBean.getFilterQuery());
            GetPreferences.writePreferences(activity.getApplicationContext(), Constants.filterByText, loginBean.getFilterText()); //storing query text in preference
            if (!TextUtils.isEmpty(loginBean.getSearchText())) {
                GetPreferences.writePreferences(activity.getApplicationContext(), "searchText", loginBean.getSearchText());
            }
        }

        // and move to Home Screen
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra("isFilterFlag", loginBean.getIsFilterFlag());
        intent.putExtra("filterText", loginBean.getFilterText());
        intent.putExtra("filterQuery", loginBean.getFilterQuery());
        intent.putExtra("searchText", loginBean.getSearchText());
        // CLEAR_TOP with NEW_TASK starts HomeActivity on top of a cleared stack, and finish
        // removes the calling screen so back does not return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Same steps as publicGroupLogin for registered users (status "4"), but the filter rule does
     * not check user status.
     */
    private void registerUserLogin(LoginBean loginBean) {
        // checking customer id
        if (!TextUtils.isEmpty(loginBean.getCustId())) {
            GetPreferences.writePreferences(activity.getApplicationContext(), Constants.CUST_ID, loginBean.getCustId());
        }

        // if filter and query both are not null then store them into preferences
        if (!TextUtils.isEmpty(loginBean.getFilterText()) && !TextUtils.isEmpty(loginBean.getFilterQuery()) &&
                loginBean.getIsFilterFlag() != null && loginBean.getIsFilterFlag().equals("1")) {

            GetPreferences.writePreferences(activity.getApplicationContext(), Constants.filterBy, loginBean.getFilterQuery());
            GetPreferences.writePreferences(activity.getApplicationContext(), Constants.filterByText, loginBean.getFilterText()); //storing query text in preference
            if (!TextUtils.isEmpty(loginBean.getSearchText())) {
                GetPreferences.writePreferences(activity.getApplicationContext(), "searchText", loginBean.getSearchText());
            }
        }

        // and move to Home Screen
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra("isFilterFlag", loginBean.getIsFilterFlag());
        intent.putExtra("filterText", loginBean.getFilterText());
        intent.putExtra("filterQuery", loginBean.getFilterQuery());
        intent.putExtra("searchText", loginBean.getSearchText());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

}
