/*
 * Binds a list of tenders shared in a group to list rows and handles actions on one row or on a
 * multi-row selection. getView fills each row from the TenderBean at its position and highlights
 * search matches. It wires the row buttons for like and unlike (a local database update plus a
 * background post through WebLike), comments, ask expert, social share, group share and opening
 * the detail pager. A long press starts a support action mode. While it is active, taps toggle
 * rows in selRow, row buttons are disabled through isButtonEnable, and the action menu shares,
 * group-shares or deletes the selection. The code casts the activity to HomeActivity and
 * ActionBarActivity, so a host of another type fails at those casts.
 */
package com.PriviRel.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.TTDatabase.DBController;
import com.PriviRel.TTDatabase.DBGroupOperation;
import com.PriviRel.TTDatabase.DbGroupsCommentsOperation;
import com.PriviRel.PriviRel.GroupCommentsDialog;
import com.PriviRel.PriviRel.HomeActivity;
import com.PriviRel.PriviRel.R;
import com.PriviRel.PriviRel.TenderDetailViewPager;
import com.PriviRel.beans.TenderBean;
import com.PriviRel.other.AlertMessage;
import com.PriviRel.other.AskExpertAlert;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.TextShareInSocialMedia;
import com.PriviRel.other.Validation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupTenderAdapter extends BaseAdapter
{
    /**
     * Used only by WebLike to post like and unlike actions on a background thread.
     */
    private NetworkUtility networkUtility=new NetworkUtility();
    private Activity activity;
    /**
     * Holds the caller's list reference rather than a copy, so the deletions made in the action
     * mode are also seen by whoever passed the list in.
     */
    private ArrayList<TenderBean> TenderList = new ArrayList<TenderBean>();
    /**
     * Non-null only while the action mode is running. A row click reads it to choose between
     * toggling the selection and opening the detail pager. onDestroyActionMode sets it back to
     * null.
     */
    private ActionMode mMode;
    /**
     * Set false when the action mode is prepared and true when it is destroyed. getView applies it
     * to every row's buttons, so rows cannot be liked or shared while a selection is in progress.
     */
    private  boolean isButtonEnable=true;

    private LayoutInflater inflater = null;
    /**
     * Read from preferences. The value "2" switches the row to the company name and the city/state
     * location display.
     */
    private String userStatus;
    private int tabNo;
    /**
     * type "3" turns on the comments button, the shared-by label, group sharing and the
     * "ShareTender" detail mode.
     */
    private String searchText,type;
    /**
     * Rebuilt on every getView call, so a long press always starts the action mode with the
     * callback from the most recent bind.
     */
    private ActionMode.Callback mCallback;
    /**
     * Maps a row position to the bean shown there while that row is selected. An absent key means
     * the row is not selected.
     */
    private HashMap<Integer, TenderBean> selRow;
    private DbGroupsCommentsOperation dbGroupsComments;


    /**
     * Action-mode menu, captured in onCreateActionMode. addRemoveMenuItem dereferences it, so it
     * can only be called after the action mode has been created.
     */
    private Menu menu1;
    /**
     * Passed to the comments dialog so the dialog can show which group the comments belong to.
     */
    private String groupName;

    /**
     * The user status is read from preferences once here. The selection map starts empty, so no
     * row is highlighted until a long press.
     */
    public GroupTenderAdapter(Activity activity,ArrayList<TenderBean> TenderList,String searchText,String type,int tabNo,String groupName)
    {
        this.activity=activity;
        this.TenderList=TenderList;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        userStatus= GetPreferences.getPreferences(activity, Constants.IS_USERSTATUS);
        this.searchText=searchText;
        this.type=type;
        this.tabNo=tabNo;
        this.groupName=groupName;
        dbGroupsComments=new DbGroupsCommentsOperation();
        selRow = new HashMap<Integer, TenderBean>();
    }


    /**
     * Swaps in a new list and search text and re-reads the user status. notifyDataSetChanged is
     * not called here, so the list refreshes only when the caller triggers it.
     */
    public void addTenderList(Activity activity,ArrayList<TenderBean> TenderList,String searchText) {
        this.activity=activity;
        this.TenderList=TenderList;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        userStatus= GetPreferences.getPreferences(activity, Constants.IS_USERSTATUS);
        this.searchText=searchText;
    }

    @Override
    public int getCount() {
        return TenderList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A recycled convertView still carries the previous row's state. That is why each
        // visibility, text and icon below is set in both branches rather than only when it differs
        // from the layout default.
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.group_tender_list_row, null);

        TextView sharedBy =(TextView)vi.findViewById(R.id.sharedBy);
        TextView compName = (TextView)vi.findViewById(R.id.companyName);
        TextView tValue = (TextView)vi.findViewById(R.id.tenderValue);
        TextView tBrief = (TextView)vi.findViewById(R.id.tenderBrief);
        TextView state = (TextView)vi.findViewById(R.id.state);
        TextView no = (TextView)vi.findViewById(R.id.no);

        ImageButton shareGroup =(ImageButton)vi.findViewById(R.id.shareGroup);
        final ImageButton tenderDetail = (ImageButton)vi.findViewById(R.id.btnTenderDetail);
        ImageButton share = (ImageButton)vi.findViewById(R.id.share);
        final ImageButton like = (ImageButton)vi.findViewById(R.id.like);

        final TenderBean bean  = TenderList.get(position);

        final ImageButton comments =(ImageButton)vi.findViewById(R.id.comments);
        final ImageButton askExpert = (ImageButton)vi.findViewById(R.id.askExpert);
        final ImageButton corrigendum = (ImageButton)vi.findViewById(R.id.corrigendum);
        final ImageButton pq = (ImageButton)vi.findViewById(R.id.pq);
        final ImageButton document = (ImageButton)vi.findViewById(R.id.document);
        TextView isNew =(TextView)vi.findViewById(R.id.isNew);
        final TextView commentCount = (TextView)vi.findViewById(R.id.commentCount);
        TextView sharedDate = (TextView)vi.findViewById(R.id.sharedDate);
        // The serial number is 1-based. For example, position 0 shows "1." and position 9 shows
        // "10.".
        no.setText(((position + 1)) + ".");
       // The unread comment badge is hidden when the count is 0 and otherwise shows the count.
       int commentCountInt=bean.getGroupCommentCount();
        if (commentCountInt != 0) {
            commentCount.setVisibility(View.VISIBLE);
            commentCount.setText(String.valueOf(commentCountInt));
        }else {
            commentCount.setVisibility(View.GONE);
        }
        // A missing subscriber number sends the user to login, but the row is still bound, and
        // subNo is captured for the like handler below.
        final String subNo = GetPreferences.getPreferences(activity, "subNo");
        if(subNo==null)
            Validation.sendLogin(activity);

        // The corrigendum, document and PQ buttons appear only when their flag is exactly "1".
        // TextUtils.isEmpty also covers a null flag.
        if (!TextUtils.isEmpty(bean.getIsCorrigendum()) && bean.getIsCorrigendum().equals("1")) {
            corrigendum.setVisibility(View.VISIBLE);
        } else {
            corrigendum.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(bean.getIsDocument()) && bean.getIsDocument().equals("1")) {
            document.setVisibility(View.VISIBLE);
        } else {
            document.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(bean.getIsPq()) && bean.getIsPq().equals("1")) {
            pq.setVisibility(View.VISIBLE);
        } else {
            pq.setVisibility(View.GONE);
        }
        // In group-share mode (type "3") the comments button is shown, along with the first
        // sharer's name when the bean has one.
        if(type!=null && type.equals("3"))
        {
            comments.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(bean.getFirstSharedTender())){
                sharedBy.setText(bean.getFirstSharedTender());
                sharedBy.setVisibility(View.VISIBLE);
            } else {
                sharedBy.setVisibility(View.GONE);
            }
        }else {
            sharedBy.setVisibility(View.GONE);
        }

        // The text is cleared and then appended, so the span returned by highlight keeps its
        // colouring inside the TextView.
        compName.setText(Html.fromHtml(""));
        if(TextUtils.isEmpty(searchText))
        {
            // Status 2 shows the company name, any other status (or none, once logged out) shows
            // the department name.
            if("2".equals(userStatus)){
                compName.append(bean.getcompanyName());
            }
            else
                compName.append(bean.getDeptName());
        } else {
            if("2".equals(userStatus)){
                compName.append(highlight(searchText, bean.getcompanyName()));
            }

            else{
                compName.append(highlight(searchText, bean.getDeptName()));
            }

        }

        isNew.setVisibility(View.GONE);
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        String  formattedDate=sdf.format(new Date());
        if(bean.getupdatedate().contains(formattedDate))
        {
        }

        // The eye icon reflects whether the tender was already opened. goToTenderDetailViewPager
        // flips both the icon and the bean flag when it opens the tender.
        if(bean.getIsView()!=null && bean.getIsView().equals("1"))
            tenderDetail.setImageResource(R.drawable.viewed);
        else
            tenderDetail.setImageResource(R.drawable.view);




        // A zero value, written "0.0000" or "0", shows a note instead of an amount.
        // highlightCurrency colours only '*' characters, so this text is returned uncoloured.
        if(bean.getTenderValue().equalsIgnoreCase("0.0000") || bean.getTenderValue().equalsIgnoreCase("0")) {
            tValue.setText(highlightCurrency("For tender value refer document"));
        }
        else
        {
            // "N.A." leaves the value empty. Otherwise the currency is followed by the value in
            // orange with "(approx.)" removed, so "12.50 (approx.)" becomes "12.50 ".
            if(bean.getTenderValue().contains("N.A."))
                tValue.setText(Html.fromHtml(""));
            else {
                tValue.setText(highlightCurrency(bean.getCurrency()));
                tValue.append(Html.fromHtml("&nbsp; <font color='#ee9b17'>" + bean.getTenderValue().replace("(approx.)", "") + "</font>  "));
            }
        }

        // With a search term, the HTML brief is flattened to plain text first. The highlight
        // offsets then match the visible characters, but the original markup is dropped.
        if(TextUtils.isEmpty(searchText))
            tBrief.setText(Html.fromHtml(bean.getTenderBrief()));
        else
            tBrief.setText(highlight(searchText, Html.fromHtml(bean.getTenderBrief()).toString()));
        // Two line breaks separate the value line from the closing date appended below, even when
        // the value part is empty.
        tValue.append("\n\n");
        // The closing date is reparsed from yyyy-MM-dd to dd-MMM-yyyy with English month names. If
        // parsing fails, the raw string is shown in the same red style.
        if(!bean.getClosingDate().contains("N.A.")){
            SimpleDateFormat sd1 = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
            SimpleDateFormat sd = new SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH);

            try {
                String abc = sd.format(sd1.parse(bean.getClosingDate()));
                tValue.append(Html.fromHtml("Closing date : <font color='#dd5858'>" + abc + "</font>"));
            } catch (ParseException e1) {
                e1.printStackTrace();
                tValue.append(Html.fromHtml("Closing date : <font color='#dd5858'>" + bean.getClosingDate() + "</font>"));
            }
        }
        // Status "2" shows city / state, plus country when the country is not India (compared
        // case-insensitively). Other statuses show only the state for India or only the country
        // elsewhere.
        state.setText(Html.fromHtml(""));
        if("2".equals(userStatus)){
            if(bean.getCountry().equalsIgnoreCase("india")){
                String city=bean.getCity()+" ";
                state.append(Html.fromHtml("<i>"+city+"</i>"));

                String strstate=bean.getState()+" ";
                state.append(Html.fromHtml(" / <i>"+strstate+"</i>"));

            }
            else{
                String city=bean.getCity()+" ";
                state.append(Html.fromHtml("<i>"+city+"</i>"));

                String strstate=bean.getState()+" ";
                state.append(Html.fromHtml(" / <i>"+strstate+"</i>"));

                String strcountry=bean.getCountry()+" ";
                state.append(Html.fromHtml(" / <i>"+strcountry+"</i>"));

            }
        }else
        {
            if(bean.getCountry().equalsIgnoreCase("india")){
                String strstate=bean.getState()+" ";
                state.append(Html.fromHtml("<i>"+strstate+"</i>"));

            }
            else{
                String strcountry=bean.getCountry()+" ";
                state.append(Html.fromHtml("<i>"+strcountry+"</i>"));
            }
        }

        // Highlighting rebuilds the location from its plain text, which drops the italics. It runs
        // before the TID is appended, so the TID is never highlighted.
        if(!TextUtils.isEmpty(searchText))
        {
            String stateText = state.getText().toString();
            state.setText(highlight(searchText, stateText));
        }
        if(!TextUtils.isEmpty(bean.getGroupTenderShareDate()))
            sharedDate.setText(bean.getGroupTenderShareDate());
        else
            sharedDate.setText("");

        // The TID is appended with non-breaking spaces and a grey colour after any search
        // highlighting.
        state.append(Html.fromHtml("&#160;&#160;|&#160;<font color='#808080'>TID :" + bean.getTcno() + "</font>"));
        // The detail button, the corrigendum, PQ and document buttons, and a plain row tap outside
        // the action mode all route to goToTenderDetailViewPager with the same arguments.
        tenderDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToTenderDetailViewPager(position,tenderDetail,bean);
            }
        });

        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                new TextShareInSocialMedia().shareTender(activity,bean);
            }
        });
        // The tag holds the button's current state. The click handler reads the tag instead of the
        // bean, so each press flips between like and unlike.
        if(bean.getIsFav()!=null && bean.getIsFav().equals("1"))
        {
            like.setImageResource(R.drawable.unlike);
            like.setTag("unlike");
        }
        else
        {
            like.setImageResource(R.drawable.like);
            like.setTag("like");
        }

        like.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The token is read on each click, so a login that happens after binding is picked
                // up.
                String tag=like.getTag().toString();
                final String token = GetPreferences.getPreferences(activity, Constants.TOKEN);
                if(tag.equalsIgnoreCase("like")){
                    String tsrno=bean.gettSrno();

                    // The server is notified only when online and subNo, srno and token are all
                    // present. The local database update runs regardless and alone decides the
                    // icon, the bean flag and the tab count, because WebLike's result is not
                    // awaited.
                    if(subNo!=null && tsrno!=null && ConnectionStatus.isOnline(activity) && token!=null)
                    {
                        new WebLike().execute(new String[]{subNo,bean.gettSrno(),token, "like", userStatus});
                    }
                    if(DBController.getInstance(activity).enableLike(subNo,tsrno))
                    {
                        setTabCount();
                        like.setImageResource(R.drawable.unlike);
                        like.setTag("unlike");
                        bean.setIsFav("1");
                    }else{
                        Toast.makeText(activity, "Tender not like, please try again.", Toast.LENGTH_LONG).show();
                    }

                }else{
                    // Unlike runs only when the tender has a serial number. With a null srno the
                    // tap does nothing.
                    String tsrno=bean.gettSrno();
                    if(tsrno!=null)
                    {
                        if(subNo!=null && bean.gettSrno()!=null && ConnectionStatus.isOnline(activity) && token!=null)
                        {
                            new WebLike().execute(new String[]{subNo,bean.gettSrno(),token, "unlike", userStatus});
                        }
                        if(DBController.getInstance(activity).disableLike(subNo,tsrno))
                        {
                            setTabCount();
                            like.setImageResource(R.drawable.like);
                            like.setTag("like");
                            bean.setIsFav("0");
                        }else{
                            Toast.makeText(activity, "Tender not like, please try again.", Toast.LENGTH_LONG).show();
                        }

                    }
                }
            }
        });

        shareGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareSingleTenderToGroup(bean);
            }
        });
        comments.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Comments are marked read in the local database, and the bean count is zeroed
                // before the dialog opens. A later rebind of this row therefore keeps the badge
                // hidden.
                DbGroupsCommentsOperation dbGroupsComments=new DbGroupsCommentsOperation();
                dbGroupsComments.setCommentsRead(activity, bean.getGroupId(), bean.gettSrno());

                bean.setGroupCommentCount(0);
                commentCount.setVisibility(View.GONE);
                GroupCommentsDialog dialog=new GroupCommentsDialog(activity,bean.getGroupId(),bean.gettSrno(),groupName,bean.getTcno(),bean.getTenderBrief());
                dialog.show();
            }
        });

        // Passes the tender's serial number and TID to the ask-expert alert.
        askExpert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AskExpertAlert askExpertAlert=new AskExpertAlert(activity);
                askExpertAlert.showAlert(bean.gettSrno(),bean.getTcno());
            }
        });

        corrigendum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToTenderDetailViewPager(position,tenderDetail,bean);

            }
        });
        pq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToTenderDetailViewPager(position,tenderDetail,bean);

            }
        });

        document.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToTenderDetailViewPager(position,tenderDetail,bean);

            }
        });

        // Selected rows get a light blue background and all others a light grey one. This repaints
        // rows that were recycled from a selected position.
        if (selRow != null) {
            GradientDrawable sd2 = new GradientDrawable();
            sd2.setShape(GradientDrawable.RECTANGLE);
            sd2.setCornerRadius(2);
            if (selRow.get(position) != null) {
                sd2.setColor(Color.parseColor("#CAE5F4"));
                setdrwable(sd2, vi);
            } else {
                sd2.setColor(Color.parseColor("#f5f5f5"));
                setdrwable(sd2, vi);
            }
        }

        mCallback=new ActionMode.Callback() {

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Disables the buttons in every visible row by rebinding. Returning false tells
                // the framework the menu was not changed here.
                isButtonEnable=false;
                notifyDataSetChanged();
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Re-enables the buttons, clears the mode reference and the selection, then
                // rebinds so every highlighted row returns to the unselected background.
                isButtonEnable=true;
                mMode = null;
                selRow.clear();
                notifyDataSetChanged();

            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Keeps the menu so checkUncheckedView can show or hide the single-share item as
                // the selection count changes.
                menu1=menu;
                mode.setTitle("");
                activity.getMenuInflater().inflate(R.menu.tender_options,menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {

                    // The loop leaves the last selected bean. The share item is visible only when
                    // exactly one row is selected, so that bean is the only selection. The mode is
                    // not finished here.
                    case R.id.tender_share:
                        TenderBean tenderBean=null;
                        for (int selPosition : selRow.keySet())
                        {
                            tenderBean=selRow.get(selPosition);
                        }
                        new TextShareInSocialMedia().shareTender(activity,tenderBean);
                        break;

                    // Collects every selected bean. One selection goes through
                    // shareSingleTenderToGroup, and several go to HomeActivity only when online
                    // and in type "3". The mode is finished in both cases.
                    case R.id.tender_group_share:
                        int selPosition;
                        ArrayList<TenderBean> selectedTenders=new ArrayList<>();
                        TenderBean oneTenderSelected=null;
                        selRow.keySet();
                        for (Iterator iterator = selRow.keySet().iterator(); iterator.hasNext();)
                        {
                            selPosition = (Integer) iterator.next();
                            selectedTenders.add(selRow.get(selPosition));
                            oneTenderSelected=selRow.get(selPosition);
                        }
                            if (selectedTenders.size() == 1)
                            {
                                shareSingleTenderToGroup(oneTenderSelected);
                            }
                            else
                            {
                                HomeActivity homeActivity = (HomeActivity) activity;
                                if (activity!=null) {
                                    if (ConnectionStatus.isOnline(activity.getApplicationContext())) {
                                        if(!TextUtils.isEmpty(type)) {
                                            if (type.equalsIgnoreCase("3")) {
                                                homeActivity.shareGroupMultipleTender(selectedTenders);
                                            }
                                        }
                                    } else {
                                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.NO_INTERNET), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        mode.finish();

                        break;

                    // Deletion waits for confirmation. Choosing "No" closes the dialog but leaves
                    // the action mode and the selection as they were.
                    case R.id.tender_delete:

                        if (selRow != null) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    activity);
                            builder.setMessage(
                                    "Are you sure you want to delete tender ?")
                                    .setNegativeButton("No", null)
                                    .setPositiveButton("Yes",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    boolean isDeleted = false;
                                                    // For each selected bean, the list is scanned for an
                                                    // entry with the same serial number, compared
                                                    // case-insensitively, and the tender is deleted from
                                                    // the group in the database.
                                                    for (int selPosition : selRow.keySet()) {
                                                        DBGroupOperation dbGroupOperation=new DBGroupOperation();
                                                        for (int i = 0; i < TenderList
                                                                .size(); i++) {
                                                            if (TenderList
                                                                    .get(i)
                                                                    .gettSrno()
                                                                    .equalsIgnoreCase(
                                                                            selRow.get(
                                                                                    selPosition)
                                                                                    .gettSrno())) {

                                                                     // Deletes by the selected tender's serial number and
                                                                     // the group id of the bean captured when this
                                                                     // callback was built. The row leaves the list only
                                                                     // if the database reports success.
                                                                     if(dbGroupOperation.deleteTender(activity,selRow.get(selPosition).gettSrno(),bean.getGroupId()))
                                                                    {
                                                                        TenderList
                                                                                .remove(i);
                                                                        // isDeleted becomes true after the first successful
                                                                        // removal and stays true, so one success is enough
                                                                        // for the refresh below.
                                                                        if (!isDeleted) {
                                                                            isDeleted = true;
                                                                        }
                                                                    }else{
                                                                        Toast.makeText(activity, "Tender has been not delete, try again",Toast.LENGTH_LONG).show();

                                                                    }
                                                            }

                                                        }
                                                        // Once the list has become empty, a "No Record
                                                        // Found" alert is shown.
                                                        if(TenderList.size()==0) {
                                                            AlertMessage.setAlert(activity, "No Record Found");
                                                        }

                                                    }
                                                    // The list refresh, the tab count update and the
                                                    // success toast happen only if at least one tender
                                                    // was removed.
                                                    if (isDeleted) {
                                                        notifyDataSetChanged();
                                                        setTabCount();
                                                        Toast.makeText(
                                                                activity,
                                                                "Tender deleted successfully",
                                                                Toast.LENGTH_LONG)
                                                                .show();
                                                    }

                                                    // Ending the mode triggers onDestroyActionMode,
                                                    // which clears the selection and re-enables the row
                                                    // buttons.
                                                    mode.finish();
                                                }
                                            });

                            builder.create().show();



                        }
                        break;

                    default:
                        break;
                }
                return false;
            }

        };

        // Inside the action mode a tap toggles the row's selection. Outside it, the tap opens the
        // tender detail.
        vi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mMode!=null)
                {
                    checkUncheckedView(v,bean,position);
                }else{
                    goToTenderDetailViewPager(position,tenderDetail,bean);
                }
            }
        });

        // A long press while the mode is already running returns false. Otherwise it starts the
        // mode with the latest callback and selects the pressed row as the first entry.
        vi.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (mMode != null) {
                    return false;
                } else {
                    mMode = ((ActionBarActivity)activity).startSupportActionMode(
                            mCallback);
                    checkUncheckedView(v, bean, position);
                }
                return true;
            }
        });

        // Applied after every bind so recycled rows match the current mode state.
        setEnableDisableButton(vi,isButtonEnable);
        return vi;
    }

    /**
     * Looks the buttons up again by id and sets all nine to the same enabled state.
     */
    private void setEnableDisableButton(View vi,boolean value) {

        ImageButton shareGroup =(ImageButton)vi.findViewById(R.id.shareGroup);
        ImageButton tenderDetail = (ImageButton)vi.findViewById(R.id.btnTenderDetail);
        ImageButton share = (ImageButton)vi.findViewById(R.id.share);
        ImageButton like = (ImageButton)vi.findViewById(R.id.like);

        final ImageButton askExpert = (ImageButton)vi.findViewById(R.id.askExpert);
        final ImageButton corrigendum = (ImageButton)vi.findViewById(R.id.corrigendum);
        final ImageButton pq = (ImageButton)vi.findViewById(R.id.pq);
        final ImageButton document = (ImageButton)vi.findViewById(R.id.document);
        final ImageButton comments =(ImageButton)vi.findViewById(R.id.comments);

        shareGroup.setEnabled(value);
        tenderDetail.setEnabled(value);
        share.setEnabled(value);
        like.setEnabled(value);
        askExpert.setEnabled(value);
        corrigendum.setEnabled(value);
        pq.setEnabled(value);
        document.setEnabled(value);
        comments.setEnabled(value);

    }

    /**
     * Shares only in group-share mode (type "3") and only when online, wrapping the bean in a
     * one-element list so it uses the same HomeActivity path as multiple selection.
     */
    private void shareSingleTenderToGroup(TenderBean bean) {
        if (ConnectionStatus.isOnline(activity.getApplicationContext())) {
            if (!TextUtils.isEmpty(type)) {
                if (type.equalsIgnoreCase("3")) {
                    HomeActivity homeActivity = (HomeActivity) activity;
                    if (activity != null) {
                        ArrayList<TenderBean> tenderBeanArrayList = new ArrayList<TenderBean>();
                        tenderBeanArrayList.add(bean);
                        homeActivity.shareGroupMultipleTender(tenderBeanArrayList);
                    }
                }
            }
        } else {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.NO_INTERNET), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Toggles the selection of a row while the action mode is active.
     *
     * @param view
     * @param bean
     * @param position
     */
    private void checkUncheckedView(View view,TenderBean bean,int position) {
        // A first tap selects the row with a light blue background. A second tap removes it and
        // restores a striped background: even positions turn white and odd ones light grey, so
        // position 3 turns light grey. Removing the last selection finishes the mode. Otherwise
        // the title shows the count, for example "2- Tender selected". The single-share item is
        // visible only when exactly one row is selected.
        if (selRow != null) {

            if (selRow.get(position) == null) {
                GradientDrawable sd2 = new GradientDrawable();
                sd2.setShape(GradientDrawable.RECTANGLE);
                sd2.setCornerRadius(2);
                sd2.setColor(Color.parseColor("#CAE5F4"));
                setdrwable(sd2, view);
                selRow.put(position,bean);
            } else {
                GradientDrawable sd2 = new GradientDrawable();
                sd2.setShape(GradientDrawable.RECTANGLE);
                sd2.setCornerRadius(2);

                selRow.remove(position);
                if (position % 2 == 0) {
                    sd2.setColor(Color.parseColor("#ffffff"));
                    setdrwable(sd2, view);

                } else {
                    sd2.setColor(Color.parseColor("#f7f7f7"));
                    setdrwable(sd2, view);
                }
                if (selRow.isEmpty()) {
                    mMode.finish();

                }


            }
            if(selRow.size()!=0){
                mMode.setTitle(selRow.size() + "- Tender selected");
            }

            if(selRow.size()==1){
                addRemoveMenuItem(R.id.tender_share,true);
            }else{
                addRemoveMenuItem(R.id.tender_share,false);
            }

        }
    }

    /**
     * Lets the host end the selection. Finishing the mode runs onDestroyActionMode, which clears
     * selRow and rebinds.
     */
    public void setFinishMultiSelection(){
        if(mMode!=null)
            mMode.finish();
    }

    /**
     * Tab counts are refreshed in HomeActivity except when type is empty or "2".
     */
    public void setTabCount(){
        if(!TextUtils.isEmpty(type) && !type.equalsIgnoreCase("2"))
        {
            HomeActivity homeActivity=(HomeActivity)activity;
            if(homeActivity!=null){
                homeActivity.setTabCount();
            }
        }
    }


    /**
     * Uses setBackground from API 16 onward and the deprecated setBackgroundDrawable on older
     * releases.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private void setdrwable(Drawable sd2, View view) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
            view.setBackground(sd2);
        else
            view.setBackgroundDrawable(sd2);
    }

    // Posts the like/unlike action to the server
    private class WebLike extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // params order is subscriber number, tender srno, token (sent as "appuserid"), action
            // ("like" or "unlike") and user status. A JSON error is only logged, and the post is
            // still sent with whatever fields were set.
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("subno", params[0]);
                jsonObject.put("srno", params[1]);
                jsonObject.put("appuserid", params[2]);
                jsonObject.put("action", params[3]);
                jsonObject.put("userstatus", params[4]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(networkUtility!=null)
                networkUtility.postHttp("TenderDetailService.svc/LikeTender", jsonObject.toString());

            return null;
        }


    }
    /**
     * Colours every '*' in the text red. The search moves on from the end of each match, so "**"
     * gets two one-character spans. Text without '*' is returned unchanged as a plain String.
     */
    public CharSequence  highlightCurrency(String inputText){

        String searchString="*";
        String lowerCaseInputText=inputText.toLowerCase(Locale.ENGLISH);
        int indexOf=lowerCaseInputText.indexOf(searchString.toLowerCase(Locale.ENGLISH));
        if(indexOf>=0){
            Spannable sb=new SpannableString(inputText);
            while (indexOf>=0){
                int spanStart=Math.min(indexOf, inputText.length());
                int spanEnd=Math.min(indexOf+searchString.length(), inputText.length());
                sb.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), spanStart, spanEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                indexOf=lowerCaseInputText.indexOf(searchString, spanEnd);
            }
            return sb;
        }
        return inputText;
    }
    /**
     * Matches case-insensitively by searching a lower-cased copy and placing the spans on the
     * original text. Searching "road" in "Main Road road" colours 5–9 and 10–14. Math.min keeps
     * each span within the text length. Callers pass a non-empty search, because they check
     * TextUtils.isEmpty first.
     */
    public CharSequence highlight(String search, String originalText) {
        final String normalizedText = originalText.toLowerCase(Locale.ENGLISH);
        int start = normalizedText.indexOf(search.toLowerCase(Locale.ENGLISH));
        if (start < 0) {
            // not found, nothing to do
            return originalText;
        } else {
            // highlight each appearance in the original text
            // while searching in the lower-cased text

            Spannable highlighted = new SpannableString(originalText);
            while (start >= 0) {
                final int spanStart = Math.min(start, originalText.length());
                final int spanEnd = Math.min(start + search.length(),
                        originalText.length());
                highlighted.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#ffbb47")), spanStart, spanEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                start = normalizedText.indexOf(search.toLowerCase(Locale.ENGLISH), spanEnd);
            }

            return highlighted;
        }
    }
    /**
     * Opens the detail only when subNo exists and the form flag is "1". Otherwise the user is sent
     * to login. The tender opens if a cached detail exists in the database or the device is
     * online. Otherwise an "Internet is not available" alert is shown.
     */
    private void goToTenderDetailViewPager(int position, ImageButton tenderDetail,TenderBean bean) {

        final String subNo = GetPreferences.getPreferences(activity, "subNo");
        final String isForm = GetPreferences.getPreferences(activity, Constants.IS_FORM);
        if (subNo != null && isForm != null && isForm.equalsIgnoreCase("1")) {
            tenderDetail.setImageResource(R.drawable.viewed);
            DBController controller = DBController.getInstance(activity);

            if (controller.getTenderDetailFromDB(bean.gettSrno()) != null
                    || ConnectionStatus.isOnline(activity)) {
                Intent intent = new Intent(activity, TenderDetailViewPager.class);
                // The detail pager receives the row position, the search text and a fixed tab
                // number of 5. Group-share mode adds the group id.
                intent.putExtra("isHot", "0");
                intent.putExtra("searchText", searchText);
                intent.putExtra("position", position);
                intent.putExtra("tabNo", 5);
                if (type != null && type.equals("3")) {
                    intent.putExtra("type", "ShareTender");
                    intent.putExtra("groupId",bean.getGroupId());
                } else
                    intent.putExtra("type", "ViewDetail");
                // The bean is marked viewed before the activity starts, so the next bind of this
                // row shows the viewed icon.
                bean.setIsView("1");
                activity.startActivity(intent);

            } else {
                AlertMessage.setAlert(activity, "Internet is not available");
            }

        } else if (subNo != null && isForm != null && userStatus != null) {
            Validation.sendLogin(activity);
        } else {
            Validation.sendLogin(activity);
        }
    }
    /**
     * Shows or hides one item of the action-mode menu. menu1 must already be set by
     * onCreateActionMode.
     */
    public void addRemoveMenuItem(int menuItem,boolean flag){
        MenuItem item2 = menu1.findItem(menuItem);

        if(flag)
            item2.setVisible(flag);
        else
            item2.setVisible(flag);
    }
}
