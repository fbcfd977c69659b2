/*
 * Drives the tender detail flow end to end under Robolectric against the test backend. Each test
 * starts logged in, with storage mounted and the fresh tenders already synced into SQLite. It then
 * opens a detail screen from a TenderListAdapter row and checks pages, likes, downloads, payment,
 * offline use and server failure. The helpers share that path: openFromLiveList yields the intent,
 * detailScreen builds the pager, page and rowsOf find a tender's fragment and wait for its list,
 * and onServer reads the backend's view and like records by reflection. The @After hook clears
 * PayGoogle's test paid flag so that a purchase in one test does not carry into the next.
 */
package com.PriviRel.PriviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.PriviRel.Adapter.TenderListAdapter;
import com.PriviRel.JobTest;
import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.Payment.PayGoogle;
import com.PriviRel.TTDatabase.DBController;
import com.PriviRel.beans.TenderBean;
import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.PhotoViwerDialog;
import com.PriviRel.other.Validation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class TenderDetailTest extends JobTest {

    @Before
    public void behindLogin() throws Exception {
        // Storage is reported as mounted so that downloads and the photo folder can be written
        // under the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loggedIn("2", "5001", "0", "1001");
        // Each test starts with the tender rows already in SQLite, so the list and detail screens
        // have data without a sync of their own.
        syncTenders();
    }

    @After
    public void unpaid() {
        // Clears the paid flag that a test may set, so PayGoogle results do not carry into the
        // next test.
        PayGoogle.setPaidForTest(false);
    }

    /** What the app's fresh-tender sync does: GetTenders, then the rows into SQLite. */
    private void syncTenders() throws Exception {
        // The same "2" and "5001" that the query sends as userstatus and subno; getSubNo turns
        // them into the name that keys the FRESH_COUNT preference.
        String name = Validation.getSubNo(app, "2", "5001");
        GetPreferences.writePreferences(app, Constants.FRESH_COUNT + name, "1");
        JSONObject q = new JSONObject().put("subno", "5001").put("ismore", "1").put("type", "fresh")
                .put("appuserid", "1001").put("userstatus", "2").put("startrow", "1");
        // The request goes through the app's own NetworkUtility to the backend, and the response
        // string is handed as it is to insertTenders.
        String response = new NetworkUtility().postHttp("MyTendersService.svc/GetTenders", q.toString());
        DBController.getInstance(app).insertTenders(app, "5001", response, false);
    }

    /** Opens the live list's row at position with its detail button; returns the intent it starts. */
    private Intent openFromLiveList(int position) {
        // A bare Activity hosts the adapter, so the intent that the row starts can be read from
        // its shadow without a real list screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The last argument selects the list: 0 is the live list here, while the tests also read 1
        // for viewed tenders and 3 for liked ones.
        ArrayList<TenderBean> live = DBController.getInstance(app).getTendersAll(app, "5001", 0);
        TenderListAdapter adapter = new TenderListAdapter(host, live, null, "1", 1);
        // Row views come straight from getView with no view to reuse, so position alone picks the
        // tender; position 0 opens 7001 as the first page.
        View row = adapter.getView(position, null, new ListView(host));
        click(row, R.id.btnTenderDetail);
        Intent intent = started(host);
        assertEquals(TenderDetailViewPager.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private TenderDetailViewPager detailScreen(Intent intent) {
        // The preference is written before setup builds the screen, so it is already in place
        // during creation.
        GetPreferences.writePreferences(app, "userGuideTenderDetail", "1");
        return Robolectric.buildActivity(TenderDetailViewPager.class, intent).setup().get();
    }

    private static Fragment page(TenderDetailViewPager screen, String srNo) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Pages are matched by the serial of the TenderBean in their arguments; null entries
            // in the fragment list are skipped.
            if (f != null && srNo.equals(((TenderBean) f.getArguments().getSerializable("tenderBean")).gettSrno())) return f;
        }
        return null;
    }

    /** The rows the page's detail list shows, once it has them. */
    private ListAdapter rowsOf(final TenderDetailViewPager screen, final String srNo) throws Exception {
        // The page fragment, its view and the list adapter can each be missing until the detail
        // arrives, so all three are checked before the adapter is read.
        waitFor("the detail of " + srNo, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = page(screen, srNo);
                return f != null && f.getView() != null && ((ListView) f.getView().findViewById(R.id.list_detail)).getAdapter() != null;
            }
        });
        return ((ListView) page(screen, srNo).getView().findViewById(R.id.list_detail)).getAdapter();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The stand-in's record of what the subscriber viewed or liked ("views", "likes"). */
    @SuppressWarnings("unchecked")
    private Set<String> onServer(String marks) throws Exception {
        // The backend store keeps these marks in a private field named by marks, read here by
        // reflection as a map from user id to serials.
        Field f = backend.store().getClass().getDeclaredField(marks);
        f.setAccessible(true);
        // 1001 is the appuserid that the sync query sends. A user with no marks gives an empty
        // set, so contains returns false instead of failing on null.
        Set<String> set = ((Map<String, Set<String>>) f.get(backend.store())).get("1001");
        return set == null ? new java.util.HashSet<String>() : set;
    }

    private void waitForServer(final String marks, final String srNo, final boolean marked) throws Exception {
        waitFor(marks + " of " + srNo + " on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Waits for either state: with marked true until the serial appears, with false
                // until it is gone.
                return onServer(marks).contains(srNo) == marked;
            }
        });
    }

    private static boolean listed(ArrayList<TenderBean> list, String srNo) {
        for (TenderBean b : list) if (srNo.equals(b.gettSrno())) return true;
        return false;
    }

    /** A viewer app on the phone for these types, with room on the memory card. */
    private void aViewerAndRoomFor(String... types) throws Exception {
        // Registers 100000 free and available blocks for external storage, so a free-space check
        // before a download passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String type : types) filter.addDataType(type);
        // A viewer activity with a VIEW filter for the given MIME types, so an ACTION_VIEW intent
        // for a downloaded file resolves to an app.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /** Waits for the download's "Open file" question, answers Yes, and gives what the viewer is asked to show. */
    private Uri openDownloaded(final Activity screen, final String fileName, String type) throws Exception {
        // Downloads land in a folder named by the tender id, 41007001 here, with the file name
        // inside it.
        final File file = new File(Environment.getExternalStorageDirectory(), "PriviRel/41007001/" + fileName);
        waitFor(fileName + " downloaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // Both the file on disk and the showing Open file question are required, so the
                // answer is never given before the download has finished.
                return file.isFile() && d != null && d.isShowing()
                        && "Open file".equalsIgnoreCase(String.valueOf(shadowOf(d).getMessage()));
            }
        });
        // This helper opens the file by pressing the negative button; the idle then lets the
        // click's work run and start the viewer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(type, view.getType());
        // The viewer gets a file URI to exactly the downloaded file and the MIME type that the
        // caller expects.
        assertEquals(Uri.fromFile(file), view.getData());
        return view.getData();
    }

    @Test
    public void aTenderOpensFromTheListWithItsCorrigendumAndTheNextOneIsASwipeAway() throws Exception {
        TenderDetailViewPager screen = detailScreen(openFromLiveList(0));
        ListAdapter rows = rowsOf(screen, "7001");
        // 7001 has one corrigendum: it comes first, the detail last.
        assertEquals(3, rows.getCount());
        ListView list = (ListView) page(screen, "7001").getView().findViewById(R.id.list_detail);
        // Row 0 is the corrigendum and row 1 the product details, so the order of the rows is
        // checked along with their text.
        assertTrue(text(rows.getView(0, null, list), R.id.corrigendum_detail).contains("Closing date extended by one week"));
        assertTrue(text(rows.getView(1, null, list), R.id.product_details).contains("Resurfacing of the state highway"));
        assertEquals("Tender Detail with Corrigendum", screen.getSupportActionBar().getTitle());
        // Opening the detail also caches it in SQLite, which the offline test later relies on.
        assertNotNull(DBController.getInstance(app).getTenderDetailFromDB("7001"));
        TextView counter = (TextView) screen.findViewById(R.id.currentpage);
        // The counter reads position/total, so the first page starts with 1/.
        assertTrue(counter.getText().toString().startsWith("1/"));

        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        rows = rowsOf(screen, "7002");
        assertTrue(counter.getText().toString().startsWith("2/"));
        assertEquals("Tender Detail", screen.getSupportActionBar().getTitle());
        // After both pages have been shown, list 1 holds both serials, so each visited page is
        // recorded as viewed.
        ArrayList<TenderBean> seen = DBController.getInstance(app).getTendersAll(app, "5001", 1);
        assertTrue(listed(seen, "7001") && listed(seen, "7002"));

        // Opened again, 7001 comes from the cache and the server is told it was viewed.
        onServer("views").clear();
        // The views record was cleared just before, so the wait below proves that this reopen from
        // the cache sends a new view mark.
        TenderDetailViewPager again = detailScreen(openFromLiveList(0));
        rowsOf(again, "7001");
        waitForServer("views", "7001", true);

        // Turned, the screen keeps its pages, and the next one is still a swipe away.
        ActivityController<TenderDetailViewPager> turned = Robolectric.buildActivity(TenderDetailViewPager.class, openFromLiveList(0)).setup();
        rowsOf(turned.get(), "7001");
        // recreate destroys and rebuilds the activity as a configuration change would; the pager
        // must still reach 7002 afterwards.
        turned.recreate();
        ((ViewPager) turned.get().findViewById(R.id.pager)).setCurrentItem(1);
        rowsOf(turned.get(), "7002");
    }

    @Test
    public void aRowsDownloadRefreshesTheCachedDetail() throws Exception {
        rowsOf(detailScreen(openFromLiveList(0)), "7001");
        // Before the download, the cached detail says no document is available; the account is
        // then made paid on the backend.
        assertEquals("0", DBController.getInstance(app).getTenderDetailFromDB("7001").getIsDocAvailable());
        backend.store().setPaid("subscriber@example.com", true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TenderListAdapter adapter = new TenderListAdapter(host, DBController.getInstance(app).getTendersAll(app, "5001", 0), null, "1", 1);
        // The download button on the list row, not on the detail screen, triggers the request
        // whose answer rewrites the cached flag to "1".
        click(adapter.getView(0, null, new ListView(host)), R.id.imgBtnDownloadDetail);
        waitFor("the cached detail to follow the server's", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(DBController.getInstance(app).getTenderDetailFromDB("7001").getIsDocAvailable());
            }
        });
    }

    @Test
    public void fromTheDetailATenderIsLikedUnlikedSharedPutInTheCalendarAndDeleted() throws Exception {
        TenderDetailViewPager screen = detailScreen(openFromLiveList(0));
        rowsOf(screen, "7001");
        View page = page(screen, "7001").getView();
        DBController db = DBController.getInstance(app);

        click(page, R.id.like_detail);
        // The like control's tag flips between like and unlike, and list 3 holds the liked tenders
        // locally; the server's mark follows only after a wait.
        assertEquals("unlike", page.findViewById(R.id.like_detail).getTag());
        assertTrue(listed(db.getTendersAll(app, "5001", 3), "7001"));
        waitForServer("likes", "7001", true);
        click(page, R.id.like_detail);
        assertEquals("like", page.findViewById(R.id.like_detail).getTag());
        assertFalse(listed(db.getTendersAll(app, "5001", 3), "7001"));
        waitForServer("likes", "7001", false);

        click(page, R.id.share_detail);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The shared text is inside the chooser's EXTRA_INTENT, not on the chooser itself.
        String text = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Resurfacing of the state highway") && text.contains("Pune / Maharashtra"));

        click(page, R.id.calenderNote);
        Intent event = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("vnd.android.cursor.item/event", event.getType());
        assertEquals("Maharashtra PWD tender ends on ", event.getStringExtra("title"));
        assertEquals("India/Maharashtra/Pune", event.getStringExtra("eventLocation"));
        String closing = backend.store().tender("7001").getString("closing");
        // endTime is the tender's closing date from the backend record, parsed as yyyy-MM-dd at
        // midnight in the default time zone and given in milliseconds.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse(closing).getTime(), event.getLongExtra("endTime", 0));

        click(page, R.id.delete_detail);
        // The negative button goes through with the delete: the screen returns home and 7001
        // leaves the live list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForStart(screen, HomeActivity.class);
        assertFalse(listed(db.getTendersAll(app, "5001", 0), "7001"));
    }

    @Test
    public void aPaidSubscriberDownloadsAndOpensTheScanTheCorrigendumAndTheDocuments() throws Exception {
        // Marking the account paid on the backend unlocks the scan, the corrigendum and the
        // documents on the detail page.
        backend.store().setPaid("subscriber@example.com", true);
        aViewerAndRoomFor("image/gif", "application/pdf", "application/zip");
        TenderDetailViewPager screen = detailScreen(openFromLiveList(0));
        ListAdapter rows = rowsOf(screen, "7001");
        View page = page(screen, "7001").getView();

        assertEquals(View.VISIBLE, page.findViewById(R.id.scanned_image).getVisibility());
        click(page, R.id.scanned_image);
        // The scanned image is a GIF saved as 41007001.gif in the tender's folder.
        openDownloaded(screen, "41007001.gif", "image/gif");

        View corrigendum = rows.getView(0, null, (ListView) page.findViewById(R.id.list_detail));
        click(corrigendum, R.id.corrigendum_doc);
        waitFor("the corrigendum opened", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent i = started(screen);
                return i != null && Intent.ACTION_VIEW.equals(i.getAction());
            }
        });
        // The corrigendum arrives as a zip in the same tender folder and is opened as
        // application/zip.
        Intent zip = shadowOf(screen).getNextStartedActivity();
        assertEquals("application/zip", zip.getType());
        assertTrue(new File(zip.getData().getPath()).getPath().endsWith("PriviRel/41007001/41007001.zip"));

        assertEquals(View.VISIBLE, page.findViewById(R.id.document_row).getVisibility());
        click(page, R.id.document_image);
        Intent documents = shadowOf(screen).getNextStartedActivity();
        // The documents screen is keyed by the tender id, the same one that names the download
        // folder.
        assertEquals("41007001", documents.getStringExtra("TID"));
        TenderDocument list = Robolectric.buildActivity(TenderDocument.class, documents).setup().get();
        final ListView docs = (ListView) list.findViewById(R.id.listView);
        waitFor("the document list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return docs.getAdapter() != null && docs.getAdapter().getCount() == 3;
            }
        });
        // The NIT comes first, then the other documents numbered in the server's order.
        assertEquals("NitDoc.pdf", text(docs.getAdapter().getView(0, null, docs), R.id.documentName));
        assertEquals("Document1", text(docs.getAdapter().getView(1, null, docs), R.id.documentName));
        // Position 1, shown as Document1, is backed by BOQ.pdf, which is downloaded and opened.
        docs.performItemClick(docs.getAdapter().getView(1, null, docs), 1, 1);
        openDownloaded(list, "BOQ.pdf", "application/pdf");
    }

    @Test
    public void aLockedFieldLeadsToThePlansWhereGooglePayAnswersUnpaidAndOtherPayOpensThePaymentPage() throws Exception {
        TenderDetailViewPager screen = detailScreen(openFromLiveList(0));
        ListAdapter rows = rowsOf(screen, "7001");
        // Row 1 of 7001's three rows is the detail row that holds the locked company name link.
        View detail = rows.getView(1, null, (ListView) page(screen, "7001").getView().findViewById(R.id.list_detail));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.company_name_link).getVisibility());
        click(detail, R.id.company_name_link);
        // The positive answer to the lock's question leads to the payment plans.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStart(screen, CommonPaymentActivity.class);
        Intent offer = shadowOf(screen).getNextStartedActivity();
        // The offer carries both the tender id and the serial, and the serial later appears in
        // both payment routes.
        assertEquals("41007001", offer.getStringExtra("TID"));
        assertEquals("7001", offer.getStringExtra("tsrno"));

        final CommonPaymentActivity payment = Robolectric.buildActivity(CommonPaymentActivity.class, offer).setup().get();
        final ListView plans = (ListView) payment.findViewById(R.id.listView);
        waitFor("the plans", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Four plans are expected before the first one's price is read.
                return plans.getAdapter() != null && plans.getAdapter().getCount() == 4;
            }
        });
        // The tender's own plan is chosen first; through Google it costs 30% more.
        View todRow = plans.getAdapter().getView(0, null, plans);
        assertTrue(((RadioButton) todRow.findViewById(R.id.radioButton1)).isChecked());
        // 499 × 1.3 = 648.70, the Google price of the same plan that reads Rs. 499 once the other
        // payment method is chosen.
        assertEquals("Rs. 648.70 /-", text(todRow, R.id.plan_amount).trim());
        click(payment.getWindow().getDecorView(), R.id.ok_payment);
        Intent google = shadowOf(payment).getNextStartedActivity();
        assertEquals(PayGoogle.class.getName(), google.getComponent().getClassName());
        assertEquals("7001", google.getStringExtra("srno"));
        assertEquals("tender_once", google.getStringExtra("googleProductId"));
        // With the paid flag not set in this test, PayGoogle ends in the Payment cancelled dialog.
        Robolectric.buildActivity(PayGoogle.class, google).setup();
        waitFor("the cancel message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.title_message) != null
                        && "Payment cancelled".equals(text(d.getWindow().getDecorView(), R.id.title_message));
            }
        });
        ShadowDialog.getLatestDialog().dismiss();

        ((RadioGroup) payment.findViewById(R.id.radioGroup_Payment)).check(R.id.pay_with_other);
        // Choosing the other method reprices the plan, so the row is built again from the adapter
        // to read the new amount.
        assertEquals("Rs. 499 /-", text(plans.getAdapter().getView(0, null, plans), R.id.plan_amount).trim());
        click(payment.getWindow().getDecorView(), R.id.ok_payment);
        Intent other = shadowOf(payment).getNextStartedActivity();
        assertEquals(PaymentWeb.class.getName(), other.getComponent().getClassName());
        PaymentWeb web = Robolectric.buildActivity(PaymentWeb.class, other).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        // The payment page URL carries the user id, the plan id and the tender serial as query
        // parameters.
        assertTrue(url, url.contains("appuserid=1001&planid=1&srno=7001"));
    }

    private static String latestAlert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert is showing. Callers wrap the result in String.valueOf, so a missing
        // alert reads as "null" and fails their contains check instead of throwing.
        return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : null;
    }

    /** Taps the view and expects the payment offer, which it then declines. */
    private static void offersPayment(View tapped) {
        tapped.performClick();
        // Idling runs the main-looper work left by the click before the alert is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(latestAlert()).contains("available after payment"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    private AlertDialog expertDialog() throws Exception {
        waitFor("the ask-an-expert dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // Matched by title, so an earlier alert that is still the latest one does not
                // satisfy the wait.
                return d != null && d.isShowing() && "Ask an expert".equals(String.valueOf(shadowOf(d).getTitle()));
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void anExpertIsAskedByMailFromTheDetailAndByPhoneFromTheList() throws Exception {
        TenderDetailViewPager screen = detailScreen(openFromLiveList(0));
        rowsOf(screen, "7001");
        click(page(screen, "7001").getView(), R.id.askExpert);
        AlertDialog dialog = expertDialog();
        String message = String.valueOf(shadowOf(dialog).getMessage());
        // The message names the tender id and both contact routes that the dialog's buttons offer.
        assertTrue(message, message.contains("41007001") && message.contains("support@example.com") && message.contains("+91 20 5550 1000"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The mail intent is wrapped in a chooser and is read from its EXTRA_INTENT.
        Intent mail = ((Intent) shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TenderListAdapter list = new TenderListAdapter(host, DBController.getInstance(app).getTendersAll(app, "5001", 0), null, "1", 1);
        click(list.getView(1, null, new ListView(host)), R.id.askExpert);
        // From the list row the neutral button dials instead of mailing, with a tel: URI built
        // from the number.
        expertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+91 20 5550 1000", call.getData().toString());
    }

    @Test
    public void aScannedPhotoOpensInTheZoomableViewer() throws Exception {
        // The viewer is given only a file name, so the test first writes the photo into
        // PriviRel/ScanTender under external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), "PriviRel/ScanTender");
        folder.mkdirs();
        // A 40 × 30 ARGB bitmap written as a lossless PNG gives the viewer a real image to decode.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(folder, "scan1.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoViwerDialog viewer = new PhotoViwerDialog(host, "scan1.png");
        viewer.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewer.isShowing());
        ImageView image = (ImageView) viewer.findViewById(R.id.photo_view);
        assertNotNull(image.getDrawable());
        // PhotoViewAttacher takes over the image's matrix to zoom and pan it.
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
    }

    @Test
    public void offlineOnlyACachedDetailOpensAndWithoutATokenTheUserIsSentToLogIn() throws Exception {
        // A first open while online caches 7001 before the connection is dropped.
        rowsOf(detailScreen(openFromLiveList(0)), "7001");
        offline();

        TenderDetailViewPager screen = detailScreen(openFromLiveList(0));
        rowsOf(screen, "7001");
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Moving to 7002, which is not cached, raises the no-internet alert while offline, and its
        // list gets no adapter.
        assertEquals("Internet is not available", latestAlert());
        ListView uncached = (ListView) page(screen, "7002").getView().findViewById(R.id.list_detail);
        assertEquals(null, uncached.getAdapter());

        // Without a token even a cached detail is refused: a logout toast follows and the login
        // screen is started.
        GetPreferences.removePreferences(app, Constants.TOKEN);
        TenderDetailViewPager noToken = Robolectric.buildActivity(TenderDetailViewPager.class, openFromLiveList(0)).setup().get();
        assertEquals(Constants.APP_UPDATE_LOGOUT, ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), started(noToken).getComponent().getClassName());
    }

    @Test
    public void withoutPaymentTheScanTheCorrigendumAndTheDocumentsOfferPaymentInstead() throws Exception {
        aViewerAndRoomFor("image/gif", "application/pdf", "application/zip");
        TenderDetailViewPager screen = detailScreen(openFromLiveList(0));
        ListAdapter rows = rowsOf(screen, "7001");
        View page = page(screen, "7001").getView();
        // Unpaid, the scan itself is hidden and only its link is visible.
        assertEquals(View.GONE, page.findViewById(R.id.scanned_image).getVisibility());
        offersPayment(page.findViewById(R.id.scanned_image_link));
        View corrigendum = rows.getView(0, null, (ListView) page.findViewById(R.id.list_detail));
        // The corrigendum's document slot shows the link text instead of a file.
        assertEquals(app.getString(R.string.tender_detail_link), text(corrigendum, R.id.corrigendum_doc));
        offersPayment(corrigendum.findViewById(R.id.corrigendum_doc));

        click(page, R.id.document_image);
        TenderDocument list = Robolectric.buildActivity(TenderDocument.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        final ListView docs = (ListView) list.findViewById(R.id.listView);
        waitFor("the document list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return docs.getAdapter() != null && docs.getAdapter().getCount() == 3;
            }
        });
        // The document rows carry a subscribe message, and tapping one raises the same payment
        // offer.
        assertEquals("Subscribe to download this document.", text(docs.getAdapter().getView(0, null, docs), R.id.documentMessage));
        docs.performItemClick(docs.getAdapter().getView(0, null, docs), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(latestAlert()).contains("available after payment"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        offersPayment(list.findViewById(R.id.create));
        // Nothing was downloaded, so the tender folder was never created.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "PriviRel/41007001").exists());
    }

    @Test
    public void aPaidTenderReloadsThePageItWasBoughtOnAndAPaidPlanClosesTheDetail() throws Exception {
        // With the paid flag set, PayGoogle completes the purchase instead of cancelling it.
        PayGoogle.setPaidForTest(true);
        TenderDetailViewPager screen = detailScreen(openFromLiveList(0));
        rowsOf(screen, "7001");
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(1);
        ListAdapter rows = rowsOf(screen, "7002");
        // Plan 0 is bought from the second page: both the payment screen and the detail close, and
        // the detail starts itself again.
        CommonPaymentActivity payment = buyFrom(screen, rows, "7002", 0);
        assertTrue(payment.isFinishing());
        assertTrue(screen.isFinishing());
        Intent reload = started(screen);
        assertEquals(TenderDetailViewPager.class.getName(), reload.getComponent().getClassName());
        // Position 1 reopens the pager on the page the purchase was made from.
        assertEquals(1, reload.getIntExtra("position", -1));

        TenderDetailViewPager reloaded = detailScreen(shadowOf(screen).getNextStartedActivity());
        rows = rowsOf(reloaded, "7002");
        // Empties the queue of started intents, so the check below sees only starts caused by the
        // second purchase.
        while (shadowOf(reloaded).getNextStartedActivity() != null) {
            // only what comes next counts
        }
        // Plan 1 closes the detail without starting anything, unlike plan 0.
        buyFrom(reloaded, rows, "7002", 1);
        assertTrue(reloaded.isFinishing());
        assertEquals(null, shadowOf(reloaded).getNextStartedActivity());
    }

    /** Taps the page's locked buyer, buys plan number plan through Google and waits for the payment screen to close. */
    private CommonPaymentActivity buyFrom(TenderDetailViewPager screen, ListAdapter rows, String srNo, int plan) throws Exception {
        ListView list = (ListView) page(screen, srNo).getView().findViewById(R.id.list_detail);
        // The second-to-last row is the detail row with the locked buyer link; for 7001's three
        // rows that is index 1.
        click(rows.getView(rows.getCount() - 2, null, list), R.id.company_name_link);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStart(screen, CommonPaymentActivity.class);
        final CommonPaymentActivity payment = Robolectric.buildActivity(CommonPaymentActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        final ListView plans = (ListView) payment.findViewById(R.id.listView);
        waitFor("the plans", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return plans.getAdapter() != null && plans.getAdapter().getCount() == 4;
            }
        });
        // The plan is picked by an item click before OK, so the index plan selects which of the
        // four plans is bought.
        plans.performItemClick(plans.getAdapter().getView(plan, null, plans), plan, plan);
        click(payment.getWindow().getDecorView(), R.id.ok_payment);
        // Robolectric does not launch started activities by itself, so the PayGoogle intent that
        // OK started is built and run here.
        Robolectric.buildActivity(PayGoogle.class, shadowOf(payment).getNextStartedActivity()).setup();
        waitFor("the payment screen to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return payment.isFinishing();
            }
        });
        return payment;
    }

    @Test
    public void downloadAllFillsTheTenderFolderAndThePickerNamesEachFileByItsDocument() throws Exception {
        backend.store().setPaid("subscriber@example.com", true);
        aViewerAndRoomFor("application/pdf");
        File folder = new File(Environment.getExternalStorageDirectory(), "PriviRel/41007001");
        // The folder is made before the screen opens, and an empty GIF placed in it is enough for
        // the picker to list it next to the documents.
        folder.mkdirs();
        // The scanned image downloaded earlier lies in the same folder.
        new File(folder, "41007001.gif").createNewFile();
        Intent intent = new Intent(app, TenderDocument.class).putExtra("TID", "41007001").putExtra("tsrNo", "7001").putExtra("brief", "Roads");
        final TenderDocument screen = Robolectric.buildActivity(TenderDocument.class, intent).setup().get();
        final ListView docs = (ListView) screen.findViewById(R.id.listView);
        waitFor("the document list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return docs.getAdapter() != null && docs.getAdapter().getCount() == 3;
            }
        });
        click(screen.getWindow().getDecorView(), R.id.create);
        waitFor("the folder picker", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.relCloseDialog) != null;
            }
        });
        ListView files = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // The picker lists the folder's three files: the two documents and the GIF that was
        // already there.
        assertEquals(3, files.getAdapter().getCount());
        int nit = -1;
        for (int i = 0; i < 3; i++) {
            View row = files.getAdapter().getView(i, null, files);
            // documentMessage holds the file's name on disk and documentName the name it is shown
            // under; the GIF, which belongs to no document, shows its own file name.
            String file = text(row, R.id.documentMessage), shown = text(row, R.id.documentName);
            if (file.equals("NIT.pdf")) {
                assertEquals("NitDoc.pdf", shown);
                nit = i;
            } else if (file.equals("BOQ.pdf")) {
                assertEquals("Document1", shown);
            } else {
                assertEquals("41007001.gif", shown);
            }
        }
        // Tapping the NIT row opens NIT.pdf from the tender folder as a PDF.
        files.performItemClick(files.getAdapter().getView(nit, null, files), nit, nit);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(folder, "NIT.pdf")), view.getData());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void whenTheServerFailsThePlansAndTheDocumentsShowANetworkErrorAndNothingCanBeSubmitted() throws Exception {
        // Points the app's server base at the backend's down/ path, so both screens below meet
        // failing calls.
        System.setProperty("privirel.server", backend.url() + "down/");
        Intent offer = new Intent(app, CommonPaymentActivity.class).putExtra("TID", "41007001").putExtra("tsrno", "7001").putExtra("tenderBrief", "Roads");
        final CommonPaymentActivity payment = Robolectric.buildActivity(CommonPaymentActivity.class, offer).setup().get();
        final ListView plans = (ListView) payment.findViewById(R.id.listView);
        waitFor("the plans' error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A hidden OK button shows that the plans failed to load, and nothing can then be
                // submitted.
                return payment.findViewById(R.id.ok_payment).getVisibility() == View.GONE;
            }
        });
        assertEquals(app.getString(R.string.NETWORK_ERROR), ShadowToast.getTextOfLatestToast());
        // The error text appears both as a toast and in the first row of the plan list.
        assertEquals(app.getString(R.string.NETWORK_ERROR), text(plans.getAdapter().getView(0, null, plans), R.id.error));

        Intent intent = new Intent(app, TenderDocument.class).putExtra("TID", "41007001").putExtra("tsrNo", "7001").putExtra("brief", "Roads");
        TenderDocument documents = Robolectric.buildActivity(TenderDocument.class, intent).setup().get();
        final ListView docs = (ListView) documents.findViewById(R.id.listView);
        waitFor("the documents' error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than one row must be present, with the error in row 0, before the wait
                // ends.
                return docs.getAdapter() != null && docs.getAdapter().getCount() > 1
                        && app.getString(R.string.NETWORK_ERROR).equals(text(docs.getAdapter().getView(0, null, docs), R.id.error));
            }
        });
    }
}
