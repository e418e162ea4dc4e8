package com.galnevia.chinesehkdrama.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.galnevia.chinesehkdrama.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** The relative day wording of history and last seen (issue 2). */
@RunWith(RobolectricTestRunner.class)
public class CalendarUtilTest {

    @Before
    public void setUp() {
        TestSupport.online();
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    private static long midnight(int daysBack) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -daysBack);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    @Test
    public void relativeDayWording() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        long today = midnight(0);
        assertEquals("Just now", CalendarUtil.getDayByDate(context, today, format(now)));
        if (now - today >= 2 * 3600_000L) {
            assertEquals("1 hours ago", CalendarUtil.getDayByDate(context, today, format(now - 90 * 60_000L)));
        }
        if (now - today >= 10 * 60_000L) {
            assertEquals("5 mins ago", CalendarUtil.getDayByDate(context, today, format(now - 5 * 60_000L)));
        }
        assertEquals("Yesterday", CalendarUtil.getDayByDate(context, midnight(1), format(now - 24 * 3600_000L)));
        assertEquals("", CalendarUtil.getDayByDate(context, midnight(2), format(now - 48 * 3600_000L)));
    }
}
