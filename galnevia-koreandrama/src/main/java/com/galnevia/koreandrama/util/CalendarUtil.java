/*
 * Formats dates as strings and turns a timestamp into a short relative label. Each formatting
 * helper builds a new SimpleDateFormat on every call, in the default locale and time zone.
 * getDayByDate uses the private clearTimes to find the two midnights that bound yesterday.
 */
package com.galnevia.koreandrama.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.galnevia.koreandrama.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CalendarUtil {

    public static String getTodayDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(Calendar.getInstance().getTime());
    }

    /**
     * Parses datetime with oldFormat and writes the result back out with newFormat. A parse
     * failure is printed and returns an empty string.
     */
    public static String changeDateTimeFormatByString(String oldFormat, String newFormat, String datetime) {

        SimpleDateFormat oldSdf = new SimpleDateFormat(oldFormat);
        SimpleDateFormat newSdf = new SimpleDateFormat(newFormat);
        String result = "";
        try {
            result = newSdf.format(oldSdf.parse(datetime));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;

    }

    public static String getDateTimeFormatByDate(String format, Date date) {

        SimpleDateFormat sdf = new SimpleDateFormat(format);

        return sdf.format(date);

    }

    /**
     * Changes and returns the same Calendar, moving it to midnight at the start of its own day.
     */
    private static Calendar clearTimes(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * dateTime decides which day the time falls on. For today, the elapsed time comes from parsing
     * lastModified as yyyy-MM-dd HH:mm. Any exception, including a parse failure, is printed and
     * returns an empty string, and so does any time older than yesterday.
     */
    public static String getDayByDate(Context context, long dateTime, String lastModified) {
        String resultDate = new String();
        try {
            Calendar today = Calendar.getInstance();
            today = clearTimes(today);
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            yesterday = clearTimes(yesterday);

            if (DateUtils.isToday(dateTime)) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date = dateFormat.parse(lastModified);
                long different = System.currentTimeMillis() - date.getTime();
                // Gives whole hours, with the minutes as the remainder. For example, 90 minutes
                // gives hours 1 and minutes 30, shown as 1 followed by R.string.hours. 45 minutes
                // gives hours 0 and minutes 45.
                int hours = (int) TimeUnit.MILLISECONDS.toHours(different);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(different)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(different));

                String timeDifferent = new String();
                if (hours >= 1) {
                    timeDifferent = String.format("%d " + context.getString(R.string.hours), hours);
                } else if (hours < 1) {
                    timeDifferent = String.format("%d " + context.getString(R.string.mins), minutes);
                }

                // A gap under one minute rounds down to 0 minutes, which shows the just_now string
                // instead of a phrase ending in ago.
                if (timeDifferent.equalsIgnoreCase("0 " + context.getString(R.string.mins))) {
                    resultDate = context.getString(R.string.just_now);
                } else {
                    resultDate = timeDifferent + " " + context.getString(R.string.ago);
                }
            } else if (dateTime >= yesterday.getTimeInMillis() && dateTime < today.getTimeInMillis()) {
                lastModified.split(" ");
                // Reached only for times from yesterday's midnight up to, but not including,
                // today's midnight; times from today were handled above.
                resultDate = context.getString(R.string.yesterday);
            } else {
                resultDate = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultDate;
    }

}
