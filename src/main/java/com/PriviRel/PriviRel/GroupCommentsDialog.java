/*
 * Shows the comment thread for one group and tender in a dialog, and lets the user post a new
 * comment. On open, the dialog fills its header from the constructor arguments and starts
 * getLocalComments, which reads the stored comments and shows them. Because flag is set on that
 * first run, it then starts getLiveComments, which fetches new and deleted comments from the
 * service, updates the local store, and runs getLocalComments again if anything changed. A send,
 * by button or keyboard action, is validated and posted by SharedComments, which stores the
 * returned comment and reloads the list from the store. The list shown is always read back from
 * the local store, never built straight from a response.
 */
package com.PriviRel.PriviRel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.PriviRel.Adapter.GroupCommentsAdapter;
import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.TTDatabase.DbGroupsCommentsOperation;
import com.PriviRel.beans.CommentBean;
import com.PriviRel.other.AlertMessage;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.Validation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that is its own click handler for the send button and the show-more/less toggle; onClick
 * tells them apart by view id.
 */
public class GroupCommentsDialog extends Dialog implements android.view.View.OnClickListener {
    private TextView textViewTID, groupName, tenderBrief, showHideBrief;
    Activity activity;
    private String strGroupName, strGroupTID, stringTenderBrief, tSrNo, groupId;
    private Button sendComment;
    private EditText addComment;
    private View headerView;
    private ListView listView;
    private GroupCommentsAdapter adapter;

    /**
     * Holds the latest rows read from the local store; each getLocalComments run replaces it and
     * hands it to the adapter.
     */
    private ArrayList<CommentBean> commentList;
    private DbGroupsCommentsOperation dbGroupComments;
    /**
     * Set only in the constructor and cleared by the first getLocalComments completion, so the
     * server fetch runs once per dialog and later local reloads do not loop back into it.
     */
    private boolean flag = false;
    private ProgressBar progressBar;
    CommentBean commentBean;
    private NetworkUtility networkUtility;
    /**
     * True while the brief is collapsed; onClick passes it to showHideBrief, so each tap flips
     * between the collapsed and the full brief.
     */
    private boolean showBrief = true;

    /**
     * groupId and tSrNo identify the thread for both the local queries and the posts; both must be
     * numeric strings, because SharedComments parses them with Integer.parseInt.
     */
    public GroupCommentsDialog(Activity paramContext, String groupId, String tSrNo, String groupNameText, String groupTID, String tenderBriefText) {
        super(paramContext, R.style.DialogTheme);
        setContentView(R.layout.group_comments);
        activity = paramContext;
        this.groupId = groupId;
        this.tSrNo = tSrNo;
        strGroupName = groupNameText;
        strGroupTID = groupTID;
        stringTenderBrief = tenderBriefText;
        networkUtility = new NetworkUtility();
        addComment = (EditText)this.findViewById(R.id.addComment);
        sendComment = (Button)this.findViewById(R.id.sendComment);
        listView = (ListView)this.findViewById(R.id.listView);
        progressBar = (ProgressBar)findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);
        showHideBrief = (TextView)findViewById(R.id.show_text);
        textViewTID = (TextView)findViewById(R.id.tcno);
        groupName = (TextView)findViewById(R.id.groupName);
        tenderBrief = (TextView)findViewById(R.id.tenderBrief);
        groupName.setText(strGroupName);
        textViewTID.setText("TID :" + strGroupTID + " |");
        // A null brief becomes an empty string here, since Html.fromHtml would otherwise get null;
        // showHideBrief then replaces this text anyway.
        tenderBrief.setText(Html.fromHtml(stringTenderBrief != null ? stringTenderBrief : ""));

        // Start collapsed: a long brief is cut to 100 characters and the toggle reads "show more".
        showHideBrief(false);

        commentList = new ArrayList<CommentBean>();
        dbGroupComments = new DbGroupsCommentsOperation();
        // The list shows the emptyView while it has no adapter or an empty one, which covers the
        // time before the first load finishes.
        listView.setEmptyView(findViewById(R.id.emptyView));

