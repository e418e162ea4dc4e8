/*
 * Opens WebViewActivity with the extras for one episode of drama 1004. It then checks the URL the
 * WebView loads, the HistoryEntity rows written to the app's ObjectBox store, and how its
 * WebViewClient routes links. Playing the same drama twice must leave a single row that carries
 * the later episode and URL.
 */
package com.galnevia.koreandrama.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnevia.koreandrama.R;
import com.galnevia.koreandrama.entity.HistoryEntity;

import io.objectbox.Box;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * The drama's name, id and poster stay fixed, so each call plays the same drama and only the
     * episode and URL change.
     */
    private static WebViewActivity play(String episode, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("movieName", "Second Love Letter - 두 번째 편지")
                .putExtra("movieId", "1004")
                .putExtra("moviePoster", "http://hkfree.co/poster/second-love-letter-poster.png")
                .putExtra("movieEpisode", episode)
                .putExtra("URL", url);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void playsEpisodePageAndRecordsHistoryOncePerDrama() {
        WebViewActivity activity = play("Episode 1", "http://irss.se/play/1004/1");
        // getLastLoadedUrl shows that the URL extra was passed to the WebView unchanged.
        assertEquals("http://irss.se/play/1004/1", shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
        Box<HistoryEntity> history = ((App) activity.getApplication()).getBoxStore().boxFor(HistoryEntity.class);
        assertEquals("Episode 1", history.query().build().findFirst().dramaEpisode);

        // The second play has the same movieId, so the one row is updated in place, episode 1
        // becoming episode 3 with the new URL, and no second row is added.
        play("Episode 3", "http://irss.se/play/1004/3");
        List<HistoryEntity> records = history.query().build().find();
        assertEquals(1, records.size());
        assertEquals("Episode 3", records.get(0).dramaEpisode);
        assertEquals("http://irss.se/play/1004/3", records.get(0).dramaUrl);
        assertEquals("1004", records.get(0).dramaId);
    }

    @Test
    public void linksLeaveTheLoadedPagesHostOnlyForSeHosts() {
        WebViewActivity activity = play("Episode 1", "http://irss.se/play/1004/1");
        WebView webView = activity.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // the first link the user taps leads to another host
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://ads.example/promo"));
        // Links on the loaded page's host, with a path or without one, give false and stay in the
        // WebView.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://irss.se/play/1004/2"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://irss.se"));
    }
}
