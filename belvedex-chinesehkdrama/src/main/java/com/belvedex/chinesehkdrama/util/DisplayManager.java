/*
 * Reads the current screen width and height in pixels from the activity's resource display
 * metrics, fetching the metrics again on each call.
 */
package com.belvedex.chinesehkdrama.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayManager {
    public static int getScreenWidthInPX(Activity context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeightInPX(Activity context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
