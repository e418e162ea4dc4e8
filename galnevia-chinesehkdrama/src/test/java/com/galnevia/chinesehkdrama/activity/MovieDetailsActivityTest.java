/*
 * Robolectric tests that open MovieDetailsActivity with an intent from details() and read its
 * RecyclerView, where position 0 is the header row and each later position is one episode. start()
 * builds the activity and blocks until the first page of episodes is shown. header(),
 * clickEpisode() and scrollToTheEnd() then read or drive that same list through the shared
 * activity and list fields. Every test begins with TestSupport online, and the paging tests first
 * hand TestSupport their own map of feed pages. History and bookmarks live in ObjectBox boxes
 * taken from App, which the tests fill or read around the activity.
 */
package com.galnevia.chinesehkdrama.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnevia.chinesehkdrama.R;
import com.galnevia.chinesehkdrama.TestSupport;
import com.galnevia.chinesehkdrama.entity.BookmarkEntity;
import com.galnevia.chinesehkdrama.entity.HistoryEntity;

import org.junit.Before;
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

import io.objectbox.Box;

/** A drama's details: header, paged episodes, sources, player and bookmark. */
@RunWith(RobolectricTestRunner.class)
public class MovieDetailsActivityTest {

    /**
     * Each drama name joins an English and a Chinese title with " - ", and the header shows the
     * two halves as title and subtitle; WebViewActivityTest reuses TAI_PO.
     */
    static final String TEMPLE_STREET = "Love at Temple Street - 廟街之戀";
    static final String TAI_PO = "Tai Po Detective - 大埔神探";

