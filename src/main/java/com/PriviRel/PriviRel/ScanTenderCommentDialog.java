/*
 * Shows one scanned tender image in a dialog, with its group name, the comments stored on the
 * device for that group and tender, and controls to post a comment or share the image. The
 * constructor starts a local load, which shows the stored comments and then, when online, asks the
 * server for newer comments. Server results are written to the local database and followed by
 * another local load, so the list is always drawn from the database rather than straight from the
 * network. Posting runs a separate task that sends the text, stores the comment under the id the
 * server returns and reloads the list the same way. All three tasks share the dialog's commentList
 * and adapter: commentList is replaced in the background step, and the adapter is created or
 * refreshed in onPostExecute on the main thread.
 */
package com.PriviRel.PriviRel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.PriviRel.Adapter.GroupCommentsAdapter;
import com.PriviRel.ImageDownload.ImageLoader;
import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.TTDatabase.DBGroupOperation;
import com.PriviRel.TTDatabase.DbGroupsCommentsOperation;
import com.PriviRel.beans.CommentBean;
import com.PriviRel.beans.ScanTenderBean;
import com.PriviRel.other.CommentValidation;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.Constants;
import com.PriviRel.other.CustomeProgressGif;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.PhotoViwerDialog;
import com.PriviRel.other.ScanTenderShareDialog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog is its own click listener for the send, share and share-to-group buttons, and tells
 * them apart by view id in onClick.
 */
