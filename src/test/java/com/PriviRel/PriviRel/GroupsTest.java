/*
 * Drives the group features of the home screen under Robolectric against a stub backend. The flows
 * covered are syncing and listing groups, creating groups from a fake phone book, and opening a
 * group's tenders to like, share, delete and comment on them. It also covers managing members and
 * sharing tenders into groups from a tender list, the seen tab and a tender's detail screen.
 * Static helpers find the resumed fragment of a type, read row texts out of ListViews (unwrapping
 * header and footer adapters) and count rows in the local SQLite database, and each test strings
 * them together with the inherited waiting and clicking helpers. Every test writes its login
 * preferences before building HomeActivity, and then checks the UI, the backend store and the
 * local tables.
 */
package com.PriviRel.PriviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.PriviRel.Adapter.GroupTenderAdapter;
import com.PriviRel.Adapter.TenderListAdapter;
import com.PriviRel.JobTest;
import com.PriviRel.PhoneBook;
import com.PriviRel.TTDatabase.DBController;
import com.PriviRel.TTDatabase.DBGroupOperation;
import com.PriviRel.beans.GroupBean;
import com.PriviRel.beans.TenderBean;
import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.backend.Backend;

/**
 * The app context, the backend handle and the loggedIn, waitFor, click, type, settle, leave and
 * offline helpers come from JobTest. This class only combines them into group scenarios. The
 * backend field is replaced mid-test in the failed-sync case.
 */
public class GroupsTest extends JobTest {

    /** The phone's contacts: id, name, number. */
    static final String[][] CONTACTS = {
            {"1", "Vikram Shah", "+91 98765-00002"},
            {"2", "Karan Mehta", "98765 00009"},
            {"3", "Site Foreman", "9812345678"},
            {"4", "Priya Kulkarni", "(0) 98765 00077"},
    };

    /**
     * Runs before every test, so each test sees the same four contacts in the same order. Tests
     * tick contact rows by index: rows 1 and 3 when creating a group, row 0 when creating one
     * during a share, and row 3 via the suggestions in the seen-tab test. Reordering CONTACTS
     * therefore changes which people end up in which group.
     */
    @Before
    public void phone() {
        PhoneBook.install(CONTACTS);
    }

    /** Logged in as the verified subscriber, as login leaves it. */
    private void asSubscriber() {
        // The subscriber number 5001 passed here is the subno that the SQL counts filter on later.
        // The mobile number written next is the one whose groups backend.store().groupsOf is
        // checked for.
        loggedIn("2", "5001", "0", "1001");
        GetPreferences.writePreferences(app, "mobileNo", "9876500001");
        // isMobileNo marks the number as verified. The verify-redirect test logs in with mobileNo
        // "0" and no isMobileNo, and gets the verify screen instead of the group list.
        GetPreferences.writePreferences(app, "isMobileNo", "1");
        // A pending sync request: the first test shows a successful sync removes this key, and a
        // sync that cannot finish leaves it at "1".
        GetPreferences.writePreferences(app, "isGroupSync", "1");
        GetPreferences.writePreferences(app, "userGuide_2.3", "1");
    }

