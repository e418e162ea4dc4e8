/*
 * Reports the screen width and height in raw pixels, read from the display metrics of the given
 * activity's resources, with no density conversion.
 */
package com.galnevia.koreandrama.util;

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
