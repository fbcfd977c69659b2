/*
 * Shows one tender's documents and downloads them into external storage under PriviRel/<TID>. The
 * intent extras TID, brief and tsrNo fill the header and the collapsible brief.
 * getTenderDocumentList posts the stored token, user status and TID as JSON, and setUpListView
 * parses the reply into the shared list field. That list drives both the row clicks and the
 * download-all button. A row click runs DocumentDownload for one file and then offers DialogShow
 * and showFile to open it. Download-all runs AllDocumentDownload and then showFolder. When the
 * user status is not "2", or a document's IsOtherDocAvailable flag is "0", the code opens
 * CommonPayment's dialog instead of downloading or opening.
 */
package com.PriviRel.PriviRel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.PriviRel.Adapter.ErrorListAdapter;
import com.PriviRel.Adapter.TenderDocumentAdapter;
import com.PriviRel.Adapter.TenderDocumentListAdapter;
import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.Payment.CommonPayment;
import com.PriviRel.beans.DocumentBean;
import com.PriviRel.beans.DocumentComparator;
import com.PriviRel.other.AlertMessage;
import com.PriviRel.other.ConnectionStatus;
import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.MemoryStatus;
import com.PriviRel.other.Validation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything here runs on the UI thread except the doInBackground bodies. Those bodies only read
 * the activity's fields and call publishProgress; the inner classes write back to the views only
 * from their onPre, onProgress and onPost methods.
 */
public class TenderDocument extends ActionBarActivity {

