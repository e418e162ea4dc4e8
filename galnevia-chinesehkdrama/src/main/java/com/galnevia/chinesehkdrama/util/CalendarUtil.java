/*
 * Static date helpers built on SimpleDateFormat, using the device's default locale and time zone.
 * The formatting methods build a new formatter on each call. getDayByDate turns a timestamp into a
 * relative label, using clearTimes to find the midnights that bound today and yesterday.
 */
package com.galnevia.chinesehkdrama.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.galnevia.chinesehkdrama.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CalendarUtil {

    public static String getTodayDate(){
        // Gives zero-padded year-month-day text for the current moment.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Calendar calendar = Calendar.getInstance();
        Date todayDate = calendar.getTime();

        return sdf.format(todayDate);
    }

    // returns an empty string if datetime does not match oldFormat
    public static String changeDateTimeFormatByString(String oldFormat, String newFormat, String datetime){

        SimpleDateFormat oldSdf = new SimpleDateFormat(oldFormat);
        SimpleDateFormat newSdf = new SimpleDateFormat(newFormat);
        String newDateTime = "";

        try {
            // Only a matching prefix is needed, so trailing text still parses. A null datetime
            // throws NullPointerException, which this catch does not handle.
            Date oldDateTime = oldSdf.parse(datetime);
            newDateTime = newSdf.format(oldDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return  newDateTime;
    }

    public static String getDateTimeFormatByDate(String format, Date date){
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * Mutates the given Calendar to midnight of its own day and returns the same object.
     */
    private static Calendar clearTimes(Calendar c){
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * dateTime, in epoch milliseconds, picks the branch. lastModified, in yyyy-MM-dd HH:mm form,
     * gives the time that the today label counts from. Any exception, such as lastModified not
     * matching that pattern, is caught and leaves an empty string.
     */
    public static String getDayByDate(Context context, long dateTime, String lastModified){

        String resultDate = new String();

        try{
            Calendar today = Calendar.getInstance();
            today = clearTimes(today);

            Calendar yesterday = Calendar.getInstance();
            // Stepping back a day before clearing gives yesterday's midnight, so yesterday runs
            // from that point up to today's midnight.
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            yesterday = clearTimes(yesterday);

            if(DateUtils.isToday(dateTime)){
                //returns today
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date = dateFormat.parse(lastModified);

                long different = System.currentTimeMillis() - date.getTime();

                int hours = (int) TimeUnit.MILLISECONDS.toHours(different);
                // minutes is the remainder after whole hours. 150 minutes elapsed gives hours 2
                // and minutes 30, and only the hours are shown. 45 seconds gives 0 and 0.
                long minutes = TimeUnit.MILLISECONDS.toMinutes(different) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(different));

                String timeDifferent = new String();

                if(hours>=1){
                    timeDifferent += String.format("%d "+context.getString(R.string.hours),hours);
                }
                else if(hours<1) {
                    timeDifferent += String.format("%d "+context.getString(R.string.mins),minutes);
                }


                // Matches only the text built when less than a minute has passed, which becomes
                // the just-now label.
                if(timeDifferent.equalsIgnoreCase("0 "+context.getString(R.string.mins)))
                    resultDate = context.getString(R.string.just_now);
                else
                    resultDate = timeDifferent + " "+context.getString(R.string.ago);
            }
            else {
                //check if date is yesterday
                if(dateTime >= yesterday.getTimeInMillis() && dateTime < today.getTimeInMillis()){
                    lastModified.split(" ");
                    // Anything before yesterday's midnight, or after today, falls to the empty
                    // result.
                    resultDate = context.getString(R.string.yesterday);
                }
                else
                    resultDate = "";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultDate;
    }

}