        // Must be set before the first getLocalComments runs, because that task's onPostExecute
        // checks it to decide whether to fetch from the server.
        flag = true;
        // get all local Comments
        new getLocalComments().execute();

        sendComment.setOnClickListener(this);
        showHideBrief.setOnClickListener(this);
        addComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm;
                // If triggered by an enter key, this is the event; otherwise,
                // this is null.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    // Runs on the Enter key or on the IME Done action, with the same validation
                    // and online check as the send button.
                    String strComment = addComment.getText().toString();
                    imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    addComment.setError(null);
                    boolean chkValidation = isValidate(strComment);
                    if (chkValidation) {
                        imm.hideSoftInputFromWindow(addComment.getWindowToken(), 0);
                        if (ConnectionStatus.isOnline(activity)) {
                            new SharedComments().execute(strComment);
                        } else {
                            AlertMessage.setAlert(activity, "Internet is not available");
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the normal editor handling still
                // runs after the send has started.
                return false;
            }
        });
    }

    /**
     * isShow true expands the brief and sets showBrief false; false collapses it and sets
     * showBrief true. Example: a 250-character brief collapses to its first 100 characters plus
     * "..." with "show more", and one tap shows all 250 with "show less". A brief of 100
     * characters or fewer is shown whole and the toggle is hidden. An empty brief hides both
     * views.
     */
    private void showHideBrief(boolean isShow) {
        if (isShow) {
            showBrief = false;
            if (!TextUtils.isEmpty(stringTenderBrief)) {
                tenderBrief.setText(Html.fromHtml((stringTenderBrief)));
                showHideBrief.setText(R.string.share_tender_show_less);
            } else {
                tenderBrief.setVisibility(View.GONE);
                showHideBrief.setVisibility(View.GONE);
            }
        } else {
            showBrief = true;
            if (!TextUtils.isEmpty(stringTenderBrief)) {
                if (stringTenderBrief.length() > 100) {
                    String subString = stringTenderBrief.substring(0, 100);
                    tenderBrief.setText(Html.fromHtml(subString + "..."));
                    showHideBrief.setText(R.string.share_tender_show_more);
                } else {
                    tenderBrief.setText(Html.fromHtml(stringTenderBrief));
                    showHideBrief.setVisibility(View.GONE);
                }
            } else {
                tenderBrief.setVisibility(View.GONE);
                showHideBrief.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure: empty text, more than 1000 characters,
     * then the character rule in chkSearchVal. Each failing check except the last sets its own
     * error on the field here; chkSearchVal sets its own error.
     */
    private boolean isValidate(String strComment) {
        boolean chkValid = true;
        if (TextUtils.isEmpty(strComment)) {
            chkValid = false;
            addComment.setError("Enter Comment");
            addComment.requestFocus();
        } else if (strComment.length() > 1000) {
            chkValid = false;
            addComment.setError("Max 1000 Characters are allowed");
            addComment.requestFocus();
        } else if (!chkSearchVal(strComment)) {
            chkValid = false;
        }
        return chkValid;
    }

    /**
     * Only when Validation.HasSpecialCharacter reports a match are the characters checked one by
     * one with specCharVal. If that check fails, the field gets the comments_sp_char error and
     * false is returned.
     */
    private boolean chkSearchVal(String strVal) {
        boolean flag = true;
        if (Validation.HasSpecialCharacter(strVal)) {
            boolean chkSpChar = specCharVal(strVal);
            if (chkSpChar) {
                // continue
            } else {
                flag = false;
                addComment.setError(activity.getResources().getString(R.string.comments_sp_char));
                addComment.requestFocus();
            }
        }
        return flag;
    }

    /**
     * Accepts letters, digits, space, newline and ( ) _ : & + / - . ' , and rejects the whole
     * string at the first other character. For example, "Rate: 10%" fails on '%'.
     */
    private boolean specCharVal(String strSearch) {
        for (int i = 0; i < strSearch.length(); i++) {
            char ch = strSearch.charAt(i);
            if (!Character.isLetterOrDigit(ch) && !(ch == '(') && !(ch == ')') && !(ch == '_') && !(ch == ':') && !(ch == '&') && !(ch == '+') && !(ch == '/') && !(ch == '-') && !(ch == '.') && !(ch == '\'')
                    && !(ch == ',') && !(ch == ' ') && !(ch == '\n')) {
                return false;
            }
        }
        return true;
    }

    /**
     * Synchronous form of the local reload: it queries the store on the calling thread, creates
     * the adapter on first use, and afterwards swaps the list into the existing adapter.
     */
    private void setCommentLista() {
        if (adapter == null) {
            commentList = dbGroupComments.getGroupComments(activity, groupId, tSrNo);
            adapter = new GroupCommentsAdapter(activity, commentList);
            listView.setAdapter(adapter);
        } else {
            commentList = dbGroupComments.getGroupComments(activity, groupId, tSrNo);
            adapter.adList(activity, commentList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Posting defers the selection until the list view has handled the new adapter data, so the
     * position is counted on the updated list.
     */
    private void scrollListViewToBottom() {
        listView.post(new Runnable() {

            @Override
            public void run() {
                listView.setSelection(adapter.getCount());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clearing the old error first means only the error from this check is shown.
            case R.id.sendComment:
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                addComment.setError(null);
                String strComment = addComment.getText().toString();
                boolean chkValidation = isValidate(strComment);
                if (chkValidation) {
                    addComment.clearFocus();
                    imm.hideSoftInputFromWindow(addComment.getWindowToken(), 0);
                    // The online check comes after validation, so an invalid comment shows its
                    // field error rather than the connection alert.
                    if (ConnectionStatus.isOnline(activity)) {
                        new SharedComments().execute(strComment);
                    } else {
                        AlertMessage.setAlert(activity, "Internet is not available");
                    }

                }

                break;
            case R.id.show_text:
                // Passes the current state, which showHideBrief treats as "expand if collapsed",
                // giving a toggle.
                showHideBrief(showBrief);
                break;
            default:
                break;
        }
    }

    /**
     * Reloads the thread from the local store. doInBackground only reads; the adapter and list
     * view are touched in onPostExecute on the UI thread.
     */
    public class getLocalComments extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            // get local Comments
            commentList = dbGroupComments.getGroupComments(activity, groupId, tSrNo);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // No adapter is made while the store has no rows, so the empty view stays up. Once an
            // adapter exists, it is refreshed even when the new list is empty, for example after
            // every comment was deleted.
            if (adapter == null && commentList.size() > 0) {
                adapter = new GroupCommentsAdapter(activity, commentList);
                listView.setAdapter(adapter);
                scrollListViewToBottom();
            } else {
                if (adapter != null) {
                    adapter.adList(activity, commentList);
                    adapter.notifyDataSetChanged();
                    scrollListViewToBottom();
                }
            }
            progressBar.setVisibility(View.GONE);
            // Only the run started by the constructor reaches this; clearing flag first keeps the
            // reloads started by getLiveComments from starting another fetch.
            if (flag) {
                flag = false;
                if (ConnectionStatus.isOnline(activity)) {
                    // get Live Comments
                    new getLiveComments().execute();
                } else {
                    AlertMessage.setAlert(activity, "Internet is not available");
                }
            }
        }
    }

    /**
     * Asks the comments service for changes. It sends the largest comment id the local store
     * reports, then applies the deleted ids and the returned comments to the store.
     */
    public class getLiveComments extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                String appUserID = GetPreferences.getPreferences(activity, Constants.TOKEN);
                String isUserStatus = GetPreferences.getPreferences(activity, Constants.IS_USERSTATUS);
                jsonObject.put("appuserid", appUserID);
                // The maximum id comes from getMaxId(activity) with no group or tender filter.
                jsonObject.put("maxcommentid", dbGroupComments.getMaxId(activity));
                jsonObject.put("userstatus", isUserStatus);
            } catch (JSONException e) {

            }

            String response = networkUtility.postHttp("MyGroupService.svc/GetTenderComments", jsonObject.toString());
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object != null) {
                        object = object.optJSONObject("GetTenderCommentsResult");
                        if (object != null) {
                            // The deleted ids come as one string that splitDeleteCommentId
                            // handles; an empty or missing value skips deletion.
                            String deleteCommentID = object.optString("DeletedCommentIds");
                            boolean isDeleted = !TextUtils.isEmpty(deleteCommentID);
                            if (isDeleted) {
                                dbGroupComments.splitDeleteCommentId(activity, deleteCommentID);
                            }

                            JSONArray jsonArray = object.optJSONArray("lstComments");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                // chkAdd starts true when there were deletions and becomes true
                                // when any insert succeeds, so the list is reloaded only if the
                                // store changed.
                                boolean chkAdd = isDeleted;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = null;
                                    jsonObject = jsonArray.optJSONObject(i);
                                    if (jsonObject != null) {
                                        CommentBean commentBean = new CommentBean();
                                        commentBean.setComment(jsonObject.optString("Comment"));
                                        commentBean.setCommentId(jsonObject.optInt("CommentId"));
                                        commentBean.setCommentDate(jsonObject.optString("EntryDate"));
                                        commentBean.setGroupId(jsonObject.optInt("GroupId"));
                                        commentBean.setMobileNo(jsonObject.optString("MobileNo"));
                                        commentBean.setTenderId(jsonObject.optInt("SrNo"));
                                        // The insert result decides whether a reload is needed; a
                                        // false return, for example for a comment already stored,
                                        // does not count as a change.
                                        if (dbGroupComments.addCommentInGroup(activity, commentBean))
                                            chkAdd = true;
                                    }
                                }
                                if (chkAdd) {
                                    // get all comments of tender
                                    new getLocalComments().execute();
                                }
                            } else if (isDeleted) {
                                new getLocalComments().execute();
                            }
                        }
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null response counts as a network failure; a response that is not JSON only
                // logs the exception and shows nothing.
                Toast.makeText(activity, activity.getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Posts one comment, given as the single execute argument, and on success stores it locally
     * under this dialog's group and tender.
     */
    private class SharedComments extends AsyncTask<String, Void, String> {
        String strComments = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                String appUserID = GetPreferences.getPreferences(activity, Constants.TOKEN);
                String isUserStatus = GetPreferences.getPreferences(activity, Constants.IS_USERSTATUS);
                // Kept in a field so onPostExecute can store the exact text that was sent.
                strComments = params[0];
                jsonObject.put("appuserid", appUserID);
                jsonObject.put("groupid", groupId);
                jsonObject.put("srno", tSrNo);
                jsonObject.put("userstatus", isUserStatus);
                jsonObject.put("comments", params[0]);
                jsonObject.put("isscanimage", "0");
            } catch (JSONException e) {

            }

            String response = networkUtility.postHttp("MyGroupService.svc/SharedComments", jsonObject.toString());
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject object = new JSONObject(result).optJSONObject("TenderSharedCommentsResult");
                    if (object != null) {
                        String message = object.optString("Message");
                        int commentId = object.optInt("Id");
                        // Success needs both a non-empty Message and a non-zero Id; otherwise the
                        // store is left alone and no toast is shown.
                        if (!TextUtils.isEmpty(message) && commentId != 0) {
                            CommentBean comment = new CommentBean();
                            comment.setGroupId(Integer.parseInt(groupId));
                            comment.setTenderId(Integer.parseInt(tSrNo));
                            comment.setComment(strComments);
                            comment.setCommentId(commentId);
                            if (dbGroupComments.addCommentInGroup(activity, comment)) {
                                // The server's message is shown only when the local insert
                                // succeeds, but the list is reloaded either way.
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                            }
                            // get all local comments
                            new getLocalComments().execute();
                        }
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(activity, activity.getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
            }
            progressBar.setVisibility(View.GONE);
            // Runs after every completed request, whatever the result, so the text is not kept for
            // another try.
            addComment.setText("");
        }
    }
}
