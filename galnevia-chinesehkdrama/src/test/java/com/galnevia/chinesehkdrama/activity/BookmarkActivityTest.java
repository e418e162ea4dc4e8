/*
 * Checks that the bookmark screen lists the newest bookmark first and opens a drama's detail page
 * for a result. Unbookmarking the drama there and handing the result back must then drop it from
 * both the grid and the store. Two bookmarks go straight into the ObjectBox store before the
 * activity is built. The detail activity is then driven from the intent the list started, so both
 * screens share that store.
 */
package com.galnevia.chinesehkdrama.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.galnevia.chinesehkdrama.R;
import com.galnevia.chinesehkdrama.TestSupport;
import com.galnevia.chinesehkdrama.entity.BookmarkEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import io.objectbox.Box;

/** Bookmarks: newest first, open a drama, unbookmark it there. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {

    @Before
    public void setUp() {
        TestSupport.online();
    }

    /**
     * getChildAt takes a view index, not an adapter position; the two match here because both rows
     * fit on screen from the top.
     */
    private static String title(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.child_title)).getText().toString().trim();
    }

    @Test
    public void listsNewestFirstAndDropsADramaUnbookmarkedOnItsPage() {
        // An id of 0 makes ObjectBox assign a new id on put, so each call adds a row.
        Box<BookmarkEntity> bookmarks = App.getApp().getBoxStore().boxFor(BookmarkEntity.class);
        bookmarks.put(new BookmarkEntity(0, MovieDetailsActivityTest.TAI_PO, "http://hkfree.co/poster/tai-po-detective-poster.png",
                "http://myrss.nu/drama/info/2004", "2024-03-01 10:00:00"));
        // This entry has the later timestamp, so it must be row 0. Its info URL ends in 2003, the
        // movieId the click is expected to pass on.
        bookmarks.put(new BookmarkEntity(0, MovieDetailsActivityTest.TEMPLE_STREET, "http://hkfree.co/poster/love-at-temple-street-poster.png",
                "http://myrss.nu/drama/info/2003", "2024-03-02 10:00:00"));

        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.grid_view);
        // The grid fills only after the main looper has run, which waitFor does; checking right
        // after setup could see no children.
        TestSupport.waitFor("the bookmarks", () -> grid.getChildCount() == 2);
        assertEquals(MovieDetailsActivityTest.TEMPLE_STREET, title(grid, 0));
        assertEquals(MovieDetailsActivityTest.TAI_PO, title(grid, 1));

        // Clicking row 0 opens the later bookmark, which must be started for a result so the list
        // can learn of the change.
        grid.getChildAt(0).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MovieDetailsActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("2003", opened.intent.getStringExtra("movieId"));

        // setup() runs create, start and resume with the intent the list sent, as the system
        // would.
        ActivityController<MovieDetailsActivity> details = Robolectric.buildActivity(MovieDetailsActivity.class, opened.intent).setup();
        // The drama is bookmarked, so the tap toggles it off; tap also runs what the click posted.
        TestSupport.tap(details.get().findViewById(R.id.bookmark));
        details.get().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(details.get()).getResultCode());
        Intent result = shadowOf(details.get()).getResultIntent();

        // Handing the result back is what makes the list reload from the store.
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, result);
        TestSupport.waitFor("the list without it", () -> grid.getAdapter().getCount() == 1);
        assertEquals(1, bookmarks.query().build().find().size());
        // The adapter count changes before the grid lays out again, so the child count needs its
        // own wait before reading row 0.
        TestSupport.waitFor("the grid", () -> grid.getChildCount() == 1);
        assertEquals(MovieDetailsActivityTest.TAI_PO, title(grid, 0));
    }
}
