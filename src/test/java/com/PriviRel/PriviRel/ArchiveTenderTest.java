package com.PriviRel.PriviRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ArchiveTenderTest extends HomeScreen {

    private ListView archive() throws Exception {
        final ListView l = (ListView) Robolectric.buildActivity(ArchiveTender.class).setup().get().findViewById(R.id.listView);
        waitFor("the archive list", () -> l.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount() > 0);
        return l;
    }

    private static String brief(ListView l, int i) {
        return ((TextView) row(l, i).findViewById(R.id.tenderBrief)).getText().toString();
    }

    /** "Delete archive" is handled by the drawer's click handler but is no row of the drawer's list: a row that reads it is handed to the handler. */
    private static void deleteArchive(HomeActivity h) {
        ListView d = (ListView) h.findViewById(R.id.drawer);
        View row = LayoutInflater.from(h).inflate(R.layout.navigation_drawer_row, d, false);
        ((TextView) row.findViewById(R.id.syncNow_text)).setText("Delete archive");
        d.getOnItemClickListener().onItemClick(d, row, 0, 0);
    }

    @Test
    public void theArchiveListsClosedTendersAndDeletesThoseNeitherSeenNorLiked() throws Exception {
        HomeActivity h = subscriberHome();
        drawer(h, "View archive");
        Intent open = shadowOf(h).getNextStartedActivity();
        assertEquals(ArchiveTender.class.getName(), open.getComponent().getClassName());

        ListView l = archive();
        assertEquals(2, ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount());
        int pipes = brief(l, 0).contains("pipelines") ? 0 : 1;
        assertEquals("Laying of water supply pipelines in ward 12", brief(l, pipes));
        assertEquals("Construction of feeder roads in Kiambu county", brief(l, 1 - pipes));
        row(l, pipes).findViewById(R.id.like).performClick();

        deleteArchive(h);
        assertEquals("Delete archive tenders which you have not seen or liked ?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        yes();
        l = archive();
        assertEquals(1, ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount());
        assertEquals("Laying of water supply pipelines in ward 12", brief(l, 0));

        ShadowAlertDialog.reset();
        deleteArchive(h);
        assertEquals("No archive tenders are available.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
        assertEquals("Liked (1)", tab(h, 3));
    }
}
