/*
 * Drives the main screen's ViewPager of six channel tabs. Most tests use the server that
 * TestSupport.online() starts. The feed tests use TestSupport.feeds with a path map built here, to
 * control page by page what each channel returns. page() switches tabs and returns the shown
 * fragment's view, and the list, swiper and retry views are looked up inside it. Paging is tested
 * by scrolling 2000 px down and watching the swiper spin and stop. Then the adapter count must
 * grow by only the dramas a page holds, never by its navigation entries.
 */
package com.galnevia.chinesehkdrama.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnevia.chinesehkdrama.R;
import com.galnevia.chinesehkdrama.TestSupport;
import com.galnevia.chinesehkdrama.storage.SharedPreferencesStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The category tabs, and the toolbar's ways to the other screens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Indexed like the tabs: CHANNELS[i] must be the channel shown on tab i, because the feed
     * tests pair them by index.
     */
    private static final String[] CHANNELS = {"hk-variety", "hk-drama", "chinese-drama-en", "chinese-drama-can",
            "taiwanese-drama-en", "taiwanese-drama-can"};

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() {
        TestSupport.online();
    }

    /** Destroys the tabs, so that no request of theirs answers into the next test. */
    @After
    public void tearDown() {
        // Null when a test failed before start().
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.view_pager);
    }

    /**
     * Switches without animation, then idles the looper so the page's fragment is attached. The
     * fragment with the user-visible hint and a view is taken as the shown page.
     */
    private View page(int index) {
        pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint() && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page shown");
    }

    private static RecyclerView list(View page) {
        return page.findViewById(R.id.recycler_view);
    }

    private static String title(RecyclerView list, int position) {
        // Titles are trimmed and most asserts use startsWith, so extra text after the title does
        // not matter.
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(R.id.child_title)).getText().toString().trim();
    }

    /** A feed page's items: the given number of dramas, enough for a list that can scroll. */
    private static String dramas(int count) {
        // For example, dramas(2) yields items titled Drama 1 and Drama 2, linking to info/1 and
        // info/2.
        StringBuilder items = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            items.append(TestSupport.item("Drama " + i, "Drama " + i, "http://myrss.nu/drama/info/" + i));
        }
        return items.toString();
    }

    /**
     * Compares by the resource id the drawable was created from, not by pixels.
     */
    private int logo() {
        return shadowOf(((ImageView) activity.findViewById(R.id.logo_white)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsListTheirChannelsPageByPageAndOpenADrama() {
        start();
        // One expected leading title per tab, in tab order.
        String[] firstTitles = {"Kowloon Food Hunt", "Love at Temple Street", "Jade Palace Love", "Silk Road Love",
                "Taipei Love Station", "Love by the Sun Moon Lake"};
        for (int i = 0; i < firstTitles.length; i++) {
            RecyclerView list = list(page(i));
            TestSupport.waitFor("tab " + i, () -> list.getAdapter().getItemCount() > 0);
            assertTrue(title(list, 0).startsWith(firstTitles[i]));
        }
        // The main loading view must be hidden once the tabs have loaded.
        assertEquals(View.GONE, activity.findViewById(R.id.main_loading_view).getVisibility());

        // hk-drama has four dramas, three a page: the end of page 1 loads page 2, without the
        // feed's next/back entries, and that last page stops the paging.
        View page = page(1);
        RecyclerView list = list(page);
        SwipeRefreshLayout swiper = page.findViewById(R.id.swiper);
        // 4 items means pages 1 and 2 both arrived, and no refresh means the last load has ended.
        TestSupport.waitFor("page 2", () -> list.getAdapter().getItemCount() == 4 && !swiper.isRefreshing());
        // Scrolling to the end of the last page must not start another load.
        list.scrollBy(0, 2000);
        assertFalse(swiper.isRefreshing());

        // Scroll back so row 0 is laid out again before clicking it.
        list.scrollToPosition(0);
        TestSupport.waitFor("the first drama", () -> list.getLayoutManager().findViewByPosition(0) != null);
        list.getLayoutManager().findViewByPosition(0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("2003", details.getStringExtra("movieId"));
        assertEquals("http://hkfree.co/poster/love-at-temple-street-poster.png", details.getStringExtra("moviePoster"));
        assertTrue(details.getStringExtra("movieName").startsWith("Love at Temple Street"));
    }

    @Test
    public void pullingRefreshesTheTab() {
        start();
        View page = page(1);
        RecyclerView list = list(page);
        SwipeRefreshLayout swiper = page.findViewById(R.id.swiper);
        TestSupport.waitFor("page 2", () -> list.getAdapter().getItemCount() == 4 && !swiper.isRefreshing());

        // The refresh indicator must show as soon as the pull ends.
        TestSupport.pull(swiper);
        assertTrue(swiper.isRefreshing());

        // The list starts again from page 1 instead of adding to what it holds.
        TestSupport.waitFor("the refreshed list", () -> !swiper.isRefreshing());
        // Appending page 1 again would give 4 + 3 = 7 items; at most 4 shows the list was
        // replaced.
        assertTrue(list.getAdapter().getItemCount() <= 4);
        assertTrue(title(list, 0).startsWith("Love at Temple Street"));
    }

    @Test
    public void aFailedLoadOffersRetry() throws Exception {
        // Requests go to a port with no listener, so the first load of tab 0 fails.
        TestSupport.offline();
        start();
        View page = page(0);
        View retry = page.findViewById(R.id.retry_view);
        TestSupport.waitFor("the retry view", () -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.main_loading_view).getVisibility());

        // Back online before the retry, which is a CustomButtonView, so click() goes through its
        // inner main_view.
        TestSupport.online();
        TestSupport.click(page.findViewById(R.id.retry_btn));
        RecyclerView list = list(page);
        // Tab 0 holds two dramas on the server.
        TestSupport.waitFor("the list", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void theLogoFollowsTheTabAndTheLanguage() {
        start();
        int[] english = {R.drawable.ic_hk_variety_en, R.drawable.ic_hk_drama_en, R.drawable.ic_en_ch_drama_en,
                R.drawable.ic_can_ch_drama_en, R.drawable.ic_en_tw_drama_en, R.drawable.ic_can_tw_drama_en};
        int[] chinese = {R.drawable.ic_hk_variety_zh, R.drawable.ic_hk_drama_zh, R.drawable.ic_en_ch_drama_zh,
                R.drawable.ic_can_ch_drama_zh, R.drawable.ic_en_tw_drama_zh, R.drawable.ic_can_tw_drama_zh};
        // Tab 0 is already shown after start, so its logo is checked before any switch.
        assertEquals(english[0], logo());
        for (int i = 1; i < english.length; i++) {
            page(i);
            assertEquals("tab " + i, english[i], logo());
        }
        // Locale 1 must switch every tab's logo to its Chinese variant, tab 0 included, once a tab
        // is shown again.
        SharedPreferencesStorage.setIntValue(activity, "LOCALE", 1);
        for (int i = 0; i < chinese.length; i++) {
            page(i);
            assertEquals("tab " + i, chinese[i], logo());
        }
    }

    @Test
    public void theToolbarOpensSearchBookmarksAndHistory() {
        start();
        int[] items = {R.id.action_search, R.id.action_bookmark, R.id.action_history};
        Class<?>[] screens = {SearchResultActivity.class, BookmarkActivity.class, HistoryActivity.class};
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem returns whether the activity handled the item; each must also start
            // its screen.
            assertTrue(shadowOf(activity).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theFeedsNavigationEntriesAreNotListedOnAnyTab() throws Exception {
        // Concurrent because the feed host's handler threads read the map while the test may write
        // it.
        Map<String, String> feeds = new ConcurrentHashMap<>();
        for (String channel : CHANNELS) {
            String path = "/drama/category/" + channel + "/";
            // Page 1 holds 12 dramas plus a next entry; the count must be 12, so that entry is not
            // listed.
            feeds.put(path + 1, dramas(12) + TestSupport.next("http://myrss.nu" + path + 2));
            // A middle page whose next entry links with a page parameter, then a last page that
            // holds nothing but its back entry.
            feeds.put(path + 2, dramas(2) + TestSupport.next("http://myrss.nu/drama/category.php?channel=" + channel + "&page=3")
                    + TestSupport.back("http://myrss.nu" + path + 1));
            // Page 3 adds no dramas, so the count stays at 14 after it loads.
            feeds.put(path + 3, TestSupport.back("http://myrss.nu" + path + 2));
        }
        TestSupport.feeds(feeds);
        start();
        for (int i = 0; i < CHANNELS.length; i++) {
            View page = page(i);
            RecyclerView list = list(page);
            SwipeRefreshLayout swiper = page.findViewById(R.id.swiper);
            TestSupport.waitFor("tab " + i, () -> list.getAdapter().getItemCount() == 12);
            for (int number = 2; number <= 3; number++) {
                list.scrollBy(0, 2000);
                // A load must start on the page-3 scroll too, so the next link carrying a page
                // parameter was followed.
                assertTrue(swiper.isRefreshing());
                TestSupport.waitFor("page " + number + " of tab " + i, () -> !swiper.isRefreshing());
                // 12 from page 1 + 2 from page 2 = 14, and still 14 after page 3.
                assertEquals("page " + number + " of tab " + i, 14, list.getAdapter().getItemCount());
            }
        }
    }

    @Test
    public void aFailedPageLoadsOnTheNextScrollOnEveryTab() throws Exception {
        Map<String, String> feeds = new ConcurrentHashMap<>();
        for (String channel : CHANNELS) {
            // Only page 1 exists per channel, so the first request for page 2 gets a 500.
            feeds.put("/drama/category/" + channel + "/1", dramas(12) + TestSupport.next("http://myrss.nu/drama/category/" + channel + "/2"));
        }
        TestSupport.feeds(feeds);
        start();
        for (int i = 0; i < CHANNELS.length; i++) {
            View page = page(i);
            RecyclerView list = list(page);
            SwipeRefreshLayout swiper = page.findViewById(R.id.swiper);
            TestSupport.waitFor("tab " + i, () -> list.getAdapter().getItemCount() == 12);

            // Page 2 fails once (the host has no page 2 yet); the next scroll to the end asks for
            // it again.
            list.scrollBy(0, 2000);
            assertTrue(swiper.isRefreshing());
            TestSupport.waitFor("the failed page of tab " + i, () -> !swiper.isRefreshing());
            // Page 2 exists from now on; loading it gives 12 + 3 = 15.
            feeds.put("/drama/category/" + CHANNELS[i] + "/2", dramas(3));
            // Scrolling up and then down reaches the end again, which must retry the failed page.
            list.scrollBy(0, -2000);
            list.scrollBy(0, 2000);
            TestSupport.waitFor("page 2 of tab " + i, () -> list.getAdapter().getItemCount() == 15);
        }
    }
}
