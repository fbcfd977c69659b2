/*
 * Shows a dialog where the user picks one or more locally stored groups to share either a single
 * scanned image or a batch of them, with an optional comment. Each constructor loads the layout
 * and fills the group list through getGroup. The submit button runs shareImage, which builds a
 * JSON request and hands it to the postScanTender task. That task posts the request, shows the
 * server's message and, on success, writes local share records before closing the dialog. Whether
 * scanTenderBean or scanTenderList is non-null decides single or batch behaviour in every later
 * step.
 */
package com.PriviRel.other;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.PriviRel.Adapter.GroupShareTenderAdapter;
import com.PriviRel.ImageDownload.ImageLoader;
import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.TTDatabase.DBGroupOperation;
import com.PriviRel.TTDatabase.DbScanTenderOperation;
import com.PriviRel.PriviRel.R;
import com.PriviRel.beans.GroupBean;
import com.PriviRel.beans.ScanTenderBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanTenderShareDialog extends Dialog implements View.OnClickListener {

    private NetworkUtility networkUtility;
    private Activity activity;
    private ImageView imageView, createGroup;
    private EditText comment;
    private Button submit;
    /**
     * Groups read from the local database; a group counts as selected when its flag is set, and
     * both shareImage and the request body read those flags.
     */
    private List<GroupBean> list;
    private ListView listView;
    /**
     * Only one of these two fields is set, by whichever constructor was used, and the other stays
     * null until onPostExecute may reassign scanTenderBean in batch mode.
     */
    private ScanTenderBean scanTenderBean;
    private ArrayList<ScanTenderBean> scanTenderList;
   private ImageLoader imageLoader;

    public ScanTenderShareDialog(Activity activity, ScanTenderBean scanTenderBean) {
        super(activity, R.style.DialogTheme);
        this.activity = activity;
        this.scanTenderBean = scanTenderBean;
        networkUtility=new NetworkUtility();

        // The loader is given the application context rather than the activity, and only this
        // constructor creates one.
        imageLoader=new ImageLoader(activity.getApplicationContext());

        String path=scanTenderBean.getPath();
        // The layout must be set before the findViewById calls below, since the dialog has no
        // views to search until then.
        setContentView(R.layout.scan_tender_dialog);
        listView = (ListView) findViewById(R.id.listView);
        comment = (EditText) findViewById(R.id.addComment);
        submit = (Button) findViewById(R.id.create);

        imageView = (ImageView) findViewById(R.id.scan_tender_view);

        createGroup = (ImageView) findViewById(R.id.create_group);

        imageLoader.DisplayImage(scanTenderBean.getPath(), imageView);

        getGroup();
        submit.setOnClickListener(this);

        createGroup.setOnClickListener(this);
    }

    /**
     * Batch constructor: there is no single image to preview, so the preview view is hidden and no
     * image loader is created.
     */
    public ScanTenderShareDialog(Activity activity, ArrayList<ScanTenderBean> scanTenderList) {
        super(activity, R.style.DialogTheme);
        this.activity = activity;
        this.scanTenderList = scanTenderList;
        networkUtility=new NetworkUtility();
         setContentView(R.layout.scan_tender_dialog);
        listView = (ListView) findViewById(R.id.listView);
        comment = (EditText) findViewById(R.id.addComment);
        submit = (Button) findViewById(R.id.create);

        createGroup = (ImageView) findViewById(R.id.create_group);

        imageView = (ImageView) findViewById(R.id.scan_tender_view);
        imageView.setVisibility(View.GONE);
        getGroup();
        submit.setOnClickListener(this);
        createGroup.setOnClickListener(this);
    }

    /**
     * Reads the groups on the calling thread and binds them to the list view; on a null or empty
     * result no adapter is set, and list keeps whatever the database call returned.
     */
    public void getGroup() {
        DBGroupOperation dbGroupOperation = new DBGroupOperation();
        list = dbGroupOperation.getGroupList(activity);
        if (list != null && !list.isEmpty()) {
            // A single group is preselected
            if (list.size() == 1) {
                list.get(0).setFlag(true);
            }
            GroupShareTenderAdapter adapter = new GroupShareTenderAdapter(activity, list);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create:
                shareImage();
                break;

            case R.id.create_group:
                if (scanTenderBean != null) {
                    // The bean's id is a string parsed as an int here, so a non-numeric id throws
                    // NumberFormatException before the create-group dialog opens.
                    ScanTenderCreateGroupDialog scanTenderCreateGroupDialog = new ScanTenderCreateGroupDialog(activity, Integer.parseInt(scanTenderBean.getId()), "");
                    scanTenderCreateGroupDialog.show();
                }else if (scanTenderList!=null){
                    ScanTenderCreateGroupDialog scanTenderCreateGroupDialog = new ScanTenderCreateGroupDialog(activity,scanTenderList);
                    scanTenderCreateGroupDialog.show();
                }
                // This dialog closes after either branch, and also when neither field is set and
                // no create-group dialog was shown.
                dismiss();
                break;
        }
    }

    /**
     * Validates the selection and comment, then builds the request. A missing token or user status
     * returns silently with no message, and a rejected comment returns after CommentValidation has
     * had the comment field to act on.
     */
    public void shareImage() {
        int i;
         boolean flag = false;
        // Stops at the first flagged group; the same counter i is reused by the later loops, each
        // of which restarts it at zero.
        for ( i = 0; i < list.size(); i++) {
            if (list.get(i).isFlag()) {
                flag = true;
                break;
            }
        }
        if (!flag) {

            Toast.makeText(activity.getApplicationContext(), "Please select one group", Toast.LENGTH_LONG).show();
        } else {

            String commentString = comment.getText().toString();
            // An empty comment skips validation entirely and is also left out of the request.
            if (!TextUtils.isEmpty(commentString)) {
                CommentValidation cv = new CommentValidation();
                boolean flagComment = cv.isValidate(activity, commentString, comment);
                if (!flagComment) {
                    return;
                }
            }
            String token = GetPreferences.getPreferences(activity.getApplicationContext(), Constants.TOKEN);
            String userStatus = GetPreferences.getPreferences(activity.getApplicationContext(), Constants.IS_USERSTATUS);

            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userStatus))
                return;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("appuserid", token);
                jsonObject.put("userstatus", userStatus);

                // In batch mode a list with ids 5 and 7 gives imgid as
                // [{"ScanImgId":"5"},{"ScanImgId":"7"}]; single mode wraps its one id in a
                // one-element array, so the server always receives an array.
                if (scanTenderList != null
                        && scanTenderList.size() > 0) {
                    JSONArray imgArray = new JSONArray();
                    for (i = 0; i < scanTenderList.size(); i++) {
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("ScanImgId", scanTenderList.get(i).getId());
                        imgArray.put(jsonObject1);
                    }
                    jsonObject.put("imgid", imgArray);
                } else {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("ScanImgId", scanTenderBean.getId());
                    JSONArray jj = new JSONArray();
                    jj.put(jsonObject1);
                    jsonObject.put("imgid", jj);
                }

                if (!TextUtils.isEmpty(commentString)) {
                    jsonObject.put("comments", commentString);
                }
                // Only flagged groups are sent; selecting groups 3 and 9 gives usergroup as
                // [{"groupid":3},{"groupid":9}], with each value taken from getGroupId.
                JSONArray jsonArray = new JSONArray();
                for (i = 0; i < list.size(); i++) {
                    if (list.get(i).isFlag()) {
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("groupid", list.get(i).getGroupId());
                        jsonArray.put(jsonObject1);
                    }
                }
                jsonObject.put("usergroup", jsonArray);
                // This is the four-letter string "null", not a JSON null value.
                jsonObject.put("scanimage", "null");
                new postScanTender().execute(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a progress animation, posts the request on a background thread, then handles the reply
     * and local storage back on the UI thread.
     */
    private class postScanTender extends AsyncTask<String, Void, String> {
        /**
         * Keeps the request body so onPostExecute can read back which groups were chosen.
         */
        private String jsonString;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cpg.Show();

        }

        /**
         * Built when the task object is created, so it already exists when onPreExecute calls
         * Show.
         */
        CustomeProgressGif cpg = new CustomeProgressGif(activity);

        @Override
        protected String doInBackground(String... params) {
            jsonString=params[0];
            return networkUtility.postHttp("ScanImage.svc/AddScanTender", params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            cpg.Dismiss();
            // A null or empty reply shows the generic network error and leaves the dialog open for
            // another try.
            if (TextUtils.isEmpty(s)) {
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject != null) {
                    String imgId;
                    String imgURL;
                    imgId = jsonObject.optString("ImgId");
                    imgURL = jsonObject.optString("ImgURL");
                    String message = jsonObject.optString("Message");
                    String isSuccess = jsonObject.optString("IsSuccess");
                    // Only an IsSuccess of "1", in any case, counts as success; any other value
                    // shows the generic error instead of the server's Message.
                    if (TextUtils.isEmpty(isSuccess) || !isSuccess.equalsIgnoreCase("1")) {
                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
                        return;
                    }
                    Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();

                    // Store the share locally for every selected group
                    jsonObject = new JSONObject(jsonString);
                    if (jsonObject != null) {

                        JSONArray jsonArray = jsonObject.optJSONArray("usergroup");
                        // Single-image mode: one record is inserted per selected group, each
                        // copying the id and path of the shared image.
                        if (jsonArray != null && scanTenderList == null) {
                            DbScanTenderOperation dbScanTenderOperation = new DbScanTenderOperation();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                 jsonObject = jsonArray.optJSONObject(i);

                                String groupID = jsonObject.optString("groupid");

                                ScanTenderBean bean=new ScanTenderBean();
                                bean.setGroupId(groupID);
                                bean.setId(scanTenderBean.getId());
                                bean.setPath(scanTenderBean.getPath());
                                // The pattern uses unpadded time fields, so a time of 09:05:03 is
                                // stored as 9:5:3; the share and update dates are set to the same
                                // string.
                                String date = new SimpleDateFormat("yyyy-MM-dd H:m:s", Locale.ENGLISH).format(new Date());
                                bean.setShareDate(date);
                                bean.setUpdateDate(date);

                                String fshare =  GetPreferences.getPreferences(
                                         activity.getApplicationContext(), "mobileNo");
                                bean.setFirstShare(fshare);

                                String userStatus = GetPreferences.getPreferences(activity.getApplicationContext(), Constants.IS_USERSTATUS);

                                // Status 1 or 4 stores the customer id with an empty subNo, and
                                // status 2 or 3 stores subNo with an empty customer id. Any other
                                // status leaves both fields unset on the bean.
                                if (!TextUtils.isEmpty(userStatus) &&
                                        (userStatus.equalsIgnoreCase("1") || userStatus.equalsIgnoreCase("4"))) {

                                    bean.setCustId(GetPreferences.getPreferences(
                                             activity.getApplicationContext(), Constants.CUST_ID));
                                    bean.setSubNo("");

                                } else if (!TextUtils.isEmpty(userStatus) &&
                                        (userStatus.equalsIgnoreCase("2") || userStatus.equalsIgnoreCase("3"))) {

                                    bean.setCustId("");
                                    bean.setSubNo(GetPreferences.getPreferences(
                                             activity.getApplicationContext(), "subNo"));
                                }

                                 dbScanTenderOperation.insertScanTender(
                                        activity.getApplicationContext(), bean);
                            }
                        }else if (jsonObject != null && scanTenderList != null
                                && scanTenderList.size() > 0) {
                            // Batch mode writes one record for every pair of group and image, so 2
                            // groups and 3 images give 6 inserts.
                            DbScanTenderOperation dbScanTenderOperation = new DbScanTenderOperation();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                for (int j = 0; j < scanTenderList.size(); j++) {


                                    jsonObject = jsonArray.optJSONObject(i);

                                    String groupID = jsonObject.optString("groupid");
                                    // The field itself is overwritten, so after this loop
                                    // scanTenderBean holds the last image in the list.
                                    scanTenderBean=scanTenderList.get(j);

                                    ScanTenderBean scanTenderBeanLocal=new ScanTenderBean();
                                    scanTenderBeanLocal.setGroupId(groupID);
                                    scanTenderBeanLocal.setId(scanTenderBean.getId());
                                    scanTenderBeanLocal.setPath(scanTenderBean.getPath());
                                    String date = new SimpleDateFormat("yyyy-MM-dd H:m:s", Locale.ENGLISH).format(new Date());
                                    scanTenderBeanLocal.setShareDate(date);
                                    scanTenderBeanLocal.setUpdateDate(date);

                                    String fshare = GetPreferences.getPreferences(activity.getApplicationContext(), "mobileNo");
                                    scanTenderBeanLocal.setFirstShare(fshare);

                                    String userStatus = GetPreferences.getPreferences(activity.getApplicationContext(), Constants.IS_USERSTATUS);

                                    if (!TextUtils.isEmpty(userStatus) &&
                                            (userStatus.equalsIgnoreCase("1") || userStatus.equalsIgnoreCase("4"))) {

                                        scanTenderBeanLocal.setCustId(GetPreferences.getPreferences(
                                                activity.getApplicationContext(), Constants.CUST_ID));
                                        scanTenderBeanLocal.setSubNo("");

                                    } else if (!TextUtils.isEmpty(userStatus) &&
                                            (userStatus.equalsIgnoreCase("2") || userStatus.equalsIgnoreCase("3"))) {

                                        scanTenderBeanLocal.setCustId("");
                                        scanTenderBeanLocal.setSubNo(GetPreferences.getPreferences(
                                                activity.getApplicationContext(), "subNo"));
                                    }

                                    dbScanTenderOperation.insertScanTender(
                                            activity.getApplicationContext(), scanTenderBeanLocal);
                                    }
                                }
                        }
                    }
                    // The dialog closes only after a successful reply. A JSONException while
                    // parsing either string skips this line and leaves the dialog open.
                    dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