    private ListView listView;
    private ProgressBar progressBar;
    /**
     * Stays null until a reply with a non-empty lstdoc array arrives, and is replaced on each
     * parse. The row-click and download-all handlers both check it for null first. The adapter is
     * built on this same object after sorting, so a clicked row position indexes the sorted order.
     */
    private List<DocumentBean> list;
    private TenderDocumentAdapter adapter;
    private ErrorListAdapter errorListAdapter;
    private TextView textViewTID, textViewBrief, showHideBrief;
    /**
     * These are copied from the intent extras "TID", "brief" and "tsrNo". TID doubles as the
     * download folder name, and all three are handed to CommonPayment.commonPaymentDialog.
     */
    private String TID, Brief, tsrno;
    /**
     * The footer row sits at position list.size(), one past the last document. The row-click guard
     * relies on that to ignore taps on it.
     */
    private View footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tender_document);


        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Tender Document");

        listView = (ListView) findViewById(R.id.listView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        textViewTID = (TextView) findViewById(R.id.tcno);
        textViewBrief = (TextView) findViewById(R.id.tenderBrief);
        showHideBrief = (TextView) findViewById(R.id.show_text);


        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.tender_document_footer, null, false);
        // The footer is attached before any adapter is set, because ListView before API 19 rejects
        // addFooterView after setAdapter.
        listView.addFooterView(footerView);

        Button downloadall = (Button) findViewById(R.id.create);

        Intent intent = getIntent();
        TID = intent.getStringExtra("TID");
        Brief = intent.getStringExtra("brief");
        tsrno = intent.getStringExtra("tsrNo");

        // When TID is empty, the label is hidden here and the fetch further down is skipped in
        // favour of Validation.sendLogin.
        if (!TextUtils.isEmpty(TID)) {
            textViewTID.setText("TID : " + TID);
        } else {
            textViewTID.setVisibility(View.GONE);
        }

        // The brief starts collapsed. An empty brief hides both the text and the toggle for good.
        showHideBrief(false, textViewBrief, Brief, showHideBrief);

        showHideBrief.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The toggle infers its state from the displayed text. A 150-character brief
                // collapsed shows 100 characters plus "..." (103 in all), which differs from
                // Brief, so a tap expands it. Once expanded, the text equals Brief, so the next
                // tap collapses it.
                if (!textViewBrief.getText().toString().equals(Brief)) {
                    showHideBrief(true, textViewBrief, Brief, showHideBrief);
                } else {
                    showHideBrief(false, textViewBrief, Brief, showHideBrief);
                }

            }
        });

        downloadall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This does nothing when the fetch failed or produced no documents.
                if (list != null && !list.isEmpty()) {

                    List<DocumentBean> innerList = new ArrayList<DocumentBean>();
                    for (int i = 0; i < list.size(); i++) {

                        // Only entries flagged "1" go into the bulk download. For example, flags
                        // "1", "0", "1" give an innerList of two documents.
                        if (list.get(i).getIsOtherDocAvailable() != null && list.get(i).getIsOtherDocAvailable().equals("1")) {
                            innerList.add(list.get(i));
                        }
                    }


                    // When every entry is flagged "0", innerList is empty and the payment dialog
                    // opens instead of a download.
                    if (innerList != null && !innerList.isEmpty()) {

                        // The status is read at click time, so a change stored after onCreate
                        // takes effect here.
                        String userstatus = GetPreferences.getPreferences(getApplicationContext(), Constants.IS_USERSTATUS);
                        if (userstatus != null && userstatus.equalsIgnoreCase("2")) {
                            // TID is passed as params[0], where it names the target folder.
                            new AllDocumentDownload(innerList).execute(TID);
                        } else {
                            CommonPayment commonPayment = new CommonPayment();
                            commonPayment.commonPaymentDialog(TenderDocument.this, TID, tsrno, Brief);
                        }


                    } else {
                        CommonPayment commonPayment = new CommonPayment();
                        commonPayment.commonPaymentDialog(TenderDocument.this, TID, tsrno, Brief);
                    }

                }

            }
        });


        // The stored token is sent to the service under the key "appuserid".
        String token = GetPreferences.getPreferences(getApplicationContext(), Constants.TOKEN);
        String userStatus = GetPreferences.getPreferences(getApplicationContext(), Constants.IS_USERSTATUS);

        // All three values are needed. If any is empty, the code goes to Validation.sendLogin and
        // never fetches.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userStatus) && !TextUtils.isEmpty(TID)) {

            if (ConnectionStatus.isOnline(getApplicationContext())) {
                new getTenderDocumentList().execute(token, userStatus, TID);
            } else {
                // Offline, the list shows the ErrorListAdapter message instead of documents, and
                // list stays null.
                settingError(getString(R.string.NO_INTERNET), false);
            }
        } else {
            Validation.sendLogin(this);
        }


        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // ListView Item Click Listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                    // This skips the footer row, and any tap while no documents are loaded.
                    if (list == null || position >= list.size()) return;

                    String path = list.get(position).getDocumentPath();
                    String fileName = list.get(position).getDocumentName();
                    String IsOtherDocAvailable = list.get(position).getIsOtherDocAvailable();
                    list.get(position).getDocMessage();


                    // A download starts only when TID, path and name are all present and the flag
                    // is "1". The trailing "1" tells DocumentDownload to offer the open prompt on
                    // success. A flag of "0" opens the payment dialog, and any other flag value
                    // does nothing.
                    if (!TextUtils.isEmpty(TID) && !TextUtils.isEmpty(path) && !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(IsOtherDocAvailable) && IsOtherDocAvailable.equals("1")) {
                        new DocumentDownload().execute(TID, path, fileName, "1");
                    } else if(!TextUtils.isEmpty(IsOtherDocAvailable)  && IsOtherDocAvailable.equals("0")){

                        CommonPayment commonPayment = new CommonPayment();
                        commonPayment.commonPaymentDialog(TenderDocument.this, TID, tsrno, Brief);

                    }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // This closes the activity and returns to whatever started it.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * When flag is true, the full brief is set. When it is false, briefs longer than 100
     * characters are cut to their first 100 plus "..." with the toggle reading show-more. In both
     * modes an empty brief hides both views. Neither branch makes a hidden toggle visible again.
     */
    private void showHideBrief(boolean flag, TextView tenderBrief, String stringTenderBrief, TextView showHideBrief) {

        if (flag) {

            if (!TextUtils.isEmpty(stringTenderBrief)) {
                tenderBrief.setText(stringTenderBrief);
                showHideBrief.setText(R.string.share_tender_show_less);
            } else {
                tenderBrief.setVisibility(View.GONE);
                showHideBrief.setVisibility(View.GONE);
            }

        } else {


            if (!TextUtils.isEmpty(stringTenderBrief)) {


                // A brief of exactly 100 characters is not cut. It is shown whole and the toggle
                // is hidden, since there is nothing more to reveal.
                if (stringTenderBrief.length() > 100) {
                    String subString = stringTenderBrief.substring(0, 100);
                    tenderBrief.setText(subString + "...");
                    showHideBrief.setText(R.string.share_tender_show_more);
                } else {
                    tenderBrief.setText(stringTenderBrief);
                    showHideBrief.setVisibility(View.GONE);
                }

            } else {
                tenderBrief.setVisibility(View.GONE);
                showHideBrief.setVisibility(View.GONE);

            }


        }
    }


    /**
     * Params arrive in the order token, user status, TID, matching the execute call in onCreate.
     * doInBackground returns the raw reply text, or null if anything throws.
     */
    private class getTenderDocumentList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner stays visible until onPostExecute hides it, whether or not a reply came
            // back.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            String result = null;

            try {


                JSONObject jsonObject = new JSONObject();

                // The JSON keys follow the param order: appuserid from the token, userstatus, and
                // srno from the TID.
                jsonObject.put("appuserid", params[0]);
                jsonObject.put("userstatus", params[1]);
                jsonObject.put("srno", params[2]);


                NetworkUtility networkUtility = new NetworkUtility();
                // Any exception here, from building the JSON or from the post, is only printed.
                // The null result then reaches onPostExecute.
                result = networkUtility.postHttp("TenderDetailService.svc/GetTenderDocument", jsonObject.toString());


            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;


        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A null reply shows the NETWORK_ERROR message in place of the list. A non-null reply
            // is parsed even if it is not valid JSON.
            if (result != null) {
                setUpListView(result);
            } else {
                settingError(getString(R.string.NETWORK_ERROR), false);
            }
            progressBar.setVisibility(View.GONE);

        }
    }

    /**
     * The reply is read along the path GetTenderDocumentResult, then the lstdoc array, then one
     * object per document. A JSONException is only printed. If list ends up null or empty, no
     * adapter is set and the earlier display stays.
     */
    private void setUpListView(String result) {


        try {

            JSONObject jsonObject = new JSONObject(result);

            if (jsonObject != null) {
                jsonObject = jsonObject.optJSONObject("GetTenderDocumentResult");


                if (jsonObject != null) {
                    JSONArray jsonArray = jsonObject.optJSONArray("lstdoc");

                    if (jsonArray != null && jsonArray.length() > 0) {

                        // list is replaced only when the array has entries. A reply with a missing
                        // or empty lstdoc keeps any earlier list.
                        list = new ArrayList<DocumentBean>();

                        for (int i = 0; i < jsonArray.length(); i++) {

                            jsonObject = jsonArray.optJSONObject(i);

                            // Entries lacking DocName or DocPath are dropped, so list can end up
                            // empty even when the array was not.
                            if (!TextUtils.isEmpty(jsonObject.optString("DocName")) && !TextUtils.isEmpty(jsonObject.optString("DocPath"))) {

                                DocumentBean bean = new DocumentBean();
                                bean.setDocumentName(jsonObject.optString("DocName"));
                                bean.setDocumentPath(jsonObject.optString("DocPath"));
                                bean.setDocMessage(jsonObject.optString("DocMessage"));
                                bean.setIsOtherDocAvailable(jsonObject.optString("IsOtherDocAvailable"));
                                // optInt yields 0 when IsNit is missing, so such entries are
                                // numbered as ordinary documents below.
                                bean.setIsNIT(jsonObject.optInt("IsNit"));
                                list.add(bean);

                            }


                        }

                    }
                }

            }


            // Ordinary documents (IsNit 0) are named Document1, Document2 and so on in reply
            // order. An IsNit 1 entry becomes "NitDoc." plus its extension, but only when the name
            // has exactly one dot. "notice.pdf" gives "NitDoc.pdf", while "notice.v2.pdf" splits
            // into three parts and gives "NitDoc.". Any other IsNit value gets no display name.
            if (list != null && !list.isEmpty()) {

                int count = 1;
                for (int i = 0; i < list.size(); i++) {

                    DocumentBean bean = list.get(i);
                    if (list.get(i).getIsNIT() == 0) {
                        bean.setDisplayName("Document" + count);
                        list.set(i, bean);
                        count++;
                    } else if (list.get(i).getIsNIT() == 1) {

                        String[] name = bean.getDocumentName().split("\\.");
                        String extension = "";
                        if (name != null && name.length == 2) {
                            extension = name[1];
                        }
                        bean.setDisplayName("NitDoc." + extension);
                        list.set(i, bean);
                    }

                }

                // Sorting comes after naming, so the numbers follow the server's order rather than
                // the sorted order. showFolder later copies these display names by file name.
                Collections.sort(list, new DocumentComparator());

                adapter = new TenderDocumentAdapter(TenderDocument.this, list);
                listView.setAdapter(adapter);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The folder path gets a trailing separator before the prefix test, so a sibling folder is not
     * mistaken for a child. With folder "/sd/PriviRel/12", "/sd/PriviRel/123/a.pdf" fails
     * but "/sd/PriviRel/12/a.pdf" passes. Canonical paths resolve "..", so a name like
     * "../x.pdf" is rejected too.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * The error adapter replaces whatever adapter the list had. The footer row stays in place.
     */
    private void settingError(String message, boolean flag) {

        errorListAdapter = new ErrorListAdapter(TenderDocument.this, message, flag);
        listView.setAdapter(errorListAdapter);
    }

    /**
     * filename is the saved file's name and tcno is the folder under PriviRel. The labels are
     * swapped: "Yes" is on the negative button and runs the open action, while "No" is on the
     * positive button and just dismisses.
     */
    public void DialogShow(final String filename, final String tcno) {

        AlertDialog.Builder builder = new AlertDialog.Builder(TenderDocument.this);
        builder.setMessage("Open File");

        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {


                String userstatus = GetPreferences.getPreferences(getApplicationContext(), Constants.IS_USERSTATUS);
                if (userstatus != null && userstatus.equalsIgnoreCase("2")) {
                    // The status is read at the moment of the tap. Status "2" opens the file; any
                    // other status gets the payment dialog, and the downloaded file stays on disk.
                    showFile(filename, tcno);
                } else {
                    CommonPayment commonPayment = new CommonPayment();
                    commonPayment.commonPaymentDialog(TenderDocument.this, TID, tsrno, Brief);
                }


            }
        });

        builder.setPositiveButton("No", null);

        try {
            // Any exception from show() is swallowed, so no prompt appears and nothing else
            // happens.
            builder.create().show();
        } catch (Exception e2) {

        }
    }

    /**
     * Params are TID, document URL, file name and flag, in that order. The public TID field here
     * shadows the activity's TID inside this class, and it is the value handed to DialogShow.
     */
    private class DocumentDownload extends AsyncTask<String, Integer, String> {

        ProgressDialog progressDialog;
        String fileName = null;
        public String TID = null;
        String flag = null;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(TenderDocument.this);
            progressDialog.setMessage("Downloading...");
            progressDialog.setIndeterminate(false);
            // The 0–100 range matches the percentage that doInBackground publishes.
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The dialog cannot be cancelled, so it blocks the screen until onPostExecute
            // dismisses it.
            progressDialog.setCancelable(false);

            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            fileName = params[2];

            TID = params[0];

            flag = params[3];

            String state = Environment.getExternalStorageState();
            // Storage state and connectivity are sampled once, before the connection is opened.
            boolean connectionFlag = ConnectionStatus.isOnline(getApplicationContext());
            String result = null;
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            try {
                URL url = new URL(params[1]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.setReadTimeout(60000);
                connection.setConnectTimeout(60000);
                connection.connect();
                // The length is used both for the space check and as the divisor for progress. The
                // check compares whole kibibytes: 3,500,000 bytes gives 3,417. An unknown length
                // of -1 gives 0 here.
                long fileLength = connection.getContentLength();

                File folder = null;


                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    if ((fileLength / 1024) < MemoryStatus.getAvailableExternalMemorySize()) {

                        File folder1 = new File(extStorageDirectory, "PriviRel");

                        // mkdir creates only one level, so the PriviRel parent has to exist
                        // before the per-TID subfolder is made.
                        if (!folder1.exists()) {
                            folder1.mkdir();
                        }

                        // The TID from params[0] is used unchanged as the folder name, so the
                        // final path is <external>/PriviRel/<TID>.
                        folder = new File(extStorageDirectory, "/PriviRel/" + params[0]);


                        if (!folder.exists()) {
                            folder.mkdir();
                        }

                    } else {
                        // A Toast can't be built on this thread, so onPostExecute tells it.
                        result = "memoryNot";
                        return result;
                    }

                } else {
                    result = "CardNot";
                    return result;
                }


                File file = new File(folder, params[2]);
                // The file name comes from the server's DocName. A name that resolves outside the
                // folder is thrown into the outer catch, which leaves result null, so the
                // network-error toast is shown.
                if (!isInsideFolder(folder, file)) {
                    throw new IOException("Invalid document name: " + params[2]);
                }
                try {
                    // A failure here is only printed. The FileOutputStream below still creates the
                    // file when it can.
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // When the device was offline at the start, nothing is written and result stays
                // null. Any empty file made by createNewFile remains on disk.
                if (connectionFlag) {


                    FileOutputStream f = new FileOutputStream(new File(folder,params[2]));
                    InputStream in = null;
                    try {
                    in = connection.getInputStream();

                    byte[] buffer = new byte[1024];
                    int len1 = 0;
                    long total = 0;

                    while ((len1 = in.read(buffer)) != -1) {
                        total += len1;
                        // The percentage is computed in long arithmetic, so total*100 cannot
                        // overflow int. For example, 512,000 of 2,048,000 bytes gives 25. One
                        // update is published per chunk of up to 1024 bytes.
                        publishProgress((int) ((total * 100) / fileLength));
                        f.write(buffer, 0, len1);
                    }
                    f.flush();
                    } finally {
                    // The finally block closes both streams and disconnects even when a read
                    // fails. The exception then reaches the outer catch, and result stays null.
                    f.close();
                    if (in != null) in.close();

                    connection.disconnect();
                    }

                    // result is set to "success" only after the whole body has been copied.
                    result = "success";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return result;
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // onProgressUpdate runs on the UI thread, so the dialog can be updated directly.
            progressDialog.setProgress(progress[0]);

        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // dismiss() is wrapped in a try, so a failure there does not stop the result
                // handling below.
                progressDialog.dismiss();
            } catch (Exception e) {
            }



            // result is "success", "CardNot", "memoryNot" or null. Every other case shows the
            // network message.
            if (result == "success" ) {

                    // Only the row-click path passes "1". With any other flag, a successful
                    // download shows nothing at all.
                    if(flag != null && flag.equals("1")){

                        DialogShow(fileName,TID);
                    }


            } else if (result == "CardNot") {

                Toast.makeText(getApplicationContext(), "Please Insert SD/Memory Card for Downloading Doc", Toast.LENGTH_LONG).show();
            } else if (result == "memoryNot") {

                Toast.makeText(getApplicationContext(), "Memory is not available", Toast.LENGTH_LONG).show();
            } else {

                Toast.makeText(TenderDocument.this, "Network Error or Server Busy, try after sometime", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Downloads the given documents one after another into PriviRel/<TID>. params[0] is the
     * TID.
     */
    private class AllDocumentDownload extends AsyncTask<String, Integer, String> {

        ProgressDialog progressDialog;
        /**
         * This holds the 1-based index of the document being fetched, so after a full pass it
         * equals list.size(). onPostExecute uses it to tell a finished pass from an early return.
         */
        Integer listI = 0;
        String TID = null;
        /**
         * This is the filtered list from download-all, and it shadows the activity's list inside
         * this class.
         */
        List<DocumentBean> list;

        private AllDocumentDownload(List<DocumentBean> list) {
            this.list = list;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(TenderDocument.this);
            progressDialog.setMessage("Downloading...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);

            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {


            TID = params[0];

            String state = Environment.getExternalStorageState();
            boolean connectionFlag = ConnectionStatus.isOnline(getApplicationContext());
            String result = null;
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            // result is never reset inside the loop, and a failed document only prints its
            // exception. The outcome is therefore "success" if any document finished, unless a
            // storage check returned early. For example, with three documents where the third
            // throws after the first two succeeded, the result is still "success".
            if (list != null && list.size() > 0) {

                for (int i = 0; i < list.size(); i++) {

                    listI = i + 1;


                    DocumentBean bean = list.get(i);

                    try {
                        URL url = new URL(bean.getDocumentPath());
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setDoOutput(false);
                        connection.setReadTimeout(60000);
                        connection.setConnectTimeout(60000);
                        connection.connect();
                        long fileLength = connection.getContentLength();

                        File folder = null;

                        if (Environment.MEDIA_MOUNTED.equals(state)) {
                            // The space check is repeated for each document against its own
                            // length. A shortfall on any document stops the whole batch, and the
                            // remaining documents are not fetched.
                            if ((fileLength / 1024) < MemoryStatus.getAvailableExternalMemorySize()) {

                                File folder1 = new File(extStorageDirectory, "PriviRel");

                                if (!folder1.exists()) {
                                    folder1.mkdir();
                                }

                                // This builds the same <external>/PriviRel/<TID> folder that
                                // DocumentDownload uses, so single and bulk downloads land
                                // together.
                                folder = new File(extStorageDirectory, "/PriviRel/" + params[0]);

                                if (!folder.exists()) {
                                    folder.mkdir();
                                }

                            } else {
                                result = "memoryNot";
                                return result;
                            }

                        } else {
                            result = "CardNot";
                            return result;
                        }


                        File file = new File(folder, bean.getDocumentName());
                        // A name that escapes the folder skips only this document. The loop
                        // continues with the next one.
                        if (!isInsideFolder(folder, file)) {
                            throw new IOException("Invalid document name: " + bean.getDocumentName());
                        }
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (connectionFlag) {


                            FileOutputStream f = new FileOutputStream(new File(folder, bean.getDocumentName()));
                            InputStream in = null;
                            try {
                            in = connection.getInputStream();

                            byte[] buffer = new byte[1024];
                            int len1 = 0;
                            long total = 0;

                            while ((len1 = in.read(buffer)) != -1) {
                                total += len1;
                                // Progress restarts from 0 for each document, so the bar shows the
                                // current file, not the whole batch.
                                publishProgress((int) ((total * 100) / fileLength));
                                f.write(buffer, 0, len1);
                            }
                            f.flush();
                            } finally {
                            f.close();
                            if (in != null) in.close();

                            connection.disconnect();
                            }

                            result = "success";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }


            }


            return result;
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            progressDialog.setProgress(progress[0]);

        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }




            // Each branch also requires listI to equal list.size(). A storage return at an earlier
            // document therefore falls through to the generic message. For example, with three
            // documents, "memoryNot" on the first leaves listI at 1 and shows the network toast.
            if (result != null && result.equals("success") && list != null && listI.intValue() == list.size()) {

                // The filtered list is passed along so that showFolder can label files with their
                // display names.
                showFolder(TID, list);

            } else if (result != null && result.equals("CardNot") && list != null && listI.intValue() == list.size()) {

                Toast.makeText(getApplicationContext(), "Please Insert SD/Memory Card for Downloading Doc", Toast.LENGTH_LONG).show();

            } else if (result != null && result.equals("memoryNot") && list != null && listI.intValue() == list.size()) {

                Toast.makeText(getApplicationContext(), "Memory is not available", Toast.LENGTH_LONG).show();

            } else {

                Toast.makeText(TenderDocument.this, "Network Error or Server Busy, try after sometime", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Lists every file in the TID folder, not only those just downloaded. A file named as one of
     * listDocument's documents gets that document's display name; other files keep none.
     */
    public void showFolder(String folderName, List<DocumentBean> listDocument) {

        // This is the same folder that both download tasks write to, built from the external
        // storage path and the TID.
        String path = Environment.getExternalStorageDirectory().getPath() + "/PriviRel/" + folderName;


        final List<Object[]> list = new ArrayList<Object[]>();

        File file = new File(path);
        final File[] fileArray = file.listFiles();


        for (int i = 0; i < fileArray.length; i++) {

            if (!TextUtils.isEmpty(fileArray[i].getName()) && !TextUtils.isEmpty(fileArray[i].getPath())) {
                String[] name = fileArray[i].getName().split("\\.");
                String extension = "";
                if (name != null && name.length == 2) {
                    extension = name[1];
                }

                // file name, file path, display name
                Object[] objects = new Object[3];
                objects[0] = fileArray[i].getName();
                objects[1] = fileArray[i].getPath();
                // The loop has no break, so if two documents share a file name, the later one's
                // display name is the one kept.
                for (DocumentBean document : listDocument) {
                    if (fileArray[i].getName().equals(document.getDocumentName())) {
                        objects[2] = document.getDisplayName();
                    }
                }
                list.add(objects);
            }
        }

        final Dialog alertDialog = new Dialog(this);

        alertDialog.getWindow();

        // requestWindowFeature must come before setContentView, or the platform throws.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        alertDialog.setContentView(R.layout.alert_contact_us);

        alertDialog.setCancelable(true);

        TextView textViewHead = (TextView) alertDialog.findViewById(R.id.notice);

        textViewHead.setText("Open file");

        ListView listView = (ListView) alertDialog.findViewById(R.id.listView);

        // Rows follow the order returned by listFiles, so the click handler below indexes the same
        // local list.
        TenderDocumentListAdapter adapter = new TenderDocumentListAdapter(this, list);
        listView.setAdapter(adapter);

        RelativeLayout relCloseDialog = (RelativeLayout) alertDialog.findViewById(R.id.relCloseDialog);

        relCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Column 0 holds the bare file name. showFile rebuilds the full path from it
                    // and folderName.
                    String fileName = list.get(position)[0].toString();

                    if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(folderName)) {

                        String userstatus = GetPreferences.getPreferences(getApplicationContext(), Constants.IS_USERSTATUS);
                        // The status is checked again per tap, so opening a file still depends on
                        // status "2" even after a bulk download.
                        if (userstatus != null && userstatus.equalsIgnoreCase("2")) {
                            showFile(fileName, folderName);
                        } else {
                            CommonPayment commonPayment = new CommonPayment();
                            commonPayment.commonPaymentDialog(TenderDocument.this, TID, tsrno, Brief);
                        }


                    }




            }
        });

        alertDialog.show();

    }

    /**
     * The path is rebuilt as <external>/PriviRel/<tcno>/<filename>, matching where both download
     * tasks write. The order of checks matters: a missing file is reported before an unknown type.
     * A viewer is looked up before any intent is started.
     */
    private void showFile(String filename, String tcno) {
        try {
            String fileName = Environment.getExternalStorageDirectory() + "/PriviRel/" + tcno + "/" + filename;
            File file = new File(fileName);
            String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // The MIME type comes from the extension of the path string. An extension the platform
            // does not know gives null, which leads to the unsupported-format toast.
            String type = mime.getMimeTypeFromExtension(extension);
            if (!file.exists()) {
                Toast.makeText(TenderDocument.this, "File not exits, re-download.", Toast.LENGTH_LONG).show();
            } else if (type == null) {
                Toast.makeText(TenderDocument.this, "File formate is not supported.", Toast.LENGTH_LONG).show();
            } else {

                PackageManager packageManager = getPackageManager();
                // This probe intent carries only the type, no data, so the query asks whether any
                // default activity can view this kind of content at all.
                Intent testIntent = new Intent(Intent.ACTION_VIEW);
                testIntent.setType(type);
                List<ResolveInfo> list =
                        packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);

                if (list.size() > 0 && file.isFile()) {
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    Uri uri = Uri.fromFile(file);
                    intent.setDataAndType(uri, type);
                    startActivity(intent);
                } else {

                    // This branch runs when no viewer matched or the path is not a regular file.
                    // "Yes" opens newLink, but only when online; otherwise it shows an alert. Any
                    // failure to start that intent is ignored.
                    String alertMessage = getString(R.string.no_application_found_file_open);
                    String newLink = "market://details?id=com.mobisystems.office";

                    AlertDialog.Builder builder = new AlertDialog.Builder(TenderDocument.this);
                    builder.setMessage(alertMessage);
                    builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if (ConnectionStatus.isOnline(getApplicationContext())) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newLink)));
                                } catch (Exception e) {

                                }
                            } else {
                                AlertMessage.setAlert(TenderDocument.this, "Internet is not available");
                            }
                        }
                    });
                    builder.setPositiveButton("No", null);
                    builder.create().show();
                }
            }
        } catch (Exception e) {
            // Any exception while resolving or launching is only printed, and the user sees no
            // message.
            e.printStackTrace();
        }
    }
}
