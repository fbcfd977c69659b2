/*
 * Shows a paged list of live tenders read from the local database, and pulls more from a remote
 * tender service when the local rows run out. onCreateView and onLoadFragment call getTenderList,
 * which runs getLocalTenders to read one page, or one search page, in the background;
 * setTenderList then builds or extends the adapter. When scrolling reaches the end and the local
 * count is no higher than the rows on screen, newRumLoadLive calls liveTenderFetch. Its
 * getLiveTenders task posts to the service, stores the reply in the database, then reloads local
 * rows. The fields page, scrolll, listTenderBeans and adapter are shared by the tasks, the scroll
 * listener and the public refresh and sync methods, and are reset together when a reload restarts
 * from page one.
 */
package com.PriviRel.PriviRel;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.PriviRel.Adapter.ErrorListAdapter;
import com.PriviRel.Adapter.TenderListAdapter;
import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.TTDatabase.DBController;
import com.PriviRel.beans.TenderBean;
import com.PriviRel.other.AlertMessage;
import com.PriviRel.other.ClearData;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.Constants;
import com.PriviRel.other.CustomeProgressGif;
import com.PriviRel.other.DeviceInfo;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.Validation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the clickHere button and as its own scroll listener for
 * endless loading.
 */
public class LiveTenderFragment extends Fragment
        implements View.OnClickListener, AbsListView.OnScrollListener {

    RelativeLayout RelativeLayout1;
    private ListView listView;
    private TenderListAdapter adapter;
    private void setVisibilityProgressbasr(boolean b) {
    }
    private ArrayList<TenderBean> listTenderBeans;
    private ProgressBar progressBar;
    private TextView loading;
    /**
     * One-based number of the local page last requested. onScroll and a finished live fetch
     * increment it; sync and refresh reset it to 1.
     */
    private int page;
    private String subNo, token, userstatus;
    private Button clickMore;
    private ClearData other;

    private View footerView;
    /**
     * Last visible end position already handled, so onScroll reacts once per new end of list
     * rather than on every scroll callback.
     */
    int preLast;
    /**
     * 1 lets the next end-of-list load start. 0 blocks it while a load is pending, or after the
     * server returns an empty full load.
     */
    int scrolll = 1;
    /**
     * Set by newRumLoadLive so the next getLiveTenders skips its progress dialog; that task clears
     * it again in onPreExecute.
     */
    boolean ReachLastAndLoadLive = false;
    private ErrorListAdapter errorListAdapter;
    private static String TAG_M = "m_tag";
    /**
     * Stays true until the first getLiveTenders finishes; while it is true, an empty local read
     * shows no error list.
     */
    private boolean autoFecthFlag = true;
    /**
     * Size of listTenderBeans after the last setTenderList; reset to 0 together with page.
     */
    private int listSize = 0;

    public LiveTenderFragment() {

    }

    /**
     * Requests "fresh" tenders newer than the latest update date stored for the current
     * subscriber, sent as uploadeddate. It reads the token and userstatus fields, which
     * onCreateView sets, so both are null if this runs before the view is created.
     */
    public void getLatestTenderSync() {
        DBController db = DBController.getInstance(getActivity());
        String subNo = GetPreferences.getPreferences(getActivity(), "subNo");
        if (!TextUtils.isEmpty(subNo)) {
            String lastSyncDate = db.getMaxUpdateDate(subNo, getActivity());
            Log.e("fCount","going for get 'fresh' tenders from getLatestTenderSync()");
            // Arguments follow the order getLiveTenders reads: subscriber, a slot the task does
            // not read, ismore flag, request type, token sent as appuserid, user status, then the
            // last sync date.
            new getLiveTenders().execute(subNo, "", "1", "fresh", token, userstatus, lastSyncDate);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_mytender, container, false);

        RelativeLayout1 = (RelativeLayout) view
                .findViewById(R.id.RelativeLayout1);
        listView = (ListView) view.findViewById(R.id.listView);
        listTenderBeans = new ArrayList<TenderBean>();
        listSize = 0;
        other = new ClearData();
        progressBar = (ProgressBar) view
                .findViewById(R.id.progressBar);
        loading = (TextView) view.findViewById(R.id.loading);
        clickMore = (Button) view.findViewById(R.id.clickHere);
        // An empty adapter is attached so the list has one while the first local read runs.
        adapter = new TenderListAdapter(getActivity(),new ArrayList<TenderBean>(), null,"1",1);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        page = 1;
        // Clearing the field makes the first setTenderList create a new adapter holding the loaded
        // rows instead of appending to this one.
        adapter = null;
        other.cancelIdNotification(getActivity().getApplicationContext(), 1);
        other.cancelIdNotification(getActivity().getApplicationContext(), 2);
        subNo = GetPreferences
                .getPreferences(getActivity(), "subNo");
        token = GetPreferences.getPreferences(
                getActivity(),
                Constants.TOKEN);
        userstatus = GetPreferences
                .getPreferences(
                        getActivity(),
                        Constants.IS_USERSTATUS);
        // The stored value is compared with today's date in yyyy-MM-dd form. When it is present
        // and the device is online, it is removed, and the list loads only if it equals today. For
        // example, a value left from an earlier day is consumed and nothing loads on this pass.
        // When it is absent or the device is offline, the list loads straight away.
        final String isAutoSync=GetPreferences.getPreferences(getActivity(),Constants.isAutoSync);
        if(isAutoSync!=null && ConnectionStatus.isOnline(getActivity())){
            GetPreferences.removePreferences(getActivity(),Constants.isAutoSync);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date dateobj = new Date();
            if(isAutoSync.equalsIgnoreCase(dateFormat.format(dateobj))){
                getTenderList(page);
            }
        }else{
            getTenderList(page);
        }
        return view;
    }

    /**
     * Repeats the auto-sync date check from onCreateView for a fragment shown again, loading the
     * current page rather than resetting to page one.
     */
    public void onLoadFragment(){
        final String isAutoSync=GetPreferences.getPreferences(getActivity(),Constants.isAutoSync);
        if(isAutoSync!=null && ConnectionStatus.isOnline(getActivity())){
            GetPreferences.removePreferences(getActivity(),Constants.isAutoSync);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date dateobj = new Date();
            if(isAutoSync.equalsIgnoreCase(dateFormat.format(dateobj))){
                getTenderList(page);
            }
        }else{
            getTenderList(page);
        }
    }

    /**
     * While GCMIntentService.isFlag is set, shows an alert instead of reading. With no stored
     * subNo it calls Validation.sendLogin. Otherwise it starts getLocalTenders with the page
     * number and the HomeActivity search text, passing null for an empty search so the task picks
     * the plain list query. The cast requires the fragment to be hosted by HomeActivity.
     */
    private void getTenderList(int page) {
        boolean isFlag = GCMIntentService.isFlag;
        subNo = GetPreferences
                .getPreferences(getActivity(), "subNo");
        if (isFlag) {
            AlertMessage
                    .setAlert(
                            getActivity(),
                            getActivity()
                                    .getResources()
                                    .getString(
                                            R.string.live_tender_sync_back));

        } else if (subNo != null) {
            HomeActivity activity = (HomeActivity) getActivity();
            String strSearchText = activity.getSearchValue();

            if(TextUtils.isEmpty(strSearchText)) {
                new getLocalTenders().execute(subNo, String.valueOf(page),
                        null);
            } else {
                new getLocalTenders().execute(subNo, String.valueOf(page),
                        strSearchText);
            }
        } else {
            Validation.sendLogin(getActivity());
        }
    }

    /**
     * The first read after a reset builds the adapter with the search text, or null, attaches it
     * and updates the tab count. Later reads hand the newly read page to addTenderList and notify
     * the list. A NumberFormatException or other failure here is caught by
     * getLocalTenders.onPostExecute.
     */
    private void setTenderList(String subNo) {
        DBController db = DBController
                .getInstance(getActivity()
                        .getApplicationContext());
        HomeActivity activity = (HomeActivity) getActivity();
        String search = activity.getSearchValue();
        List<String> tcount = db.getAllTendersCount(subNo, getActivity());
        // The first element of the count list must parse as an integer. It is compared with the
        // rows just read.
        if (listTenderBeans.size() == Integer.parseInt(tcount.get(0))) {
            if(TextUtils.isEmpty(search)) {
                setVisibilityProgressbasr(false);
            }
        }
        if (listTenderBeans != null) {

            if (adapter == null) {
                if(TextUtils.isEmpty(search)) {
                    adapter = new TenderListAdapter(getActivity(),listTenderBeans,null,"1",1);
                } else {
                    adapter = new TenderListAdapter(getActivity(),listTenderBeans,search,"1",1);
                }
                listView.setAdapter(adapter);
                setTabCount();
            } else {
                if(TextUtils.isEmpty(search)) {
                    setVisibilityProgressbasr(false);
                    adapter.addTenderList(getActivity(),listTenderBeans,null);
                } else {
                    adapter.addTenderList(getActivity(),listTenderBeans,search);
                }
                adapter.notifyDataSetChanged();
            }
            // Records how many rows the last local read returned.
            listSize = listTenderBeans.size();
        }
    }

    private void removeFooterView() {
        listView.removeFooterView(footerView);
    }

    /**
     * Only the clickHere button is handled. Online, it requests more live tenders without the
     * progress dialog; offline, it shows the no-internet toast.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.clickHere:
                if (ConnectionStatus.isOnline(getActivity())) {
                    newRumLoadLive();
                } else {
                    Toast.makeText(
                            getActivity().getApplicationContext(),
                            getActivity()
                                    .getResources()
                                    .getString(R.string.NO_INTERNET),
                            Toast.LENGTH_LONG)
                            .show();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Fetches the "live" type with ismore "1" and no date, reading the token and user status fresh
     * from preferences. Nothing happens when no subscriber is stored.
     */
    public void liveTenderFetch() {
        String subNo = GetPreferences.getPreferences(getActivity(), "subNo");
        if (subNo != null) {
            String token = GetPreferences.getPreferences(getActivity(),
                    Constants.TOKEN);
            String userstatus = GetPreferences.getPreferences(getActivity(),
                    Constants.IS_USERSTATUS);

            new getLiveTenders().execute(subNo, "1", "1", "live", token,
                    userstatus, null);
        }
    }

    /**
     * Resets the paging state first, so that the reload after the fetch starts from page one with
     * a new adapter. It then requests "fresh" tenders without a date. On a live reply,
     * getLiveTenders calls refresh, which reloads local page one.
     */
    public void sync() {
        page = 1;
        adapter = null;
        listSize = 0;
        listTenderBeans = new ArrayList<TenderBean>();
        String subNo = GetPreferences.getPreferences(getActivity(), "subNo");
        String token = GetPreferences.getPreferences(getActivity(),
                Constants.TOKEN);
        String userstatus = GetPreferences
                .getPreferences(
                        getActivity(),
                        Constants.IS_USERSTATUS);
        if (subNo != null) {
            Log.e("fCount","going for get 'fresh' tenders from sync()");
            new getLiveTenders().execute(subNo, "", "1", "fresh", token,
                    userstatus
                    ,null
            );
        }
    }

    /**
     * The argument is not read; getTenderList takes the search text from HomeActivity.
     */
    public void refresh(final String strSearchVal) {
        page = 1;
        adapter = null;
        listSize = 0;
        listTenderBeans = new ArrayList<TenderBean>();
        getTenderList(page);
    }
    /**
     * Reloads the current page without resetting, so its rows are appended to the existing
     * adapter.
     */
    public void refreshList(final String strSearchVal) {
        getTenderList(page);
    }

    public void setTabCount() {
        HomeActivity activity = (HomeActivity) getActivity();
        if (activity != null)
            activity.setTabCount();
    }

    /**
     * Local row count for category 0 of the current subscriber, which onScroll compares with the
     * rows shown. Integer.parseInt throws NumberFormatException if the count string is not
     * numeric.
     */
    private int getLiveTendersCount() {
        String subNo = GetPreferences.getPreferences(getActivity(), "subNo");
        DBController db = DBController.getInstance(getActivity());
        String rowCount = db.getTendersCount(0, subNo);
        return Integer.parseInt(rowCount);
    }

    /**
     * Swaps the list's adapter for a single error view with no dividers; isShowFilter is passed on
     * to ErrorListAdapter. The white background stays until getLocalTenders restores it after a
     * non-empty read.
     */
    private void settingError(String msg, boolean isShowFilter) {
        RelativeLayout1.setBackgroundColor(Color.WHITE);

        errorListAdapter = new ErrorListAdapter(getActivity(), msg, isShowFilter);
        listView.setAdapter(errorListAdapter);
        listView.setDividerHeight(0);

    }

    /**
     * Takes parameters in the order subscriber, page, then search text or null. The read replaces
     * listTenderBeans in the background, and onPostExecute chooses between the error views and
     * setTenderList.
     */
    private class getLocalTenders extends AsyncTask<String, Void, Void> {

        String subNo, page;

        String strSearchVal=null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
               setVisibilityProgressbasr(true);
            }catch (Exception e){
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            subNo = params[0];
            page = params[1];
            strSearchVal = params[2];
            // A detached fragment has no activity, so the read is skipped rather than calling
            // getActivity().getApplicationContext() on null.
            if(!isAdded()){
                return null;
            }
            DBController db = DBController.getInstance(getActivity().getApplicationContext());
            try {
                // A null search runs the plain query and anything else runs the search query. An
                // exception leaves listTenderBeans as it was before the read.
                if (strSearchVal == null) {
                    listTenderBeans = db.getAllTenders(getActivity().getApplicationContext(), params[0], params[1], 0);
                } else if (strSearchVal != null) {
                    listTenderBeans = db.getSearchTender(params[0], params[1], strSearchVal, getActivity().getApplicationContext(), 0);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void response) {
            super.onPostExecute(response);
            try {
                // Pending fragment transactions are run first so that the isAdded check below
                // reflects them.
                getFragmentManager().executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(!isAdded()){
                return;
            }
            // With no rows, a plain read that is online shows "No live tender found." only when
            // subNo or page is null, or after the first server load has finished. Both filter
            // branches show the same text. Offline, a toast is shown instead. A search with no
            // rows shows a toast plus an error list with the filter option.
            if (listTenderBeans == null || listTenderBeans.size() == 0) {
                if (strSearchVal == null) {
                    if (ConnectionStatus.isOnline(getActivity())) {
                        GetPreferences.getPreferences(getActivity(), Constants.TOKEN);
                        GetPreferences.getPreferences(getActivity(), Constants.IS_USERSTATUS);
                        if (subNo == null || page == null || !autoFecthFlag) {
                            String filterBy = GetPreferences.getPreferences(getActivity(), Constants.filterBy);
                            if (TextUtils.isEmpty(filterBy)) {
                                settingError("No live tender found.", false);
                            } else {
                                settingError("No live tender found.", false);
                            }
                        }
                    } else {
                        Toast.makeText(
                                getActivity().getApplicationContext(),
                                getActivity().getResources().getString(R.string.NO_INTERNET),
                                Toast.LENGTH_LONG).show();
                    }
                } else if (strSearchVal != null) {
                    Toast.makeText(
                            getActivity().getApplicationContext(),
                            getActivity().getString(R.string.no_record_search),
                            Toast.LENGTH_LONG).show();
                    settingError(
                            getActivity().getString(
                                    R.string.no_record_search),
                            true);
                } else {
                    Toast.makeText(
                            getActivity().getApplicationContext(),
                            getActivity().getString(R.string.NO_RECORD_FOUND),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                // The background is reset to the theme colour here because settingError sets it to
                // white. Exceptions from setTenderList are printed and the tab count is still
                // updated.
                try {
                    RelativeLayout1.setBackgroundColor(getResources().getColor(R.color.background));
                    setTenderList(subNo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            setTabCount();
            try {
                setVisibilityProgressbasr(false);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the srno string with subscriber, user id, status, app version and tendertype
     * "ViewDetail" to the multiple-detail endpoint. The reply is stored with
     * insertTenderDetailList.
     */
    private class getLiveTenderDetailAsync extends AsyncTask<String, Void, String> {

        getLiveTenderDetailAsync(String srNumbersCSVString,String subNo, String appuserid, String userstatus) {
            mSrNumbersCSVString = srNumbersCSVString;
            mSubNo = subNo;
            mAppuserid = appuserid;
            mUserStatus = userstatus;
        }
        private String mSrNumbersCSVString;
        private String mSubNo;
        private String mAppuserid;
        private String mUserStatus;
        @Override
        protected String doInBackground(String... params) {
            String response = null;
            // A task cancelled before it starts sends nothing and returns null.
            if (!isCancelled()) {
                try {
                    NetworkUtility networkUtility = new NetworkUtility();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("srno", mSrNumbersCSVString);
                    jsonObject.put("subno", mSubNo);
                    jsonObject.put("appuserid", mAppuserid);
                    jsonObject.put("userstatus", mUserStatus);
                    jsonObject.put("appversion", DeviceInfo.getVersion(getActivity().getApplicationContext()));
                    jsonObject.put("tendertype", "ViewDetail");
                    response = networkUtility.postHttp("TenderDetailService.svc/GetTenderDetailMultiple", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                // The network call runs in the background, but the database insert runs here on
                // the main thread. A null reply or a failed insert is only logged.
                if (response != null) {
                    DBController.getInstance(getActivity()).insertTenderDetailList(mSubNo, response);
                    Log.e("KipTag", "tenderDetail saved successfully");

                } else {
                    Log.e("KipTag", "tenderDetail response not getting");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("KipTag", "problem while tenderDetail saving...");
            }


        }
    }

    /**
     * Parameters are, in order: subscriber, a slot that is not read, ismore flag, type "fresh" or
     * "live", appuserid, userstatus, and an optional last sync date. The task posts to GetTenders,
     * writes the reply into the database in the background, then reloads local rows in
     * onPostExecute.
     */
    private class getLiveTenders extends AsyncTask<String, Void, String> {

        String subNo = null;
        String liveTender = null;
        String userStatus = null;
        String lastSyncDate;
        /**
         * The dialog is created when the task is constructed, using the activity attached at that
         * moment.
         */
        CustomeProgressGif cpg = new CustomeProgressGif(getActivity());
        String srNumbersCSVString = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The dialog is shown unless the load came from newRumLoadLive. The flag is
                // cleared here so the next fetch shows it again.
                if(!ReachLastAndLoadLive){
                    cpg.Show();
                }
                ReachLastAndLoadLive = false;
            } catch (Exception e) {
            }
        }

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
                    // uploadeddate is sent only for a non-empty date, so sync and liveTenderFetch
                    // send none and lastSyncDate stays null.
                    if (!TextUtils.isEmpty(params[6])) {
                        lastSyncDate = params[6];
                        jsonObject.put("uploadeddate", params[6]);
                    }
                    // Fresh and live keep separate startrow values in preferences, keyed by prefix
                    // plus the name from Validation.getSubNo. On first use the value defaults to
                    // Constants.TENDER_COUNT and is saved. Any other type leaves response null.
                    if (liveTender.equalsIgnoreCase("fresh")) {
                        String freshCount;
                        String name;
                        name = Validation.getSubNo(getActivity(), userStatus, subNo);
                        freshCount = GetPreferences
                                .getPreferences(getActivity(), Constants.FRESH_COUNT
                                        + name);
                        if (freshCount == null) {
                            freshCount = Constants.TENDER_COUNT + "";
                            GetPreferences.writePreferences(getActivity(),
                                    Constants.FRESH_COUNT + name,
                                    Constants.TENDER_COUNT + "");
                        }
                        jsonObject.put("startrow", String.valueOf(freshCount));
                        response = networkUtility.postHttp("MyTendersService.svc/GetTenders", jsonObject.toString());
                    } else if (liveTender.equalsIgnoreCase("live")) {
                        String name;
                        String liveCount;
                        name = Validation.getSubNo(getActivity(), userStatus, subNo);
                        liveCount = GetPreferences.getPreferences(getActivity(), Constants.LIVE_COUNT + name);
                        if (liveCount == null) {
                            liveCount = Constants.TENDER_COUNT + "";
                            GetPreferences.writePreferences(getActivity(), Constants.LIVE_COUNT + name, Constants.TENDER_COUNT + "");
                        }
                        jsonObject.put("startrow", String.valueOf(liveCount));
                        response = networkUtility.postHttp("MyTendersService.svc/GetTenders", jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // getActivity is checked because the fragment can detach during the request. Fresh
            // replies are inserted with false; live replies with true, keeping the returned string
            // in srNumbersCSVString.
            if (response != null && getActivity() != null) {
                DBController dbController = DBController.getInstance(getActivity().getApplicationContext());
                if (liveTender.equalsIgnoreCase("fresh")) {
                    dbController.insertTenders(getActivity(), params[0], response, false);
                } else if (liveTender.equalsIgnoreCase("live")) {
                    srNumbersCSVString = dbController.insertTenders(getActivity(), params[0], response, true);
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                // The loading footer is removed whatever the result, and any exception from the
                // removal is caught.
                listView.removeFooterView(footerView);
            } catch (Exception e) {
                Log.e("KipTag", "Kip fix on 18_11_2016 error = " + e.toString());
                e.printStackTrace();
            }
            // After the first server reply, empty local reads may show the error list.
            autoFecthFlag = false;
            // On a failed request, end-of-list loading is re-enabled and page one is reloaded from
            // the database when a subscriber is known. An alert is then shown.
            if (response == null) {
                scrolll = 1;
                if (subNo != null) {
                    refresh(null);
                }
                AlertMessage.setAlert(getActivity(), "Network Error or Server Busy, try after sometime");
            } else {
                scrolll = 1;
                FreshTenderFragment.scrollFresh = 1;
                try {
                    // Rows are reloaded only when GetTendersResult reports IsLive equal to "1".
                    JSONObject tenderJsonObject = new JSONObject(response).optJSONObject("GetTendersResult");
                    if (tenderJsonObject.optString("IsLive").equalsIgnoreCase("1")) {
                        JSONArray tenderArray = tenderJsonObject.optJSONArray("ListTenderBrief");
                        // An empty full load stops further scroll loading
                        if (tenderArray != null && tenderArray.length() == 0) {
                            // An empty array with no sync date means a full load found nothing. In
                            // that case scrolll is set to 0, so reaching the end triggers no
                            // further loads until another fetch sets it back to 1. With a sync
                            // date, an empty array just means nothing new, and no message is
                            // shown.
                            if (TextUtils.isEmpty(lastSyncDate)) {
                                scrolll = 0;
                                String filterBy = GetPreferences.getPreferences(getActivity(),Constants.filterBy);
                                if (TextUtils.isEmpty(filterBy)) {
                                    Toast.makeText(getActivity(), "No Record Found", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), "No tender found as per present filter.", Toast.LENGTH_LONG).show();
                                    removeFooterView();
                                }
                            }
                        }
                        // A live fetch advances page and appends the next local page. A fresh
                        // fetch restarts from page one through refresh.
                        if (liveTender.equalsIgnoreCase("live")) {
                            page = page + 1;
                            getTenderList(page);
                        } else {
                            refresh(null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                cpg.Dismiss();

                // After each fetch, the FreshTenderFragment at index 0 of
                // HomeActivity.fragmentList is asked to reload its list. A null activity or a cast
                // failure is caught and printed.
                HomeActivity h = (HomeActivity) getActivity();
                FreshTenderFragment freshTenderFragment = (FreshTenderFragment) h.fragmentList.get(0);
                if (freshTenderFragment != null) {
                    freshTenderFragment.getTenderListOnly();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // For Auto scrolling
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // For example, with firstVisibleItem 15, visibleItemCount 5 and totalItemCount 20,
        // lastItem is 20, which equals the total. If preLast is not 20 and scrolll is 1, page
        // advances. A local count of 45 is more than 20, so the next local page is read and
        // loading is re-enabled at once. A count of 20 or less asks the server instead.
        final int lastItem = firstVisibleItem + visibleItemCount;
        if (lastItem == totalItemCount) {
            if (preLast != lastItem) {
                if (scrolll == 1) {
                    // Blocks further triggers until the server fetch returns;
                    // getLiveTenders.onPostExecute sets it back to 1.
                    scrolll = 0;
                    page = page + 1;
                    if (getLiveTendersCount() > totalItemCount) {
                        getTenderList(page);
                        scrolll = 1;
                    } else {
                        if (ConnectionStatus.isOnline(getActivity())) {
                            try {
                                listView.removeFooterView(footerView);
                                // The old footer is removed before a new one is inflated, so only
                                // one loading footer is attached.
                                footerView = ((LayoutInflater) getActivity()
                                        .getSystemService(
                                                Context.LAYOUT_INFLATER_SERVICE))
                                        .inflate(R.layout.loading_more, null,
                                                false);
                                listView.addFooterView(footerView);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            isNetNotVailableWarned = false;
                            newRumLoadLive();
                        } else {
                            // Offline, the toast appears once until an online attempt clears
                            // isNetNotVailableWarned. scrolll returns to 1 in both branches, so a
                            // new end position retries.
                            if (!isNetNotVailableWarned) {
                                isNetNotVailableWarned = true;
                                listView.removeFooterView(footerView);
                                scrolll = 1;// Warn only once
                                Toast.makeText(
                                        getActivity(),
                                        "Enable to fetch more tenders, "
                                                + getResources().getString(
                                                R.string.check_network),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                scrolll = 1;
                            }
                        }
                    }
                }
                // Storing the handled end position stops repeated callbacks at the same position
                // from loading again.
                preLast = lastItem;
            }

        }
    }

    /**
     * Limits the offline toast in onScroll to one per run of failed attempts.
     */
    boolean isNetNotVailableWarned = false;
    // Loads more live tenders without showing the progress dialog
    public void newRumLoadLive() {
        // The flag must be set before liveTenderFetch because AsyncTask.execute runs onPreExecute,
        // which reads it, before returning.
        ReachLastAndLoadLive = true;
        liveTenderFetch();
    }

    /**
     * Required by OnScrollListener; loading depends only on onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

}
