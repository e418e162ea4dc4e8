/*
 * Tests the drama details screen. Its RecyclerView has a header at position 0 (title, subtitle,
 * cast, description, episode count, last-seen info) followed by episode rows loaded page by page.
 * Each test opens the screen with the intent a category tab sends. The tests cover the header,
 * paging to the end, bookmark toggling, episodes that show a source chooser or start the player
 * directly, retry after a failed load, skipping of "next" and "back" entries, and missing or
 * dashless posters. Paging tests stop the drama server and serve drama 77's pages from a map
 * instead; stopServer stops whichever servers are set.
 */
package com.galnevia.koreandrama.activity;

import static com.galnevia.koreandrama.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnevia.koreandrama.R;
import com.galnevia.koreandrama.TestSupport;
import com.galnevia.koreandrama.entity.BookmarkEntity;
import com.galnevia.koreandrama.entity.BookmarkEntity_;
import com.galnevia.koreandrama.entity.HistoryEntity;
import com.sun.net.httpserver.HttpServer;

import io.objectbox.Box;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.DramaServer;

@RunWith(RobolectricTestRunner.class)
public class MovieDetailsActivityTest {
    /**
     * Not final, because failedEpisodeLoadOffersRetry replaces it with a new server, which
     * stopServer must then stop.
     */
    private DramaServer server = TestSupport.startServer();
    private HttpServer feeds;

    @After
    public void stopServer() {
        server.stop();
        if (feeds != null) {
            feeds.stop(0);
        }
    }

    /** Serves the given episode pages of drama 77 in place of the stand-in server. */
    private Map<String, String> serveEpisodes(String... pages) {
        server.stop();
        Map<String, String> items = new ConcurrentHashMap<>();
        // pages[0] is served as page 1, pages[1] as page 2, and so on.
        for (int i = 0; i < pages.length; i++) {
            items.put("/drama/info/77/" + (i + 1), pages[i]);
        }
        feeds = TestSupport.serveFeeds(items);
        // The map is returned so a test can add or replace pages while the server is running.
        return items;
    }

    /**
     * Joins one item per episode from first to last inclusive, each linking to drama 77's play URL
     * for that number; first > last gives an empty string.
     */
    private static String episodes(int first, int last) {
        StringBuilder items = new StringBuilder();
        for (int i = first; i <= last; i++) {
            items.append(TestSupport.item("Episode " + i, "", "http://irss.se/play/77/" + i));
        }
        return items.toString();
    }

    /** The intent a category tab sends for a drama of the stand-in server. */
    static Intent detailsIntent(int id, String name, String slug) {
        // The id goes both into movieId and into the info URL. The poster file name is the slug
        // followed by "-poster.png".
        return new Intent(RuntimeEnvironment.getApplication(), MovieDetailsActivity.class)
                .putExtra("movieName", name)
                .putExtra("movieId", String.valueOf(id))
                .putExtra("moviePoster", "http://hkfree.co/poster/" + slug + "-poster.png")
                .putExtra("movieUrl", "http://rss-feed.example/drama/info/" + id);
    }

    /**
     * Returns null for a field that is not VISIBLE, so assertions can tell a hidden field from
     * empty text.
     */
    private static String text(View header, int id) {
        TextView view = header.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /**
     * rows counts the header plus the episode rows. Waiting for position 1 to be bound lets
     * callers click the first episode right away.
     */
    private static MovieDetailsActivity open(Intent intent, int rows) {
        MovieDetailsActivity activity = Robolectric.buildActivity(MovieDetailsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(1) != null);
        return activity;
    }

    @Test
    public void headerEpisodesPagesAndBookmarkToggle() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TestSupport.syncClock();
        Box<HistoryEntity> history = ((App) RuntimeEnvironment.getApplication()).getBoxStore().boxFor(HistoryEntity.class);
        // A history entry for 1003 stamped now, which the header must show as last-seen episode 2,
        // "Just now".
        history.put(new HistoryEntity(0, "Love in Seoul Rain - 서울의 비", "1003", "", "", "Episode 2", format.format(new Date())));

        MovieDetailsActivity activity = open(detailsIntent(1003, "Love in Seoul Rain - 서울의 비", "love-in-seoul-rain"), 6);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // text() returns null while the cast field is hidden, so this waits for it to become
        // visible.
        waitUntil(() -> text(list.findViewHolderForAdapterPosition(0).itemView, R.id.cast) != null);
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        // The header splits the drama name at " - " into a title and a subtitle.
        assertEquals("Love in Seoul Rain", text(header, R.id.title));
        assertEquals("서울의 비", text(header, R.id.subtitle));
        assertEquals("Cast: Kim Min-jun, Lee Seo-yeon", text(header, R.id.cast));
        assertEquals("Two strangers share an umbrella and then a secret.", text(header, R.id.description));
        assertEquals("Last seen episode: Episode 2", text(header, R.id.last_play_episode));
        assertEquals("Last seen: Just now", text(header, R.id.last_play));

        // scrolling down to the end of page 1 (5 episodes and "next") loads page 2, the last
        list.scrollBy(0, 2000);
        // 9 rows are the header plus 8 episodes, so the "next" entry never becomes a row.
        waitUntil(() -> list.getAdapter().getItemCount() == 9);
        // Scrolling back binds the header again, so its updated episode count can be read.
        list.scrollToPosition(0);
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && "Episodes: 8".equals(text(list.findViewHolderForAdapterPosition(0).itemView, R.id.episode)));

