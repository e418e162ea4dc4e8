/*
 * Tests the main screen's six category tabs. Each tab is a fragment whose RecyclerView lists one
 * channel's feed. The tests cover paging and pull-to-refresh, opening a tapped drama, and the logo
 * per tab and language. They also cover retry after a failed load, dropping Next and Back entries,
 * asking a failed page again on the next scroll, and the toolbar actions. Most tests use the
 * server's data. Two swap in a host of their own through useFeeds and stop it in finally.
 */
package com.belvedex.chinesehkdrama.activity;

import static com.belvedex.chinesehkdrama.TestSupport.item;
import static com.belvedex.chinesehkdrama.TestSupport.items;
import static com.belvedex.chinesehkdrama.TestSupport.settle;
import static com.belvedex.chinesehkdrama.TestSupport.tap;
import static com.belvedex.chinesehkdrama.TestSupport.titles;
import static com.belvedex.chinesehkdrama.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.belvedex.chinesehkdrama.R;
import com.belvedex.chinesehkdrama.TestSupport;
import com.belvedex.chinesehkdrama.fragment.ChineseDramaCanFragment;
import com.belvedex.chinesehkdrama.fragment.ChineseDramaEnFragment;
import com.belvedex.chinesehkdrama.fragment.HKDramaFragment;
import com.belvedex.chinesehkdrama.fragment.HKVarietyFragment;
import com.belvedex.chinesehkdrama.fragment.TaiwaneseDramaCanFragment;
import com.belvedex.chinesehkdrama.fragment.TaiwaneseDramaEnFragment;
import com.belvedex.chinesehkdrama.storage.SharedPreferencesStorage;
import com.belvedex.chinesehkdrama.view.CustomButtonView;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.Arrays;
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
import org.robolectric.fakes.RoboMenuItem;