    private MovieDetailsActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        TestSupport.online();
    }

    /** The intent a category tab sends for a drama of the stand-in server. */
    static Intent details(String name, int id, String slug) {
        // movieId travels as a String, so the int id is converted. The poster name comes from the
        // slug, and movieUrl ends in the id, which the bookmark test reads back as dramaUrl.
        return new Intent(RuntimeEnvironment.getApplication(), MovieDetailsActivity.class)
                .putExtra("movieName", name)
                .putExtra("movieId", String.valueOf(id))
                .putExtra("moviePoster", "http://hkfree.co/poster/" + slug + "-poster.png")
                .putExtra("movieUrl", "http://myrss.nu/drama/info/" + id);
    }

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(MovieDetailsActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.recycler_view);
        // Both checks are needed: a count above one means at least one episode besides the header,
        // and a hidden loading view means the first load has finished.
        TestSupport.waitFor("the episodes", () -> list.getAdapter().getItemCount() > 1
                && activity.findViewById(R.id.loading_view).getVisibility() == View.GONE);
    }

    /** A feed page's items: episodes first to last of film 1, enough for a list that can scroll. */
    private static String episodes(int first, int last) {
        StringBuilder items = new StringBuilder();
        for (int i = first; i <= last; i++) {
            items.append(TestSupport.item("Episode " + i, "Episode " + i, "http://irss.se/play/1/" + i));
        }
        return items.toString();
    }

    /** Scrolls to the end of the episodes and waits for the page request that this starts. */
    private void scrollToTheEnd() {
        SwipeRefreshLayout swiper = activity.findViewById(R.id.swiper);
        // Scrolling up first makes the scroll down move the list even when an earlier call left it
        // at the end.
        list.scrollBy(0, -3000);
        list.scrollBy(0, 3000);
        // Checks that the scroll really started a page request; without this, a scroll that
        // triggered nothing would pass the following wait at once.
        assertTrue(swiper.isRefreshing());
        TestSupport.waitFor("the page", () -> !swiper.isRefreshing());
    }

    private String header(int id) {
        TextView text = list.getLayoutManager().findViewByPosition(0).findViewById(id);
        // Null stands for a hidden field, so callers can wait for the field to appear. Position 0
        // must already be laid out, which the waits before each header read make sure of.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    private Intent clickEpisode(int number) {
        // Episode n sits at position n because the header takes position 0, and the row must be
        // laid out before it can be clicked.
        list.scrollToPosition(number);
        TestSupport.waitFor("episode " + number, () -> list.getLayoutManager().findViewByPosition(number) != null);
        list.getLayoutManager().findViewByPosition(number).performClick();
        final Intent[] next = new Intent[1];
        // The wait ends on either a started activity or a dialog. ProgressDialog extends
        // AlertDialog, so a loading spinner is excluded, and the method returns null when a
        // chooser opened instead of the player.
        TestSupport.waitFor("the player", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                || ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return next[0];
    }

    @Test
    public void headerComesFromTheDetailPageAndEpisodesArePaged() {
        // Formatted to the second, so the history entry counts as just watched and gives the "Just
        // now" line.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Box<HistoryEntity> history = App.getApp().getBoxStore().boxFor(HistoryEntity.class);
        history.put(new HistoryEntity(0, TEMPLE_STREET, "2003", "", "http://irss.se/play/2003/3/1", "Episode 3", now));

        start(details(TEMPLE_STREET, 2003, "love-at-temple-street"));
        // Cast and description come from the detail page and arrive after the episodes, so they
        // need a separate wait.
        TestSupport.waitFor("the details", () -> header(R.id.cast) != null && header(R.id.description) != null);
        assertEquals("Cast: Leung Wing-yan, Cheung Ho-man", header(R.id.cast));
        assertEquals("A fortune teller falls for the stall owner next door.", header(R.id.description));
        assertEquals("Love at Temple Street", header(R.id.title));
        assertEquals("廟街之戀", header(R.id.subtitle));
        assertEquals("Last seen episode: Episode 3", header(R.id.last_play_episode));
        assertEquals("Last seen: Just now", header(R.id.last_play));

        // Eight episodes, five a page: scrolling to the end brings page 2, without the feed's
        // next/back entries; the header then counts them all.
        assertEquals(1 + 5, list.getAdapter().getItemCount());
        // This is a plain scroll down, unlike scrollToTheEnd: only the count of 1 header plus 8
        // episodes marks page 2 as loaded.
        list.scrollBy(0, 3000);
        TestSupport.waitFor("page 2", () -> list.getAdapter().getItemCount() == 1 + 8);
        list.scrollToPosition(0);
        // The episode count is read after page 2 has arrived, so it shows all 8 episodes rather
        // than the first 5.
        TestSupport.waitFor("the count", () -> list.getLayoutManager().findViewByPosition(0) != null && header(R.id.episode) != null);
        assertEquals("Episodes: 8", header(R.id.episode));
    }

    @Test
    public void anEpisodeWithSourcesOpensTheChooserThenThePlayer() {
        start(details(TEMPLE_STREET, 2003, "love-at-temple-street"));
        // Null means a dialog opened instead of the player; this episode offers two sources.
        assertNull(clickEpisode(2));
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        assertEquals("Mirror A", chooser.getListView().getAdapter().getItem(0));

        // Picking the second entry starts the player with that source's URL, the episode label and
        // the drama name.
        shadowOf(chooser).clickOnItem(1);
        final Intent[] next = new Intent[1];
        TestSupport.waitFor("the player", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(WebViewActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("http://irss.se/play/2003/2/2", next[0].getStringExtra("URL"));
        assertEquals("Episode 2", next[0].getStringExtra("movieEpisode"));
        assertEquals(TEMPLE_STREET, next[0].getStringExtra("movieName"));
    }

    @Test
    public void anEpisodeWithAPageOpensThePlayer() {
        start(details(TAI_PO, 2004, "tai-po-detective"));
        // No chooser here: the click starts the player directly, so clickEpisode returns its
        // intent.
        Intent player = clickEpisode(1);
        assertNotNull(player);
        assertEquals(WebViewActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://irss.se/play/2004/1", player.getStringExtra("URL"));
        assertEquals("Episode 1", player.getStringExtra("movieEpisode"));
    }

    @Test
    public void theBookmarkTogglesOnAndOff() {
        start(details(TAI_PO, 2004, "tai-po-detective"));
        Box<BookmarkEntity> bookmarks = App.getApp().getBoxStore().boxFor(BookmarkEntity.class);
        ImageView bookmark = activity.findViewById(R.id.bookmark);
        assertEquals(R.drawable.ic_bookmark_default, shadowOf(bookmark.getDrawable()).getCreatedFromResId());

        TestSupport.tap(bookmark);
        // One tap stores a single entry holding the drama's name and its movieUrl extra, and
        // switches the icon.
        BookmarkEntity saved = bookmarks.query().build().findFirst();
        assertEquals(TAI_PO, saved.dramaName);
        assertEquals("http://myrss.nu/drama/info/2004", saved.dramaUrl);
        assertEquals(R.drawable.ic_bookmark, shadowOf(bookmark.getDrawable()).getCreatedFromResId());

        TestSupport.tap(bookmark);
        // The second tap removes the entry, so the box is empty and findFirst returns null.
        assertNull(bookmarks.query().build().findFirst());
        assertEquals(R.drawable.ic_bookmark_default, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFailedEpisodeLoadOffersRetry() throws Exception {
        // The connection goes offline before the build, so the activity is created here instead of
        // through start(), whose wait for episodes would never end.
        TestSupport.offline();
        activity = Robolectric.buildActivity(MovieDetailsActivity.class, details(TAI_PO, 2004, "tai-po-detective")).setup().get();
        View retry = activity.findViewById(R.id.retry_view);
        TestSupport.waitFor("the retry view", () -> retry.getVisibility() == View.VISIBLE);

        TestSupport.online();
        TestSupport.click(activity.findViewById(R.id.retry_btn));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestSupport.waitFor("the episodes", () -> list.getAdapter().getItemCount() == 1 + 5);
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void theFeedsNavigationEntriesAreNotListedAsEpisodes() throws Exception {
        Map<String, String> feeds = new ConcurrentHashMap<>();
        // Page 1 holds twenty episodes, enough to scroll, followed by a next entry pointing at
        // page 2.
        feeds.put("/drama/info/1/1", episodes(1, 20) + TestSupport.next("http://myrss.nu/drama/info/1/2"));
        // A middle page whose next entry links with a page parameter, then a last page that holds
        // nothing but its back entry.
        feeds.put("/drama/info/1/2", episodes(21, 22) + TestSupport.next("http://myrss.nu/drama/info.php?film=1&page=3")
                + TestSupport.back("http://myrss.nu/drama/info/1/1"));
        feeds.put("/drama/info/1/3", TestSupport.back("http://myrss.nu/drama/info/1/2"));
        TestSupport.feeds(feeds);
        start(details("Drama", 1, "drama"));
        assertEquals(1 + 20, list.getAdapter().getItemCount());

        scrollToTheEnd();
        // Page 2 adds its two episodes for 1 + 22; its next and back entries are dropped.
        assertEquals(1 + 22, list.getAdapter().getItemCount());
        scrollToTheEnd();
        // The second scroll still starts a request, and the count stays at 1 + 22.
        assertEquals(1 + 22, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedEpisodePageLoadsOnTheNextScrollAndTheFooterShowsOnlyWhileLoading() throws Exception {
        Map<String, String> feeds = new ConcurrentHashMap<>();
        feeds.put("/drama/info/1/1", episodes(1, 20) + TestSupport.next("http://myrss.nu/drama/info/1/2"));
        TestSupport.feeds(feeds);
        start(details("Drama", 1, "drama"));
        // The footer shows only once the user has touched the screen.
        activity.onUserInteraction();
        View footer = activity.findViewById(R.id.load_more_layout);

        // Page 2 fails once (the host has no page 2 yet); the next scroll to the end asks for it
        // again.
        list.scrollBy(0, 3000);
        assertEquals(View.VISIBLE, footer.getVisibility());
        TestSupport.waitFor("the failed page", () -> !((SwipeRefreshLayout) activity.findViewById(R.id.swiper)).isRefreshing());
        assertEquals(View.GONE, footer.getVisibility());
        // Putting page 2 into the shared map lets the repeated request succeed, adding three more
        // episodes for 1 + 23.
        feeds.put("/drama/info/1/2", episodes(21, 23));
        scrollToTheEnd();
        assertEquals(1 + 23, list.getAdapter().getItemCount());
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void aPosterNamingNoDetailPageOrNoPosterStillShowsTheDrama() {
        start(details(TAI_PO, 2004, "tai-po-detective").putExtra("moviePoster", "http://hkfree.co/poster/cover.png"));
        assertEquals(1 + 5, list.getAdapter().getItemCount());

        // With no poster at all, the list still loads, and the title is the English half of
        // movieName.
        start(details(TAI_PO, 2004, "tai-po-detective").putExtra("moviePoster", (String) null));
        assertEquals(1 + 5, list.getAdapter().getItemCount());
        TestSupport.waitFor("the header", () -> list.getLayoutManager().findViewByPosition(0) != null);
        assertEquals("Tai Po Detective", header(R.id.title));
    }
}
