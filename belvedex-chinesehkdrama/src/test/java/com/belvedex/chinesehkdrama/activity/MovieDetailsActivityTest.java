/*
 * Tests the details screen opened with the intent a category page sends. The header's title, cast
 * and description come from the drama's page, and its last-seen lines come from the history store.
 * The tests cover episodes that arrive five per page, and episodes that offer a source chooser
 * versus those that open the player directly. They also cover the bookmark toggle, a missing or
 * dashless poster, and paging that asks a failed page again and drops Next and Back entries.
 */
package com.belvedex.chinesehkdrama.activity;

import static com.belvedex.chinesehkdrama.TestSupport.TAI_PO;
import static com.belvedex.chinesehkdrama.TestSupport.TEMPLE;
import static com.belvedex.chinesehkdrama.TestSupport.details;
import static com.belvedex.chinesehkdrama.TestSupport.item;
import static com.belvedex.chinesehkdrama.TestSupport.items;
import static com.belvedex.chinesehkdrama.TestSupport.settle;
import static com.belvedex.chinesehkdrama.TestSupport.text;
import static com.belvedex.chinesehkdrama.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.belvedex.chinesehkdrama.R;
import com.belvedex.chinesehkdrama.TestSupport;
import com.belvedex.chinesehkdrama.entity.BookmarkEntity;
import com.belvedex.chinesehkdrama.entity.BookmarkEntity_;
import com.belvedex.chinesehkdrama.entity.HistoryEntity;

import com.sun.net.httpserver.HttpServer;

import io.objectbox.Box;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A drama's details. */
@RunWith(RobolectricTestRunner.class)
public class MovieDetailsActivityTest {

    @Before
    public void setUp() {
        TestSupport.useServer();
    }

    /**
     * Opens a drama and waits for the header plus its first five episodes in the adapter. It also
     * waits for more than three children to be laid out, so callers can tap children 1 and 2.
     */
    private static MovieDetailsActivity open(int id) {
        MovieDetailsActivity activity = Robolectric.buildActivity(MovieDetailsActivity.class, details(id)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The header and the first page of five episodes.
        waitFor(() -> list.getAdapter().getItemCount() == 6 && list.getChildCount() > 3);
        return activity;
    }

    /**
     * The player is started after asynchronous work, so this waits for a started activity. It then
     * checks that activity is WebViewActivity with the given episode label and returns its URL
     * extra.
     */
    private static String startedPlayer(MovieDetailsActivity activity, String episode) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(episode, intent.getStringExtra("movieEpisode"));
        return intent.getStringExtra("URL");
    }

    @Test
    public void headerComesFromTheDetailPageAndHistoryAndEpisodesArePaged() {
        ((App) RuntimeEnvironment.getApplication()).getBoxStore().boxFor(HistoryEntity.class)
                .put(new HistoryEntity(0, TEMPLE, "2003", "", "", "Episode 2", TestSupport.nowStamp()));
        // The TEMPLE history row put just before this is what fills the header's last-seen lines.
        MovieDetailsActivity activity = open(2003);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The cast line becomes visible later than the episode list, so this waits for the drama
        // page's data to reach the header.
        waitFor(() -> list.getChildAt(0).findViewById(R.id.cast).getVisibility() == View.VISIBLE);
        View header = list.getChildAt(0);
        assertEquals("Love at Temple Street", text(header, R.id.title));
        assertEquals("廟街之戀", text(header, R.id.subtitle));
        assertEquals("Cast: Leung Wing-yan, Cheung Ho-man", text(header, R.id.cast));
        assertEquals("A fortune teller falls for the stall owner next door.", text(header, R.id.description));
        assertEquals("Last seen episode: Episode 2", text(header, R.id.last_play_episode));
        assertEquals("Last seen: Just now", text(header, R.id.last_play));
        assertEquals("Episode 1", text(list.getChildAt(1), R.id.episode));

        list.scrollBy(0, 2000);
        // Scrolling loads more episodes: 9 items are the header plus 8 episodes.
        waitFor(() -> list.getAdapter().getItemCount() == 9);
        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // The header view is fetched again because the old child 0 may have been recycled while
        // scrolling.
        header = list.findViewHolderForAdapterPosition(0).itemView;
        // The header's count follows the episodes loaded so far, not just the first page.
        assertEquals("Episodes: 8", text(header, R.id.episode));
    }

    @Test
    public void episodeWithSourcesOpensTheChooserAndOneWithAPageOpensThePlayer() {
        MovieDetailsActivity activity = open(2003);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Episode 1 of 2003 lists its sources rather than linking a page.
        list.getChildAt(1).performClick();
        // A ProgressDialog may come up first while sources load, so this waits until the latest
        // dialog is the chooser.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"Mirror A", "Mirror B"}, shadowOf(chooser).getItems());
        // Item 1 is the second source, and the player gets that source's address.
        shadowOf(chooser).clickOnItem(1);
        assertEquals("http://irss.se/play/2003/1/2", startedPlayer(activity, "Episode 1"));

        MovieDetailsActivity other = open(2004);
        ((RecyclerView) other.findViewById(R.id.recycler_view)).getChildAt(2).performClick();
        assertEquals("http://irss.se/play/2004/2", startedPlayer(other, "Episode 2"));
    }

