/*
 * Captures a camera photo into a randomly named JPEG under external storage, previews it, and
 * lists the locally stored groups so the user can pick which ones to share it with. Control runs
 * from onCreate to captureImage, then onActivityResult to previewCapturedImage to getGroup. The
 * share button then goes through shareImage to the postScanTender task, which adds the Base64
 * image in the background and posts it. On success the task stores one local row per selected
 * group and closes the screen. fileUri, imageId, the captured state and the group selection flags
 * are kept across recreation through the saved-state bundle.
 */
package com.PriviRel.PriviRel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.PriviRel.Adapter.ErrorListAdapter;
import com.PriviRel.Adapter.GroupShareTenderAdapter;
import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.TTDatabase.DBGroupOperation;
import com.PriviRel.TTDatabase.DbScanTenderOperation;
import com.PriviRel.beans.GroupBean;
import com.PriviRel.beans.ScanTenderBean;
import com.PriviRel.other.CommentValidation;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.Constants;
import com.PriviRel.other.CustomeProgressGif;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.PhotoViwerDialog;
import com.PriviRel.other.ScanTenderCreateGroupDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanTenderActivity extends ActionBarActivity {

    private ImageView imgPreview;
    private EditText comment;
    private ListView listView;
    private TextView shareTextLabel;
    /**
     * Assigned only as a side effect of getOutputMediaFile, or rebuilt from fileUri on recreation;
     * the preview dialog, imageToBase64, isDeleteFile and the stored file name all read it.
     */
    private File imageFile;
    public static final int MEDIA_TYPE_IMAGE = 1;
    private Button share;
    /**
     * Stays null until getGroup runs after a capture; the per-group flags in it are the selection
     * that shareImage and onSaveInstanceState read.
     */
    private List<GroupBean> list;
    private Uri fileUri; // file uri to store the captured image
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    /**
     * Filled from the server's ImgId after an upload response; while it is empty, leaving the
     * screen deletes the captured file.
     */
    private String imageId = null;
    /**
     * Set once a preview has been attempted, so a recreated activity rebuilds the preview and
     * group list instead of reopening the camera.
     */
    private boolean imageCaptured = false;
    private ErrorListAdapter errorListAdapter;
    private NetworkUtility networkUtility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_tender);
        imgPreview = (ImageView) findViewById(R.id.scan_tender_view);
        listView = (ListView) findViewById(R.id.listView);
        comment = (EditText) findViewById(R.id.addComment);
        share = (Button) findViewById(R.id.create);
        shareTextLabel = (TextView) findViewById(R.id.share_text);
        getSupportActionBar().setTitle("Scan Tender");
        // instantiate network connection
        networkUtility = new NetworkUtility();

        // capture picture
        if (savedInstanceState == null) {
            // The camera is launched only on first creation; a recreated activity restores its
            // state from the bundle instead of capturing a second photo.
            captureImage();
        } else {
            fileUri = savedInstanceState.getParcelable("fileUri");
            // A File is not stored in the bundle, so it is rebuilt from the saved URI path.
            if (fileUri != null)
                imageFile = new File(fileUri.getPath());
            imageId = savedInstanceState.getString("imageId");
            if (savedInstanceState.getBoolean("imageCaptured")) {
                // This reloads the group list from the database with fresh flags, so the saved
                // selection must be reapplied afterwards.
                previewCapturedImage();
                boolean[] flags = savedInstanceState.getBooleanArray("groupFlags");
                // Flags are restored by position only when the counts match, for example 3 saved
                // flags against 3 loaded groups; if the group count changed, the reloaded defaults
                // stay.
                if (flags != null && list != null && flags.length == list.size()) {
                    for (int i = 0; i < flags.length; i++)
                        list.get(i).setFlag(flags[i]);
                }
            }
        }

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked here, so shareImage itself never runs offline.
                if (ConnectionStatus.isOnline(getApplicationContext()))
                    shareImage();
                else
                    Toast.makeText(getApplicationContext(), getString(R.string.NO_INTERNET), Toast.LENGTH_LONG).show();
            }
        });

        imgPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoViwerDialog photoViwerDialog = new PhotoViwerDialog(ScanTenderActivity.this, imageFile.getName());
                photoViwerDialog.show();
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("fileUri", fileUri);
        outState.putString("imageId", imageId);
        outState.putBoolean("imageCaptured", imageCaptured);
        if (list != null) {
            boolean[] flags = new boolean[list.size()];
            for (int i = 0; i < flags.length; i++)
                flags[i] = list.get(i).isFlag();
            outState.putBooleanArray("groupFlags", flags);
        }
    }

    public void getGroup() {
        // load groups from local database
        DBGroupOperation dbGroupOperation = new DBGroupOperation();
        // The list is reloaded from the database on every call, replacing any earlier list and its
        // flags.
        list = dbGroupOperation.getGroupList(this);
        if (list != null && !list.isEmpty()) {
            /**
             * setting group list to adapter
             */
            if (list.size() == 1) {
                // With a single group it is preselected, so sharing works without tapping it
                // first.
                list.get(0).setFlag(true);
            }

            GroupShareTenderAdapter adapter = new GroupShareTenderAdapter(this, list);
            listView.setAdapter(adapter);

        } else {
            // The same ListView shows the error row instead of groups, so the "share with" label
            // is hidden.
            shareTextLabel.setVisibility(View.GONE);
            settingError(getResources().getString(R.string.group_no_found), false);
        }

    }

    /**
     * Replaces whatever adapter the list had with a one-message error adapter and removes the row
     * dividers.
     */
    private void settingError(String message, boolean flag) {
        errorListAdapter = new ErrorListAdapter(this, message, flag);
        listView.setAdapter(errorListAdapter);
        listView.setDividerHeight(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // if the result is capturing Image
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            // Any non-OK result, including a cancelled capture, closes the screen.
            if (resultCode == RESULT_OK) {
                // successfully captured the image
                // display it in image view
                previewCapturedImage();
            } else {
                // image capture cancelled or failed
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scan_tender, menu);
        // Returns the superclass result, so the inflated share menu is displayed.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Deletes the photo only when no server id was received for it, then always finishes, so back
     * and home both go through here.
     */
    private void isDeleteFile() {
        if (TextUtils.isEmpty(imageId) && imageFile != null)
            imageFile.delete();

        finish();
    }

    @Override
    public void onBackPressed() {
        isDeleteFile();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true, so menu items other than share and home are consumed with no
        // action.
        super.onOptionsItemSelected(item);
        int id = item.getItemId();
        if (id == R.id.action_share) {
            // The dialog gets the whole image as a Base64 string, encoded on the UI thread, along
            // with the file's name.
            ScanTenderCreateGroupDialog scanTenderCreateGroupDialog = new ScanTenderCreateGroupDialog(this, imageToBase64(), imageFile.getName());
            scanTenderCreateGroupDialog.show();
        } else if (id == android.R.id.home) {
            isDeleteFile();
        }

        return true;
    }

    /**
     * Support method to validate Comment and share picture
     */
    public void shareImage() {

        // At least one flagged group is required; a null list counts as no selection.
        boolean isOneGroupselect = false;
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i).isFlag()) {
                isOneGroupselect = true;
                break;
            }
        }

        if (!isOneGroupselect) {
            Toast.makeText(getApplicationContext(), "Please select one group", Toast.LENGTH_LONG).show();
        } else {

            String commentString = comment.getText().toString();
            //perform comment validation if not null
            if (TextUtils.isEmpty(commentString) || new CommentValidation().isValidate(this, commentString, comment)) {

                String token = GetPreferences.getPreferences(getApplicationContext(), Constants.TOKEN);
                String userStatus = GetPreferences.getPreferences(getApplicationContext(), Constants.IS_USERSTATUS);

                // If the token or user status is missing from preferences, the method returns
                // without any message.
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userStatus)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("appuserid", token);
                        jsonObject.put("userstatus", userStatus);
                        // imgid is always sent as an empty array.
                        JSONArray imgArray = new JSONArray();
                        jsonObject.put("imgid", imgArray);

                        if (!TextUtils.isEmpty(commentString))
                            jsonObject.put("comments", commentString);

                        JSONArray jsonArray = new JSONArray();
                        // Builds one object per selected group; with groups A, B and C where only
                        // B is flagged, usergroup becomes [{"groupid": B}].
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).isFlag()) {
                                JSONObject j = new JSONObject().put("groupid", list.get(i).getGroupId());
                                jsonArray.put(j);
                            }
                        }
                        jsonObject.put("usergroup", jsonArray);

                        //send data to server
                        new postScanTender().execute(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /*
    * capture image
    * */
    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        // A null URI means the storage directory could not be created, so there is nowhere for the
        // camera to write.
        if (fileUri == null) {
            finish();
            return;
        }

        // EXTRA_OUTPUT makes the camera write the full-size image to this file instead of
        // returning a thumbnail in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    /*
    * Display image from a path to ImageView
    */
    private void previewCapturedImage() {
        try {
            // Set before decoding, so the flag is true even if the decode below fails.
            imageCaptured = true;
            imgPreview.setVisibility(View.VISIBLE);

            BitmapFactory.Options options = new BitmapFactory.Options();

            // A sample size of 2 decodes at half the width and height, a quarter of the pixels,
            // which is enough for the preview.
            options.inSampleSize = 2;

            Bitmap bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);

            imgPreview.setImageBitmap(bitmap);

            // Groups are loaded only once a photo exists.
            getGroup();

        } catch (NullPointerException e) {
            // Reached when fileUri is null; the preview and group list then stay unset.
            e.printStackTrace();
        }
    }

    /**
     * Creating file uri to store image
     */
    public Uri getOutputMediaFileUri(int type) {
        File file = getOutputMediaFile(type);
        // Null propagates when the directory could not be made, which captureImage treats as a
        // reason to finish.
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * returning image file
     */
    private File getOutputMediaFile(int type) {
        // External sdcard location

        File mediaFile = null;
        // Photos go under a fixed folder in the external storage root.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                .toString() + "/PriviRel/ScanTender");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        if (type == MEDIA_TYPE_IMAGE) {
            // The name is IMG_ plus a random id plus .jpg; only the File object is made here, and
            // the camera creates the file on disk.
            imageFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + getRandomId() + ".jpg");
            mediaFile = imageFile;
        }
        // Any type other than MEDIA_TYPE_IMAGE returns null.
        return mediaFile;
    }

    /**
     * Decodes a downsampled bitmap, recompresses it as JPEG at quality 100 and Base64-encodes it;
     * returns null when there is no file or the decode fails.
     */
    public String imageToBase64() {

        String encodeImage = null;
        if (imageFile != null) {
            Bitmap bm = decodeFile(imageFile);
            if (bm != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] b = baos.toByteArray();
                // Base64.DEFAULT inserts line breaks into the output, and the server receives the
                // string with them.
                encodeImage = Base64.encodeToString(b, Base64.DEFAULT);
            }
        }
        return encodeImage;
    }

    public String getRandomId() {
        // 100 random bits written in base 32 give at most 20 characters drawn from 0-9 and a-v,
        // fewer when the leading bits are zero.
        return new BigInteger(100, new SecureRandom()).toString(32);
    }

    private Bitmap decodeFile(File f) {
        Bitmap b = null;

        final int IMAGE_MAX_SIZE = 480;

        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the image dimensions without allocating pixels.
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            // halve the size while both sides stay at least IMAGE_MAX_SIZE
            int widthTmp = o.outWidth;
            int heightTmp = o.outHeight;
            int scale = 1;
            // For a 3264x2448 photo, one pass gives 1632x1224 with scale 2 and a second gives
            // 816x612 with scale 4; the next pass would give 408 < 480, so the loop stops at 4.
            while (widthTmp / 2 >= IMAGE_MAX_SIZE && heightTmp / 2 >= IMAGE_MAX_SIZE) {
                widthTmp /= 2;
                heightTmp /= 2;
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // The power-of-two scale from the loop is applied here, so the second decode produces
            // the reduced bitmap directly.
            o2.inSampleSize = scale;
            // The first stream was consumed by the bounds pass, so a new stream is opened for the
            // real decode.
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }


    /**
     * Shows a progress dialog, uploads the request with the image added, and on success records
     * the share locally and closes the activity.
     */
    private class postScanTender extends AsyncTask<String, Void, String> {

        CustomeProgressGif cpg = new CustomeProgressGif(ScanTenderActivity.this);
        /**
         * Keeps the request text so onPostExecute can read back which groups were selected.
         */
        private String jsonString;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cpg.Show();
        }

        @Override
        protected String doInBackground(String... strings) {

            String response = null;
            jsonString = strings[0].toString();
            try {
                JSONObject jsonObject = new JSONObject(strings[0]);
                // If the image cannot be encoded, no request is made and the null response leads
                // to the network error toast.
                String imageString = imageToBase64();
                if (!TextUtils.isEmpty(imageString)) {

                    jsonObject.put("scanimage", imageString);
                    //send data to server
                    response = networkUtility.postHttp("ScanImage.svc/AddScanTender", jsonObject.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return response;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            cpg.Dismiss();
            if (!TextUtils.isEmpty(s)) {

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject != null) {
                        // imageId takes the response value before success is checked, so after a
                        // failed reply a back press deletes the file only if ImgId was empty.
                        imageId = jsonObject.optString("ImgId");
                        String imageUrl = jsonObject.optString("ImgURL");
                        String isSuccess = jsonObject.optString("IsSuccess");
                        String message = jsonObject.optString("Message");
                        // Only an IsSuccess of "1", in any case, counts as success; any other
                        // value shows the network error.
                        if (!TextUtils.isEmpty(isSuccess) && isSuccess.equalsIgnoreCase("1")) {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            // The group ids are read back from the request that was sent, not from
                            // the response.
                            JSONObject jsonObject1 = new JSONObject(jsonString);
                            if (jsonObject1 != null) {
                                JSONArray jsonArray = jsonObject1.optJSONArray("usergroup");
                                if (jsonArray != null) {
                                    DbScanTenderOperation dbSTO = new DbScanTenderOperation();
                                    // Each selected group gets its own local row, all sharing the
                                    // same image id, URL and file name.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String groupId = jsonArray.optJSONObject(i).optString("groupid");
                                        ScanTenderBean scanTenderBean = new ScanTenderBean();
                                        scanTenderBean.setGroupId(groupId);
                                        scanTenderBean.setId(imageId);
                                        scanTenderBean.setPath(imageUrl);
                                        scanTenderBean.setFileName(imageFile.getName());

                                        // The hour, minute and second are not zero-padded, so a
                                        // time of 09:05:03 is stored as 9:5:3.
                                        String date = new SimpleDateFormat("yyyy-MM-dd H:m:s",
                                                Locale.ENGLISH).format(new Date());
                                        // set image created and updated date
                                        scanTenderBean.setShareDate(date);
                                        scanTenderBean.setUpdateDate(date);

                                        // set mobile number from shared preferences to store current user all tender
                                        String mobileNo = GetPreferences.getPreferences(getApplicationContext(), "mobileNo");
                                        // The current user's mobile number is recorded as the
                                        // first sharer of the tender.
                                        scanTenderBean.setFirstShare(mobileNo);
                                        String userStatus = GetPreferences.getPreferences(getApplicationContext(), Constants.IS_USERSTATUS);

                                        // user status 1 or 4: feed the user cust id, SubNo blank
                                        if (!TextUtils.isEmpty(userStatus) && (userStatus.equalsIgnoreCase("1") || userStatus.equalsIgnoreCase("4"))) {
                                            scanTenderBean.setCustId(GetPreferences.getPreferences(getApplicationContext(), Constants.CUST_ID));
                                            scanTenderBean.setSubNo("");
                                        }
                                        // user status 2 or 3: feed the user sub no, cust id blank
                                        else if (!TextUtils.isEmpty(userStatus) && (userStatus.equalsIgnoreCase("2") || userStatus.equalsIgnoreCase("3"))) {
                                            scanTenderBean.setCustId("");
                                            scanTenderBean.setSubNo(GetPreferences.getPreferences(getApplicationContext(), "subNo"));
                                        }

                                        dbSTO.insertScanTender(getApplicationContext(), scanTenderBean);
                                    }
                                }
                            }
                            // Closes directly without isDeleteFile, so the uploaded photo stays on
                            // disk.
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null or empty response, including the case where no upload was attempted,
                // shows the network error, and the activity stays open for another try.
                Toast.makeText(getApplicationContext(), getString(R.string.NETWORK_ERROR), Toast.LENGTH_LONG).show();
            }
        }
    }

}