public class ScanTenderCommentDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private TextView groupName;
    private ImageButton share;
    private ImageButton shareGroup;
    private EditText comment;
    private Button submit;
    private ImageView image;
    private ScanTenderBean scanTenderBean;
    private ListView listView;

    private DbGroupsCommentsOperation dbGroupComments;
    private NetworkUtility networkUtility;
    private GroupCommentsAdapter adapter;
    private ArrayList<CommentBean> commentList;
    private DBGroupOperation dbGroupOperation;
    private ImageLoader imageLoader;

    /**
     * Posting defers the selection until the list has handled the pending data change, so the jump
     * lands on the newest rows. Callers only reach this after adapter has been set, because it
     * reads adapter.getCount().
     */
    private void scrollListViewToBottom() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(adapter.getCount());
            }
        });
    }

    public ScanTenderCommentDialog(Activity a, ScanTenderBean bean) {
        // The content view has to be set before any findViewById call below, or those lookups find
        // nothing.
        super(a, R.style.DialogTheme);
        setContentView(R.layout.scan_tender_comment_dialog);
        activity = a;
        scanTenderBean = bean;
        networkUtility = new NetworkUtility();
        dbGroupComments = new DbGroupsCommentsOperation();
        imageLoader = new ImageLoader(activity);
        dbGroupOperation = new DBGroupOperation();
        listView = (ListView) findViewById(R.id.listView);
        image = (ImageView) findViewById(R.id.scan_tender_image);
        share = (ImageButton) findViewById(R.id.share);
        shareGroup = (ImageButton) findViewById(R.id.shareGroup);
        comment = (EditText) findViewById(R.id.addComment);
        submit = (Button) findViewById(R.id.sendComment);
        groupName = (TextView) findViewById(R.id.groupName);

        // The group name is only replaced when the lookup gives a non-empty value; otherwise the
        // text from the layout stays.
        String gpName = dbGroupOperation.getGroupName(a, bean.getGroupId());
        if (!TextUtils.isEmpty(gpName))
            groupName.setText(gpName);
        // The bitmap is final so the click listener can capture it, and the full-screen viewer is
        // only wired up when the image actually loaded.
        final Bitmap bitmap = imageLoader.getBitmap(scanTenderBean.getPath());
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhotoViwerDialog photoViwerDialog = new PhotoViwerDialog(activity, bitmap);
                    photoViwerDialog.show();
                }
            });
        }

        // ListView shows this view whenever it has no adapter or the adapter is empty, which
        // covers the case where no local comments exist and no adapter is ever set.
        listView.setEmptyView(findViewById(R.id.emptyView));
        // Passing true makes the first local load also start the server fetch.
        new getLocalComments(true).execute();
        submit.setOnClickListener(this);
        share.setOnClickListener(this);
        shareGroup.setOnClickListener(this);
    }


    /**
     * Reads the comments for this dialog's group id and tender id from the local database and
     * shows them in the list.
     */
    public class getLocalComments extends AsyncTask<String, Void, Void> {

        // when set, fetches new comments from the server after the local ones are shown
        boolean isCalGetLive = false;

        getLocalComments(boolean b) {
            isCalGetLive = b;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {
            commentList = dbGroupComments.getGroupComments(activity, scanTenderBean.getGroupId(), scanTenderBean.getId());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The adapter is created only on the first non-empty result. An empty first result
            // sets nothing, so the empty view stays. Any later load reuses the existing adapter
            // through adList and notifyDataSetChanged.
            if (adapter == null && commentList.size() > 0) {
                adapter = new GroupCommentsAdapter(activity, commentList);
                listView.setAdapter(adapter);
                scrollListViewToBottom();
            } else if (adapter != null) {
                adapter.adList(activity, commentList);
                adapter.notifyDataSetChanged();
                scrollListViewToBottom();
            }
            // Only the initial load passes true. Reloads started by the server fetch or by posting
            // pass false, so a fetch never sets off another fetch.
            if (isCalGetLive)
                if (ConnectionStatus.isOnline(activity))
                    new getLiveComments().execute();
        }
    }

    /**
     * Asks the server for comment changes, applies deletions and inserts to the local database,
     * and reloads the list if anything changed.
     */
    public class getLiveComments extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            JSONObject jsonObject = new JSONObject();
            try {
                String strAppUserId = GetPreferences.getPreferences(activity, Constants.TOKEN);
                String strUserStatus = GetPreferences.getPreferences(activity, Constants.IS_USERSTATUS);
                jsonObject.put("appuserid", strAppUserId);
                // getMaxId takes only the context, so the request sends the highest id stored
                // locally with no filter for this group or tender.
                jsonObject.put("maxcommentid", dbGroupComments.getMaxId(activity));
                jsonObject.put("userstatus", strUserStatus);
            } catch (JSONException e) {
            }
            // A null result from postHttp is treated below as a network error.
            return networkUtility.postHttp("MyGroupService.svc/GetTenderComments", jsonObject.toString());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject != null) {
                        jsonObject = jsonObject.optJSONObject("GetTenderCommentsResult");
                        // When the result object is missing, the deleted ids count as empty. The
                        // raw string goes whole to splitDeleteCommentId, which does the splitting
                        // and deleting.
                        String strDeletedCommentIds = jsonObject != null ? jsonObject.optString("DeletedCommentIds") : "";
                        boolean isDeleted = false;
                        if (!TextUtils.isEmpty(strDeletedCommentIds)) {
                            dbGroupComments.splitDeleteCommentId(activity, strDeletedCommentIds);
                            isDeleted = true;
                        }

                        if (jsonObject != null) {
                            JSONArray jsonArr = jsonObject.optJSONArray("lstComments");
                            if (jsonArr != null && jsonArr.length() > 0) {
                                // The list is reloaded once after the whole batch, and only if at
                                // least one insert reported success or comments were deleted.
                                boolean isGetNewComment = isDeleted;
                                // Every returned comment is stored, whatever its group or tender,
                                // and SrNo becomes the tender id. The reload then filters by this
                                // dialog's ids. For example, if three inserts report false, true
                                // and false, the list reloads once.
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    jsonObject = jsonArr.optJSONObject(i);
                                    if (jsonObject != null) {
                                        CommentBean cb = new CommentBean();
                                        cb.setComment(jsonObject.optString("Comment"));
                                        cb.setCommentId(jsonObject.optInt("CommentId"));
                                        cb.setCommentDate(jsonObject.optString("EntryDate"));
                                        cb.setGroupId(jsonObject.optInt("GroupId"));
                                        cb.setMobileNo(jsonObject.optString("MobileNo"));
                                        cb.setTenderId(jsonObject.optInt("SrNo"));
                                        if (dbGroupComments.addCommentInGroup(activity, cb)) {
                                            isGetNewComment = true;
                                        }
                                    }
                                }
                                if (isGetNewComment) {
                                    new getLocalComments(false).execute();
                                }
                            } else if (isDeleted) {
                                new getLocalComments(false).execute();
                            }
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
        }
    }


    /**
     * Posts the text passed as args[0] for this dialog's group and tender, with a progress
     * indicator shown while the request runs.
     */
    private class SharedComments extends AsyncTask<String, Void, String> {
        String strComments = null;
        CustomeProgressGif cpg;

        SharedComments() {
            cpg = new CustomeProgressGif(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cpg.Show();
        }

        @Override
        protected String doInBackground(String... args) {
            JSONObject jsonObject = new JSONObject();
            try {
                String strAppUserId = GetPreferences.getPreferences(activity, Constants.TOKEN);
                String strUserStatus = GetPreferences.getPreferences(activity, Constants.IS_USERSTATUS);
                // The text is kept in a field because onPostExecute receives only the server
                // response and needs the text to build the local record.
                strComments = args[0];
                jsonObject.put("appuserid", strAppUserId);
                jsonObject.put("groupid", scanTenderBean.getGroupId());
                jsonObject.put("srno", scanTenderBean.getId());
                jsonObject.put("userstatus", strUserStatus);
                jsonObject.put("comments", args[0]);
                // Sent as the string "1" to mark the comment as one on a scanned image.
                jsonObject.put("isscanimage", "1");
            } catch (JSONException e) {
            }
            return networkUtility.postHttp("MyGroupService.svc/SharedComments", jsonObject.toString());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before any branch, so the progress indicator closes on success, error and
            // parse failure alike.
            cpg.Dismiss();
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    jsonObject = jsonObject.optJSONObject("TenderSharedCommentsResult");
                    if (jsonObject != null) {
                        String msg = jsonObject.optString("Message");
                        int id = jsonObject.optInt("Id");
                        // optInt gives 0 when Id is absent, so a comment is stored only when the
                        // server returns both a message and a non-zero id. Otherwise no record is
                        // stored and no toast appears.
                        if (!TextUtils.isEmpty(msg) && id != 0) {
                            CommentBean cb = new CommentBean();
                            // The bean keeps both ids as strings and CommentBean takes ints, hence
                            // the parse.
                            cb.setGroupId(Integer.parseInt(scanTenderBean.getGroupId()));
                            cb.setTenderId(Integer.parseInt(scanTenderBean.getId()));
                            cb.setComment(strComments);
                            cb.setCommentId(id);

                            // The toast and reload happen only when the local insert reports
                            // success.
                            if (dbGroupComments.addCommentInGroup(activity, cb)) {
                                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                                new getLocalComments(false).execute();
                            }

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
            // The input is cleared in every outcome, including network and parse errors.
            comment.setText("");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendComment:
                // Sending needs a connection and text that CommentValidation accepts. The field
                // then loses focus and the keyboard is hidden before the request starts.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (ConnectionStatus.isOnline(activity)) {
                    CommentValidation commentValidation = new CommentValidation();
                    String strComment = comment.getText().toString();
                    if (commentValidation.isValidate(activity, strComment, comment)) {
                        comment.clearFocus();
                        imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
                        new SharedComments().execute(strComment);
                    }
                } else {
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.NO_INTERNET), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.share:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The image is shared as a JPEG stream through the system chooser, using a URI
                // that ImageLoader builds from the stored path.
                Uri uri = imageLoader.getUri(scanTenderBean.getPath());
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/jpeg");
                activity.startActivity(Intent.createChooser(shareIntent, "Select app"));
                break;

            case R.id.shareGroup:
                // Opens a dialog that shares this same tender bean with a group.
                ScanTenderShareDialog scanTenderShareDialog = new ScanTenderShareDialog(activity, scanTenderBean);
                scanTenderShareDialog.show();
                break;
        }
    }

    /**
     * inSampleSize 2 decodes at half the width and half the height, a quarter of the pixels. For
     * example, a 2000x1500 file decodes to 1000x750.
     */
    private Bitmap getBitmap(String imageFileName) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inSampleSize = 2;
        return BitmapFactory.decodeFile(getOutputMediaFile(imageFileName).getPath(), bmOptions);
    }

    /**
     * Files live under PriviRel/ScanTender in the external storage root. The directory is
     * created on first use, and null is returned if it cannot be created.
     */
    private File getOutputMediaFile(String imageFileName) {
        // The path is built from the external storage root, which is a shared location rather than
        // app-private storage.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().toString() + "/PriviRel/ScanTender");
        if (!mediaStorageDir.exists())
            if (!mediaStorageDir.mkdirs())
                return null;
        // Only the path is built here, and whether the file exists is not checked.
        return new File(mediaStorageDir.getPath() + File.separator + imageFileName);
    }

}