    @Test
    public void bookmarkTogglesOnAndOff() {
        MovieDetailsActivity activity = open(2004);
        Box<BookmarkEntity> box = ((App) activity.getApplication()).getBoxStore().boxFor(BookmarkEntity.class);
        ImageView bookmark = activity.findViewById(R.id.bookmark);
        // The default icon shows while the drama is not bookmarked.
        assertEquals(R.drawable.ic_bookmark_default, shadowOf(bookmark.getDrawable()).getCreatedFromResId());

        bookmark.performClick();
        // The click stores the row at once, with the poster and address taken from the intent.
        BookmarkEntity saved = box.query().equal(BookmarkEntity_.dramaName, TAI_PO).build().findFirst();
        assertEquals("http://hkfree.co/poster/tai-po-detective-poster.png", saved.dramaPoster);
        assertEquals("http://myrss.nu/drama/info/2004", saved.dramaUrl);
        assertEquals(R.drawable.ic_bookmark, shadowOf(bookmark.getDrawable()).getCreatedFromResId());

        // Without this pause the second click would be ignored, as the closing note explains.
        settle(100);
        bookmark.performClick();
        assertNull(box.query().equal(BookmarkEntity_.dramaName, TAI_PO).build().findFirst());
        assertEquals(R.drawable.ic_bookmark_default, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
        // ButterKnife takes clicks again once its re-enabling runs on the main looper.
        settle(100);
    }

    @Test
    public void missingPosterOrOneWithoutADashStillShowsTheDrama() {
        // One case with no poster and one whose file name has no dash.
        for (String poster : new String[]{null, "http://hkfree.co/poster/poster.png"}) {
            Intent intent = details(2004).putExtra("moviePoster", poster);
            if (poster == null) {
                // putExtra with null keeps the key, so it is removed to make the extra absent.
                intent.removeExtra("moviePoster");
            }
            MovieDetailsActivity activity = Robolectric.buildActivity(MovieDetailsActivity.class, intent).setup().get();
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            waitFor(() -> list.getAdapter().getItemCount() == 6 && list.getChildCount() > 3);
            // The header title still shows in both cases.
            assertEquals("Tai Po Detective", text(list.getChildAt(0), R.id.title));
        }
    }

    @Test
    public void failedEpisodePageIsAskedAgainTheFooterHidesAndPagingEntriesAreDropped() {
        Map<String, String> feeds = new ConcurrentHashMap<>();
        List<String> asked = new CopyOnWriteArrayList<>();
        String link = "http://myrss.nu/drama/info?film=2004&page=";
        // Only page 1 exists, 20 episodes and Next, so page 2 first gets a 500.
        feeds.put("/drama/info/2004/1", items("Episode ", 1, 20) + item("Next", "next", link + 2));
        HttpServer host = TestSupport.useFeeds(feeds, asked);
        try {
            MovieDetailsActivity activity = Robolectric.buildActivity(MovieDetailsActivity.class, details(2004)).setup().get();
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            View footer = activity.findViewById(R.id.load_more_layout);
            // 21 items are the header plus 20 episodes.
            waitFor(() -> list.getAdapter().getItemCount() == 21);
            activity.onUserInteraction();
            // Page 2 fails once.
            list.scrollBy(0, 100000);
            waitFor(() -> asked.contains("/drama/info/2004/2"));
            settle(300);
            // After the failure the load-more footer is hidden again.
            assertEquals(View.GONE, footer.getVisibility());

            // Page 2 ends "next, back" with a paged next link; page 3 holds only a back entry.
            feeds.put("/drama/info/2004/2", items("Episode ", 21, 21) + item("Next", "next", link + 3) + item("Back", "back", link + 1));
            // Page 3 holds only a Back entry.
            feeds.put("/drama/info/2004/3", item("Back", "back", link + 2));
            list.scrollBy(0, -500);
            // Scrolling up and then down to the end again is what makes the list ask page 2 again.
            list.scrollBy(0, 100000);
            // 22 items: one new episode, with that page's Next and Back entries dropped.
            waitFor(() -> list.getAdapter().getItemCount() == 22);
            settle(300);
            assertEquals(View.GONE, footer.getVisibility());
            list.scrollBy(0, -500);
            list.scrollBy(0, 100000);
            waitFor(() -> asked.contains("/drama/info/2004/3"));
            settle(300);
            // Page 3 was asked but held only Back, so the count stays at 22.
            assertEquals(22, list.getAdapter().getItemCount());
        } finally {
            // Stopped in finally so the host never outlives the test.
            host.stop(0);
        }
    }
}
