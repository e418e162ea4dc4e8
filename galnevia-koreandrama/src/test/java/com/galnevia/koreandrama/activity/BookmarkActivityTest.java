/*
 * Checks that the bookmark grid lists bookmarks newest first and drops a drama once it is
 * unbookmarked on its details screen. The test seeds two bookmarks into the app's ObjectBox store,
 * opens the grid and clicks a tile to start the details screen for a result. It toggles the
 * bookmark off there and forwards the details result back to the grid by hand. A drama server from
 * TestSupport is started for each test instance so the details screen has data to load, and it is
 * stopped after the test.
 */
package com.galnevia.koreandrama.activity;

import static com.galnevia.koreandrama.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.galnevia.koreandrama.R;
import com.galnevia.koreandrama.TestSupport;
import com.galnevia.koreandrama.entity.BookmarkEntity;

import io.objectbox.Box;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.DramaServer;

@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {
    /**
     * Starts in a field initializer, so each test method gets its own server; stopServer shuts it
     * down afterwards.
     */
    private final DramaServer server = TestSupport.startServer();

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Reads the trimmed title of a grid child by child index, which is not the adapter position,
     * so it only sees tiles that are currently laid out.
     */
    private static String title(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.child_title)).getText().toString().trim();
    }

    @Test
    public void listsNewestFirstAndDropsADramaUnbookmarkedFromIt() {
        Box<BookmarkEntity> bookmarks = ((App) RuntimeEnvironment.getApplication()).getBoxStore().boxFor(BookmarkEntity.class);
        // Both ids are 0, so ObjectBox assigns new ids on put. The second bookmark has the later
        // timestamp (2024-03-02 against 2024-03-01), so a newest-first grid puts it at index 0.
        bookmarks.put(new BookmarkEntity(0, "Moonlit Garden - 달빛 정원", "http://hkfree.co/poster/moonlit-garden-poster.png",
                "http://rss-feed.example/drama/info/1005", "2024-03-01 10:00:00"));
        bookmarks.put(new BookmarkEntity(0, "Second Love Letter - 두 번째 편지", "http://hkfree.co/poster/second-love-letter-poster.png",
                "http://rss-feed.example/drama/info/1004", "2024-03-02 10:00:00"));

        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.grid_view);
        waitUntil(() -> grid.getChildCount() == 2);
        assertEquals("Second Love Letter - 두 번째 편지", title(grid, 0));
        assertEquals("Moonlit Garden - 달빛 정원", title(grid, 1));

        // The first tile must start the details screen for a result, with movieId equal to the
        // last segment of its info URL, 1004.
        grid.getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MovieDetailsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("1004", started.intent.getStringExtra("movieId"));

        MovieDetailsActivity details = Robolectric.buildActivity(MovieDetailsActivity.class, started.intent).setup().get();
        details.findViewById(R.id.bookmark).performClick();
        // ButterKnife's click debouncing turns clicks on again from the main looper
        TestSupport.settle(100);
        // Leaving details after the toggle must report RESULT_OK, which tells the grid to reload.
        details.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());

        // The test delivers the details result to the grid itself. After that, the grid must drop
        // the unbookmarked drama from both its adapter and the store, leaving only Moonlit Garden.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        waitUntil(() -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);
        assertEquals("Moonlit Garden - 달빛 정원", title(grid, 0));
        assertEquals(1, bookmarks.query().build().find().size());
    }
}