/** The category tabs, and the toolbar's ways to search, bookmarks and history. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Fragment class for each tab, indexed by tab position. page() finds a tab's fragment by this
     * type.
     */
    private static final Class<?>[] TABS = {HKVarietyFragment.class, HKDramaFragment.class, ChineseDramaEnFragment.class,
            ChineseDramaCanFragment.class, TaiwaneseDramaEnFragment.class, TaiwaneseDramaCanFragment.class};

    @Before
    public void setUp() {
        TestSupport.useServer();
    }

    /**
     * setup() drives the activity through create, start, resume and visible, so the tabs exist on
     * return.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the view of the first fragment that is an instance of the tab's class. Fails if that
     * tab's fragment is not among those the manager holds.
     */
    private static View page(MainActivity activity, int tab) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (TABS[tab].isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + tab);
    }

    private static RecyclerView list(MainActivity activity, int tab) {
        return page(activity, tab).findViewById(R.id.recycler_view);
    }

    /**
     * The resource id the logo drawable was created from, read through its shadow, so tests can
     * compare it with R.drawable ids.
     */
    private static int logo(MainActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.logo_white)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabListsItsChannelPageByPageRefreshesAndOpensTheTappedDrama() throws Exception {
        MainActivity activity = start();
        // Tab 1 is the HK drama channel, whose feed starts with TEMPLE and TAI_PO.
        RecyclerView list = list(activity, 1);
        // Page 1 holds three dramas and a Next entry, page 2 the last drama and a Back entry.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        settle(300);
        // The count is still 4 after settling, so the paging entries stay out and no further page
        // is added. That is four dramas over two pages.
        assertEquals(4, list.getAdapter().getItemCount());
        // The screen-wide loading view is hidden once the first page is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.main_loading_view).getVisibility());
        assertEquals(Arrays.asList("Love at Temple Street - 廟街之戀", "Tai Po Detective - 大埔神探", "Love Beyond the Harbour - 海港以外"),
                titles(list).subList(0, 3));

        SwipeRefreshLayout swiper = page(activity, 1).findViewById(R.id.swiper);
        // SwipeRefreshLayout gives no public way to fire its listener. The private mListener field
        // of the support library in use is read instead, and onRefresh is called as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swiper)).onRefresh();
        // Calling onRefresh directly does not set the spinner in the layout, so this shows the
        // listener turns it on itself.
        assertTrue(swiper.isRefreshing());
        waitFor(() -> !swiper.isRefreshing());
        settle(300);
        // Still 4 after the reload, so a refresh replaces the list rather than appending to it.
        assertEquals(4, list.getAdapter().getItemCount());

        // The intent extras match what TestSupport.details(2004) builds, so the details tests
        // start from the same input.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Tai Po Detective - 大埔神探", intent.getStringExtra("movieName"));
        assertEquals("2004", intent.getStringExtra("movieId"));
        assertEquals("http://hkfree.co/poster/tai-po-detective-poster.png", intent.getStringExtra("moviePoster"));
        assertEquals("http://myrss.nu/drama/info/2004", intent.getStringExtra("movieUrl"));
    }

    @Test
    public void eachTabShowsItsOwnChannelAndTheLogoFollowsTabAndLanguage() {
        // The first title each tab's channel shows, indexed by tab position.
        String[] firstTitles = {"Kowloon Food Hunt - 九龍搵食", "Love at Temple Street - 廟街之戀", "Jade Palace Love - 玉宮情",
                "Silk Road Love - 絲路情", "Taipei Love Station - 台北戀愛站", "Love by the Sun Moon Lake - 日月潭之戀"};
        // English logos by tab index, used while no LOCALE value is stored.
        int[] logos = {R.drawable.ic_hk_variety_en, R.drawable.ic_hk_drama_en, R.drawable.ic_en_ch_drama_en,
                R.drawable.ic_can_ch_drama_en, R.drawable.ic_en_tw_drama_en, R.drawable.ic_can_tw_drama_en};
        MainActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(logos[0], logo(activity));
        // Tapped out of order, so a tab is also reached while its neighbours are not shown.
        for (int tab : new int[]{5, 2, 0, 4, 1, 3}) {
            tabs.getTabAt(tab).select();
            assertEquals("tab " + tab, logos[tab], logo(activity));
            RecyclerView list = list(activity, tab);
            waitFor(() -> list.getChildCount() > 0);
            assertEquals(firstTitles[tab], titles(list).get(0));
        }

        // A fresh activity is started after storing LOCALE 1, so the stored value is read during
        // setup.
        SharedPreferencesStorage.setIntValue(RuntimeEnvironment.getApplication(), "LOCALE", 1);
        activity = start();
        assertEquals(R.drawable.ic_hk_variety_zh, logo(activity));
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(4).select();
        assertEquals(R.drawable.ic_en_tw_drama_zh, logo(activity));
    }

    @Test
    public void failedLoadOffersRetry() {
        // Set before start, so tab 0's first load fails.
        TestSupport.useDeadProxy();
        MainActivity activity = start();
        View retryView = page(activity, 0).findViewById(R.id.retry_view);
        waitFor(() -> retryView.getVisibility() == View.VISIBLE);
        // A failed load leaves the adapter empty.
        assertEquals(0, list(activity, 0).getAdapter().getItemCount());

        TestSupport.useServer();
        // The server is back, and retry reloads tab 0 and hides the retry view again.
        tap((CustomButtonView) page(activity, 0).findViewById(R.id.retry_btn));
        waitFor(() -> list(activity, 0).getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, retryView.getVisibility());
    }

    @Test
    public void everyTabStripsAPagedNextWithItsBackEntryAndAPageOfOnlyABackEntry() {
        // Channel names by tab index, from the same array the app uses. Each channel gets pages 1
        // to 3 under its path.
        String[] channels = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.category_channel_array);
        Map<String, String> feeds = new ConcurrentHashMap<>();
        List<String> asked = new CopyOnWriteArrayList<>();
        for (String channel : channels) {
            // The Next and Back links use the query form, while the host answers the path form.
            // Waiting for page 3's path in asked shows the request for that page was made.
            String link = "http://myrss.nu/drama/category?channel=" + channel + "&page=";
            // Page 1 has two dramas and Next, page 2 has one drama with Next and Back, and page 3
            // has only a Back entry.
            feeds.put("/drama/category/" + channel + "/1", items("Drama ", 1, 2) + item("Next", "next", link + 2));
            feeds.put("/drama/category/" + channel + "/2", items("Drama ", 3, 3) + item("Next", "next", link + 3) + item("Back", "back", link + 1));
            feeds.put("/drama/category/" + channel + "/3", item("Back", "back", link + 2));
        }
        // Both collections are concurrent because the host's thread reads feeds and appends to
        // asked.
        HttpServer host = TestSupport.useFeeds(feeds, asked);
        try {
            MainActivity activity = start();
            for (int tab = 0; tab < TABS.length; tab++) {
                ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
                String last = "/drama/category/" + channels[tab] + "/3";
                waitFor(() -> asked.contains(last));
                settle(300);
                // Exactly three dramas after page 3 was asked: the Next and Back entries are
                // removed, and a Back-only page adds nothing.
                assertEquals("tab " + tab, Arrays.asList("Drama 1", "Drama 2", "Drama 3"), titles(list(activity, tab)));
                assertEquals("tab " + tab, 3, list(activity, tab).getAdapter().getItemCount());
            }
        } finally {
            // In finally, so a failed assert does not leave the host bound to its port.
            host.stop(0);
        }
    }

    @Test
    public void everyTabAsksAFailedPageAgainOnTheNextScroll() {
        String[] channels = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.category_channel_array);
        Map<String, String> feeds = new ConcurrentHashMap<>();
        List<String> asked = new CopyOnWriteArrayList<>();
        for (String channel : channels) {
            // Only page 1 exists, 30 dramas and a Next link, so the first request for page 2 gets
            // a 500.
            feeds.put("/drama/category/" + channel + "/1", items("Drama ", 1, 30) + item("Next", "next", "http://myrss.nu/drama/category/" + channel + "/2"));
        }
        HttpServer host = TestSupport.useFeeds(feeds, asked);
        try {
            MainActivity activity = start();
            for (int tab = 0; tab < TABS.length; tab++) {
                ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
                RecyclerView list = list(activity, tab);
                String page2 = "/drama/category/" + channels[tab] + "/2";
                waitFor(() -> list.getAdapter().getItemCount() == 30);
                // Page 2 fails once, then is there.
                list.scrollBy(0, 100000);
                waitFor(() -> asked.contains(page2));
                settle(300);
                // Page 2 now exists. Its Back entry must be dropped, leaving one added drama.
                feeds.put(page2, items("Drama ", 31, 31) + item("Back", "back", "http://myrss.nu/drama/category/" + channels[tab] + "/1"));
                list.scrollBy(0, -500);
                // Scrolling up and then down to the end again is what makes the list ask page 2
                // again.
                list.scrollBy(0, 100000);
                waitFor(() -> list.getAdapter().getItemCount() == 31);
            }
        } finally {
            host.stop(0);
        }
    }

    @Test
    public void toolbarOpensSearchBookmarksAndHistory() {
        MainActivity activity = start();
        int[] items = {R.id.action_search, R.id.action_bookmark, R.id.action_history};
        Class<?>[] screens = {SearchResultActivity.class, BookmarkActivity.class, HistoryActivity.class};
        for (int i = 0; i < items.length; i++) {
            // A RoboMenuItem carries only the id, which is all the handler is given.
            activity.onOptionsItemSelected(new RoboMenuItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
