/*
 * Robolectric tests for WebViewActivity, which play() starts with the drama extras plus an episode
 * label and the page URL. They check that the WebView loads that URL. They also check that playing
 * a second episode of the same drama updates its single history entry, and that the WebViewClient
 * keeps navigation on the first page's host.
 */
package com.galnevia.chinesehkdrama.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnevia.chinesehkdrama.R;
import com.galnevia.chinesehkdrama.TestSupport;
import com.galnevia.chinesehkdrama.entity.HistoryEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The player: the episode page in the WebView, and the history it records. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Before
    public void setUp() {
        TestSupport.online();
    }

    private static WebViewActivity play(String episode, String url) {
        // Same drama as the Tai Po intent in MovieDetailsActivityTest, with its id as the String
        // "2004".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("movieName", MovieDetailsActivityTest.TAI_PO)
                .putExtra("movieId", "2004")
                .putExtra("moviePoster", "http://hkfree.co/poster/tai-po-detective-poster.png")
                .putExtra("movieEpisode", episode)
                .putExtra("URL", url);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void playsTheEpisodePageAndRecordsHistory() {
        WebViewActivity player = play("Episode 1", "http://irss.se/play/2004/1");
        WebView webView = player.findViewById(R.id.web_view);
        assertEquals("http://irss.se/play/2004/1", shadowOf(webView).getLastLoadedUrl());

        play("Episode 2", "http://irss.se/play/2004/2");
        List<HistoryEntity> history = App.getApp().getBoxStore().boxFor(HistoryEntity.class).query().build().find();
        // Two plays of one drama leave one entry holding the later episode and URL, so history is
        // kept per drama rather than per play.
        assertEquals(1, history.size());
        assertEquals(MovieDetailsActivityTest.TAI_PO, history.get(0).dramaName);
        assertEquals("2004", history.get(0).dramaId);
        assertEquals("Episode 2", history.get(0).dramaEpisode);
        assertEquals("http://irss.se/play/2004/2", history.get(0).dramaUrl);
    }

    @Test
    public void linksStayOnTheEpisodePagesHostFromTheFirstOne() {
        WebViewActivity player = play("Episode 1", "http://irss.se/play/2004/1");
        WebView webView = player.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A true result from shouldOverrideUrlLoading means the WebView does not load the link
        // itself: a link to another host is held back, while a link on the episode page's host
        // loads.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://popup.example.com/win"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://irss.se/play/2004/2"));
    }
}