    /**
     * Builds HomeActivity through create, start and resume, then moves the pager to page 4, the
     * group tab. shareFromList reuses the same activity with pages 0 and 2 for tender lists.
     */
    private HomeActivity groupTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(4);
        return home;
    }

    /**
     * Walks every fragment in the support manager and keeps the last resumed one of the type, so
     * when a screen of the same class is pushed twice the later entry in the manager's list is
     * returned. It returns null when none is resumed, which theFormRefusesBadGroupNames uses to
     * prove the member screen never opened.
     */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(HomeActivity home, Class<T> type) {
        T last = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f != null && type.isInstance(f) && f.isResumed()) last = (T) f;
        return last;
    }

    /**
     * Builds a fresh row view for each adapter position and reads its name TextView, or the error
     * TextView when the row has no name view; a row with neither gives "?". Empty-state and
     * failure rows therefore come back as their message text, e.g. a single NETWORK_ERROR string
     * when the backend is down. A null adapter gives an empty list.
     */
    static List<String> rows(ListView list) {
        List<String> l = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView t = (TextView) v.findViewById(v.findViewById(R.id.name) != null ? R.id.name : R.id.error);
            l.add(t == null ? "?" : t.getText().toString().trim());
        }
        return l;
    }

    /**
     * A matching row count alone is not enough. With count 1, the "no group found" placeholder is
     * itself a single row, so the condition also requires that the first row is not that message.
     */
    private GroupFragment groupList(final HomeActivity home, final int count) throws Exception {
        waitFor(count + " groups", new Callable<Boolean>() {
            public Boolean call() {
                GroupFragment f = shown(home, GroupFragment.class);
                return f != null && list(f).getAdapter() != null && rows(list(f)).size() == count
                        && !rows(list(f)).get(0).equals(app.getString(R.string.group_no_found));
            }
        });
        return shown(home, GroupFragment.class);
    }

    /**
     * Every screen here keeps its list under the id listView. getView() is null before the
     * fragment has a view, so callers reach this only after a wait has shown the fragment, or
     * check getView() first as shareFromList does.
     */
    static ListView list(Fragment f) {
        return (ListView) f.getView().findViewById(R.id.listView);
    }

    /**
     * Waits until a resumed fragment of the type exists and returns it. The simple class name is
     * passed as the wait's description.
     */
    private <T extends Fragment> T waitShown(final HomeActivity home, final Class<T> type) throws Exception {
        waitFor(type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() { return shown(home, type) != null; }
        });
        return shown(home, type);
    }

    /** Taps the group row whose text starts with the name and waits for its tender rows. */
    private GroupTenderList openGroup(HomeActivity home, GroupFragment f, String name, final int tenders) throws Exception {
        // Clicks every row whose text starts with name, so "Site Team" matches the row "Site Team
        // (2)". The wait below then requires the tender list to hold exactly the given number of
        // rows.
        ListView l = list(f);
        List<String> names = rows(l);
        for (int i = 0; i < names.size(); i++)
            if (names.get(i).startsWith(name)) l.performItemClick(l.getChildAt(i), i, i);
        final GroupTenderList g = waitShown(home, GroupTenderList.class);
        waitFor(tenders + " tender rows", new Callable<Boolean>() {
            public Boolean call() {
                return list(g).getAdapter() != null && tenderCount(g) == tenders;
            }
        });
        return g;
    }

    static int tenderCount(GroupTenderList g) {
        // Only a GroupTenderAdapter is counted; any other adapter counts as 0. The wait in
        // openGroup therefore cannot pass on a list that holds some other adapter.
        ListAdapter a = unwrap(list(g).getAdapter());
        return a instanceof GroupTenderAdapter ? a.getCount() : 0;
    }

    /**
     * Returns a detached row view built by the adapter. Clicks on its children still run the
     * adapter's own listeners, which is how like, share and comments are pressed.
     */
    static View tenderRow(GroupTenderList g, int i) {
        ListView l = list(g);
        return l.getAdapter().getView(i, null, l);
    }

    /**
     * Casts to TextView, which CheckBox extends, so checkBoxes reads a checkbox's label through
     * this too.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theGroupListIsSyncedWithItsTenderCounts() throws Exception {
        asSubscriber();
        GroupFragment f = groupList(groupTab(), 2);
        assertEquals(Arrays.asList("Bid Desk (1)", "Site Team (2)"), rows(list(f)));
        // A finished sync deletes the flag rather than writing "0", so the preference reads as
        // null.
        assertNull(GetPreferences.getPreferences(app, "isGroupSync"));

        // a sync that ends after the home screen was left touches neither it nor the stored groups,
        // and waits for the next visit
        GetPreferences.writePreferences(app, "isGroupSync", "1");
        // A second, separate HomeActivity is used so it can be torn down by leave while its sync
        // may still be running.
        ActivityController<HomeActivity> left = Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        ((ViewPager) left.get().findViewById(R.id.viewpager)).setCurrentItem(4);
        leave(left);
        // The stored groups still match the synced ones and the flag is still "1", so the next
        // visit to the tab syncs again.
        assertEquals(Arrays.asList("Bid Desk (1)", "Site Team (2)"), storedGroups());
        assertEquals("1", GetPreferences.getPreferences(app, "isGroupSync"));
    }

    @Test
    public void aGroupIsCreatedWithContactsPickedFromThePhone() throws Exception {
        asSubscriber();
        HomeActivity home = groupTab();
        GroupFragment f = groupList(home, 2);
        click(f.getView(), R.id.add_group);
        GroupCreationFragment c = waitShown(home, GroupCreationFragment.class);
        // The padded name is stored trimmed: the member screen title at the next check reads
        // "Tender Desk".
        type(c.getView(), R.id.group_name, "  Tender Desk ");
        click(c.getView(), R.id.create_group);
        final GroupMemberFragment m = waitShown(home, GroupMemberFragment.class);
        assertEquals("Tender Desk", text(m.getView(), R.id.title_group));
        // The create button on the member screen becomes enabled only once the phone's contacts
        // have loaded; clicking it earlier would open no picker.
        waitFor("the phone's contacts", new Callable<Boolean>() {
            public Boolean call() { return m.getView().findViewById(R.id.create_group).isEnabled(); }
        });
        click(m.getView(), R.id.create_group);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView contacts = (ListView) picker.findViewById(R.id.listView);
        // One picker row per CONTACTS entry, four in all.
        assertEquals(4, contacts.getAdapter().getCount());
        // Ticks the second and fourth contacts.
        for (int i : new int[]{1, 3}) ((CheckBox) contacts.getAdapter().getView(i, null, contacts).findViewById(R.id.checkBox)).setChecked(true);
        click(picker.getWindow().getDecorView(), R.id.ok);
        // Footer rows are subtracted, leaving the two picked members.
        assertEquals(2, list(m).getAdapter().getCount() - list(m).getFooterViewsCount());
        click(m.getView(), R.id.create);
        final HomeActivity h = home;
        waitFor("the new group in the list", new Callable<Boolean>() {
            public Boolean call() {
                GroupFragment g = shown(h, GroupFragment.class);
                return g != null && rows(list(g)).contains("Tender Desk");
            }
        });
        // The fourth contact's number, typed with a leading "(0)", brackets and spaces, is stored
        // on the backend under its bare ten digits. That contact now belongs only to the new
        // group.
        assertEquals(Arrays.asList("Tender Desk"), backend.store().groupsOf("9876500077"));
        assertTrue(backend.store().groupsOf("9876500009").contains("Tender Desk"));
        // The subscriber's groups are returned in creation order: the two seeded groups, then the
        // new one.
        assertEquals(Arrays.asList("Site Team", "Bid Desk", "Tender Desk"), backend.store().groupsOf("9876500001"));
    }

    /** Each rule of the name form keeps the user on the form with its own error; nothing is sent. */
    @Test
    public void theFormRefusesBadGroupNames() throws Exception {
        asSubscriber();
        HomeActivity home = groupTab();
        click(groupList(home, 2).getView(), R.id.add_group);
        GroupCreationFragment c = waitShown(home, GroupCreationFragment.class);
        // Each pair is the typed text and its expected error. The cases are a blank name, a
        // two-letter name padded with spaces, a 27-character name, a name with an underscore, and
        // a lower-case form of an existing group's name. The last case shows the existing-name
        // check ignores case.
        String[][] cases = {
                {"   ", app.getString(R.string.group_name_empty)},
                {" ab ", app.getString(R.string.group_name_length)},
                {"A name that is far too long", app.getString(R.string.group_name_length)},
                {"Team_A", app.getString(R.string.group_name_sp_char)},
                {"site team", app.getString(R.string.group_name_exits)},
        };
        for (String[] k : cases) {
            type(c.getView(), R.id.group_name, k[0]);
            click(c.getView(), R.id.create_group);
            // Runs any work posted to the main looper before the error is read.
            shadowOf(Looper.getMainLooper()).idle();
            // String.valueOf turns a missing error into "null", so the assertion fails with a
            // readable message; the typed text is used as the assertion message.
            assertEquals(k[0], k[1], String.valueOf(((TextView) c.getView().findViewById(R.id.group_name)).getError()));
            assertNull(shown(home, GroupMemberFragment.class));
        }
        // A valid name after the refusals reaches the member screen, showing the form still works
        // after five errors.
        type(c.getView(), R.id.group_name, "Bid Desk");
        click(c.getView(), R.id.create_group);
        waitShown(home, GroupMemberFragment.class);
    }

    @Test
    public void aGroupsTendersOpenLikeShareAndDelete() throws Exception {
        asSubscriber();
        final HomeActivity home = groupTab();
        // Opens "Site Team", which holds two tenders.
        final GroupTenderList g = openGroup(home, groupList(home, 2), "Site Team", 2);
        assertEquals("Site Team (2)", text(g.getView(), R.id.title_group));
        // Asserts that tender 7003's row is present: the lookup throws AssertionError when no row
        // starts with that tender's brief.
        tenderRow(g, backend.store().tender("7003").optString("brief"));
        View row = tenderRow(g, "Resurfacing");

        row.performClick();
        // A row click starts the detail pager in "ShareTender" mode with groupId "1", the id of
        // Site Team. Bid Desk is group "2" in the later SQL counts.
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(TenderDetailViewPager.class.getName(), detail.getComponent().getClassName());
        assertEquals("ShareTender", detail.getStringExtra("type"));
        assertEquals("1", detail.getStringExtra("groupId"));

        // The like is pressed only after tender 7001, the Resurfacing row, is in the subscriber's
        // own tenders table.
        waitFor("tender 7001 in the subscriber's own list", new Callable<Boolean>() {
            public Boolean call() { return count("select count(*) from tblTenders where tsrno = '7001' and subno = '5001'") > 0; }
        });
        click(row, R.id.like);
        // A like switches the button's tag to "unlike" and sets isFav = 1 on that tender's row in
        // this group.
        assertEquals("unlike", row.findViewById(R.id.like).getTag());
        assertEquals(1, count("select count(*) from tblGroupTenders where tsrno = '7001' and groupId = '1' and isFav = 1"));

        click(row, R.id.share);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());

        // A long press starts the adapter's action mode. The mode is kept in the adapter's private
        // mMode field, so it is read by reflection to run the delete action.
        row.performLongClick();
        Object mode = field(unwrap(list(g).getAdapter()), "mMode");
        ((ActionMode) mode).getMenu().performIdentifierAction(R.id.tender_delete, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the delete's posted work finish before the toast and counts are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tender deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, tenderCount(g));
        // The stored count for Site Team drops from 2 to 1 along with the list.
        assertEquals(Arrays.asList("Bid Desk (1)", "Site Team (1)"), storedGroups());

        // After deleting 7001, row 0 is tender 7003. Its group-share button opens the multi-tender
        // share screen with only that tender in its arguments.
        click(tenderRow(g, 0), R.id.shareGroup);
        GroupShareMultipleTender toGroups = waitShown(home, GroupShareMultipleTender.class);
        assertEquals(Arrays.asList("7003"), srNos(toGroups));
        assertEquals("TID :41007003", text(toGroups.getView(), R.id.tcno));
        // The group choices show the counts after the delete.
        assertEquals(Arrays.asList("Bid Desk (1)", "Site Team (1)"), checkBoxes(list(toGroups)));
    }

    /** The row of the tender whose brief starts with the given text. */
    static View tenderRow(GroupTenderList g, String brief) {
        // Builds each row in turn and returns the first whose brief starts with the text.
        // Otherwise it throws, naming the brief, so a missing tender fails the test at the lookup.
        for (int i = 0; i < tenderCount(g); i++)
            if (text(tenderRow(g, i), R.id.tenderBrief).startsWith(brief)) return tenderRow(g, i);
        throw new AssertionError("no row " + brief);
    }

    /**
     * Opens the group and presses comments on the Resurfacing row, tender 7001. The thread appears
     * as the latest dialog.
     */
    private Dialog openComments(HomeActivity home, String group, int tenders) throws Exception {
        GroupTenderList g = openGroup(home, groupList(home, 2), group, tenders);
        click(tenderRow(g, "Resurfacing"), R.id.comments);
        return ShadowDialog.getLatestDialog();
    }

    /** "name: comment" of each row of the comment thread. */
    static List<String> thread(Dialog d) {
        ListView l = (ListView) d.findViewById(R.id.listView);
        List<String> t = new ArrayList<String>();
        for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
            View row = l.getAdapter().getView(i, null, l);
            // The member name is trimmed but the comment is not. The app labels the user's own
            // comments "Me", and shows a member who is not in the phone book by number.
            t.add(text(row, R.id.memberName).trim() + ": " + text(row, R.id.memberComment));
        }
        return t;
    }

    /**
     * With no rows given, this waits for an empty thread.
     */
    private void waitForThread(final Dialog d, final String... rows) throws Exception {
        waitFor("the thread " + Arrays.asList(rows), new Callable<Boolean>() {
            public Boolean call() { return thread(d).equals(Arrays.asList(rows)); }
        });
    }

    /**
     * Presses delete on the row and confirms the dialog's positive button.
     */
    private void deleteComment(Dialog d, int row) {
        ListView l = (ListView) d.findViewById(R.id.listView);
        click(l.getAdapter().getView(row, null, l), R.id.commentDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aCommentIsPostedReadAndDeletedInTheGroupThread() throws Exception {
        asSubscriber();
        Dialog d = openComments(groupTab(), "Site Team", 2);
        waitForThread(d, "Me: Pre-bid meeting is on Monday.", "Vikram Shah: I will attend.");
        type(d.getWindow().getDecorView(), R.id.addComment, "Site visit at 10:30, bring drawings.");
        click(d.getWindow().getDecorView(), R.id.sendComment);
        waitForThread(d, "Me: Pre-bid meeting is on Monday.", "Vikram Shah: I will attend.", "Me: Site visit at 10:30, bring drawings.");
        assertEquals(3, backend.store().comments("7001").size());
        // Row 1 is the other member's comment. The admin's delete removes it from the backend too:
        // the backend keeps only the admin's two comments.
        deleteComment(d, 1);
        waitForThread(d, "Me: Pre-bid meeting is on Monday.", "Me: Site visit at 10:30, bring drawings.");
        assertEquals(Arrays.asList("Pre-bid meeting is on Monday.", "Site visit at 10:30, bring drawings."), backend.store().comments("7001"));
    }

    @Test
    public void withoutAVerifiedMobileTheGroupTabSendsTheUserToVerifyIt() throws Exception {
        // A different user, whose mobileNo "0" means no verified number.
        loggedIn("2", "5004", "0", "1003");
        GetPreferences.writePreferences(app, "mobileNo", "0");
        GetPreferences.writePreferences(app, "userGuide_2.3", "1");
        HomeActivity home = groupTab();
        GroupMobileNotVerifyFragment f = waitShown(home, GroupMobileNotVerifyFragment.class);
        // Clears earlier started activities, so the next one read is the one started by the verify
        // button.
        shadowOf(home).clearNextStartedActivities();
        click(f.getView(), R.id.verify);
        Intent verify = shadowOf(home).getNextStartedActivity();
        assertEquals(MobileVerify.class.getName(), verify.getComponent().getClassName());
        // The verify screen is asked to hide its skip option.
        assertEquals("1", verify.getStringExtra("hideSkip"));
        // No sync ran, so no groups are stored.
        assertTrue(storedGroups().isEmpty());
    }

    private GroupDetailFragment openDetail(HomeActivity home, String group, int tenders, int members) throws Exception {
        GroupTenderList g = openGroup(home, groupList(home, 2), group, tenders);
        // Tapping the group title in the tender list opens the group detail.
        click(g.getView(), R.id.title_group);
        final GroupDetailFragment d = waitShown(home, GroupDetailFragment.class);
        waitForMembers(d, members);
        return d;
    }

    /** "name: status" of each member row. */
    static List<String> members(GroupDetailFragment d) {
        ListView l = list(d);
        List<String> m = new ArrayList<String>();
        // Footer rows are excluded, and each member row gives its name and membership status.
        for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
            View row = l.getAdapter().getView(i, null, l);
            m.add(text(row, R.id.categoryName) + ": " + text(row, R.id.status));
        }
        return m;
    }

    private void waitForMembers(final GroupDetailFragment d, final int n) throws Exception {
        waitFor(n + " members", new Callable<Boolean>() {
            public Boolean call() { return members(d).size() == n; }
        });
    }

    @Test
    public void theAdminSeesMembersRemovesAndAddsOneAndRenamesTheGroup() throws Exception {
        asSubscriber();
        HomeActivity home = groupTab();
        GroupDetailFragment d = openDetail(home, "Site Team", 2, 4);
        // The admin's own number is not in the phone book, so the admin row shows the raw number;
        // the others show contact names.
        assertEquals(Arrays.asList("9876500001: Group Admin", "Vikram Shah: Accepted", "Karan Mehta: Accepted", "Site Foreman: Pending Request"), members(d));
        // The summary counts all members, then the accepted ones (admin plus two), then the one
        // pending request.
        assertEquals("Members: 4 Accepted: 3 Pending: 1", text(d.getView(), R.id.group_members_count).trim());
        assertEquals(View.VISIBLE, d.getView().findViewById(R.id.add_member).getVisibility());

        ListView l = list(d);
        // Row 3 is the pending member; imageView2 is its remove button, confirmed through the
        // alert.
        View foreman = l.getAdapter().getView(3, null, l);
        click(foreman, R.id.imageView2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForMembers(d, 3);
        assertEquals(Arrays.asList("Site Team", "Bid Desk"), backend.store().groupsOf("9876500001"));
        // The removed member belongs to no group any more, while the admin's groups are unchanged.
        assertTrue(backend.store().groupsOf("9812345678").isEmpty());

        click(d.getView(), R.id.add_member);
        waitFor("the contacts not in the group", new Callable<Boolean>() {
            public Boolean call() {
                Dialog p = ShadowDialog.getLatestDialog();
                return p != null && p.isShowing() && p.findViewById(R.id.ok) != null;
            }
        });
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView contacts = (ListView) picker.findViewById(R.id.listView);
        // The picker lists only phone contacts outside the group. The first two contacts are
        // accepted members, which leaves the removed third and the fourth, two rows. Row 1 is the
        // fourth contact.
        assertEquals(2, contacts.getAdapter().getCount());
        View priya = contacts.getAdapter().getView(1, null, contacts);
        assertEquals("Priya Kulkarni", text(priya, R.id.userName));
        ((CheckBox) priya.findViewById(R.id.checkBox)).setChecked(true);
        click(picker.getWindow().getDecorView(), R.id.ok);
        waitForMembers(d, 4);
        // The added contact is appended as a pending request at index 3.
        assertEquals("Priya Kulkarni: Pending Request", members(d).get(3));
        assertEquals(Arrays.asList("Site Team"), backend.store().groupsOf("9876500077"));

        click(d.getView(), R.id.edit_group_name);
        Dialog rename = ShadowDialog.getLatestDialog();
        type(rename.getWindow().getDecorView(), R.id.group_name, " ab ");
        click(rename.getWindow().getDecorView(), R.id.yes);
        assertEquals(app.getString(R.string.group_name_length), String.valueOf(((TextView) rename.findViewById(R.id.group_name)).getError()));
        // A name that is too short keeps the rename dialog open with the same error the creation
        // form shows.
        assertTrue(rename.isShowing());
        // The trailing space is trimmed in the new name.
        type(rename.getWindow().getDecorView(), R.id.group_name, "Site Works ");
        click(rename.getWindow().getDecorView(), R.id.yes);
        final GroupDetailFragment detail = d;
        waitFor("the new name", new Callable<Boolean>() {
            public Boolean call() { return text(detail.getView(), R.id.title_group).startsWith("Site Works"); }
        });
        assertEquals(Arrays.asList("Site Works", "Bid Desk"), backend.store().groupsOf("9876500001"));
        // The rename reaches both the backend and the local groups table for group "1".
        assertEquals("Site Works", new DBGroupOperation().getGroupName(app, "1"));
    }

    @Test
    public void aMemberLeavesAGroup() throws Exception {
        asSubscriber();
        final HomeActivity home = groupTab();
        GroupDetailFragment d = openDetail(home, "Bid Desk", 1, 2);
        // For a plain member, the admin controls (add member, rename, and each row's remove
        // button) are INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, d.getView().findViewById(R.id.add_member).getVisibility());
        assertEquals(View.INVISIBLE, d.getView().findViewById(R.id.edit_group_name).getVisibility());
        for (int i = 0; i < 2; i++) assertEquals(View.INVISIBLE, list(d).getAdapter().getView(i, null, list(d)).findViewById(R.id.imageView2).getVisibility());
        // The delete button here leaves the group, confirmed through the alert.
        click(d.getView(), R.id.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the list without the group", new Callable<Boolean>() {
            public Boolean call() {
                GroupFragment g = shown(home, GroupFragment.class);
                return g != null && rows(list(g)).equals(Arrays.asList("Site Team (2)"));
            }
        });
        assertEquals(Arrays.asList("Site Team"), backend.store().groupsOf("9876500001"));
    }

    /** Long-presses the first rows of a tender tab's list and picks "share to group" from the selection menu. */
    private void shareFromList(HomeActivity home, int tab, int rows) throws Exception {
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(tab);
        final Fragment tenders = home.fragmentList.get(tab);
        waitFor("the tenders of tab " + tab, new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the page has a view holding a TenderListAdapter with at least two
                // rows. Callers ask for at most two rows.
                return tenders.getView() != null && unwrap(list(tenders).getAdapter()) instanceof TenderListAdapter
                        && unwrap(list(tenders).getAdapter()).getCount() >= 2;
            }
        });
        ListView l = list(tenders);
        // The long press on row 0 starts selection mode, and later plain clicks add rows to it. As
        // in the delete case, the menu action runs through the adapter's private mMode.
        l.getAdapter().getView(0, null, l).performLongClick();
        for (int i = 1; i < rows; i++) l.getAdapter().getView(i, null, l).performClick();
        Object mode = field(unwrap(l.getAdapter()), "mMode");
        ((ActionMode) mode).getMenu().performIdentifierAction(R.id.tender_group_share, 0);
    }

    @SuppressWarnings("unchecked")
    static List<String> srNos(Fragment f) {
        List<String> l = new ArrayList<String>();
        // The picked tenders reach the share screen as a serialized list under "TenderList" in its
        // arguments.
        for (TenderBean b : (List<TenderBean>) f.getArguments().getSerializable("TenderList")) l.add(b.gettSrno());
        return l;
    }

    @Test
    public void tendersPickedInAListAreSharedIntoAGroup() throws Exception {
        asSubscriber();
        final HomeActivity home = groupTab();
        groupList(home, 2);
        shareFromList(home, 0, 2);
        GroupShareMultipleTender share = waitShown(home, GroupShareMultipleTender.class);
        List<String> picked = srNos(share);
        assertEquals(2, picked.size());
        ListView groups = list(share);
        assertEquals(Arrays.asList("Bid Desk (1)", "Site Team (2)"), checkBoxes(groups));
        click(share.getView(), R.id.create);
        // Creating with no group ticked shows a toast instead of sharing.
        assertEquals(app.getString(R.string.group_tender_share_no_select), ShadowToast.getTextOfLatestToast());
        ((CheckBox) groups.getAdapter().getView(0, null, groups).findViewById(R.id.checkBox)).setChecked(true);
        type(share.getView(), R.id.addComment, "Please review, both close soon.");
        click(share.getView(), R.id.create);
        waitFor("the group list again", new Callable<Boolean>() {
            public Boolean call() {
                GroupFragment g = shown(home, GroupFragment.class);
                // Waits until the group list is back in the view tree and the share screen is no
                // longer resumed.
                return g != null && g.getView().getParent() != null && shown(home, GroupShareMultipleTender.class) == null;
            }
        });
        assertEquals("2 tender(s) shared in 1 group(s).", ShadowToast.getTextOfLatestToast());
        for (String sr : picked) {
            assertTrue(sr, backend.store().comments(sr).contains("Please review, both close soon."));
            // Each picked tender gets exactly one live row (isDelete = 0) in Bid Desk, and carries
            // the typed comment on the backend.
            assertEquals(sr, 1, count("select count(*) from tblGroupTenders where tsrno = '" + sr + "' and groupId = '2' and isDelete = 0"));
        }
    }

    @Test
    public void tendersSharedFromAHomeScreenLeftBeforeTheReplyAreStillStored() throws Exception {
        asSubscriber();
        ActivityController<HomeActivity> left = Robolectric.buildActivity(HomeActivity.class).setup();
        ((ViewPager) left.get().findViewById(R.id.viewpager)).setCurrentItem(4);
        groupList(left.get(), 2);
        shareFromList(left.get(), 0, 2);
        GroupShareMultipleTender share = waitShown(left.get(), GroupShareMultipleTender.class);
        ListView groups = list(share);
        ((CheckBox) groups.getAdapter().getView(0, null, groups).findViewById(R.id.checkBox)).setChecked(true);
        // settle runs before the click, so the only pending work when the screen is left is the
        // share request.
        settle();
        click(share.getView(), R.id.create);
        // The screen is torn down straight after the click. The toast and the stored rows still
        // appear, so the reply is handled without the screen.
        leave(left);
        assertEquals("2 tender(s) shared in 1 group(s).", ShadowToast.getTextOfLatestToast());
        for (String sr : srNos(share)) assertEquals(sr, 1, count("select count(*) from tblGroupTenders where tsrno = '" + sr + "' and groupId = '2' and isDelete = 0"));
    }

    @Test
    public void aGroupIsCreatedWhileSharingTendersPickedInAList() throws Exception {
        asSubscriber();
        final HomeActivity home = groupTab();
        groupList(home, 2);
        shareFromList(home, 0, 2);
        GroupShareMultipleTender share = waitShown(home, GroupShareMultipleTender.class);
        List<String> picked = srNos(share);
        // share_image on the share screen opens group creation, carrying the picked tenders along.
        click(share.getView(), R.id.share_image);
        GroupCreationFragment c = waitShown(home, GroupCreationFragment.class);
        type(c.getView(), R.id.group_name, "Stationery");
        click(c.getView(), R.id.create_group);
        final GroupMemberFragment m = waitShown(home, GroupMemberFragment.class);
        waitFor("the phone's contacts", new Callable<Boolean>() {
            public Boolean call() { return m.getView().findViewById(R.id.create_group).isEnabled(); }
        });
        click(m.getView(), R.id.create_group);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView contacts = (ListView) picker.findViewById(R.id.listView);
        ((CheckBox) contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.checkBox)).setChecked(true);
        click(picker.getWindow().getDecorView(), R.id.ok);
        type(m.getView(), R.id.addComment, "Our usual supplier can bid.");
        click(m.getView(), R.id.create);
        waitFor("the new group with its tenders", new Callable<Boolean>() {
            public Boolean call() {
                GroupFragment g = shown(home, GroupFragment.class);
                // The new group shows "(2)" because both picked tenders went into it.
                return g != null && rows(list(g)).contains("Stationery (2)");
            }
        });
        // The first contact, stored with a +91 prefix and a dash, is matched by its ten digits. It
        // is in both seeded groups and the new one.
        assertEquals(Arrays.asList("Site Team", "Bid Desk", "Stationery"), backend.store().groupsOf("9876500002"));
        for (String sr : picked) assertTrue(sr, backend.store().comments(sr).contains("Our usual supplier can bid."));
    }

    /** The seen tab shares through its own dialog, into groups or into a group made on the way. */
    @Test
    public void tendersPickedInTheSeenListAreSharedThroughTheDialog() throws Exception {
        asSubscriber();
        final HomeActivity home = groupTab();
        groupList(home, 2);
        waitFor("the subscriber's tenders", new Callable<Boolean>() {
            public Boolean call() { return count("select count(*) from tblTenders where tsrno in ('7001', '7003') and subno = '5001'") == 2; }
        });
        // Marks both tenders as viewed directly in the database, so the seen tab on page 2 lists
        // them.
        DBController.getInstance(app).getWritableDatabase().execSQL("update tblTenders set isViewd = 1 where tsrno in ('7001', '7003')");
        shareFromList(home, 2, 2);
        Dialog share = ShadowDialog.getLatestDialog();
        // The seen tab shares through a Dialog subclass rather than the share fragment used from
        // page 0.
        assertTrue(share instanceof GroupShareMultipleTenderDialog);
        ListView groups = (ListView) share.findViewById(R.id.listView);
        assertEquals(Arrays.asList("Bid Desk (1)", "Site Team (2)"), checkBoxes(groups));
        ((CheckBox) groups.getAdapter().getView(0, null, groups).findViewById(R.id.checkBox)).setChecked(true);
        type(share.getWindow().getDecorView(), R.id.addComment, "Seen both, worth a look.");
        click(share.getWindow().getDecorView(), R.id.create);
        waitFor("the share", new Callable<Boolean>() {
            public Boolean call() { return "2 tender(s) shared in 1 group(s).".equals(ShadowToast.getTextOfLatestToast()); }
        });
        for (String sr : new String[]{"7001", "7003"}) {
            assertTrue(sr, backend.store().comments(sr).contains("Seen both, worth a look."));
            // Unlike the page-0 share, this count does not filter on isDelete.
            assertEquals(sr, 1, count("select count(*) from tblGroupTenders where tsrno = '" + sr + "' and groupId = '2'"));
        }

        shareFromList(home, 2, 2);
        // The dialog's create_group button opens the name dialog, and the member dialog follows
        // it. Each one is read as the latest dialog.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.create_group);
        View name = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(name, R.id.group_name, "Solar Desk");
        click(name, R.id.create_group);
        final View members = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor("the phone's contacts", new Callable<Boolean>() {
            // The member dialog's progress bar leaves the visible state once the contacts have
            // loaded.
            public Boolean call() { return members.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE; }
        });
        // the contact is picked from the name field's suggestions, and is ticked in the picker
        AutoCompleteTextView typed = (AutoCompleteTextView) members.findViewById(R.id.group_name);
        // The suggestion listener is called directly, not through a popup, so a detached ListView
        // holding the field's adapter is passed as the parent. Position 3 is the fourth contact.
        ListView suggestions = new ListView(app);
        suggestions.setAdapter(typed.getAdapter());
        typed.getOnItemClickListener().onItemClick(suggestions, null, 3, 3);
        click(members, R.id.create_group);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView contacts = (ListView) picker.findViewById(R.id.listView);
        // Picking a suggestion ticks the same contact in the picker.
        assertTrue(((CheckBox) contacts.getAdapter().getView(3, null, contacts).findViewById(R.id.checkBox)).isChecked());
        click(picker.getWindow().getDecorView(), R.id.ok);
        click(members, R.id.create);
        waitFor("the new group", new Callable<Boolean>() {
            // Two tenders were being shared, so the new group is stored with a count of 2.
            public Boolean call() { return storedGroups().contains("Solar Desk (2)"); }
        });
        assertEquals(Arrays.asList("Solar Desk"), backend.store().groupsOf("9876500077"));
    }

    /** Opens the detail of the group's tender whose brief starts with the given text. */
    private Activity openDetailScreen(HomeActivity home, String group, int tenders, String brief) throws Exception {
        GroupTenderList g = openGroup(home, groupList(home, 2), group, tenders);
        tenderRow(g, brief).performClick();
        // The row click only records an intent, so the detail activity is built from that intent
        // here.
        final Activity detail = Robolectric.buildActivity(TenderDetailViewPager.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor("the detail's group share button", new Callable<Boolean>() {
            public Boolean call() {
                View b = detail.getWindow().getDecorView().findViewById(R.id.share_group_detail);
                // The group-share button must be shown before the tests press it.
                return b != null && b.isShown();
            }
        });
        return detail;
    }

    @Test
    public void aTenderIsSharedIntoAGroupFromItsDetail() throws Exception {
        asSubscriber();
        Activity detail = openDetailScreen(groupTab(), "Site Team", 2, "Resurfacing");
        click(detail.getWindow().getDecorView(), R.id.share_group_detail);
        Dialog share = ShadowDialog.getLatestDialog();
        ListView groups = (ListView) share.findViewById(R.id.listView);
        assertEquals(Arrays.asList("Bid Desk (1)", "Site Team (2)"), checkBoxes(groups));
        ((CheckBox) groups.getAdapter().getView(0, null, groups).findViewById(R.id.checkBox)).setChecked(true);
        type(share.getWindow().getDecorView(), R.id.addComment, "For the bid desk.");
        click(share.getWindow().getDecorView(), R.id.create);
        waitFor("the share", new Callable<Boolean>() {
            // The share toast counts tenders and groups; from the detail, one tender goes into one
            // group.
            public Boolean call() { return "1 tender(s) shared in 1 group(s).".equals(ShadowToast.getTextOfLatestToast()); }
        });
        assertTrue(backend.store().comments("7001").contains("For the bid desk."));
        assertEquals(1, count("select count(*) from tblGroupTenders where tsrno = '7001' and groupId = '2'"));
    }

    @Test
    public void aGroupIsCreatedWhileSharingATenderFromItsDetail() throws Exception {
        asSubscriber();
        Activity detail = openDetailScreen(groupTab(), "Site Team", 2, "Resurfacing");
        click(detail.getWindow().getDecorView(), R.id.share_group_detail);
        // share_image in the detail's share dialog starts group creation as a chain of dialogs:
        // name, then members, then the picker.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.share_image);
        View name = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(name, R.id.group_name, "Highway Bid");
        click(name, R.id.create_group);
        final View members = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Highway Bid", text(members, R.id.title_group));
        waitFor("the phone's contacts", new Callable<Boolean>() {
            // Both conditions show the contacts have loaded: the button is enabled and the
            // progress bar is not visible.
            public Boolean call() { return members.findViewById(R.id.create_group).isEnabled() && members.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE; }
        });
        click(members, R.id.create_group);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView contacts = (ListView) picker.findViewById(R.id.listView);
        ((CheckBox) contacts.getAdapter().getView(1, null, contacts).findViewById(R.id.checkBox)).setChecked(true);
        click(picker.getWindow().getDecorView(), R.id.ok);
        type(members, R.id.addComment, "Karan, please price this.");
        click(members, R.id.create);
        waitFor("the new group", new Callable<Boolean>() {
            public Boolean call() { return "1 tender(s) shared in the new group Highway Bid.".equals(ShadowToast.getTextOfLatestToast()); }
        });
        // The second contact is now in Site Team and the new group.
        assertEquals(Arrays.asList("Site Team", "Highway Bid"), backend.store().groupsOf("9876500009"));
        assertTrue(backend.store().comments("7001").contains("Karan, please price this."));
        // The new group is stored with the one shared tender.
        assertEquals(Arrays.asList("Bid Desk (1)", "Highway Bid (1)", "Site Team (2)"), storedGroups());
    }

    /** A member who is not the admin removes others' comments from the phone only, and reopening shows no copies. */
    @Test
    public void aMemberHidesOthersCommentsButDeletesOnlyItsOwnOnTheServer() throws Exception {
        // Logged in as a plain member of Site Team. No isGroupSync is written for this user.
        loggedIn("2", "5002", "0", "1002");
        GetPreferences.writePreferences(app, "mobileNo", "9876500002");
        GetPreferences.writePreferences(app, "isMobileNo", "1");
        GetPreferences.writePreferences(app, "userGuide_2.3", "1");
        HomeActivity home = groupTab();
        Dialog d = openComments(home, "Site Team", 2);
        // The admin's comment shows by number, since the admin is not in the phone book.
        waitForThread(d, "9876500001: Pre-bid meeting is on Monday.", "Me: I will attend.");
        EditText field = (EditText) d.findViewById(R.id.addComment);
        // An empty comment gives "Enter Comment", and a "%" gives the special-character error.
        // Neither is sent: the backend still holds two comments.
        for (String[] k : new String[][]{{"", "Enter Comment"}, {"Is 5% off ok?", app.getString(R.string.comments_sp_char)}}) {
            field.setText(k[0]);
            click(d.getWindow().getDecorView(), R.id.sendComment);
            assertEquals(k[1], String.valueOf(field.getError()));
        }
        assertEquals(2, backend.store().comments("7001").size());
        // Row 0 is the admin's comment. A member's delete hides it on the phone, shows the deleted
        // toast and leaves the backend's count at 2.
        deleteComment(d, 0);
        waitForThread(d, "Me: I will attend.");
        assertEquals(app.getString(R.string.comment_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(2, backend.store().comments("7001").size());
        d.dismiss();
        GroupTenderList g = shown(home, GroupTenderList.class);
        click(tenderRow(g, "Resurfacing"), R.id.comments);
        Dialog again = ShadowDialog.getLatestDialog();
        waitFor("the thread fetched again", new Callable<Boolean>() {
            // Waits for the reopened thread's fetch to finish (its progress bar becomes GONE)
            // before reading it. The hidden comment does not come back.
            public Boolean call() { return ((View) again.findViewById(R.id.progressBar1)).getVisibility() == View.GONE; }
        });
        assertEquals(Arrays.asList("Me: I will attend."), thread(again));
        // The member's own comment is deleted on the backend, leaving only the admin's.
        deleteComment(again, 0);
        waitForThread(again);
        assertEquals(Arrays.asList("Pre-bid meeting is on Monday."), backend.store().comments("7001"));
    }

    /** Status 4 users are matched to their groups by customer id, and group tenders show the department. */
    @Test
    public void aCategoryUserSeesItsGroupsByCustomerId() throws Exception {
        // A status "4" login; its number is the second contact's, who is in Site Team only.
        loggedIn("4", "6001", "4001", "1009");
        GetPreferences.writePreferences(app, "mobileNo", "9876500009");
        GetPreferences.writePreferences(app, "isMobileNo", "1");
        GetPreferences.writePreferences(app, "isGroupSync", "1");
        GetPreferences.writePreferences(app, "userGuide_2.3", "1");
        // The filter preferences are written as they stand; the group flow runs with them set.
        GetPreferences.writePreferences(app, Constants.filterBy, "1 = 1");
        GetPreferences.writePreferences(app, Constants.filterByText, "Roads");
        HomeActivity home = groupTab();
        GroupFragment f = groupList(home, 1);
        assertEquals(Arrays.asList("Site Team (2)"), rows(list(f)));
        GroupTenderList g = openGroup(home, f, "Site Team", 2);
        // In group tenders this user sees the department name in the company field.
        assertEquals("Public Works Department", text(tenderRow(g, "Resurfacing"), R.id.companyName));
    }

    /** A failed sync shows the network error; the next visit to the tab syncs again. */
    @Test
    public void aFailedSyncShowsTheNetworkErrorAndTheNextVisitSyncsAgain() throws Exception {
        asSubscriber();
        // With the backend stopped, the sync fails and the list shows a single NETWORK_ERROR row.
        backend.stop();
        final HomeActivity home = groupTab();
        waitFor("the network error", new Callable<Boolean>() {
            public Boolean call() {
                GroupFragment f = shown(home, GroupFragment.class);
                return f != null && rows(list(f)).equals(Arrays.asList(app.getString(R.string.NETWORK_ERROR)));
            }
        });
        backend = Backend.start(0);
        // A new backend is started and its url is put into the privirel.server system property
        // before the tab is visited again.
        System.setProperty("privirel.server", backend.url());
        // Revisiting the group tab starts a new sync, which now succeeds with both groups.
        home.setHomeToGroupFragment();
        assertEquals(Arrays.asList("Bid Desk (1)", "Site Team (2)"), rows(list(groupList(home, 2))));

        // offline, the stored groups show, and the sync waits for the next visit
        GetPreferences.writePreferences(app, "isGroupSync", "1");
        // Offline, the stored groups are listed and the flag stays "1" until a later visit can
        // sync.
        offline();
        home.setHomeToGroupFragment();
        assertEquals(Arrays.asList("Bid Desk (1)", "Site Team (2)"), rows(list(groupList(home, 2))));
        assertEquals("1", GetPreferences.getPreferences(app, "isGroupSync"));
    }

    static List<String> checkBoxes(ListView l) {
        List<String> t = new ArrayList<String>();
        // Skips header and footer rows and reads each CheckBox's label, e.g. "Bid Desk (1)".
        for (int i = l.getHeaderViewsCount(); i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++)
            t.add(text(l.getAdapter().getView(i, null, l), R.id.checkBox));
        return t;
    }

    /** "name (count)" of each group stored on the phone. */
    private List<String> storedGroups() {
        List<String> l = new ArrayList<String>();
        for (GroupBean b : new DBGroupOperation().getGroupList(app)) l.add(b.getGroupName() + " (" + b.getGroupCount() + ")");
        return l;
    }

    /**
     * Returns the first column of the first row, or 0 when the query returns no row. The cursor is
     * closed in finally even when reading fails.
     */
    private int count(String sql) {
        Cursor c = DBController.getInstance(app).getReadableDatabase().rawQuery(sql, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * ListView wraps its adapter in HeaderViewListAdapter when it has headers or footers.
     * Unwrapping one level gives the app's adapter, so the instanceof checks and the mMode lookup
     * see the right class.
     */
    static ListAdapter unwrap(ListAdapter a) {
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * getDeclaredField searches only the object's own class, not its superclasses, so the field
     * must be declared on the adapter's concrete class. Otherwise it throws NoSuchFieldException.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
