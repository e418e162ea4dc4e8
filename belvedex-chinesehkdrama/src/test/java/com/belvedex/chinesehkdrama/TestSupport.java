package com.belvedex.chinesehkdrama;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvedex.chinesehkdrama.activity.MovieDetailsActivity;
import com.belvedex.chinesehkdrama.view.CustomButtonView;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.DramaServer;

/** The stand-in server every test reaches through the proxy setting, and waits on the main looper. */
public final class TestSupport {
    /** Two HK dramas of the server's data: 2003 lists its episodes' sources, 2004 links their pages. */
    public static final String TEMPLE = "Love at Temple Street - 廟街之戀";
    public static final String TAI_PO = "Tai Po Detective - 大埔神探";

    private static DramaServer server;

    private TestSupport() {
    }

    /**
     * Starts the server once and points the proxy at it. Also sets Robolectric's clock, which
     * android.text.format.DateUtils reads, to the wall clock the app's timestamps come from.
     */
    public static void useServer() {
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        if (server == null) {
            server = DramaServer.start(0);
        }
        DramaServer.useAsProxy(server.getPort());
    }

    /**
     * Stops the server, closing the connections the clients keep, and points the proxy at a port
     * where nothing listens, so every request fails.
     */
    public static void useDeadProxy() {
        if (server != null) {
            server.stop();
            server = null;
        }
        DramaServer.useAsProxy(1);
    }

    /**
     * Stops the stand-in server and points the proxy at a host of the test's own, which answers
     * each path in the map (the map may change meanwhile) with an RSS feed of the given items, any
     * other path with 500, and notes each path asked. The test stops the host when it ends.
     */
    public static HttpServer useFeeds(Map<String, String> feeds, List<String> asked) {
        useDeadProxy();
        try {
            HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            host.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                asked.add(path);
                String items = feeds.get(path);
                byte[] body = ("<rss version=\"2.0\"><channel><title>Feed</title>" + items + "</channel></rss>").getBytes(StandardCharsets.UTF_8);
                if (items == null) {
                    exchange.sendResponseHeaders(500, -1);
                } else {
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            });
            host.start();
            DramaServer.useAsProxy(host.getAddress().getPort());
            return host;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A feed item; the icon ("next", "back" or null for a drama) goes in its description. */
    public static String item(String title, String icon, String url) {
        String description = icon == null ? title : "&lt;img src='http://myrss.nu/images/icon-" + icon + ".png'/&gt;";
        return "<item><title>" + title + "</title><description>" + description + "</description><enclosure url=\""
                + url.replace("&", "&amp;") + "\" type=\"application/rss+xml\"/></item>";
    }

    /** Drama items titled prefix + n, for n from first to last. */
    public static String items(String prefix, int first, int last) {
        StringBuilder items = new StringBuilder();
        for (int n = first; n <= last; n++) {
            items.append(item(prefix + n, null, "http://myrss.nu/drama/info/" + n));
        }
        return items.toString();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10_000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in time");
                }
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets pending work of the given real time run on the main looper. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The intent a category page sends for a drama: 2003 is TEMPLE, 2004 TAI_PO. */
    public static Intent details(int id) {
        String slug = id == 2003 ? "love-at-temple-street" : "tai-po-detective";
        return new Intent(RuntimeEnvironment.getApplication(), MovieDetailsActivity.class)
                .putExtra("movieName", id == 2003 ? TEMPLE : TAI_PO)
                .putExtra("movieId", String.valueOf(id))
                .putExtra("moviePoster", "http://hkfree.co/poster/" + slug + "-poster.png")
                .putExtra("movieUrl", "http://myrss.nu/drama/info/" + id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The time now as the app stores it, taken away from a minute's end, so that the rows shown a
     * moment later still say "Just now".
     */
    public static String nowStamp() {
        while (new Date().getTime() % 60_000 > 55_000) {
            settle(100);
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Taps a CustomButtonView as a user does: on its inner clickable view. */
    public static void tap(CustomButtonView button) {
        button.findViewById(R.id.main_view).performClick();
    }

    /** The titles shown by a list's rows (R.id.child_title), top to bottom. */
    public static List<String> titles(ViewGroup list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.child_title);
            titles.add(((TextView) title).getText().toString().trim());
        }
        return titles;
    }
}
