package com.galnevia.chinesehkdrama;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import com.galnevia.chinesehkdrama.api.MovieApi;
import com.galnevia.chinesehkdrama.api.MovieDetailApi;
import com.galnevia.chinesehkdrama.api.PageApi;
import com.galnevia.chinesehkdrama.api.SearchApi;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.DramaServer;

/** The stand-in server behind the app's HTTP, and waiting for the app's background work. */
public final class TestSupport {
    private static DramaServer server;
    private static HttpServer feeds;

    /**
     * Starts the server once and sends the app's requests through it, on fresh API clients. Also
     * sets the Android clock, which starts at 1970 under Robolectric, to the real time that the
     * app's dates come from, early in a minute, so that a time stamped now still reads the same
     * minute when shown.
     */
    public static void online() {
        while (System.currentTimeMillis() % 60_000L > 50_000L) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        if (feeds != null) {
            feeds.stop(0);
            feeds = null;
        }
        if (server == null) {
            server = DramaServer.start(0);
        }
        proxy(server.getPort());
    }

    /** Sends the app's requests to a port where nothing listens. */
    public static void offline() throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        proxy(port);
    }

    /**
     * Sends the app's requests to a feed host of the test's own instead of the stand-in server:
     * each request path in the map gets an RSS feed of the items given for it (the map may change
     * during the test), any other path a 500. The next online() stops it.
     */
    public static void feeds(Map<String, String> items) throws IOException {
        if (server != null) {
            server.stop();
            server = null;
        }
        feeds = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        feeds.createContext("/", exchange -> {
            String feed = items.get(exchange.getRequestURI().getPath());
            byte[] body = ("<rss version=\"2.0\"><channel><title>Feed</title>" + feed + "</channel></rss>").getBytes(StandardCharsets.UTF_8);
            if (feed == null) {
                exchange.sendResponseHeaders(500, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        feeds.start();
        proxy(feeds.getAddress().getPort());
    }

    /**
     * An RSS item as the feeds carry it; a navigation entry has icon-next.png or icon-back.png in
     * its description.
     */
    public static String item(String title, String description, String url) {
        return "<item><title>" + title + "</title><description>" + description.replace("<", "&lt;").replace(">", "&gt;")
                + "</description><enclosure url=\"" + url.replace("&", "&amp;") + "\" type=\"application/rss+xml\" length=\"0\"/></item>";
    }

    /** A feed's "next" navigation entry, linking to the given page. */
    public static String next(String url) {
        return item("Next", "<img src='http://hkfree.co/images/icon-next.png'/>", url);
    }

    /** A feed's "back" navigation entry, linking to the given page. */
    public static String back(String url) {
        return item("Back", "<img src='http://hkfree.co/images/icon-back.png'/>", url);
    }

    private static void proxy(int port) {
        DramaServer.useAsProxy(port);
        MovieApi.instance = null;
        MovieDetailApi.instance = null;
        PageApi.instance = null;
        SearchApi.instance = null;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a view and runs what the click posted (ButterKnife's click listeners take no other
     * click, in any activity, until their posted reset runs).
     */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a CustomButtonView, whose clicks come from its inner main_view. */
    public static void click(View customButton) {
        tap(customButton.findViewById(R.id.main_view));
    }

    /**
     * Pulls a SwipeRefreshLayout: calls the listener that the end of a pull calls (Robolectric
     * doesn't run the spinner animation that ends the gesture).
     */
    public static void pull(SwipeRefreshLayout swiper) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swiper)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
