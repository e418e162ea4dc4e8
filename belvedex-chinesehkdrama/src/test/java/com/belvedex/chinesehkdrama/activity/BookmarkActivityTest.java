package com.belvedex.chinesehkdrama.activity;

import static com.belvedex.chinesehkdrama.TestSupport.TAI_PO;
import static com.belvedex.chinesehkdrama.TestSupport.TEMPLE;
import static com.belvedex.chinesehkdrama.TestSupport.titles;
import static com.belvedex.chinesehkdrama.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;

import com.belvedex.chinesehkdrama.R;
import com.belvedex.chinesehkdrama.TestSupport;
import com.belvedex.chinesehkdrama.entity.BookmarkEntity;

import io.objectbox.Box;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Job 5, bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {

    @Before
    public void setUp() {
        TestSupport.useServer();
    }

    @Test
    public void listsNewestFirstAndDropsTheDramaUnbookmarkedInItsDetails() {
        Box<BookmarkEntity> box = ((App) RuntimeEnvironment.getApplication()).getBoxStore().boxFor(BookmarkEntity.class);
        box.put(new BookmarkEntity(0, TAI_PO, "http://hkfree.co/poster/tai-po-detective-poster.png",
                "http://myrss.nu/drama/info/2004", "2024-03-01 10:00:00"));
        box.put(new BookmarkEntity(0, TEMPLE, "http://hkfree.co/poster/love-at-temple-street-poster.png",
                "http://myrss.nu/drama/info/2003", "2024-03-05 10:00:00"));
        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.grid_view);
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals(Arrays.asList(TEMPLE, TAI_PO), titles(grid));

        grid.getChildAt(0).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("2003", opened.intent.getStringExtra("movieId"));
        MovieDetailsActivity details = Robolectric.buildActivity(MovieDetailsActivity.class, opened.intent).setup().get();
        details.findViewById(R.id.bookmark).performClick();
        TestSupport.settle(100);
        details.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());

        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals(Collections.singletonList(TAI_PO), titles(grid));
        assertEquals(1, box.query().build().find().size());
    }
}
