/*
 * Shows group comments from a mutable list, with a member number, text, date and delete icon on
 * each row. After the user confirms a delete, the comment takes one of two paths chosen by its
 * bean. In the first, an AsyncTask posts the comment id to the server and, on success, deletes it
 * from the local database. In the second, it is only soft-deleted in the local database. Both
 * paths remove the bean from the shared list and call notifyDataSetChanged on the UI thread.
 * adList swaps in a new activity and list.
 */
package com.PriviRel.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.TTDatabase.DbGroupsCommentsOperation;
import com.PriviRel.PriviRel.R;
import com.PriviRel.beans.CommentBean;
import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom list Adapter for showing Tender Groups comments.
 */
public class GroupCommentsAdapter extends BaseAdapter {

    /**
     * The inflater belongs to this instance and is set by the constructor and by each adList call.
     */
    private LayoutInflater inflater = null;
    private Activity activity;
    private ArrayList<CommentBean> list;
    /**
     * This is used from the background thread of the delete task to post the request.
     */
    private NetworkUtility networkUtility;
    /**
     * Local database access, shared by the soft-delete path and by the server path once the server
     * confirms.
     */
    private DbGroupsCommentsOperation dbGroupComments;

    public GroupCommentsAdapter(Activity activity, ArrayList<CommentBean> list) {
        this.list = list;
        this.activity = activity;

        networkUtility = new NetworkUtility();
        dbGroupComments = new DbGroupsCommentsOperation();
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Replaces the activity and list and gets a new inflater, but does not call
     * notifyDataSetChanged; the caller must do that for the rows to refresh.
     */
    public void adList(Activity activity, ArrayList<CommentBean> list) {
        this.activity = activity;
        this.list = list;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the CommentBean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        if (convertView == null)
            vi = inflater.inflate(R.layout.group_comments_row, null);

        // The bean is captured as final, so the dialog and the task act on the comment shown in
        // this row, and removal goes by object rather than by index.
        final CommentBean bean = list.get(position);

        TextView memberName = (TextView) vi.findViewById(R.id.memberName);
        TextView memberComment = (TextView) vi.findViewById(R.id.memberComment);
        TextView memberCommentDate = (TextView) vi.findViewById(R.id.memberCommentDate);
        ImageView commmentDelete = (ImageView) vi.findViewById(R.id.commentDelete);

        // The name field shows the commenter's mobile number.
        memberName.setText(list.get(position).getMobileNo());
        memberComment.setText(list.get(position).getComment());
        memberCommentDate.setText(list.get(position).getCommentDate());

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(2);

        commmentDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Are you sure you want to delete the comment?");

                builder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // A true value sends the delete to the server first; false only
                                // marks the comment deleted in the local database.
                                if (bean.isCommentDelete()) {

                                    deleteComments task = new deleteComments();
                                    task.bean = bean;
                                    // The comment id goes in as params[0] and the position as
                                    // params[1]. bean is set on the task before execute so
                                    // onPostExecute knows which entry to remove.
                                    task.execute(Integer.valueOf(bean.getCommentId()), position);
                                } else {
                                    // The row leaves the list, with a toast, only when the local
                                    // soft delete reports success; otherwise nothing visible
                                    // happens.
                                    if (dbGroupComments.softDeleteComment(activity, bean.getCommentId())) {

                                        list.remove(bean);
                                        notifyDataSetChanged();
                                        Toast.makeText(activity, activity.getString(R.string.comment_deleted), Toast.LENGTH_LONG).show();
                                    }
                                }


                            }
                        });

                builder.setNegativeButton("No", null);


                // show() builds and displays the dialog in one step.
                builder.show();
            }
        });
        return vi;

    }

    /***********************************
     * This task will call to comment delete service
     * for removing comments form server
     ***********************************/
    private class deleteComments extends AsyncTask<Integer, Void, String> {

        /**
         * Both start at 0 and are filled from the execute arguments in doInBackground, on the
         * background thread.
         */
        private int position, commentId;

        /** The comment whose row is removed when the delete succeeds. */
        private CommentBean bean;

        public deleteComments() {
            this.position = 0;
            this.commentId = 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {

            // The request body holds three fields: the app user token and user status from
            // preferences, plus the comment id.
            JSONObject jsonObject = new JSONObject();
            try {

                String appUserID = GetPreferences.getPreferences(activity, Constants.TOKEN);
                String userStatus = GetPreferences.getPreferences(activity, Constants.IS_USERSTATUS);

                jsonObject.put("appuserid", appUserID);
                jsonObject.put("commentid", params[0]);
                jsonObject.put("userstatus", userStatus);

                // The id is kept so onPostExecute, which runs on the UI thread after this method
                // returns, can delete the same comment locally.
                this.commentId = params[0];
                this.position = params[1];

            } catch (JSONException e) {
            }
            // A null result is treated as a network error in onPostExecute.
            return networkUtility.postHttp(
                    "MyGroupService.svc/DeleteTenderComments", jsonObject.toString());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {

                try {
                    // The reply must wrap its fields in DeleteTenderCommentsResult; if that key is
                    // missing a network-error toast is shown. Malformed JSON is only printed.
                    JSONObject jsonObject = new JSONObject(result).optJSONObject("DeleteTenderCommentsResult");

                    if (jsonObject != null) {
                        String message = jsonObject.optString("Message");
                        String IsSuccess = jsonObject.optString("IsSuccess");

                        // Only the string "1" counts as success; any other value leaves the list
                        // unchanged and shows nothing.
                        if (!TextUtils.isEmpty(IsSuccess) && IsSuccess.equals("1")) {
                            // The list and the server's message are updated only if the local
                            // delete also succeeds, so the list and the database stay in step.
                            if (dbGroupComments.deleteComment(commentId, activity)) {
                                list.remove(bean);
                                notifyDataSetChanged();
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                            }
                        }

                    } else {
                        Toast.makeText(
                                activity,
                                activity.getResources().getString(
                                        R.string.NETWORK_ERROR),
                                Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(activity, activity.getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
            }
        }
    }


}
