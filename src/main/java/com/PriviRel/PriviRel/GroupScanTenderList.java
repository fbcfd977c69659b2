/*
 * Lists the scanned tenders of one group, page by page, from the local database. The title shows
 * the group name with its scanned count, and a badge shows the group's tender count. setListView
 * fetches one page and either creates the adapter or appends to it; onScroll moves to the next
 * page as the user nears the end, and onResume refreshes the title and the list. The header area
 * and the back icon both open GroupTenderList for the same group.
 */
package com.PriviRel.PriviRel;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.PriviRel.Adapter.ErrorListAdapter;
import com.PriviRel.Adapter.GroupScanTenderAdapter;
import com.PriviRel.TTDatabase.DBGroupOperation;
import com.PriviRel.TTDatabase.DbScanTenderOperation;
import com.PriviRel.beans.ScanTenderBean;

import java.util.ArrayList;

public class GroupScanTenderList extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {

    private ListView listView;
    private ImageView tabHide, scanTenderBack;
    private RelativeLayout groupLayout;
    private DbScanTenderOperation dbScanTenderOperation;
    private DBGroupOperation dbGroupOperation;
    private TextView groupTitle, groupTendersCount;
    private GroupScanTenderAdapter adapter;
    private ArrayList<ScanTenderBean> list;
    private String subNo;
    private ErrorListAdapter errorListAdapter;
    /**
     * page is the 1-based page number passed to getScanTenders; listSize records how many rows the
     * last fetch returned, and onScroll compares against it.
     */
    private int page, listSize = 0;
    private String groupId = null;
    private String groupName = null;
    private String groupCount = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_scan_tender_listing, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        tabHide = (ImageView) view.findViewById(R.id.hide_tab);
        groupTitle = (TextView) view.findViewById(R.id.title_group);
        groupLayout = (RelativeLayout) view.findViewById(R.id.view);
        scanTenderBack = (ImageView) view.findViewById(R.id.scan_tender_back);
        groupTendersCount = (TextView) view.findViewById(R.id.scan_tenders_count);
        dbScanTenderOperation = new DbScanTenderOperation();
        dbGroupOperation = new DBGroupOperation();
        // Paging restarts at page 1, with a new adapter, each time the view is created.
        page = 1;
        listSize = 0;
        adapter = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupName = bundle.getString("groupName");
            groupCount = bundle.getString("groupCount");
            // Read under the key "groupID"; groupId is then used by every count and page query in
            // this class.
            groupId = bundle.getString("groupID");
            groupTenderCount(getActivity().getApplicationContext(), groupId);
        }
        setListView();
        tabHide.setOnClickListener(this);
        groupLayout.setOnClickListener(this);
        listView.setOnScrollListener(this);
        scanTenderBack.setOnClickListener(this);

        return view;
    }

    private void groupTenderCount(Context context, String group) {
        // A count of zero hides the badge instead of showing "0".
        int groupTenderCount = dbGroupOperation.getGroupTenderCount(context, group);
        if (groupTenderCount != 0) {
            groupTendersCount.setVisibility(View.VISIBLE);
            groupTendersCount.setText(String.valueOf(groupTenderCount));
        } else {
            groupTendersCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The count is an int turned into a string, so it is never empty. For a group named Roads
        // with 4 scanned tenders the title is "Roads (4)", and a count of 0 gives just "Roads";
        // with an empty name the title is left unchanged.
        String countScanTender = "" + dbScanTenderOperation.getScanTenderCount(getActivity().getApplicationContext(), groupId);
        if (!TextUtils.isEmpty(groupName))
            if (!TextUtils.isEmpty(countScanTender) && !countScanTender.equals("0"))
                groupTitle.setText(groupName + " (" + countScanTender + ")");
            else
                groupTitle.setText(groupName);

        setListView();
        // Multi-selection in the adapter is ended on both resume and pause.
        clearMultiSelection();
    }

    @Override
    public void onPause() {
        super.onPause();
        clearMultiSelection();
    }

    public void clearMultiSelection() {
        if (adapter != null)
            adapter.setFinishMultiSelection();
    }

    private void setListView() {
        // list holds only the page just fetched; the adapter keeps the rows from earlier pages.
        list = dbScanTenderOperation.getScanTenders(getActivity().getApplicationContext(), groupId, page);
        // The first non-empty page creates the adapter, later non-empty pages are appended to it,
        // and an empty result puts the not-found row in its place.
        if (adapter == null && list != null && list.size() > 0) {
            adapter = new GroupScanTenderAdapter(getActivity(), list);
            listView.setAdapter(adapter);

        } else if (list != null && list.size() > 0) {
            adapter.addTenderList(list);
            adapter.notifyDataSetChanged();
        } else if (list == null || list.size() == 0) {
            try {
                settingError(getActivity().getResources().getString(R.string.group_scan_tender_not_found), false);
            } catch (Exception e) {
            }
        }
        // After this line listSize equals the size of the page just loaded.
        listSize = list.size();
    }

    private void settingError(String string, boolean val) {
        errorListAdapter = new ErrorListAdapter(getActivity(), string, val);
        listView.setAdapter(errorListAdapter);
        listView.setDividerHeight(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header and the back icon both open GroupTenderList with the same name, id and
            // count and push a back stack entry; only the tag differs.
            case R.id.view:
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("groupName", groupName);
                bundle.putString("groupId", groupId);
                bundle.putString("groupCount", groupCount);
                GroupTenderList fragment = new GroupTenderList();
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.group_layout, fragment, "GroupScanTender");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.hide_tab:
                HomeActivity homeActivity = (HomeActivity) getActivity();
                if (homeActivity != null) {
                    homeActivity.showHideTab();
                }
                break;
            case R.id.scan_tender_back:
                FragmentManager backFragmentManager = getFragmentManager();
                FragmentTransaction backTransaction = backFragmentManager.beginTransaction();
                Bundle backBundle = new Bundle();
                backBundle.putString("groupName", groupName);
                backBundle.putString("groupId", groupId);
                backBundle.putString("groupCount", groupCount);
                GroupTenderList backFragment = new GroupTenderList();
                backFragment.setArguments(backBundle);
                backTransaction.replace(R.id.group_layout, backFragment, "GroupTender");
                backTransaction.addToBackStack(null);
                backTransaction.commit();
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    // Loads the next page of 30 tenders once the scroll nears the end of what is loaded
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: page 1 returns 30 rows, and once the first visible position plus the visible
        // count reaches 30, 1*30 < 31 holds and page 2 is loaded. When a page returns fewer than
        // 30 rows, such as 12, list.size() is under 30 and this branch asks for no further page.
        if (list.size() >= 30 && (page * 30) < ((firstVisibleItem + visibleItemCount) + 1) && listSize == list.size()) {
            page++;
            setListView();
        } else if (listSize >= 30 && (page * 30) < ((firstVisibleItem + visibleItemCount) + listSize - list.size() + 1)) {
            page++;
            setListView();
        }
    }
}
