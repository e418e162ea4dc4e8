package com.belvedex.chinesehkdrama.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.belvedex.chinesehkdrama.TestSupport;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The relative times the history and the details header show. */
@RunWith(RobolectricTestRunner.class)
public class CalendarUtilTest {

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    @Test
    public void relativeDayWording() {
        TestSupport.useServer();
        Context context = RuntimeEnvironment.getApplication();
        long now = new Date().getTime();
        long midnight = now - now % 60_000 - new Date(now).getHours() * 3600_000L - new Date(now).getMinutes() * 60_000L;
        assertEquals("Just now", CalendarUtil.getDayByDate(context, now, format(now)));
        if (now - midnight >= 2 * 3600_000L) {
            assertEquals("7 mins ago", CalendarUtil.getDayByDate(context, now, format(now - 7 * 60_000L)));
            assertEquals("2 hours ago", CalendarUtil.getDayByDate(context, now, format(now - 125 * 60_000L)));
        }
        assertEquals("Yesterday", CalendarUtil.getDayByDate(context, now - 24 * 3600_000L, format(now)));
    }
}
