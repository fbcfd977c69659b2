/*
 * Runs the app's sign-in flow as a chain of three background tasks whose replies decide which
 * screen opens next. login stores the calling activity, the remember-me flag and a network helper
 * in fields, then runs Login, which gets a push registration id, posts the username, URL-encoded
 * password and device details, and reads the reply. A single-profile reply is written to shared
 * preferences and routed by its user status to one of four navigation helpers; a multi-profile
 * reply runs GetMultipleProfile, which fetches the profiles and shows a picker, and the chosen
 * profile is signed in by LoginSelectedProfile. The tasks pass data to each other through the
 * outer fields (registration id, username, encoded password, chosen subscriber number), so each
 * later task relies on Login having run first on the same instance.
 */
package com.PriviRel.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.TTDatabase.DBController;
import com.PriviRel.PriviRel.Category;
import com.PriviRel.PriviRel.HomeActivity;
import com.PriviRel.PriviRel.MobileVerify;
import com.PriviRel.PriviRel.SwitchProfile;
import com.PriviRel.PriviRel.UserForm;
import com.PriviRel.beans.LoginBean;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one sign-in attempt; the inner tasks are non-static, so they read and write
 * these fields directly instead of passing values between themselves.
 */
public class LoginService {
    /**
     * Created only inside login, so it stays null until login is called; the tasks check it before
     * posting and return a null result, which their handlers show as a network error.
     */
    private NetworkUtility  networkUtility;
    /**
     * Push registration id filled by serverPull and the fallbacks in Login, then sent as gcmId by
     * both Login and LoginSelectedProfile; the text "null" is used as a no-id marker alongside a
     * real null.
     */
    private String          regId               = null;
    private Activity        activity;
    /**
     * Remember-me choice from the caller; when true, the success paths also save the username and
     * a password under the plain "username" and "password" keys.
     */
    private boolean         checkBox;
    /**
     * Set by Login from its first parameter and reused by GetMultipleProfile and
     * LoginSelectedProfile, so both later requests need a Login run on this same instance first.
     */
    private String USERNAME_TEMP="";
    /**
     * Holds the URL-encoded form of the password from getEncodedData, not a cipher;
     * GetMultipleProfile sends it as-is and LoginSelectedProfile stores it for re-login.
     */
    private String PASSWORD_ENCRYPTED_TEMP = "";
    /**
     * Profile display names and subscriber numbers are appended in pairs from the same array
     * element, so index i in Arr_hostprofile always matches index i in Arr_subno, which the picker
     * relies on.
     */
    private ArrayList<String> Arr_hostprofile=new ArrayList<String>();
    private ArrayList<String> Arr_subno=new ArrayList<String>();
    
    /**
     * Subscriber number sent by LoginSelectedProfile; the picker first sets it to the entry at
     * index 0 and then updates it on each tap.
     */
    private String SUBNO_TEMP="";

    /*
     *  userLogin service call.
     */
    public void login(Activity activity, String username, String password, boolean checkBox, boolean isForReLogin, boolean isForAutoLogin) {
        // The activity has to be stored before the Login task is constructed, because that task's
        // progress-indicator field is built from this field when the task object is created.
        this.activity               = activity;
        this.checkBox               = checkBox;
        this.networkUtility     = new NetworkUtility();
        // The same two flags decide whether progress is shown, whether credentials are saved, and
        // whether navigation happens after a successful reply.
        Login login                 = new Login(isForReLogin,isForAutoLogin);
        login.execute(username, password);
    }
    /**
     * Runs the first login request; params[0] is the username and params[1] the plain password,
     * and the raw server reply string is handed to onPostExecute on the UI thread.
     */
    private class Login extends AsyncTask<String, Void, String> {

        /**
         * Created when the task object is built, so it picks up whichever activity login stored
         * just before.
         */
        CustomeProgressGif cpg = new CustomeProgressGif(activity);
        String              username    = null;
        String              password    = null;
        private boolean     isForRelogin= false;
        private boolean isForAutoLogin = false;

