/*
 * End-to-end Robolectric tests of the scan-tender flows: taking a tender's photo through the
 * camera intent, previewing and zooming it, sharing it into existing or newly created groups,
 * listing a group's scans, sharing them again, deleting them, and commenting on them. Before each
 * test, a user is logged in, a mobile number is stored, a three-contact phone book is installed,
 * and a fake media provider is registered so the capture intent's output URI can be mapped back to
 * a real file. Helpers post straight to the backend to seed scans and comments and to read what
 * the server holds. The local DbScanTenderOperation and DBGroupOperation tables are then checked
 * against the server. Group-based tests must sync groups or open the group tab first, because the
 * scan screen and the dialogs read groups from the local tables.
 */
package com.PriviRel.PriviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.PopupMenu;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.PriviRel.Adapter.GroupListAdapter;
import com.PriviRel.ImageDownload.ImageLoader;
import com.PriviRel.JobTest;
import com.PriviRel.PhoneBook;
import com.PriviRel.Network.NetworkUtility;
import com.PriviRel.TTDatabase.DBGroupOperation;
import com.PriviRel.TTDatabase.DbScanTenderOperation;
import com.PriviRel.beans.GroupBean;
import com.PriviRel.beans.ScanTenderBean;
import com.PriviRel.other.GetPreferences;
import com.PriviRel.other.PhotoViwerDialog;
import com.PriviRel.other.ScanTenderCreateGroupDialog;
import com.PriviRel.other.ScanTenderMemberDialog;
import com.PriviRel.other.ScanTenderShareDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Scanned tenders: the photo, sharing it into groups, a group's scans and their comments. */
public class ScanTenderTest extends JobTest {

    /** The phone's contacts: id, name, number. */
    private static final String[][] PHONE_BOOK = {
            {"1", "Vikram Shah", "98765 00002"},
            {"2", "Site Engineer", "(981) 234-5678"},
            {"3", "Karan Mehta", "9876500009"}};

