/*
 * Tests for WebViewActivity, started with the same extras the details screen sends. They check
 * that the URL extra is loaded into the web view and that one ObjectBox HistoryEntity is kept per
 * drama. They also check that the WebViewClient lets links through only on the host of the played
 * page.
 */
package com.belvedex.chinesehkdrama.activity;

import static com.belvedex.chinesehkdrama.TestSupport.TAI_PO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvedex.chinesehkdrama.R;
import com.belvedex.chinesehkdrama.TestSupport;
import com.belvedex.chinesehkdrama.entity.HistoryEntity;

import io.objectbox.Box;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Before
    public void setUp() {
        TestSupport.useServer();
    }

    /** The intent the details screen sends for an episode page. */
    private static WebViewActivity play(String episode) {
        // The URL and the episode label come from the same episode number. For example, "3" gives
        // "Episode 3" and ".../play/2004/3".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("movieName", TAI_PO)
                .putExtra("movieId", "2004")
                .putExtra("moviePoster", "http://hkfree.co/poster/tai-po-detective-poster.png")
                .putExtra("movieEpisode", "Episode " + episode)
                .putExtra("URL", "http://irss.se/play/2004/" + episode);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void playsTheEpisodePageAndKeepsOneHistoryRecordPerDrama() {
        WebViewActivity activity = play("1");
        assertEquals("http://irss.se/play/2004/1", shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The box comes from App's BoxStore, the same store the activity writes history into.
        Box<HistoryEntity> box = ((App) activity.getApplication()).getBoxStore().boxFor(HistoryEntity.class);
        List<HistoryEntity> history = box.query().build().find();
        assertEquals(1, history.size());
        assertEquals(TAI_PO, history.get(0).dramaName);
        assertEquals("2004", history.get(0).dramaId);
        assertEquals("Episode 1", history.get(0).dramaEpisode);

        // A second episode of the same drama id replaces the record rather than adding one. The
        // count stays 1, and the episode and URL move to 3.
        play("3");
        history = box.query().build().find();
        assertEquals(1, history.size());
        assertEquals("Episode 3", history.get(0).dramaEpisode);
        assertEquals("http://irss.se/play/2004/3", history.get(0).dramaUrl);
    }

    @Test
    public void linksAreFilteredByThePlayedPagesHostAndAHostAloneIsFine() {
        WebView webView = play("1").findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // true means the client overrides the load. A link to another host is blocked.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://ads.example.com/win"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://irss.se/play/2004/2"));
        // The same host with no path is still allowed.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://irss.se"));
        // about:blank has no host matching irss.se, so it is overridden too.
        assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
    }
}