        Box<BookmarkEntity> bookmarks = ((App) activity.getApplication()).getBoxStore().boxFor(BookmarkEntity.class);
        ImageView bookmark = activity.findViewById(R.id.bookmark);
        // The first click stores a bookmark with the movieUrl extra as dramaUrl and switches the
        // icon to ic_bookmark.
        bookmark.performClick();
        BookmarkEntity saved = bookmarks.query().equal(BookmarkEntity_.dramaName, "Love in Seoul Rain - 서울의 비").build().findFirst();
        assertEquals("http://rss-feed.example/drama/info/1003", saved.dramaUrl);
        assertEquals(R.drawable.ic_bookmark, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
        // Without this pause, the second click would be swallowed by the debouncing described at
        // the end of this test.
        TestSupport.settle(100);
        bookmark.performClick();
        // The second click deletes the record and restores ic_bookmark_default.
        assertNull(bookmarks.query().equal(BookmarkEntity_.dramaName, "Love in Seoul Rain - 서울의 비").build().findFirst());
        assertEquals(R.drawable.ic_bookmark_default, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
        // ButterKnife's click debouncing turns clicks on again from the main looper
        TestSupport.settle(100);
    }

    @Test
    public void episodeWithSourcesOpensChooserAndEpisodePageOpensPlayer() {
        MovieDetailsActivity activity = open(detailsIntent(1003, "Love in Seoul Rain - 서울의 비", "love-in-seoul-rain"), 6);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Position 1 is Episode 1 of drama 1003. A ProgressDialog may appear first, so the wait
        // skips it and takes the chooser AlertDialog.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Mirror B", shadowOf(chooser).getItems()[1].toString());
        // Picking index 1, Mirror B, must start WebViewActivity with that source's URL, ending in
        // /1003/1/2.
        shadowOf(chooser).clickOnItem(1);
        Intent[] play = new Intent[1];
        // The one-slot array lets the lambda hand back the intent it found.
        waitUntil(() -> (play[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(WebViewActivity.class.getName(), play[0].getComponent().getClassName());
        assertEquals("http://irss.se/play/1003/1/2", play[0].getStringExtra("URL"));
        assertEquals("Episode 1", play[0].getStringExtra("movieEpisode"));

        // Drama 1004 loads 5 rows: the header and four episodes. Clicking position 3, Episode 3,
        // starts the player at once with no chooser.
        MovieDetailsActivity plain = open(detailsIntent(1004, "Second Love Letter - 두 번째 편지", "second-love-letter"), 5);
        RecyclerView episodes = plain.findViewById(R.id.recycler_view);
        episodes.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent direct = shadowOf(plain).getNextStartedActivity();
        assertNotNull(direct);
        assertEquals("http://irss.se/play/1004/3", direct.getStringExtra("URL"));
        assertEquals("Episode 3", direct.getStringExtra("movieEpisode"));
        assertEquals("1004", direct.getStringExtra("movieId"));
    }

    @Test
    public void failedEpisodeLoadOffersRetry() {
        // Stopping the server and using the closed port makes the first episode load fail.
        server.stop();
        TestSupport.useClosedPort();
        MovieDetailsActivity activity = Robolectric.buildActivity(MovieDetailsActivity.class,
                detailsIntent(1004, "Second Love Letter - 두 번째 편지", "second-love-letter")).setup().get();
        waitUntil(() -> activity.findViewById(R.id.retry_view).getVisibility() == View.VISIBLE);

        // The new server is started before the retry click, so the retried load can succeed and
        // show the header plus four episodes.
        server = TestSupport.startServer();
        TestSupport.click(activity.findViewById(R.id.retry_btn));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
        assertEquals(View.GONE, activity.findViewById(R.id.retry_view).getVisibility());
    }

    @Test
    public void pagedNextAndBackEntriesAndALoneBackAreNotEpisodes() {
        String info = "http://rss-feed.example/drama/info/77";
        // Three pages: 1 holds episodes 1-5 and a "next" link with page=2 in its query; 2 holds
        // episodes 6-10, a "next" link and a "back" link; 3 holds only a "back" link.
        serveEpisodes(episodes(1, 5) + TestSupport.next(info + "?x&page=2"),
                // a middle page: "next" with a page parameter, then "back"
                episodes(6, 10) + TestSupport.next(info + "?x&page=3") + TestSupport.back(info + "/1"),
                // a last page holding only its "back" entry
                TestSupport.back(info + "/2"));
        // 6 rows are the header plus episodes 1-5.
        MovieDetailsActivity activity = open(detailsIntent(77, "Paged Drama - 페이지", "paged-drama"), 6);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        SwipeRefreshLayout swiper = activity.findViewById(R.id.swiper);
        // The first scroll loads page 2, giving 11 rows. The second scroll asks for page 3, which
        // holds only "back", so the count stays at 11 and the header reads 10 episodes.
        list.scrollBy(0, 5000);
        waitUntil(() -> list.getAdapter().getItemCount() >= 11 && !swiper.isRefreshing());
        list.scrollBy(0, 5000);
        list.scrollToPosition(0);
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && "Episodes: 10".equals(text(list.findViewHolderForAdapterPosition(0).itemView, R.id.episode)));
        assertEquals(11, list.getAdapter().getItemCount());
    }

    @Test
    public void failedPageLoadsOnTheNextScrollAndTheFooterGoes() {
        // Only page 1 is served; page 2 has no entry, which makes its first request fail.
        Map<String, String> items = serveEpisodes(episodes(1, 5) + TestSupport.next("http://rss-feed.example/drama/info/77/2"));
        MovieDetailsActivity activity = open(detailsIntent(77, "Paged Drama - 페이지", "paged-drama"), 6);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        View footer = activity.findViewById(R.id.load_more_layout);
        SwipeRefreshLayout swiper = activity.findViewById(R.id.swiper);
        // the user's touch, then the end of the list asks for page 2, which fails once
        activity.onUserInteraction();
        list.scrollBy(0, 5000);
        // The load-more footer shows while page 2 is being requested and must hide once the
        // request fails.
        assertEquals(View.VISIBLE, footer.getVisibility());
        waitUntil(() -> !swiper.isRefreshing());
        assertEquals(View.GONE, footer.getVisibility());

        // Page 2 now holds episodes 6-7 and a "back" link that must not become a row, so the count
        // goes from 6 to 8.
        items.put("/drama/info/77/2", episodes(6, 7) + TestSupport.back("http://rss-feed.example/drama/info/77/1"));
        // Scrolling up first means the next scroll down reaches the end of the list again and
        // triggers a new request.
        list.scrollBy(0, -300);
        list.scrollBy(0, 5000);
        assertEquals(View.VISIBLE, footer.getVisibility());
        waitUntil(() -> list.getAdapter().getItemCount() == 8);
        waitUntil(() -> !swiper.isRefreshing());
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void missingPosterOrOneWithoutDashStillShowsTheDrama() {
        Intent noPoster = detailsIntent(1004, "Second Love Letter - 두 번째 편지", "second-love-letter");
        // Without a poster extra, the header must still show the title taken from the name.
        noPoster.removeExtra("moviePoster");
        RecyclerView list = open(noPoster, 5).findViewById(R.id.recycler_view);
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Second Love Letter", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.title));

        // A poster file name without a dash must still open the drama; open() fails the test if
        // the 5 rows never appear.
        Intent plainPoster = detailsIntent(1004, "Second Love Letter - 두 번째 편지", "second-love-letter")
                .putExtra("moviePoster", "http://hkfree.co/poster/cover.png");
        open(plainPoster, 5);
    }
}