    /** Plays the media store, which turns the photo's file address into a content address for the camera app. */
    public static class MediaFiles extends ContentProvider {
        /**
         * Every path handed to call is appended here, and the content URI it returns ends in the
         * new list size, so URI segment n always maps back to element n-1.
         */
        final List<File> files = new ArrayList<File>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The arg is taken as a file path; nothing is created on disk until takePhoto writes
            // the JPEG to it.
            files.add(new File(arg));
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + files.size()));
            return out;
        }

        /**
         * Reverses the numbering in call: for .../media/1 it parses 1 and returns files.get(0); a
         * URI not produced by call throws NumberFormatException or IndexOutOfBoundsException.
         */
        File file(Uri uri) { return files.get(Integer.parseInt(uri.getLastPathSegment()) - 1); }

        /**
         * The remaining provider operations are inert, and getType reports image/jpeg for any URI.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * A fresh provider is built for each test in behindLogin, so its file list starts empty every
     * time.
     */
    private MediaFiles mediaFiles;

    @Before
    public void behindLogin() throws Exception {
        // subscriber@example.com as login leaves it
        loggedIn("2", "5001", "0", "1001");
        // The stored mobile number is what the backend's groupsOf lookup uses later, as in the
        // check on 9876500001's groups.
        GetPreferences.writePreferences(app, "mobileNo", "9876500001");
        GetPreferences.writePreferences(app, "isMobileNo", "1");
        // Contacts are installed with their numbers as typed; later asserts show them normalised,
        // so "(981) 234-5678" is looked up as 9812345678.
        PhoneBook.install(PHONE_BOOK);
        mediaFiles = Robolectric.buildContentProvider(MediaFiles.class).create("media").get();
    }

    // ---- helpers ----

    private String post(String path, JSONObject body) {
        // Sends the JSON body as text to the backend path and returns the raw response body, which
        // callers parse or pass on unchanged.
        return new NetworkUtility().postHttp(path, body.toString());
    }

    /** The app's group sync, as the group tab runs it: GetGrouplist into the local tables. */
    private void syncGroups() throws Exception {
        // Token 1001 and status 2 are the ones passed to loggedIn in behindLogin, so the groups
        // synced are the logged-in user's.
        syncGroups("1001", "2");
    }

    private void syncGroups(String token, String status) throws Exception {
        String groups = post("MyGroupService.svc/GetGrouplist", new JSONObject().put("appuserid", token).put("userstatus", status));
        // The raw GetGrouplist response is stored as the app's own sync would store it; a false
        // return from addGroup fails the test here.
        assertTrue(new DBGroupOperation().addGroup(app, groups, true));
    }

    private static byte[] jpeg() throws Exception {
        // A 960x1280 RGB image with a blue horizontal line every 40 rows (32 lines), so the
        // encoded JPEG is real and decodable by the app rather than empty bytes.
        BufferedImage img = new BufferedImage(960, 1280, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 1280; y += 40) for (int x = 0; x < 960; x++) img.setRGB(x, y, 0x3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** Opens the scan screen and plays the camera: the photo goes into the file the capture intent names. */
    private ScanTenderActivity takePhoto() throws Exception {
        // setup() runs the lifecycle through resume, and the screen starts the capture intent on
        // its own, which the next lines pick up.
        ScanTenderActivity screen = Robolectric.buildActivity(ScanTenderActivity.class).setup().get();
        Intent capture = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // EXTRA_OUTPUT is one of the content URIs issued by MediaFiles.call, so file() gives the
        // path the JPEG must land on.
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(mediaFiles.file(out).toPath(), jpeg());
        // The result carries no data intent, so the screen can only find the photo through the
        // output URI it chose.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        // Drains the main looper so work posted after the result, such as decoding into the
        // preview, has run before the screen is returned.
        idle();
        return screen;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ticks the group of this name in a group check list. */
    private static void tick(ListView list, String groupName) {
        // Each row is inflated fresh via getView with no convertView; the first checkbox whose
        // text starts with the name is clicked, so a name that prefixes another group's name hits
        // whichever comes first.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CheckBox box = (CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.checkBox);
            if (box.getText().toString().startsWith(groupName)) {
                box.performClick();
                return;
            }
        }
        throw new AssertionError("no group " + groupName);
    }

    private void waitForToast(final String text) throws Exception {
        // Polls until the most recent toast has exactly this text; an older toast with the same
        // text also satisfies it.
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The scanned images the backend lists for the user with this token, as "imgId@groupIds". */
    private String scansOnServer(String token) throws Exception {
        // The result is a space-separated list of "ImgId@GroupIds" entries; a scan in groups 1 and
        // 2 reads like "7@1,2", and two scans read like "7@1,2 8@1".
        JSONObject r = new JSONObject(post("MyGroupService.svc/GetGroupTenderList", new JSONObject().put("appuserid", token).put("userstatus", "2")));
        JSONArray scans = r.getJSONObject("GetGroupTenderListResult").getJSONArray("lstScanImagelist");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < scans.length(); i++)
            b.append(i == 0 ? "" : " ").append(scans.getJSONObject(i).getString("ImgId")).append('@').append(scans.getJSONObject(i).getString("GroupIds"));
        return b.toString();
    }

    // ---- job 1: take a tender's photo, see it, zoom it and share it into chosen groups ----

    /** Home's tools menu, its camera item; gives what home started. */
    private Intent cameraFromHome() throws Exception {
        GetPreferences.writePreferences(app, "userGuide_2.3", "1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // The loop above discards what home started while launching, so the activity read below is
        // the one the camera item started, or null if it started none.
        shadowOf(home).clickMenuItem(R.id.menu_tools);
        ((PopupMenu) field(home, "sub_popupMenu")).getMenu().performIdentifierAction(R.id.sub_camera, 0);
        // Null when nothing was started, which is what the no-camera case expects.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void aPhotoIsSeenZoomedAndSharedIntoTheChosenGroup() throws Exception {
        // Before the camera feature is declared, the camera item only toasts and starts nothing.
        assertNull(cameraFromHome());
        assertEquals("Device have no camera", ShadowToast.getTextOfLatestToast());
        // Once the package manager reports a camera, the same menu item opens the scan screen.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        assertEquals(ScanTenderActivity.class.getName(), cameraFromHome().getComponent().getClassName());

        syncGroups();
        final ScanTenderActivity screen = takePhoto();
        ImageView preview = (ImageView) screen.findViewById(R.id.scan_tender_view);
        // The preview holds a decoded bitmap of the photo that was written into the capture file.
        assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());

        preview.performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom instanceof PhotoViwerDialog && zoom.isShowing());
        ImageView zoomed = (ImageView) zoom.findViewById(R.id.photo_view);
        assertNotNull(zoomed.getDrawable());
        // The zoom dialog uses MATRIX scaling, which is what lets a matrix pan and zoom the image.
        assertEquals(ImageView.ScaleType.MATRIX, zoomed.getScaleType());
        zoom.dismiss();

        ListView groups = (ListView) screen.findViewById(R.id.listView);
        // User 1001 is in two groups after sync, Site Team and Bid Desk, as the last test's
        // groupsOf assert also shows.
        assertEquals(2, groups.getAdapter().getCount());
        tick(groups, "Bid Desk");
        type(screen.getWindow().getDecorView(), R.id.addComment, "Copy from the notice board");
        click(screen.getWindow().getDecorView(), R.id.create);

        // The toast counts both sides: one scan shared into one ticked group.
        waitForToast("1 scanned tender(s) shared in 1 group(s).");
        assertTrue(screen.isFinishing());
        String imgId = scansOnServer("1001").split("@")[0];
        // Comparing the whole list to imgId@2 proves the server holds exactly one scan and that it
        // sits only in group 2, Bid Desk.
        assertEquals(imgId + "@2", scansOnServer("1001"));
        // The comment typed on the scan screen is stored on the server under the new image id.
        assertEquals("[Copy from the notice board]", backend.store().comments(imgId).toString());
        DbScanTenderOperation local = new DbScanTenderOperation();
        // Local counts are per group id: the scan is filed under Bid Desk ("2") and not under Site
        // Team ("1").
        assertEquals(1, local.getScanTenderCount(app, "2"));
        assertEquals(0, local.getScanTenderCount(app, "1"));
        assertEquals(imgId, local.getScanTenders(app, "2", 1).get(0).getId());
        // The first sharer is stored as "Me" with seven leading spaces, and the check matches that
        // padding exactly.
        assertEquals("       Me", local.getScanTenders(app, "2", 1).get(0).getFirstShare());
    }

    // ---- job 3: a group's scanned tenders ----

    /** Another member shares a photo into a group, as the scan screen posts it; gives its ImgId. */
    private String sharedBy(String token, String groupId) throws Exception {
        // Same request shape the scan screen sends: an empty imgid array for a new image, one
        // target group, and the Base64 JPEG; the server answers with IsSuccess and the new ImgId.
        JSONObject r = new JSONObject(post("ScanImage.svc/AddScanTender", new JSONObject().put("appuserid", token).put("userstatus", "2")
                .put("imgid", new JSONArray()).put("usergroup", new JSONArray().put(new JSONObject().put("groupid", groupId)))
                .put("scanimage", Base64.encodeToString(jpeg(), Base64.DEFAULT))));
        assertEquals("1", r.getString("IsSuccess"));
        return r.getString("ImgId");
    }

    /** Home, its group tab (whose sync fills the groups and what is shared in them), the group, then its camera button. */
    private HomeActivity openScansOf(String groupName) throws Exception {
        GetPreferences.writePreferences(app, "userGuide_2.3", "1");
        // Home is started with the user guide preference already set to "1", as in cameraFromHome.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(4);
        // The group tab is ready once its list has a GroupListAdapter; until then the tab's view
        // or the adapter is missing.
        waitFor("the groups", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View tab = home.findViewById(R.id.group_layout);
                return tab != null && ((ListView) tab.findViewById(R.id.listView)).getAdapter() instanceof GroupListAdapter;
            }
        });
        ListView groups = (ListView) home.findViewById(R.id.group_layout).findViewById(R.id.listView);
        for (int i = 0; i < groups.getAdapter().getCount(); i++) {
            View row = groups.getAdapter().getView(i, null, groups);
            // Rows are matched by prefix, because a row's name can carry more than the bare group
            // name.
            if (text(row, R.id.name).startsWith(groupName)) {
                // Each click is followed by idle so the next view exists before it is touched: the
                // group screen before its camera button, then the scan list fragment before the
                // caller looks it up.
                groups.performItemClick(row, i, i);
                idle();
                home.findViewById(R.id.camera_group).performClick();
                idle();
                return home;
            }
        }
        throw new AssertionError("no group " + groupName);
    }

    private static GroupScanTenderList scanList(HomeActivity home) {
        // Returns null if no fragment with the tag "GroupScanTender" is attached, and the callers
        // below then fail on getView.
        return (GroupScanTenderList) home.getSupportFragmentManager().findFragmentByTag("GroupScanTender");
    }

    private static ListView rowsOf(HomeActivity tab) {
        return (ListView) scanList(tab).getView().findViewById(R.id.listView);
    }

    /** The row for this position, as the list draws it. */
    private static View row(ListView list, int position) {
        // The row is newly inflated and not attached to the list, but its listeners are set, so
        // clicks on its buttons act on the item at this position.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies in 8 KiB chunks and stops at the first read that returns -1 (or 0).
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void confirm() {
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        // The newest alert dialog must be the delete confirmation; pressing its positive button
        // and then idling lets the deletion and list refresh finish.
        assertEquals("Are you sure you want to delete scan tender ?", shadowOf(sure).getMessage().toString());
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aGroupListsItsScansWhichAreSharedSharedAgainAndDeleted() throws Exception {
        String older = sharedBy("1002", "1");
        // The pause of over a second gives the two scans distinct share times, so the newest-first
        // list puts newer at row 0 and older at row 1.
        Thread.sleep(1100);
        String newer = sharedBy("1001", "1");
        final HomeActivity tab = openScansOf("Site Team");
        View screen = scanList(tab).getView();
        assertEquals("Site Team (2)", text(screen, R.id.title_group));
        assertEquals("2", text(screen, R.id.scan_tenders_count));
        ListView list = rowsOf(tab);
        assertEquals(2, list.getAdapter().getCount());
        // User 1002's row shows the phone-book name Vikram Shah rather than a raw id.
        assertEquals("Vikram Shah", text(row(list, 1), R.id.sharedBy));
        assertEquals(older, ((ScanTenderBean) list.getAdapter().getItem(1)).getId());

        // share with another app: the photo itself goes along
        row(list, 1).findViewById(R.id.share).performClick();
        // The share button starts a chooser whose EXTRA_INTENT wraps the ACTION_SEND carrying the
        // image.
        Intent chooser = shadowOf(tab).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream URI is a file URI, so its path names a local copy of the photo.
        File photo = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The served file at files/scan/<id>.jpg must match the sent file byte for byte, proving
        // the real photo was attached.
        try (InputStream served = new URL(backend.url() + "files/scan/" + older + ".jpg").openStream()) {
            assertTrue(Arrays.equals(readAll(served), Files.readAllBytes(photo.toPath())));
        }

        // share again into another group
        row(list, 1).findViewById(R.id.shareGroup).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof ScanTenderShareDialog);
        // Sharing again starts from the same share dialog used for selections; only Bid Desk is
        // ticked.
        tick((ListView) again.findViewById(R.id.listView), "Bid Desk");
        again.findViewById(R.id.create).performClick();
        waitForToast("1 scanned tender(s) shared in 1 group(s).");
        assertFalse(again.isShowing());
        // The older scan's group list grows from 1 to 1,2 on the server.
        assertTrue(scansOnServer("1001").contains(older + "@1,2"));
        assertEquals(1, new DbScanTenderOperation().getScanTenderCount(app, "2"));

        // ... and into a new group, which leaves the list open
        row(list, 1).findViewById(R.id.shareGroup).performClick();
        // The share dialog's create_group button leads into the naming dialog that newGroupWith
        // expects to be the latest.
        ShadowDialog.getLatestDialog().findViewById(R.id.create_group).performClick();
        newGroupWith("Desk Two", "Karan Mehta");
        waitForToast("Group Desk Two created and 1 scanned tender(s) shared.");
        // Unlike the scan screen, the group list stays open after sharing into a new group.
        assertFalse(tab.isFinishing());
        assertEquals(1, new DbScanTenderOperation().getScanTenderCount(app, localGroupId("Desk Two")));
        // The new group's id, as synced locally, is appended after 1 and 2 in the older scan's
        // server entry.
        assertTrue(scansOnServer("1001").contains(older + "@1,2," + localGroupId("Desk Two")));

        // delete
        row(list, 1).findViewById(R.id.delete).performClick();
        confirm();
        assertEquals("Scanned Tender deleted Successfully", ShadowToast.getTextOfLatestToast());
        // After deleting the older scan, only the newer one remains in the list and in group 1's
        // local count.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(newer, ((ScanTenderBean) list.getAdapter().getItem(0)).getId());
        assertEquals(1, new DbScanTenderOperation().getScanTenderCount(app, "1"));
    }

    // ---- job 2: share into a new group made from contacts ----

    /** Names the new group, picks these contacts in the phone's contact picker and presses Create. */
    private void newGroupWith(String name, String... contacts) throws Exception {
        Dialog naming = ShadowDialog.getLatestDialog();
        // Walks the whole new-group flow: naming dialog, then member dialog titled with the name,
        // then the contact picker, then Create.
        assertTrue(naming instanceof ScanTenderCreateGroupDialog);
        type(naming.getWindow().getDecorView(), R.id.group_name, name);
        naming.findViewById(R.id.create_group).performClick();
        final Dialog members = ShadowDialog.getLatestDialog();
        assertTrue(members instanceof ScanTenderMemberDialog);
        assertEquals(name, text(members.getWindow().getDecorView(), R.id.title_group));
        // The member dialog's add button stays disabled until the contacts have loaded.
        waitFor("the contacts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return members.findViewById(R.id.create_group).isEnabled();
            }
        });
        members.findViewById(R.id.create_group).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView people = (ListView) picker.findViewById(R.id.listView);
        // The picker lists every phone-book contact, three rows here.
        assertEquals(PHONE_BOOK.length, people.getAdapter().getCount());
        for (String contact : contacts) {
            for (int i = 0; i < people.getAdapter().getCount(); i++) {
                View row = people.getAdapter().getView(i, null, people);
                // Contacts are matched on the exact name and every match is ticked, unlike the
                // prefix match used for groups.
                if (text(row, R.id.userName).equals(contact)) row.findViewById(R.id.checkBox).performClick();
            }
        }
        picker.findViewById(R.id.ok).performClick();
        // Confirming the picker returns to the member dialog, and its create button makes the
        // group and shares the pending scans.
        members.findViewById(R.id.create).performClick();
    }

    private String localGroupId(String name) {
        for (GroupBean g : new DBGroupOperation().getGroupList(app))
            if (g.getGroupName().equals(name)) return g.getGroupId();
        // Null when no local group has this name, for example before sync has stored a newly
        // created group.
        return null;
    }

    @Test
    public void aPhotoIsSharedIntoANewGroupOfContacts() throws Exception {
        syncGroups();
        ScanTenderActivity screen = takePhoto();
        // The share menu item goes straight to naming a new group instead of using the group list.
        shadowOf(screen).clickMenuItem(R.id.action_share);
        newGroupWith("Tender Scouts", "Site Engineer", "Karan Mehta");

        waitForToast("Group Tender Scouts created and 1 scanned tender(s) shared.");
        assertTrue(screen.isFinishing());
        // The contacts' numbers are normalised, so "(981) 234-5678" becomes a member as 9812345678
        // and "9876500009" as itself.
        assertTrue(backend.store().groupsOf("9812345678").contains("Tender Scouts"));
        assertTrue(backend.store().groupsOf("9876500009").contains("Tender Scouts"));
        // The backend's outbox records an SMS sent to the Site Engineer's number.
        assertTrue(backend.outbox().toString().contains("SMS to 9812345678"));
        String groupId = localGroupId("Tender Scouts");
        assertNotNull(groupId);
        // Field 1 of the only scan entry is its group list, which must be exactly the new group's
        // id.
        assertEquals(groupId, scansOnServer("1001").split("@")[1]);
        assertEquals(1, new DbScanTenderOperation().getScanTenderCount(app, groupId));
    }

    /** The adapter's multi-selection mode, as the action bar shows it. */
    private static Object field(Object of, String name) throws Exception {
        // getDeclaredField searches only the object's exact runtime class, so a field inherited
        // from a superclass raises NoSuchFieldException.
        Field f = of.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    private static ActionMode modeOf(ListView list) throws Exception {
        // The adapter's mode is null whenever no multi-selection is active, which the tests assert
        // after each action.
        return (ActionMode) field(list.getAdapter(), "mMode");
    }

    /** A tap on an item of the selection mode's bar. */
    private static void pressAction(ListView list, int id) throws Exception {
        ActionMode mode = modeOf(list);
        ((ActionMode.Callback) field(list.getAdapter(), "mCallback")).onActionItemClicked(mode, mode.getMenu().findItem(id));
        idle();
    }

    @Test
    public void selectedScansAreSharedIntoANewGroupAndDeletedTogether() throws Exception {
        String one = sharedBy("1002", "1");
        // The pauses order the list newest first: three at row 0, two at row 1, one at row 2.
        Thread.sleep(1100);
        String two = sharedBy("1001", "1");
        Thread.sleep(1100);
        String three = sharedBy("1001", "1");
        HomeActivity tab = openScansOf("Site Team");
        ListView list = rowsOf(tab);
        assertEquals(3, list.getAdapter().getCount());

        // A long press starts selection on three and a tap adds one; the title counts the two
        // selected.
        row(list, 0).performLongClick();
        row(list, 2).performClick();
        idle();
        assertEquals("Scan Tender 2", modeOf(list).getTitle().toString());
        // With two rows selected, the single-scan share item is hidden.
        assertFalse(modeOf(list).getMenu().findItem(R.id.tender_share).isVisible());

        pressAction(list, R.id.tender_group_share);
        // Choosing group share ends the selection mode before the share dialog shows.
        assertNull(modeOf(list));
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ScanTenderShareDialog);
        share.findViewById(R.id.create_group).performClick();
        newGroupWith("Night Shift", "Vikram Shah");
        waitForToast("Group Night Shift created and 2 scanned tender(s) shared.");
        String groupId = localGroupId("Night Shift");
        assertNotNull(groupId);
        assertTrue(backend.store().groupsOf("9876500002").contains("Night Shift"));
        String server = scansOnServer("1001");
        // The trailing space ends two's entry, so "@1 " shows two stayed in group 1 only while
        // three and one gained Night Shift.
        assertTrue(server, server.contains(three + "@1," + groupId) && server.contains(one + "@1," + groupId) && server.contains(two + "@1 "));
        DbScanTenderOperation local = new DbScanTenderOperation();
        assertEquals(2, local.getScanTenderCount(app, groupId));

        // both again, then delete them
        row(list, 0).performLongClick();
        // Reselects three and one, then waits until every row's image file is present in
        // ImageLoader's file cache before deleting.
        row(list, 2).performClick();
        final ListView rows = list;
        waitFor("the images", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                    String url = ((ScanTenderBean) rows.getAdapter().getItem(i)).getPath();
                    if (!new ImageLoader(app).getFile(url).exists()) return false;
                }
                return true;
            }
        });
        pressAction(list, R.id.tender_delete);
        confirm();
        assertNull(modeOf(list));
        // Both selected scans leave the group's list and group 1's count, but the two scans shared
        // into Night Shift stay counted there.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(two, ((ScanTenderBean) list.getAdapter().getItem(0)).getId());
        assertEquals(1, local.getScanTenderCount(app, "1"));
        assertEquals(2, local.getScanTenderCount(app, groupId));
    }

    // ---- job 4: comments on a scanned tender ----

    /** "name: comment" of each row of a comment list. */
    private static String commentsIn(ListView list) {
        StringBuilder b = new StringBuilder();
        // Names are trimmed, which strips padding such as that before "Me"; the result is empty
        // while the list has no adapter.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            b.append(i == 0 ? "" : " / ").append(text(row, R.id.memberName).trim()).append(": ").append(text(row, R.id.memberComment));
        }
        return b.toString();
    }

    @Test
    public void aScanCarriesTheGroupsComments() throws Exception {
        // One comment is seeded on the scan in group 1 as user 1002, flagged as a scan-image
        // comment.
        final String scan = sharedBy("1002", "1");
        post("MyGroupService.svc/SharedComments", new JSONObject().put("appuserid", "1002").put("groupid", "1").put("srno", scan)
                .put("userstatus", "2").put("comments", "Is this the final BOQ?").put("isscanimage", "1"));
        HomeActivity tab = openScansOf("Site Team");
        row(rowsOf(tab), 0).findViewById(R.id.comments).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ScanTenderCommentDialog);
        assertEquals("Site Team", text(dialog.getWindow().getDecorView(), R.id.groupName));
        // The comment dialog's thumbnail opens the same zoom dialog as the scan screen.
        dialog.findViewById(R.id.scan_tender_image).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom instanceof PhotoViwerDialog && zoom.isShowing());
        assertNotNull(((ImageView) zoom.findViewById(R.id.photo_view)).getDrawable());
        zoom.dismiss();
        final ListView comments = (ListView) dialog.findViewById(R.id.listView);
        // Existing comments load after the dialog opens, so the test polls until the seeded one
        // appears.
        waitFor("the group's comment", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return commentsIn(comments).equals("Vikram Shah: Is this the final BOQ?");
            }
        });

        type(dialog.getWindow().getDecorView(), R.id.addComment, "Yes, revised on Monday.");
        dialog.findViewById(R.id.sendComment).performClick();
        waitForToast("Comment posted.");
        waitFor("my comment", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The user's own comment is appended after the seeded one and labelled "Me".
                return commentsIn(comments).equals("Vikram Shah: Is this the final BOQ? / Me: Yes, revised on Monday.");
            }
        });
        assertEquals("[Is this the final BOQ?, Yes, revised on Monday.]", backend.store().comments(scan).toString());
        // The input is cleared after a successful send.
        assertEquals("", text(dialog.getWindow().getDecorView(), R.id.addComment));
    }

    // ---- the rules those jobs rest on ----

    @Test
    public void withoutGroupsTheScreenSaysSoAndALoneGroupIsPreselected() throws Exception {
        // No groups were synced in this test, so the list holds a single error row and nothing can
        // be shared.
        ScanTenderActivity screen = takePhoto();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.group_no_found), text(row(list, 0), R.id.error));
        assertEquals(View.GONE, screen.findViewById(R.id.share_text).getVisibility());
        click(screen.getWindow().getDecorView(), R.id.create);
        // Pressing Create with nothing ticked toasts and leaves the screen open.
        assertEquals("Please select one group", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // registered@example.com, a member of "Site Team" only
        loggedIn("4", "0", "4001", "1009");
        // The second user is in Site Team only, and with one group available no tick is needed
        // before Create.
        GetPreferences.writePreferences(app, "mobileNo", "9876500009");
        syncGroups("1009", "4");
        screen = takePhoto();
        click(screen.getWindow().getDecorView(), R.id.create);
        waitForToast("1 scanned tender(s) shared in 1 group(s).");
        assertTrue(screen.isFinishing());
        assertEquals(1, new DbScanTenderOperation().getScanTenderCount(app, "1"));
    }

    @Test
    public void aPhotoThatIsNotSharedIsThrownAway() throws Exception {
        // A cancelled capture finishes the scan screen at once.
        ScanTenderActivity cancelled = Robolectric.buildActivity(ScanTenderActivity.class).setup().get();
        Intent capture = shadowOf(cancelled).getNextStartedActivity();
        shadowOf(cancelled).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());

        syncGroups();
        ScanTenderActivity screen = takePhoto();
        // The newest recorded file is the one this screen's capture wrote.
        File photo = mediaFiles.files.get(mediaFiles.files.size() - 1);
        assertTrue(photo.length() > 0);
        tick((ListView) screen.findViewById(R.id.listView), "Site Team");
        // Pointing the server address at port 1 on the loopback makes the share request fail, so
        // NETWORK_ERROR is toasted and the screen stays open.
        System.setProperty("privirel.server", "http://127.0.0.1:1/");
        click(screen.getWindow().getDecorView(), R.id.create);
        waitForToast(app.getString(R.string.NETWORK_ERROR));
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Backing out after the failed share finishes the screen and deletes the unshared photo
        // file.
        assertFalse(photo.exists());
    }

    @Test
    public void aNewGroupNeedsAFreshValidNameAndAContact() throws Exception {
        syncGroups();
        ScanTenderActivity screen = takePhoto();
        shadowOf(screen).clickMenuItem(R.id.action_share);
        Dialog naming = ShadowDialog.getLatestDialog();
        EditText name = (EditText) naming.findViewById(R.id.group_name);
        // Each pair is an input and the name of the string resource expected as the error: blank,
        // too short once trimmed (two letters), too long (26), a slash, and a name the user
        // already has.
        String[][] cases = {{"   ", "group_name_empty"}, {" ab ", "group_name_length"}, {"abcdefghijklmnopqrstuvwxyz", "group_name_length"},
                {"R/D team", "group_name_sp_char"}, {"Site Team", "group_name_exits"}};
        for (String[] c : cases) {
            name.setText(c[0]);
            naming.findViewById(R.id.create_group).performClick();
            assertEquals(c[0], app.getString(app.getResources().getIdentifier(c[1], "string", app.getPackageName())), String.valueOf(name.getError()));
            // After each rejected name the naming dialog stays open and is still the latest
            // dialog.
            assertTrue(c[0], naming.isShowing() && ShadowDialog.getLatestDialog() == naming);
        }
        name.setText(" R&D (North) ");
        // Ampersand and parentheses are accepted, and the member dialog's title shows the trimmed
        // name.
        naming.findViewById(R.id.create_group).performClick();
        final Dialog members = ShadowDialog.getLatestDialog();
        assertEquals("R&D (North)", text(members.getWindow().getDecorView(), R.id.title_group));
        members.findViewById(R.id.create).performClick();
        assertEquals("please select contact", ShadowToast.getTextOfLatestToast());
        assertTrue(members.isShowing());
        // Pressing Create with no contact creates nothing on the server; the user is still in just
        // the two original groups.
        assertEquals("[Site Team, Bid Desk]", backend.store().groupsOf("9876500001").toString());
    }

    @Test
    public void aCommentIsSentOnlyWhenItIsValidAndTheLineIsUp() throws Exception {
        String scan = sharedBy("1001", "1");
        HomeActivity tab = openScansOf("Site Team");
        row(rowsOf(tab), 0).findViewById(R.id.comments).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText comment = (EditText) dialog.findViewById(R.id.addComment);
        dialog.findViewById(R.id.sendComment).performClick();
        // An empty comment gets the "Enter Comment" error, and markup-like text gets the
        // special-character error.
        assertEquals("Enter Comment", String.valueOf(comment.getError()));
        comment.setText("Rates <b>fixed</b>");
        dialog.findViewById(R.id.sendComment).performClick();
        assertEquals(app.getString(R.string.comments_sp_char), String.valueOf(comment.getError()));

        // Offline, a valid comment is not sent: the NO_INTERNET toast shows and the server holds
        // no comments for the scan.
        offline();
        comment.setText("Rates fixed");
        dialog.findViewById(R.id.sendComment).performClick();
        assertEquals(app.getString(R.string.NO_INTERNET), ShadowToast.getTextOfLatestToast());
        idle();
        assertTrue(backend.store().comments(scan).isEmpty());
    }
}
