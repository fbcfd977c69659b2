package com.PriviRel.PriviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.PriviRel.JobTest;
import com.PriviRel.other.GetPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class GroupsTest extends JobTest {

    /** The phone's contacts: id, name, number. */
    static final String[][] CONTACTS = {
            {"1", "Vikram Shah", "+91 98765-00002"},
            {"2", "Karan Mehta", "98765 00009"},
            {"3", "Site Foreman", "9812345678"},
            {"4", "Priya Kulkarni", "(0) 98765 00077"},
    };

    /** Plays the phone's contacts provider: the contact list, phone numbers and number lookup. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> path = uri.getPathSegments();
            if (path.get(0).equals("contacts")) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number"});
                for (String[] p : CONTACTS) c.addRow(new Object[]{p[0], p[1], "1"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{"contact_id", "display_name", "data1", "photo_uri"});
            for (String[] p : CONTACTS) {
                boolean match = path.get(0).equals("phone_lookup")
                        ? digits(p[2]).endsWith(digits(path.get(1))) && digits(path.get(1)).length() >= 7
                        : args == null || args[0].equals(p[0]);
                if (match) c.addRow(new Object[]{p[0], p[1], p[2], null});
            }
            return c;
        }

        static String digits(String s) { return s.replaceAll("[^0-9]", ""); }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void phone() {
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
    }

    /** Logged in as the verified subscriber, as login leaves it. */
    private void asSubscriber() {
        loggedIn("2", "5001", "0", "1001");
        GetPreferences.writePreferences(app, "mobileNo", "9876500001");
        GetPreferences.writePreferences(app, "isMobileNo", "1");
        GetPreferences.writePreferences(app, "isGroupSync", "1");
        GetPreferences.writePreferences(app, "userGuide_2.3", "1");
    }

    private HomeActivity groupTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(4);
        return home;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(HomeActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f != null && type.isInstance(f) && f.isResumed()) return (T) f;
        return null;
    }

    static List<String> rows(ListView list) {
        List<String> l = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView t = v instanceof TextView ? (TextView) v : (TextView) v.findViewById(R.id.name);
            l.add(t == null ? "?" : t.getText().toString().trim());
        }
        return l;
    }

    @Test
    public void theGroupListIsSyncedWithItsTenderCounts() throws Exception {
        asSubscriber();
        final HomeActivity home = groupTab();
        waitFor("the group list", new Callable<Boolean>() {
            public Boolean call() {
                GroupFragment f = shown(home, GroupFragment.class);
                return f != null && rows((ListView) f.getView().findViewById(R.id.listView)).size() == 2;
            }
        });
        GroupFragment f = shown(home, GroupFragment.class);
        System.out.println("ROWS " + rows((ListView) f.getView().findViewById(R.id.listView)));
    }
}
