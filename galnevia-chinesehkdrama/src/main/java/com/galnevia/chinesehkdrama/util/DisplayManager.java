/*
 * Reads the current width and height from the activity's display metrics, as raw pixels rather
 * than density-independent units.
 */
package com.galnevia.chinesehkdrama.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Manager with methods to retrieve all screen resolutions.
 */
public class DisplayManager {


    public static int getScreenWidthInPX(Activity context){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeightInPX(Activity context){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.heightPixels ;
    }

}
