package com.galnevia.koreandrama;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.time.Duration;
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
