/*
 * Checks CalendarUtil.getDayByDate's wording for gaps ranging from the same minute up to three
 * days.
 */
package com.galnevia.chinesehkdrama.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.galnevia.chinesehkdrama.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CalendarUtilTest {

    private static String format(long time) {
        // Minute precision, so a time taken now falls in the same minute and reads "Just now".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    @Test
    public void relativeDayWording() {
        TestSupport.online();
        long now = System.currentTimeMillis();
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Just now", CalendarUtil.getDayByDate(context, now, format(now)));
        assertEquals("5 mins ago", CalendarUtil.getDayByDate(context, now, format(now - 5 * 60_000L)));
        // The extra minute puts the gap just over two full hours, which reads "2 hours ago".
        assertEquals("2 hours ago", CalendarUtil.getDayByDate(context, now, format(now - 2 * 3600_000L - 60_000L)));
        // Here the first argument moves back instead: one day earlier reads "Yesterday", and three
        // days earlier gives an empty string.
        assertEquals("Yesterday", CalendarUtil.getDayByDate(context, now - 24 * 3600_000L, format(now)));
        assertEquals("", CalendarUtil.getDayByDate(context, now - 3 * 24 * 3600_000L, format(now)));
    }
}
