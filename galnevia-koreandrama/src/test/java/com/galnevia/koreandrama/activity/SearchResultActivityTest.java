/*
 * Drives SearchResultActivity through its keyword box and search button, then checks the grid's
 * item count, the field error, the retry and empty views, and the intent that a tapped result
 * starts. Each test aims the app at DramaServer through TestSupport.startServer, at a closed port,
 * or at the local HttpServer that answerSearches builds. After each test, stopServer stops
 * whichever of the two fields was set. search builds a fresh activity for each query, while
 * searchAgain reuses one, so the grid and its adapter carry over from the first search to the
 * next.
 */
package com.galnevia.koreandrama.activity;

import static com.galnevia.koreandrama.TestSupport.click;
import static com.galnevia.koreandrama.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.galnevia.koreandrama.R;
import com.galnevia.koreandrama.TestSupport;
import com.galnevia.koreandrama.util.AESTool;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import standin.DramaServer;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {
    /**
     * Set only by tests that start DramaServer; it stays null otherwise.
     */
    private DramaServer server;
    /**
     * Set only when a test replaces DramaServer with answerSearches, after stopping DramaServer
     * first.
     */
    private HttpServer search;

    @After
    public void stopServer() {
        // Both fields can be null, for example in the empty-keyword test, which starts neither
        // server.
        if (server != null) {
            server.stop();
        }
        if (search != null) {
            search.stop(0);
        }
    }

    /** Answers every search with this reply, encrypted as the service does, in place of the stand-in server. */
    private static HttpServer answerSearches(String reply) throws Exception {
        // Port 0 lets the system pick a free port on loopback, and a backlog of 0 takes the system
        // default; the chosen port is read back from getAddress below.
        HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] body;
            try {
                // The key is the MIME-Base64-decoded AUTHORIZATION header of the request, so the
                // reply is encrypted with whatever key the app sent, and the app can decrypt it.
                body = AESTool.encryptAES(reply, Base64.getMimeDecoder().decode(exchange.getRequestHeaders().getFirst("AUTHORIZATION")))
                        .getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                // HttpHandler may only throw IOException, so a checked failure from the encryption
                // is rethrown as an AssertionError.
                throw new AssertionError(e);
            }
            // The exact byte count is sent as the content length; a length of 0 here would switch
            // the reply to chunked encoding.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        host.start();
        // The port picked above is passed to DramaServer.useAsProxy, and the host is returned so
        // stopServer can stop it.
        DramaServer.useAsProxy(host.getAddress().getPort());
        return host;
    }

    private static void searchAgain(SearchResultActivity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText(keyword);
        click(activity.findViewById(R.id.btn_search));
    }

    /**
     * setup() runs the activity through create, start and resume before the keyword is typed and
     * the button clicked.
     */
    private static SearchResultActivity search(String keyword) {
        SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText(keyword);
        click(activity.findViewById(R.id.btn_search));
        return activity;
    }

    @Test
    public void keywordListsMatchesLoadsMoreAtTheEndAndOpensADrama() {
        server = TestSupport.startServer();
        SearchResultActivity activity = search("e");
        GridView grid = activity.findViewById(R.id.grid_view);
        // the service answers 4 Korean dramas a page; the end of the grid asks for the other 3
        waitUntil(() -> grid.getAdapter().getCount() == 7);
        // After a pause the count is checked again, so a further page load that pushed it past 7
        // would fail the test.
        TestSupport.settle(300);
        assertEquals(7, grid.getAdapter().getCount());

        // The grid makes child views only after layout, so the test waits for one before clicking
        // it.
        waitUntil(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Love in Seoul Rain - 서울의 비", details.getStringExtra("movieName"));
        assertEquals("1003", details.getStringExtra("movieId"));
    }

    @Test
    public void emptyKeywordShowsTheFieldErrorAndSendsNothing() {
        TestSupport.useClosedPort();
        // Three spaces count as an empty keyword: the field shows its required error, no toast
        // appears and the loading view stays GONE.
        SearchResultActivity activity = search("   ");
        TestSupport.settle(300);
        assertEquals("This field is required", ((TextInputLayout) activity.findViewById(R.id.search_text_input)).getError().toString());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());
    }

    @Test
    public void failedSearchOffersRetry() {
        // Requests go to a closed port, so this first search fails and the retry view appears.
        TestSupport.useClosedPort();
        SearchResultActivity activity = search("love");
        waitUntil(() -> activity.findViewById(R.id.retry_view).getVisibility() == View.VISIBLE);

        // The server starts only after the failure, so the retry's 5 results can only come from
        // the second request.
        server = TestSupport.startServer();
        click(activity.findViewById(R.id.retry_btn));
        GridView grid = activity.findViewById(R.id.grid_view);
        waitUntil(() -> grid.getAdapter().getCount() == 5);
        assertEquals(View.GONE, activity.findViewById(R.id.retry_view).getVisibility());
    }

    @Test
    public void newKeywordLoadsMoreAfterTheOldOneReachedItsEnd() {
        server = TestSupport.startServer();
        SearchResultActivity activity = search("love");
        GridView grid = activity.findViewById(R.id.grid_view);
        // 4 and 1 more, then the end of the grid finds no further result
        waitUntil(() -> grid.getAdapter().getCount() == 5);
        // The pause gives the grid time to ask for the page after the 5 results, which finds
        // nothing; the search for "e" must still page up to 7.
        TestSupport.settle(500);

        searchAgain(activity, "e");
        waitUntil(() -> grid.getAdapter().getCount() == 7);
    }

    @Test
    public void newSearchWithoutDataClearsTheOldResults() throws Exception {
        server = TestSupport.startServer();
        SearchResultActivity activity = search("love");
        GridView grid = activity.findViewById(R.id.grid_view);
        waitUntil(() -> grid.getAdapter().getCount() == 5);
        TestSupport.settle(500);

        // DramaServer is stopped so that the next search is answered by the host built in the next
        // line.
        server.stop();
        // This reply is a success with no data, so the 5 results of "love" must be cleared and the
        // empty view shown.
        search = answerSearches("{\"isSuccess\":true}");
        searchAgain(activity, "nothing");
        waitUntil(() -> activity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(0, grid.getAdapter().getCount());
    }
}