        public Login(boolean isForRelogin,boolean isForAutoLogin) {
            this.isForRelogin = isForRelogin;
            this.isForAutoLogin=isForAutoLogin;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A re-login runs without a visible progress indicator, so it can refresh the session
            // quietly behind the current screen.
            if(!isForRelogin) {
                cpg.Show();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            String result = null;
            // A task cancelled before it starts skips the registration and the network call and
            // returns null, which onPostExecute reports as a network error.
            if (!isCancelled()) {
                // May block this worker thread for up to about 40 seconds, 20 waits of 2 seconds,
                // while serverPull polls for a registration id.
                LoginService.this.serverPull();
                // Both a real null and the text "null" left by serverPull count as no id, and
                // either one triggers the fallbacks below.
                if(LoginService.this.regId == null || LoginService.this.regId.equalsIgnoreCase("null"))
                {
                    // Reuses the id saved by an earlier login when no fresh registration is
                    // available.
                    LoginService.this.regId =   GetPreferences.getPreferences(activity.getApplicationContext(),Constants.GCM_ID);

                    if(LoginService.this.regId == null || TextUtils.isEmpty(LoginService.this.regId))
                    {
                    // Last fallback: a random id, so the request always carries a non-empty gcmId
                    // even without push registration.
                    LoginService.this.regId = nextSessionId();
                    }
                }
                // Saving the chosen id, including a random one, means the next login finds it in
                // preferences and sends the same value again instead of making a new random one.
                GetPreferences.writePreferences(activity.getApplicationContext(), Constants.GCM_ID,LoginService.this.regId);

                JSONObject jsonObject = new JSONObject();

                try {
                    username = params[0];
                    password = params[1];
                    // URL-encodes the password before it is sent; for example "a b&c" becomes
                    // "a+b%26c". If encoding fails, the value is null.
                    String encodedPwd   = getEncodedData(params[1]);
                    USERNAME_TEMP = params[0];
                    // Kept for the multi-profile path, which sends and stores this encoded form
                    // rather than the plain password.
                    PASSWORD_ENCRYPTED_TEMP = encodedPwd;
                    jsonObject.put("password", encodedPwd);
                    jsonObject.put("username", params[0]);
                    // The device fields below are also sent by LoginSelectedProfile, so a change
                    // to this payload usually has to be made in both places.
                    jsonObject.put("gcmId",     LoginService.this.regId);
                    jsonObject.put("manufacturename",   "Android");
                    jsonObject.put("modelname",         DeviceInfo.getModel() + "-"
                        + DeviceInfo.getManufacturer());
                    jsonObject.put("osversion",         DeviceInfo.getOSVersion());
                    jsonObject.put("countrycode",       DeviceInfo.getCountryCode(activity.getApplicationContext()));
                    jsonObject.put("appversion",        DeviceInfo.getVersion(activity.getApplicationContext()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            // Without a network helper, result stays null and the UI side shows the network-error
            // alert.
            if (networkUtility != null) {
                result    =   networkUtility.postHttp("LoginService.svc/GetloginDetailObj", jsonObject.toString());
            }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // A null reply, from a cancelled task, a missing helper or a failed post, goes
            // straight to the network-error alert at the end.
            if (response != null) {
                try {
                    JSONObject  jsobj   = new JSONObject(response);
                    // The payload is nested under GetloginDetailObjResult; if that key is missing,
                    // jsobj becomes null and the network-error alert is shown.
                    jsobj               = jsobj.optJSONObject("GetloginDetailObjResult");
                    if (jsobj != null) {
                        // optInt returns 0 when ismultiple is missing or not numeric, so such a
                        // reply is handled as a single-profile login.
                        if (jsobj.optInt("ismultiple") == 0) {

                            // Records the single-profile mode so other screens can tell which
                            // login path was taken.
                            GetPreferences.writePreferences(activity.getApplicationContext(), "ismultiple", "0");

                            LoginBean       loginBean   =   new LoginBean();
                            loginBean.setCategoryName(jsobj.optString("CategoryName"));
                            loginBean.setFilterQuery(jsobj.optString("Query"));
                            loginBean.setFilterText(jsobj.optString("QueryTextDisplay"));
                            loginBean.setIsFilterFlag(jsobj.optString("isFilter"));
                            loginBean.setIsForm(jsobj.optString("IsFormfilled"));
                            loginBean.setIsLive(jsobj.optString("Islive"));
                            loginBean.setIsSwitchProfile(jsobj.optString("IsSwitchProfile"));
                            loginBean.setMessage(jsobj.optString("SuccessMessage"));
                            loginBean.setSearchText(jsobj.optString("Searchfor"));
                            loginBean.setSubno(jsobj.optString("SubNo"));
                            loginBean.setToken(jsobj.optString("AppuserId"));
                            loginBean.setUserstatus(jsobj.optString("UserStatus"));
                            loginBean.setCustId(jsobj.optString("custId"));
                            loginBean.setIsMobileVerfy(jsobj.optString("isMobileVerified"));
                            loginBean.setMobileNo(jsobj.optString("MobileNo"));
                            loginBean.setCredit(jsobj.optString("Credit"));
                            String          subNo       =   jsobj.optString("SubNo");
                            String          Message     =   jsobj.optString("SuccessMessage");
                            String          isLive      =   jsobj.optString("Islive");
                            String          isForm      =   jsobj.optString("IsFormfilled");
                            String          isUserStatus=   jsobj.optString("UserStatus");
                            String          isVersionUp =   jsobj.optString("IsUpdateVersion");
                            String          isMessage   =   jsobj.optString("VersionMessage");
                            String          token       =   jsobj.optString("AppuserId");
                            String          categoryName=   jsobj.optString("CategoryName");
                            String          credit=jsobj.optString("Credit");

                            // optString returns an empty string for missing keys, so only a
                            // non-empty VersionMessage triggers these first two branches; a live
                            // account whose reply carries any version message stops here and never
                            // reaches the success path below. IsUpdateVersion "0" selects the
                            // blocking dialog that links to the store listing.
                            if (isLive.equalsIgnoreCase("1") && isVersionUp != null && isVersionUp.equalsIgnoreCase("0") && isMessage != null && isMessage.length() > 0) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setMessage(isMessage)
                                    .setCancelable(false)
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                // Failures to open the store link, for example when
                                                // no app handles the market scheme, are swallowed,
                                                // so the dialog just closes.
                                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.PriviRel.PriviRel")));
                                            } catch (Exception e) {

                                            }
                                        }
                                    });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else if (isLive.equalsIgnoreCase("1") && isMessage != null && isMessage.length() > 0) {
                                // A version message without the update flag only shows an alert
                                // and does not sign the user in.
                                AlertMessage.setAlert(activity,isMessage);
                            } else if (Message.equals("Success") && isLive.equalsIgnoreCase("1")) {
                                // From here to the status dispatch, every write goes to shared
                                // preferences; re-login relies on these writes and returns before
                                // navigation.
                                GetPreferences.writePreferences(activity.getApplicationContext(), Constants.isFirst, "1");
                                ClearData clearData=new ClearData();
                                clearData.cancelAllNotification(activity.getApplicationContext());
                                // A subscriber number of "0" or an empty one keeps any previously
                                // saved subNo.
                                if (!TextUtils.isEmpty(subNo) && !subNo.equalsIgnoreCase("0")) GetPreferences.writePreferences(activity.getApplicationContext(), "subNo", subNo);
                                // Remember-me saves the plain password typed by the user;
                                // auto-login skips this because the stored values came from these
                                // same preferences.
                                if (checkBox) {
                                    if(!isForAutoLogin) {
                                        GetPreferences.writePreferences(activity.getApplicationContext(), "username", username);
                                        GetPreferences.writePreferences(activity.getApplicationContext(), "password", password);
                                    }
                                }
                                // The re-login keys are written even when remember-me is off, so a
                                // later quiet re-login can reuse them for this session.
                                if(!isForAutoLogin) {
                                    GetPreferences.writePreferences(activity.getApplicationContext(), "username for relogin", username);
                                    GetPreferences.writePreferences(activity.getApplicationContext(), "password name for relogin", password);
                                }
                                // optString never returns null, so in practice this block always
                                // runs and stores the form flag, user status and AppuserId token.
                                if (isUserStatus != null && isForm != null && token != null) {
                                    GetPreferences.writePreferences(activity.getApplicationContext(), Constants.IS_FORM, isForm);
                                    GetPreferences.writePreferences(activity.getApplicationContext(), Constants.IS_USERSTATUS, isUserStatus);
                                    GetPreferences.writePreferences(activity.getApplicationContext(), Constants.TOKEN, token);
                                    if (isUserStatus.equalsIgnoreCase("1")) {
                                        GetPreferences.writePreferences(activity.getApplicationContext(), Constants.CATEGORY_EMAIL, username);
                                        GetPreferences.writePreferences(activity.getApplicationContext(), Constants.categoryName, categoryName);
                                    }
                                }
                                // Status "4" skips the sync-date lookup; for any other status the
                                // latest update date the local database has for this subNo is
                                // stored as the auto-sync marker.
                                if(!isUserStatus.equalsIgnoreCase("4")) {
                                    DBController dbController = DBController.getInstance(activity.getApplicationContext());
                                    GetPreferences.writePreferences(activity.getApplicationContext(), Constants.isAutoSync, dbController.getMaxUpdateDate(subNo, activity.getApplicationContext()));
                                }

                                // Only the exact value "1", in any case, marks the mobile number
                                // as verified; any other value leaves the earlier flag unchanged.
                                if (loginBean.getIsMobileVerfy() != null && loginBean.getIsMobileVerfy().equalsIgnoreCase("1")) {
                                    GetPreferences.writePreferences(activity.getApplicationContext(), "isMobileNo", "1");
                                }
                                // A real mobile number also turns on group sync; an empty or "0"
                                // number is stored as "0".
                                if (!TextUtils.isEmpty(loginBean.getMobileNo()) && !loginBean.getMobileNo().equalsIgnoreCase("0")) {
                                    GetPreferences.writePreferences(activity.getApplicationContext(), "mobileNo", loginBean.getMobileNo());
                                    GetPreferences.writePreferences(activity, "isGroupSync", "1");
                                } else {
                                    GetPreferences.writePreferences(activity.getApplicationContext(), "mobileNo", "0");
                                }
                                if(!TextUtils.isEmpty(credit)) {
                                    GetPreferences.writePreferences(activity.getApplicationContext(),"credit",credit);
                                }

                                // A re-login stops after refreshing preferences and keeps the
                                // current screen; it also skips the Dismiss call, since no
                                // progress indicator was shown.
                                if (isForRelogin) {
                                    return;
                                }
                                // User status picks the next screen: "1" public group, "2"
                                // subscriber, "3" expired, "4" registered; any other value leaves
                                // the user on the current screen after the preferences above are
                                // written.
                                if (isUserStatus != null && isUserStatus.equals("1")) {
                                    publicGroupLogin(loginBean);

                                } else if (isUserStatus != null && isUserStatus.equals("2")) {
                                    subscriberLogin(loginBean);
                                } else if (isUserStatus != null && isUserStatus.equals("3")) {
                                    expireLogin(loginBean);
                                } else if(isUserStatus != null && isUserStatus.equals("4")) {
                                    registerLogin(loginBean);
                                }
                            } else if (Message.equalsIgnoreCase("Success") && isLive.equalsIgnoreCase("0")) {
                                // Shown when the server accepts the credentials but marks the
                                // account as not live.
                                AlertMessage.setAlert(activity, "Your subscription has expired. Please contact Mr. Rahul : +91 9000000000 to renew it");
                            } else if (Message.equalsIgnoreCase("InValid")) {
                                String text = "Invalid email ID or Password";
                                Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
                            } 
                        }else if ((jsobj.optInt("ismultiple"))!=0) {

                            // Re-login does not open the profile picker, because the picker needs
                            // user input.
                            if (isForRelogin) {
                                return;
                            }
                            // Stored before the profile fetch, so the mode is recorded even if
                            // that request later fails.
                            GetPreferences.writePreferences(activity.getApplicationContext(), "ismultiple", "1");

                            // The auto-login flag is passed along so the final step can still skip
                            // saving credentials.
                            GetMultipleProfile getMultipleProfile  =   new GetMultipleProfile(isForAutoLogin);
                            getMultipleProfile.execute();
                        }
                        
                        
                    } else {
                        // Also covers a well-formed JSON reply that lacks the
                        // GetloginDetailObjResult object.
                        AlertMessage.setAlert(activity, "Network Error or Server Busy, try after sometime");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AlertMessage.setAlert(activity, "Network Error or Server Busy, try after sometime");
                }
            } else {
                AlertMessage.setAlert(activity, "Network Error or Server Busy, try after sometime");
            }
            // Reached by every path except the two re-login returns, so the indicator shown in
            // onPreExecute is hidden after alerts, toasts and navigation.
            cpg.Dismiss();
        }
    }
    
    /**
     * Fetches the profiles available to the stored username and shows a single-choice picker;
     * choosing Select starts LoginSelectedProfile.
     */
    private class GetMultipleProfile extends AsyncTask<Void, Void, String>
    {

        CustomeProgressGif cpg = new CustomeProgressGif(activity);
        private boolean isForAutoLogin = false;

        public GetMultipleProfile(boolean isForAutoLogin) {
            this.isForAutoLogin=isForAutoLogin;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            cpg.Show();
            // Copies the username and encoded password into preferences under keys named after the
            // fields before the request is made.
            GetPreferences.writePreferences(activity.getApplicationContext(),"USERNAME_TEMP",USERNAME_TEMP);
            GetPreferences.writePreferences(activity.getApplicationContext(),"PASSWORD_ENCRYPTED_TEMP",PASSWORD_ENCRYPTED_TEMP);
            
        }
        protected String doInBackground(Void... params)
        {
            String result = null;
            JSONObject jsonObject = new JSONObject();
            try {
                // The multi-profile lookup sends the username as emailid together with the
                // URL-encoded password, not the plain one.
                jsonObject.put("emailid", USERNAME_TEMP);
                jsonObject.put("password",  PASSWORD_ENCRYPTED_TEMP);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (networkUtility != null) {
                result    =   networkUtility.postHttp("LoginService.svc/GetMultipleProfile", jsonObject.toString());
            }
            return result;
        }
        protected void onPostExecute(String response)
        {
            super.onPostExecute(response);
            if(response!=null)
            {
                try 
                {
                    JSONObject  jobj   = new JSONObject(response);
                    jobj               = jobj.optJSONObject("GetMultipleProfileResult");
                    // If GetMultipleProfileResult is missing, jobj is null and this line throws;
                    // the broad catch below turns that into the network-error alert.
                    JSONArray   jsonArray   =   jobj.getJSONArray("lstmultiprofile");
                    
                    // Each array element adds one name and one subscriber number, which keeps the
                    // two lists index-aligned for the picker.
                    for (int ln = 0; ln < jsonArray.length(); ln++) {
                        JSONObject  jobjArray   =   jsonArray.getJSONObject(ln);
                        Arr_hostprofile.add(""+jobjArray.optString("hostprofile"));
                        Arr_subno.add(""+jobjArray.optString("subno"));
                    }
                
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                     
                    // The picker rows come from the host profile names, in the same order as the
                    // subscriber numbers.
                    CharSequence[]  profiles = Arr_hostprofile.toArray(new CharSequence[Arr_hostprofile.size()]);
                    
                    // Matches the preselected row 0, so pressing Select without tapping a row
                    // signs in to the first profile. An empty profile array throws here and ends
                    // in the network-error alert.
                    SUBNO_TEMP=Arr_subno.get(0);
                    
                    builder.setTitle("Select profile to proceed")
                    .setSingleChoiceItems(profiles, 0,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the tapped row index, valid in Arr_subno because both lists
                            // were filled in step.
                            SUBNO_TEMP  =   Arr_subno.get(which);
                        }
                    })
                      .setPositiveButton("Select", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                          dialog.dismiss();
                          // The request runs only after the picker closes, using whatever
                          // SUBNO_TEMP holds at that moment.
                          LoginSelectedProfile  loginSelected =   new LoginSelectedProfile(isForAutoLogin);
                          loginSelected.execute();
                        }
                      })
                      .setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int id) {
                                // Cancel only closes the picker; no request is made and the user
                                // stays on the current screen.
                                dialog.dismiss();
                              }
                            });
                      
