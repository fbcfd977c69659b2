/*
 * Shows the user's groups in a tab and sends the user to other group screens depending on state.
 * onCreateView sends a user whose stored mobile number is empty or "0" to the verify screen. A
 * bundle from HomeActivity or from the fragment arguments turns the tab into a share screen for
 * one tender or for a list of tenders; otherwise groups are read from the local database. When a
 * sync is flagged, or the database is empty and the device is online, three chained tasks fetch
 * the groups, fetch their tenders and acknowledge the download, and then the stored groups are
 * shown.
 */
package com.PriviRel.PriviRel;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.PriviRel.Adapter.ErrorListAdapter;
import com.PriviRel.Adapter.GroupListAdapter;
import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.TTDatabase.DBGroupOperation;
import com.PriviRel.beans.GroupBean;
import com.PriviRel.beans.TenderBean;
import com.PriviRel.other.ClearData;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.Constants;
import com.PriviRel.other.CustomeProgressGif;
import com.PriviRel.other.GetPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupFragment extends Fragment implements View.OnClickListener {
    private ListView listView;
    private ErrorListAdapter errorListAdapter;
    /**
     * Groups last read from the database by getGroup; item clicks index into this list by
     * position.
     */
    private List<GroupBean> list;
    /**
     * Tenders handed in under "TenderList" for a multiple share.
     */
    private ArrayList<TenderBean> arrayList;
    private ImageView addGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_fragment, container, false);
        addGroup = (ImageView) view.findViewById(R.id.add_group);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Checked before any other branch: an empty value or "0" means the number is not verified,
        // and the verify screen replaces the whole tab.
        String mobileNo = GetPreferences.getPreferences(getActivity().getApplicationContext(), "mobileNo");
        HomeActivity homeActivity = (HomeActivity) getActivity();
        if (homeActivity != null) {
            homeActivity.setTabCount();
        }

        // The activity's bundle wins over the fragment arguments; onPause calls clearBundle on the
        // activity.
        Bundle bundle = homeActivity.getBundle();
        if (bundle == null) {
            bundle = getArguments();
        }

        if (!TextUtils.isEmpty(mobileNo) && !mobileNo.equalsIgnoreCase("0")) {
            if (bundle != null) {
                // A "TenderList" entry takes priority over the single-tender keys, and sharing
                // needs at least one group stored locally; with none, the no-groups message is
                // shown instead.
                if (bundle.getSerializable("TenderList") != null) {
                    arrayList = (ArrayList<TenderBean>) bundle.getSerializable("TenderList");
                    DBGroupOperation dbGroupOperation = new DBGroupOperation();
                    if (dbGroupOperation.getGroupList(getActivity().getApplicationContext()).size() > 0) {
                        shareMultipleTender(arrayList);
                    } else {
                        settingError(getActivity().getResources().getString(R.string.group_no_found), false);
                    }
                } else {
                    String tsrno = bundle.getString("tsrNo");
                    String TID = bundle.getString("TID");
                    String isFav = bundle.getString("isFav");
                    String isView = bundle.getString("isView");
                    String tenderBrief = bundle.getString("brief");
                    DBGroupOperation dbGroupOperation = new DBGroupOperation();
                    // Both tsrNo and TID must be non-empty; isFav, isView and brief are passed on
                    // as they are, even when null.
                    if (!TextUtils.isEmpty(tsrno) && !TextUtils.isEmpty(TID) && dbGroupOperation.getGroupList(getActivity().getApplicationContext()).size() > 0) {
                        shareTender(tsrno, TID, isFav, isView, tenderBrief);
                    } else {
                        settingError(getActivity().getResources().getString(R.string.group_no_found), false);
                    }
                }
            } else if (!TextUtils.isEmpty(GetPreferences.getPreferences(getActivity(), "isGroupSync"))) {
                if (ConnectionStatus.isOnline(getActivity().getApplicationContext())) {
                    String token = GetPreferences.getPreferences(getActivity().getApplicationContext(), Constants.TOKEN);
                    String userStatus = GetPreferences.getPreferences(getActivity().getApplicationContext(), Constants.IS_USERSTATUS);
                    new getGroupList().execute(token, userStatus);
                    GetPreferences.removePreferences(getActivity().getApplicationContext(), "isGroupSync");
                } else {
                    // Offline, the flag stays for the next visit, and the stored groups are shown.
                    getGroup(true);
                }
            } else {
                // getGroup(true) shows the stored groups and goes to the server only when none are
                // stored.
                getGroup(true);
            }
        } else {
            sendToMbileVerify();
        }
        // The notification with id 6 is cleared on every open of the tab, whichever branch ran
        // above.
        new ClearData().cancelIdNotification(getActivity().getApplicationContext(), 6);
        addGroup.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list != null && !list.isEmpty()) {
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Bundle bundle = new Bundle();
                    // A count of "0" is sent on as an empty string; every other count passes
                    // through unchanged.
                    String count = list.get(position).getGroupCount();
                    if (count.equals("0"))
                        count = "";
                    bundle.putString("groupName", list.get(position).getGroupName());
                    bundle.putString("groupId", list.get(position).getGroupId());
                    bundle.putString("groupCount", count);
                    GroupTenderList fragment = new GroupTenderList();
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.group_layout, fragment, "GroupTender");
                    // Added to the back stack under "Group", so Back returns to this list.
                    fragmentTransaction.addToBackStack("Group");
                    fragmentTransaction.commit();
                }
            }
        });
        return view;
    }

    /**
     * Repeats the bundle and mobile-number routing of onCreateView for a tab that is shown again
     * without a new view; with no bundle nothing happens, so the list already on screen stays. If
     * reading the preference throws, mobileNo stays "" and the user is sent to the verify screen.
     */
    public void onLoadFragment() {
        String mobileNo = "";
        try {
            mobileNo = GetPreferences.getPreferences(getActivity().getApplicationContext(), "mobileNo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HomeActivity homeActivity = (HomeActivity) getActivity();
        if (homeActivity != null) {
            homeActivity.setTabCount();
        }

        Bundle bundle = homeActivity.getBundle();
        if (bundle == null) {
            bundle = getArguments();
        }

        if (!TextUtils.isEmpty(mobileNo) && !mobileNo.equalsIgnoreCase("0")) {
            if (bundle != null) {
                if (bundle.getSerializable("TenderList") != null) {
                    ArrayList<TenderBean> arrayList = (ArrayList<TenderBean>) bundle.getSerializable("TenderList");
                    DBGroupOperation dbGroupOperation = new DBGroupOperation();
                    if (dbGroupOperation.getGroupList(getActivity().getApplicationContext()).size() > 0) {
                        shareMultipleTender(arrayList);
                    } else {
                        settingError(getActivity().getResources().getString(R.string.group_no_found), false);
                    }
                } else {
                    String tsrno = bundle.getString("tsrNo");
                    String TID = bundle.getString("TID");
                    String isFav = bundle.getString("isFav");
                    String isView = bundle.getString("isView");
                    String tenderBrief = bundle.getString("brief");
                    DBGroupOperation dbGroupOperation = new DBGroupOperation();
                    if (!TextUtils.isEmpty(tsrno) && !TextUtils.isEmpty(TID) && dbGroupOperation.getGroupList(getActivity().getApplicationContext()).size() > 0) {
                        shareTender(tsrno, TID, isFav, isView, tenderBrief);
                    } else {
                        settingError(getActivity().getResources().getString(R.string.group_no_found), false);
                    }
                }
            }
        } else {
            sendToMbileVerify();
        }
    }

    /**
     * sync decides whether an empty database may start a server fetch; with false, an empty
     * database ends in the no-groups message instead.
     */
    private void getGroup(boolean sync) {
        DBGroupOperation dbGroupOperation = new DBGroupOperation();
        list = dbGroupOperation.getGroupList(getActivity());
        if (list != null && !list.isEmpty()) {
            GroupListAdapter adapter = new GroupListAdapter(getActivity(), list);
            listView.setAdapter(adapter);
        } else {
            if (ConnectionStatus.isOnline(getActivity().getApplicationContext()) && sync) {
                String token = GetPreferences.getPreferences(getActivity().getApplicationContext(), Constants.TOKEN);
                String userStatus = GetPreferences.getPreferences(getActivity().getApplicationContext(), Constants.IS_USERSTATUS);
                new getGroupList().execute(token, userStatus);
            } else {
                settingError(getActivity().getResources().getString(R.string.group_no_found), false);
            }
        }
    }

    /**
     * Replaces the list adapter with a single error row built from the message and flag, and
     * removes the dividers between rows.
     */
    private void settingError(String string, boolean val) {
        errorListAdapter = new ErrorListAdapter(getActivity(), string, val);
        listView.setAdapter(errorListAdapter);
        listView.setDividerHeight(0);
    }

    private void sendToMbileVerify() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        GroupMobileNotVerifyFragment fragment = new GroupMobileNotVerifyFragment();
        fragmentTransaction.replace(R.id.group_layout, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Copies the five values under the same keys onCreateView reads them from; unlike the list and
     * create screens, this replace is not added to the back stack.
     */
    public void shareTender(String tsrno, String TID, String isFav, String isView, String tenderBrief) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        GroupShareTender fragment = new GroupShareTender();
        Bundle bundle = new Bundle();
        bundle.putString("tsrNo", tsrno);
        bundle.putString("TID", TID);
        bundle.putString("isFav", isFav);
        bundle.putString("isView", isView);
        bundle.putString("brief", tenderBrief);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.group_layout, fragment, "GroupShare");
        fragmentTransaction.commit();
    }

    /**
     * Passes the tender list on under "TenderList" and uses the same tag, "GroupShare", as the
     * single-tender screen.
     */
    private void shareMultipleTender(ArrayList<TenderBean> arrayList) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        GroupShareMultipleTender fragment = new GroupShareMultipleTender();
        Bundle bundle = new Bundle();
        bundle.putSerializable("TenderList", arrayList);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.group_layout, fragment, "GroupShare");
        fragmentTransaction.commit();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.add_group:
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                GroupCreationFragment fragment = new GroupCreationFragment();
                fragmentTransaction.replace(R.id.group_layout, fragment, "GroupCreation");
                fragmentTransaction.addToBackStack("Group");
                fragmentTransaction.commit();
                break;
        }
    }

    /**
     * Replaces the container with a fresh GroupFragment tagged "Group", which rebuilds the tab
     * through onCreateView; errors from the transaction are only printed.
     */
    public void groupTab() {
        try {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            GroupFragment fragment = new GroupFragment();
            fragmentTransaction.replace(R.id.group_layout, fragment, "Group");
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("Nolan", "onPause: ");
        ((HomeActivity) getActivity()).clearBundle();
    }

    /**
     * First of three chained tasks; each later task starts only from the onPostExecute of the one
     * before it.
     */
    private class getGroupList extends AsyncTask<String, Void, String> {

        /**
         * Built when the task is constructed on the main thread, while getActivity() still returns
         * the activity.
         */
        CustomeProgressGif cpg = new CustomeProgressGif(getActivity());
        // Kept so that a sync ending after the user has left can leave the flag for the next visit.
        Context context = getActivity().getApplicationContext();
        String userStatus = null;
        String token = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cpg.Show();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Saved so onPostExecute can start GetGroupTender; the token is sent as appuserid.
                token = params[0];
                userStatus = params[1];
                jsonObject.put("appuserid", params[0]);
                jsonObject.put("userstatus", params[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs off the main thread; an empty result is read as a network error in
            // onPostExecute.
            return new NetworkUtility().postHttp("MyGroupService.svc/GetGrouplist", jsonObject.toString());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Once the user has left the tab, nothing is stored or shown, and the next visit
            // syncs again.
            if (!isAdded()) {
                GetPreferences.writePreferences(context, "isGroupSync", "1");
                cpg.Dismiss();
                return;
            }
            if (!TextUtils.isEmpty(result)) {
                DBGroupOperation dbGroupOperation = new DBGroupOperation();
                // addGroup stores the JSON reply; a false return leads to the no-groups message
                // and ends the chain.
                boolean response = dbGroupOperation.addGroup(getActivity(), result, true);
                if (response) {
                    HomeActivity homeActivity = (HomeActivity) getActivity();
                    if (homeActivity != null) {
                        homeActivity.setTabCount();
                    }
                    if (userStatus != null && token != null) {
                        // The argument order is swapped relative to this task's input because
                        // GetGroupTender reads userstatus first, so the token still goes out as
                        // appuserid. Groups are not shown here; AckCall shows them after the
                        // tenders are stored.
                        new GetGroupTender().execute(userStatus, token);
                    }
                } else {
                    settingError(getActivity().getResources().getString(R.string.group_no_found), false);
                }
            } else {
                settingError(getActivity().getResources().getString(R.string.NETWORK_ERROR), false);
            }
            // Dismissed on every path that reaches here, success or failure.
            cpg.Dismiss();
        }
    }

    private class GetGroupTender extends AsyncTask<String, Void, String> {
        /**
         * The exact JSON body sent by this task, kept so AckCall can post the same body to
         * UpdateUserDate.
         */
        String param = null;

        @Override
        protected String doInBackground(String... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userstatus", params[0]);
                jsonObject.put("appuserid", params[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            param = jsonObject.toString();
            return new NetworkUtility().postHttp("MyGroupService.svc/GetGroupTenderList", jsonObject.toString());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Tenders are stored and acknowledged only while the fragment is added; an empty reply
            // ends the chain with no message.
            if (isAdded() && !TextUtils.isEmpty(result)) {
                DBGroupOperation dbGroupOperation = new DBGroupOperation();
                dbGroupOperation.insertGroupTender(getActivity().getApplicationContext(), result);
                new AckCall().execute(param);
            }
        }
    }

    private class AckCall extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            // An empty body skips the call and returns null, which onPostExecute ignores.
            if (!TextUtils.isEmpty(params[0])) {
                response = new NetworkUtility().postHttp("MyGroupService.svc/UpdateUserDate", params[0]);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded() && !TextUtils.isEmpty(result)) {

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    if (jsonObject != null) {
                        // Expects a reply shaped like {"UpdateUserDateResult":{"IsSuccess":"1"}};
                        // any other shape or value leaves the screen as it is.
                        jsonObject = jsonObject.optJSONObject("UpdateUserDateResult");
                        if (jsonObject != null) {
                            String response = jsonObject.optString("IsSuccess");
                            if (!TextUtils.isEmpty(response) && response.equalsIgnoreCase("1")) {
                                // Passing false means a database that is still empty shows the
                                // no-groups message instead of starting another fetch.
                                getGroup(false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
