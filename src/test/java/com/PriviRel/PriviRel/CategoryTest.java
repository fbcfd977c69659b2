/*
 * Drives the Category screen opened from the login screen's categories button. The tests cover the
 * browse list of two groups, the search box's input checks, a search with no match, and logging in
 * to a group found by search. Each test starts from openFromLogin, which waits until the browse
 * list has an adapter, so the screen's first load from the backend is done before any assertion.
 */
package com.PriviRel.PriviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.PriviRel.JobTest;
import com.PriviRel.other.Constants;
import com.PriviRel.other.GetPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The public groups, reached from the login screen: browse, search, and log in to one. */
public class CategoryTest extends JobTest {

    /**
     * Uses the Intent that the login screen actually started, so Category receives the same extras
     * it gets in the app.
     */
    private Category openFromLogin() throws Exception {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(login.getWindow().getDecorView(), R.id.login_categories);
        Intent intent = shadowOf(login).getNextStartedActivity();
        final Category category = Robolectric.buildActivity(Category.class, intent).setup().get();
        waitFor("the categories", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(category, R.id.expandableListView1).getExpandableListAdapter() != null;
            }
        });
        return category;
    }

    private static ExpandableListView list(Category category, int id) {
        return (ExpandableListView) category.findViewById(id);
    }

    /**
     * Asks the adapter for the child row directly, so the group does not need to be expanded on
     * screen; passing null asks for a new view.
     */
    private static View row(ExpandableListView list, int group, int child) {
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.category_name)).getText().toString();
    }

    /**
     * Sets the text and then clicks search, so validation runs on exactly this text.
     */
    private void search(Category category, String text) {
        ((EditText) category.findViewById(R.id.SearchText)).setText(text);
        click(category.getWindow().getDecorView(), R.id.search);
    }

    @Test
    public void browseSearchAndLogInToAPublicGroup() throws Exception {
        final Category category = openFromLogin();
        ExpandableListView browse = list(category, R.id.expandableListView1);
        ExpandableListAdapter groups = browse.getExpandableListAdapter();
        assertEquals(2, groups.getGroupCount());
        assertEquals("Infrastructure", groups.getGroup(0));
        assertEquals("Road Contractors", name(row(browse, 0, 0)));
        assertEquals("Solar Energy", name(row(browse, 0, 1)));
        // Only the last group starts expanded.
        assertTrue("the last group opens", browse.isGroupExpanded(1));
        assertFalse(browse.isGroupExpanded(0));

        // The search bar is hidden until the search icon is clicked.
        click(category.getWindow().getDecorView(), R.id.searchCategory);
        assertEquals(View.VISIBLE, category.findViewById(R.id.topSearch).getVisibility());
        search(category, "solar");
        // The result list appears only after the server replies, so the test polls for it.
        waitFor("the search result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(category, R.id.expandableListView2).getVisibility() == View.VISIBLE;
            }
        });
        ExpandableListView found = list(category, R.id.expandableListView2);
        // Showing results hides the browse list.
        assertEquals(View.GONE, browse.getVisibility());
        assertEquals(1, found.getExpandableListAdapter().getGroupCount());
        assertEquals(1, found.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("Solar Energy", name(row(found, 0, 0)));

        // A group login is expected to store status "1" with the group's email and name, and to
        // leave "username" unset.
        row(found, 0, 0).findViewById(R.id.category_Login).performClick();
        waitForStart(category, HomeActivity.class);
        assertEquals("1", GetPreferences.getPreferences(app, Constants.IS_USERSTATUS));
        assertEquals("solar.group@example.com", GetPreferences.getPreferences(app, Constants.CATEGORY_EMAIL));
        assertEquals("Solar Energy", GetPreferences.getPreferences(app, Constants.categoryName));
        assertNull("a group's own login is not remembered as the user's", GetPreferences.getPreferences(app, "username"));
    }

    @Test
    public void aSearchTheFormRefusesSendsNothing() throws Exception {
        Category category = openFromLogin();
        EditText box = (EditText) category.findViewById(R.id.SearchText);
        click(category.getWindow().getDecorView(), R.id.searchCategory);
        search(category, "");
        // Each refused input sets an error on the box: empty text, one character (below the
        // minimum of 2), digits only, and a disallowed '#'.
        assertEquals("Enter search text", String.valueOf(box.getError()));
        search(category, "s");
        assertEquals("Enter Min: 2 and Max: 100 character", String.valueOf(box.getError()));
        search(category, "12345");
        assertEquals("Only numeric not allowed", String.valueOf(box.getError()));
        search(category, "roads#");
        assertTrue(String.valueOf(box.getError()).startsWith("Only '-'"));
        // Gives any request time to come back before checking that the result list stayed hidden.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list(category, R.id.expandableListView2).getVisibility());
    }

    @Test
    public void aSearchWithoutMatchSaysSo() throws Exception {
        final Category category = openFromLogin();
        click(category.getWindow().getDecorView(), R.id.searchCategory);
        // A term no group matches produces a toast, and the header shows the same text.
        search(category, "shipbuilding");
        waitFor("the empty result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "No category found".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("No category found", ((TextView) category.findViewById(R.id.header_name)).getText().toString());
    }
}