                      Dialog  d = builder.create();
                      // Turning off cancelability means the back key and outside taps cannot close
                      // the picker; only Select or Cancel can.
                      d.setCancelable(false);
                      d.show();
                      
                      
                } catch (Exception e) {
                    e.printStackTrace();
                    // Catches every exception, including the null result object and an empty
                    // profile list, and shows the same network-error alert.
                    AlertMessage.setAlert(activity, "Network Error or Server Busy, try after sometime");
                }
                
            }else {
                AlertMessage.setAlert(activity, "Network Error or Server Busy, try after sometime");
            }
            cpg.Dismiss();
        }
    }
    
    /**
     * Signs in to the profile chosen in the picker and applies the same preference writes as
     * Login's success path, but always finishes through subscriberLogin.
     */
    private class LoginSelectedProfile extends AsyncTask<Void, Void, String>
    {

        CustomeProgressGif cpg = new CustomeProgressGif(activity);
        private boolean isForAutoLogin = false;

        public LoginSelectedProfile(boolean isForAutoLogin) {
            this.isForAutoLogin=isForAutoLogin;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            cpg.Show();
            
        }
        protected String doInBackground(Void... params)
        {
            String result = null;
            JSONObject jsonObject = new JSONObject();
            try {
                // No password is sent here; the server is given the username, the chosen
                // subscriber number and the gcmId stored earlier by Login.
                jsonObject.put("username", USERNAME_TEMP);
                jsonObject.put("subno", SUBNO_TEMP);
                jsonObject.put("gcmId",     LoginService.this.regId);
                jsonObject.put("manufacturename",   "Android");
                jsonObject.put("modelname",         DeviceInfo.getModel() + "-"
                    + DeviceInfo.getManufacturer());
                jsonObject.put("osversion",         DeviceInfo.getOSVersion());
                jsonObject.put("countrycode",       DeviceInfo.getCountryCode(activity.getApplicationContext()));
                jsonObject.put("appversion",        DeviceInfo.getVersion(activity.getApplicationContext()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (networkUtility != null) {
                result    =   networkUtility.postHttp("LoginService.svc/LoginMultipleProfile", jsonObject.toString());
            }
            return result;
        }
        protected void onPostExecute(String response)
        {
            super.onPostExecute(response);
            if(response!=null)
            {
                try 
                {

                    JSONObject  jobj   = new JSONObject(response);
                    // The payload sits under LoginMultipleProfileResult; a missing key leads to
                    // the network-error alert in the else branch below.
                    jobj               = jobj.optJSONObject("LoginMultipleProfileResult");
                    
                    if (jobj != null) {

                        
                        LoginBean       loginBean   =   new LoginBean();

                        loginBean.setCategoryName(jobj.optString("CategoryName"));
                        loginBean.setFilterQuery(jobj.optString("Query"));
                        loginBean.setFilterText(jobj.optString("QueryTextDisplay"));
                        loginBean.setIsFilterFlag(jobj.optString("isFilter"));
                        loginBean.setIsForm(jobj.optString("IsFormfilled"));
                        loginBean.setIsLive(jobj.optString("Islive"));
                        loginBean.setIsSwitchProfile(jobj.optString("IsSwitchProfile"));
                        loginBean.setMessage(jobj.optString("SuccessMessage"));
                        loginBean.setSearchText(jobj.optString("Searchfor"));
                        loginBean.setSubno(jobj.optString("SubNo"));
                        loginBean.setToken(jobj.optString("AppuserId"));
                        loginBean.setUserstatus(jobj.optString("UserStatus"));
                        loginBean.setCustId(jobj.optString("custId"));
                        loginBean.setIsMobileVerfy(jobj.optString("isMobileVerified"));
                        loginBean.setMobileNo(jobj.optString("MobileNo"));
                        loginBean.setCredit(jobj.optString("Credit"));
                        String          subNo       =   jobj.optString("SubNo");
                        String          Message     =   jobj.optString("SuccessMessage");
                        String          isLive      =   jobj.optString("Islive");
                        String          isForm      =   jobj.optString("IsFormfilled");
                        String          isUserStatus=   jobj.optString("UserStatus");
                        String          isVersionUp =   jobj.optString("IsUpdateVersion");
                        String          isMessage   =   jobj.optString("VersionMessage");
                        String          token       =   jobj.optString("AppuserId");
                        String          categoryName=   jobj.optString("CategoryName");
                        String          credit=jobj.optString("Credit");
                        // Same branch order as Login: a non-empty version message blocks sign-in,
                        // either with the store-link dialog or with a plain alert.
                        if (isLive.equalsIgnoreCase("1") && isVersionUp != null && isVersionUp.equalsIgnoreCase("0") && isMessage != null && isMessage.length() > 0) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage(isMessage)
                                .setCancelable(false)
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.PriviRel.PriviRel")));
                                        } catch (Exception e) {

                                        }
                                    }
                                });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else if (isLive.equalsIgnoreCase("1") && isMessage != null && isMessage.length() > 0) {
                            AlertMessage.setAlert(activity,isMessage);
                        } else if (Message.equals("Success") && isLive.equalsIgnoreCase("1")) {
                            GetPreferences.writePreferences(activity.getApplicationContext(), Constants.isFirst, "1");
                            ClearData clearData=new ClearData();
                            clearData.cancelAllNotification(activity.getApplicationContext());
                            if (!TextUtils.isEmpty(subNo) && !subNo.equalsIgnoreCase("0")) GetPreferences.writePreferences(activity.getApplicationContext(), "subNo", subNo);
                            // With remember-me on, only the username is saved here and the
                            // "password" key is set to an empty string.
                            if (checkBox) {
                                if(!isForAutoLogin) {
                                    GetPreferences.writePreferences(activity.getApplicationContext(), "username", USERNAME_TEMP);
                                    GetPreferences.writePreferences(activity.getApplicationContext(), "password", "");
                                }
                            }
                            if(!isForAutoLogin) {
                                // Unlike Login, the re-login password saved here is the
                                // URL-encoded value, not the plain one the user typed.
                                GetPreferences.writePreferences(activity.getApplicationContext(), "username for relogin", USERNAME_TEMP);
                                GetPreferences.writePreferences(activity.getApplicationContext(), "password name for relogin", PASSWORD_ENCRYPTED_TEMP);
                            }
                            if (isUserStatus != null && isForm != null && token != null) {
                                GetPreferences.writePreferences(activity.getApplicationContext(), Constants.IS_FORM, isForm);
                                GetPreferences.writePreferences(activity.getApplicationContext(), Constants.IS_USERSTATUS, isUserStatus);
                                GetPreferences.writePreferences(activity.getApplicationContext(), Constants.TOKEN, token);
                                if (isUserStatus.equalsIgnoreCase("1")) {
                                    GetPreferences.writePreferences(activity.getApplicationContext(), Constants.CATEGORY_EMAIL, USERNAME_TEMP);
                                    GetPreferences.writePreferences(activity.getApplicationContext(), Constants.categoryName, categoryName);
                                }
                            }
                            // Status "4" skips the sync-date lookup, as in Login.
                            if(!isUserStatus.equalsIgnoreCase("4")) {
                                DBController dbController = DBController.getInstance(activity.getApplicationContext());
                                GetPreferences.writePreferences(activity.getApplicationContext(), Constants.isAutoSync, dbController.getMaxUpdateDate(subNo, activity.getApplicationContext()));
                            }

                            if (loginBean.getIsMobileVerfy() != null && loginBean.getIsMobileVerfy().equalsIgnoreCase("1")) {
                                GetPreferences.writePreferences(activity.getApplicationContext(), "isMobileNo", "1");
                            }
                            if (!TextUtils.isEmpty(loginBean.getMobileNo()) && !loginBean.getMobileNo().equalsIgnoreCase("0")) {
                                GetPreferences.writePreferences(activity.getApplicationContext(), "mobileNo", loginBean.getMobileNo());
                                GetPreferences.writePreferences(activity, "isGroupSync", "1");
                            } else {
                                GetPreferences.writePreferences(activity.getApplicationContext(), "mobileNo", "0");
                            }
                            if(!TextUtils.isEmpty(credit)) {
                                GetPreferences.writePreferences(activity.getApplicationContext(),"credit",credit);
                            }

                            // Every successful profile sign-in goes through subscriberLogin,
                            // whatever UserStatus the reply reports.
                            subscriberLogin(loginBean);
                        } else if (Message.equalsIgnoreCase("Success") && isLive.equalsIgnoreCase("0")) {
                            AlertMessage.setAlert(activity, "Your subscription has expired. Please contact Mr. Rahul : +91 9000000000 to renew it");
                        } else if (Message.equalsIgnoreCase("InValid")) {
                            String text = "Invalid email ID or Password";
                            Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
                        }
                        
                        
                    } else {
                        AlertMessage.setAlert(activity, "Network Error or Server Busy, try after sometime");
                    }
                    
                      
                } catch (JSONException e) {
                    // A parse failure here is only logged and shows no alert; Dismiss below still
                    // runs.
                    e.printStackTrace();
                }
                
            }else {
                AlertMessage.setAlert(activity, "Network Error or Server Busy, try after sometime");
            }
            // Hides this task's own progress indicator, which is separate from the ones used by
            // the earlier tasks.
            cpg.Dismiss();
        }
    }

    /*
     *  method for public login.
     */
    private void publicGroupLogin(LoginBean loginBean) {
       
        // Public-group path: saves the customer id when present, stores any filter settings, then
        // opens either the user form or the home screen and finishes the login activity.
        if(!TextUtils.isEmpty(loginBean.getCustId()))
        {
            GetPreferences.writePreferences(activity.getApplicationContext(), Constants.CUST_ID,loginBean.getCustId());
        }
        // Filter settings are saved only when both the text and the query are non-empty and
        // isFilter is exactly "1"; the search text is then saved only if it is non-empty.
        if (!TextUtils.isEmpty(loginBean.getFilterText()) && !TextUtils.isEmpty(loginBean.getFilterQuery()) && loginBean.getIsFilterFlag() != null && loginBean.getIsFilterFlag().equals("1")) {
            GetPreferences.writePreferences(activity.getApplicationContext(), Constants.filterBy, loginBean.getFilterQuery());
            GetPreferences.writePreferences(activity.getApplicationContext(), Constants.filterByText, loginBean.getFilterText());
            if (!TextUtils.isEmpty(loginBean.getSearchText())) GetPreferences.writePreferences(activity.getApplicationContext(), "searchText", loginBean.getSearchText());
        }
        // IsFormfilled "0" sends the user to the form first; any other value, including the empty
        // string from a missing key, opens the home screen.
        if (loginBean.getIsForm() != null && loginBean.getIsForm().equals("0")) {
            Intent  intentUserForm = new Intent(activity,    UserForm.class);
                    intentUserForm.putExtra("isFilterFlag",   loginBean.getIsFilterFlag());
                    intentUserForm.putExtra("filterText",     loginBean.getFilterText());
                    intentUserForm.putExtra("filterQuery",    loginBean.getFilterQuery());
                    intentUserForm.putExtra("searchText",     loginBean.getSearchText());
                    activity.startActivity(intentUserForm);
                    activity.finish();
        } else {

            // Both targets receive the same four filter extras, so either screen can apply the
            // filter without reading preferences.
            Intent  intentHomeUser = new Intent(activity, HomeActivity.class); 
                    intentHomeUser.putExtra("isFilterFlag",   loginBean.getIsFilterFlag());
                    intentHomeUser.putExtra("filterText",     loginBean.getFilterText());
                    intentHomeUser.putExtra("filterQuery",    loginBean.getFilterQuery());
                    intentHomeUser.putExtra("searchText",     loginBean.getSearchText());
                    activity.startActivity(intentHomeUser);
                    activity.finish();
        }
    }

    /*
     *  method for expire login.
     */
    private void expireLogin(LoginBean loginBean) {
        
          // Expired path: goes home only when the mobile number is verified and not "0"; otherwise
          // it opens mobile verification. An empty number with verification "1" still counts as
          // usable, since "" is not "0".
          if (loginBean.getIsMobileVerfy() != null && loginBean.getIsMobileVerfy().equalsIgnoreCase("1") && loginBean.getMobileNo() != null && !loginBean.getMobileNo().equalsIgnoreCase("0")) {
          Intent  intentHomeUser = new Intent(activity.getApplicationContext(), HomeActivity.class); activity.startActivity(intentHomeUser);activity.finish(); 
          } else {
          
          Intent intentMobileVerify = new Intent(activity.getApplicationContext(), MobileVerify.class); activity.startActivity(intentMobileVerify);activity.finish(); }
          
    
    }

    /*
     *  method for subscriber login.
     */
    private void subscriberLogin(LoginBean loginBean) {

        // Same check as expireLogin; for example isMobileVerified "1" with MobileNo "0" opens
        // MobileVerify, and "1" with a real number opens HomeActivity.
        if (loginBean.getIsMobileVerfy() != null && loginBean.getIsMobileVerfy().equalsIgnoreCase("1") && loginBean.getMobileNo() != null && !loginBean.getMobileNo().equalsIgnoreCase("0")) {
            Intent   intentHomeUser = new Intent(activity.getApplicationContext(), HomeActivity.class);
                     activity.startActivity(intentHomeUser);
                     activity.finish();
        } else {
            Intent   intentMobileVerify = new Intent(activity.getApplicationContext(), MobileVerify.class);
                     activity.startActivity(intentMobileVerify);
                     activity.finish();
        }
    }
    
    
    /*
     *  method for registered user login.
     */
    private void registerLogin(LoginBean loginBean) {

      // Registered-user path: stores filter settings under the same rules as publicGroupLogin,
      // then picks the next screen from IsSwitchProfile.
      if (!TextUtils.isEmpty(loginBean.getFilterText()) && !TextUtils.isEmpty(loginBean.getFilterQuery()) && loginBean.getIsFilterFlag() != null && loginBean.getIsFilterFlag().equals("1")) {
      GetPreferences.writePreferences(activity.getApplicationContext(), Constants.filterBy, loginBean.getFilterQuery());
      GetPreferences.writePreferences(activity.getApplicationContext(), Constants.filterByText, loginBean.getFilterText()); 
      if (!TextUtils.isEmpty(loginBean.getSearchText())) GetPreferences.writePreferences(activity.getApplicationContext(), "searchText", loginBean.getSearchText()); 
      }

        // IsSwitchProfile "0" with a non-empty token opens the category screen with flag "0"; "1"
        // opens the profile switcher; any other value, or an empty token, leaves the user where
        // they are.
        if (loginBean.getIsSwitchProfile() !=  null && loginBean.getIsSwitchProfile().equalsIgnoreCase("0") && !TextUtils.isEmpty(loginBean.getToken())) 
        { 
         GetPreferences.writePreferences(activity.getApplicationContext(),Constants.isFirst, "1");
         Intent    intent = (new Intent(activity.getApplicationContext(), Category.class)); 
                   intent.putExtra("flag","0");
                   activity.startActivity(intent);
                   GetPreferences.writePreferences(activity.getApplicationContext(), Constants.TOKEN,loginBean.getToken());
                   activity.finish();
        
        }else if (loginBean.getIsSwitchProfile() !=  null && loginBean.getIsSwitchProfile().equalsIgnoreCase("1") && !TextUtils.isEmpty(loginBean.getToken())) { 
        
         // Saves the first-run flag and the token before starting the profile switcher.
         GetPreferences.writePreferences(activity.getApplicationContext(),Constants.isFirst, "1");
         GetPreferences.writePreferences(activity.getApplicationContext(), Constants.TOKEN,loginBean.getToken());
         Intent    intent = new Intent(activity.getApplicationContext(), SwitchProfile.class); 
                   activity.startActivity(intent);
                   activity.finish();
        }
         
    }

    /*
     *  method for registration id from GCM.
     */
    private void serverPull() {
        // Counts empty registration results; the limit below caps polling at 20 waits of 2
        // seconds.
        int                 i       = 0;
        // Polls only while Validation.checkAccount returns false; if it returns true at the start,
        // or turns true between attempts, the loop ends and the id becomes "null".
        while (!Validation.checkAccount(activity.getApplicationContext())) {
            // Each pass asks for the registration id again and overwrites the previous value.
            regId =   GCMRegistration.getRegistration(activity.getApplicationContext());
            // A null from registration stops polling at once and leaves the "null" marker for
            // Login's fallbacks.
            if (regId == null) {
                regId = "null";
                return;
            }

            // Checked after the 21st fetch, so once 20 empty results have come back, even a
            // non-empty 21st result is replaced by "null".
            if (i == 20) {
                regId = "null";
                return;
            }
            // Any non-empty id ends polling and is kept as-is.
            if (!regId.equals("")) {
                return;
            } else {
                try {
                    // Waits 2 seconds on the calling worker thread before the next attempt; an
                    // interrupt is logged and polling goes on.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            i++;
        }
        // Reached only when the loop condition stops it, which also gives the "null" marker.
        regId = "null";
    }

    /*
     *  method returns random string.
     */
    public String nextSessionId() {
        // 130 random bits printed in base 32 give at most 26 characters, since 130 / 5 = 26, made
        // of the digits 0 to 9 and the letters a to v.
        return new BigInteger(130, new SecureRandom()).toString(32);
    }

    /*
     *  method for URL-encoding the given value.
     */
    private String getEncodedData(String data) {
        // Stays null if encoding throws, and that null is returned to the caller.
        String  encodedData  = null;
        try {
            // Form-style URL encoding in UTF-8: spaces become "+" and reserved characters become
            // percent escapes, for example "p@ss" becomes "p%40ss".
            encodedData = URLEncoder.encode(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the encoded string, or null after any exception in the encoding step.
        return encodedData;
    }
}
