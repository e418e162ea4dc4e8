/*
 * Static date helpers on SimpleDateFormat with the default locale and time zone: current date
 * text, reformatting a date string, formatting a Date, and a relative label for a timestamp.
 * getDayByDate uses clearTimes to find midnight today and yesterday, then picks an elapsed-time
 * phrase, a yesterday label or an empty string. Parse failures are printed and give an empty
 * string.
 */
package com.belvedex.chinesehkdrama.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.belvedex.chinesehkdrama.R;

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
     * On a parse failure the initial empty string is returned; an invalid pattern in either
     * argument throws before the try is reached.
     */
    public static String changeDateTimeFormatByString(String oldFormat, String newFormat, String datetime) {
        SimpleDateFormat oldSdf = new SimpleDateFormat(oldFormat);
        SimpleDateFormat newSdf = new SimpleDateFormat(newFormat);
        String resultDateTime = "";
        try {
            resultDateTime = newSdf.format(oldSdf.parse(datetime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return resultDateTime;
    }

    public static String getDateTimeFormatByDate(String format, Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * Zeroes the time fields in place and returns the same Calendar, which then holds local
     * midnight of its day.
     */
    private static Calendar clearTimes(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0); // set hour to midnight
        calendar.set(Calendar.MINUTE, 0); // set minute in hour
        calendar.set(Calendar.SECOND, 0); // set second in minute
        calendar.set(Calendar.MILLISECOND, 0); // set millis in second
        return calendar;
    }

    /**
     * dateTime picks the branch, but the elapsed time comes from lastModified parsed as yyyy-MM-dd
     * HH:mm; any exception leaves the empty result.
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
                long difference = System.currentTimeMillis() - date.getTime();
                int hours = (int) TimeUnit.MILLISECONDS.toHours(difference);
                // Minutes past the whole hours: a 125-minute difference gives hours 2 and minutes
                // 5.
                long minutes = TimeUnit.MILLISECONDS.toMinutes(difference) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(difference));
                String timeDifference = new String();
                // From one hour up only hours are shown, so 125 minutes gives the hours form with
                // 2; below that, the minutes form.
                if (hours >= 1) {
                    timeDifference = String.format("%d " + context.getString(R.string.hours), hours);
                }else if(hours<1){
                    timeDifference = String.format("%d " + context.getString(R.string.mins), minutes);
                }
                // A difference under a minute formats as 0 minutes and is shown as the just-now
                // string instead.
                if (timeDifference.equalsIgnoreCase("0 " + context.getString(R.string.mins))){
                    resultDate = context.getString(R.string.just_now);
                }else {
                    resultDate = timeDifference + " " +context.getString(R.string.ago);
                }

            } else if (dateTime >= yesterday.getTimeInMillis() && dateTime < today.getTimeInMillis()) {
                String[] timeSplit = lastModified.split(" ");
                resultDate = context.getString(R.string.yesterday);
            }else {
                resultDate = "";
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return resultDate;
    }
}
