package com.galnevia.koreandrama;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.DramaServer;

/** The stand-in server for a test, and waiting for the app's background work. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the stand-in server and sends every HTTP request through it. */
    public static DramaServer startServer() {
        DramaServer server = DramaServer.start(0);
        DramaServer.useAsProxy(server.getPort());
        return server;
    }

    /** Points the proxy at a port nothing listens on, so every request fails. */
    public static void useClosedPort() {
        DramaServer server = DramaServer.start(0);
        server.stop();
        DramaServer.useAsProxy(server.getPort());
    }

    /**
     * For feeds the stand-in server doesn't give: answers each request path found in the map with
     * an RSS feed of those items, any other path with 500, and sends every HTTP request to it. The
     * map may change while it runs. Stop the stand-in server first, and this one when done.
     */
    public static HttpServer serveFeeds(Map<String, String> items) {
        try {
            HttpServer feeds = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            feeds.createContext("/", exchange -> {
                String found = items.get(exchange.getRequestURI().getPath());
                byte[] body = ("<rss version=\"2.0\"><channel><title>feed</title>" + found + "</channel></rss>")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(found == null ? 500 : 200, found == null ? -1 : body.length);
                if (found != null) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            });
            feeds.start();
            DramaServer.useAsProxy(feeds.getAddress().getPort());
            return feeds;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A feed item; a "next" or "back" entry is told by its icon in the description. */
    public static String item(String title, String description, String url) {
        return "<item><title>" + title + "</title><description>" + description.replace("<", "&lt;").replace(">", "&gt;")
                + "</description><enclosure url=\"" + url.replace("&", "&amp;") + "\" type=\"web/html\"/></item>";
    }

    public static String next(String url) {
        return item("Next", "<img src='http://hkfree.co/images/icon-next.png'/>", url);
    }

    public static String back(String url) {
        return item("Back", "<img src='http://hkfree.co/images/icon-back.png'/>", url);
    }

    /**
     * Sets Android's clock, which starts near 0 under Robolectric, to the real time, so the
     * framework's "today" (DateUtils) and the app's dates agree as on a device. Waits until early
     * in a minute first, so that a time stamped now still reads the same minute when shown.
     */
    public static void syncClock() {
        while (System.currentTimeMillis() % 60_000L > 50_000L) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** Runs the main looper, with its clock, until the condition holds (at most 10 s). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending work settle for a while. */
    public static void settle(long millis) {
        long end = System.nanoTime() + millis * 1_000_000L;
        waitUntil(() -> System.nanoTime() > end);
    }

    /** Clicks a CustomButtonView as a user does: through its inner view. */
    public static void click(View customButton) {
        customButton.findViewById(R.id.main_view).performClick();
    }
}
