/*
 * Tests the main screen, whose three category tabs are fragments in a ViewPager and whose logo
 * follows the selected tab and the stored locale. Some tests use the drama server from
 * TestSupport. Others serve a path-to-body map through a plain HttpServer, or point requests at a
 * closed port to force failures. Both server fields are stopped after each test when set. Helpers
 * find a tab's view by fragment class and read titles from its RecyclerView. The paging tests
 * check that "next" and "back" entries never show as dramas and that a failed page load is retried
 * on the next scroll to the end.
 */
package com.galnevia.koreandrama.activity;

import static com.galnevia.koreandrama.TestSupport.click;
import static com.galnevia.koreandrama.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnevia.koreandrama.R;
import com.galnevia.koreandrama.TestSupport;
import com.galnevia.koreandrama.fragment.KoreanDramaCanFragment;
import com.galnevia.koreandrama.fragment.KoreanDramaEnFragment;
import com.galnevia.koreandrama.fragment.KoreanVarietyFragment;
import com.galnevia.koreandrama.storage.SharedPreferencesStorage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.DramaServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Listed in the same order as TABS, so index i of each refers to the same tab;
     * everyTabLoadsAFailedPageOnTheNextScroll depends on this.
     */
    private static final String[] CHANNELS = {"korean-variety", "korean-drama-en", "korean-drama-can"};
    private static final List<Class<? extends Fragment>> TABS =
            List.of(KoreanVarietyFragment.class, KoreanDramaEnFragment.class, KoreanDramaCanFragment.class);
    /**
     * A test may leave either server null, so stopServer checks both.
     */
    private DramaServer server;
    private HttpServer feeds;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        if (feeds != null) {
            feeds.stop(0);
        }
    }

    /**
     * Returns the root view of the first attached fragment of the given class. If none is
     * attached, it fails the test instead of returning null.
     */
    private static View tabView(MainActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Adds one entry per adapter item, null when that item has no bound view holder. A list with
     * no nulls therefore means every item has been laid out.
     */
    private static List<String> titles(RecyclerView recyclerView) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            titles.add(holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.child_title)).getText().toString().trim());
        }
        return titles;
    }

    /**
     * The resource id the logo drawable was created from, as recorded by Robolectric's drawable
     * shadow, which identifies the logo being shown.
     */
    private static int logo(MainActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.logo_white)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsPageThroughTheirChannelsRefreshAndOpenADrama() throws Exception {
        server = TestSupport.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> activity.findViewById(R.id.main_loading_view).getVisibility() == View.GONE);
        // Tab 0 in the default locale must show the English variety logo.
        assertEquals(R.drawable.ic_korean_variety_en, logo(activity));

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        // With smooth scrolling off, the page changes at once, so the logo can be checked right
        // away.
        assertEquals(R.drawable.ic_en_k_drama_en, logo(activity));
        // Tab 1 is the English drama channel, whose fragment class is looked up directly.
        RecyclerView list = tabView(activity, KoreanDramaEnFragment.class).findViewById(R.id.recycler_view);
        // page 1 holds three dramas and a "next" entry; reaching its end loads page 2, the last
        waitUntil(() -> list.getAdapter().getItemCount() == 4 && !titles(list).contains(null));
        assertEquals(List.of("Love in Seoul Rain - 서울의 비", "Second Love Letter - 두 번째 편지",
                "Moonlit Garden - 달빛 정원", "Love on the Night Bus - 심야 버스"), titles(list));

        // pulling reloads page 1, then the end of the list loads page 2 again
        SwipeRefreshLayout swiper = tabView(activity, KoreanDramaEnFragment.class).findViewById(R.id.swiper);
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read by reflection and called as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swiper)).onRefresh();
        // The spinner must show as soon as the refresh starts, before the reload finishes.
        assertTrue(swiper.isRefreshing());
        // After the reload, the same four items must come back: page 1 again, then page 2 reached
        // at the end of the list.
        waitUntil(() -> !swiper.isRefreshing() && list.getAdapter().getItemCount() == 4 && !titles(list).contains(null));

        // The extras sent for the first item are its id from the info URL (1003), its full name
        // and its poster URL.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1003", details.getStringExtra("movieId"));
        assertEquals("Love in Seoul Rain - 서울의 비", details.getStringExtra("movieName"));
        assertEquals("http://hkfree.co/poster/love-in-seoul-rain-poster.png", details.getStringExtra("moviePoster"));
    }

    @Test
    public void logoFollowsTheTabInChinese() {
        server = TestSupport.startServer();
        // Setting LOCALE to 1 before the activity is built selects the Chinese logos.
        SharedPreferencesStorage.setIntValue(RuntimeEnvironment.getApplication(), "LOCALE", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.drawable.ic_korean_variety_zh, logo(activity));
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Pages are chosen out of order to show that each logo is tied to its page.
        pager.setCurrentItem(2, false);
        assertEquals(R.drawable.ic_can_k_drama_zh, logo(activity));
        pager.setCurrentItem(1, false);
        assertEquals(R.drawable.ic_en_k_drama_zh, logo(activity));
    }

    @Test
    public void failedLoadOffersRetry() {
        // With the closed port, the first tab's load fails: its retry view appears and the
        // activity-level loading view is hidden.
        TestSupport.useClosedPort();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = tabView(activity, KoreanVarietyFragment.class);
        waitUntil(() -> tab.findViewById(R.id.retry_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.main_loading_view).getVisibility());

        // The server starts only after the failure, so only the retry click can fill the list; the
        // variety channel then gives two items.
        server = TestSupport.startServer();
        click(tab.findViewById(R.id.retry_btn));
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, tab.findViewById(R.id.retry_view).getVisibility());
    }

    @Test
    public void toolbarOpensSearchBookmarksAndHistory() {
        TestSupport.useClosedPort();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // items[i] and screens[i] pair each toolbar action with the activity it must start. The
        // closed port keeps the tabs from loading anything meanwhile.
        int[] items = {R.id.action_search, R.id.action_bookmark, R.id.action_history};
        Class<?>[] screens = {SearchResultActivity.class, BookmarkActivity.class, HistoryActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(activity).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void everyTabDropsPagedNextAndBackEntriesAndALoneBack() {
        // A concurrent map, because the feed server reads it while the test thread may still add
        // entries.
        Map<String, String> items = new ConcurrentHashMap<>();
        for (String channel : CHANNELS) {
            String feed = "http://rss-feed.example/drama/category/" + channel;
            // Page 1 holds one drama and a "next" link whose URL carries page=2 in the query
            // instead of as a path segment.
            items.put("/drama/category/" + channel + "/1", TestSupport.item("First", "", "http://rss-feed.example/drama/info/1")
                    + TestSupport.next(feed + "?x&page=2"));
            // a middle page: "next" with a page parameter, then "back"
            items.put("/drama/category/" + channel + "/2", TestSupport.item("Second", "", "http://rss-feed.example/drama/info/2")
                    + TestSupport.next(feed + "?x&page=3") + TestSupport.back(feed + "/1"));
            // a last page holding only its "back" entry
            items.put("/drama/category/" + channel + "/3", TestSupport.back(feed + "/2"));
        }
        // Only "First" and "Second" are dramas, so every tab must end with exactly two rows.
        feeds = TestSupport.serveFeeds(items);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Class<? extends Fragment> tab : TABS) {
            RecyclerView list = tabView(activity, tab).findViewById(R.id.recycler_view);
            waitUntil(() -> list.getAdapter().getItemCount() == 2 && !titles(list).contains(null));
            // The pause gives any further paging the chance to add stray rows before the titles
            // are compared.
            TestSupport.settle(300);
            // The tab's class name is the assertion message, so a failure names the tab.
            assertEquals(tab.getSimpleName(), List.of("First", "Second"), titles(list));
        }
    }

    @Test
    public void everyTabLoadsAFailedPageOnTheNextScroll() {
        Map<String, String> items = new ConcurrentHashMap<>();
        StringBuilder page1 = new StringBuilder();
        // Page 1 holds twelve dramas, Drama 1 to Drama 12, followed by a "next" link to page 2.
        for (int i = 1; i <= 12; i++) {
            page1.append(TestSupport.item("Drama " + i, "", "http://rss-feed.example/drama/info/" + i));
        }
        for (String channel : CHANNELS) {
            // Page 2 has no entry yet, which is what makes the first request for it fail.
            items.put("/drama/category/" + channel + "/1", page1 + TestSupport.next("http://rss-feed.example/drama/category/" + channel + "/2"));
        }
        feeds = TestSupport.serveFeeds(items);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The loop runs over the tab index so that CHANNELS[tab] gives the page-2 path for the
        // same tab.
        for (int tab = 0; tab < TABS.size(); tab++) {
            View view = tabView(activity, TABS.get(tab));
            RecyclerView list = view.findViewById(R.id.recycler_view);
            SwipeRefreshLayout swiper = view.findViewById(R.id.swiper);
            waitUntil(() -> list.getAdapter().getItemCount() == 12 && !swiper.isRefreshing());
            // the end of the list asks for page 2, which fails once
            list.scrollBy(0, 5000);
            // The spinner must show at once when the end of the list asks for page 2.
            assertTrue(swiper.isRefreshing());
            waitUntil(() -> !swiper.isRefreshing());

            // Page 2 is now served with one drama. Scrolling up and then back to the end asks
            // again, taking the count from 12 to 13.
            items.put("/drama/category/" + CHANNELS[tab] + "/2", TestSupport.item("Drama 13", "", "http://rss-feed.example/drama/info/13"));
            list.scrollBy(0, -300);
            list.scrollBy(0, 5000);
            waitUntil(() -> list.getAdapter().getItemCount() == 13);
        }
    }
}
