package com.galnevia.koreandrama.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, such as LOCALE (0 English, 1 Chinese), in one private preferences file.
 */
public class SharedPreferencesStorage {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * -1 for a key that was never set.
     */
    public static int getIntValue(Context context, String key) {
        return getPreferences(context).getInt(key, -1);
    }

    public static void setIntValue(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * An empty string for a key that was never set.
     */
    public static String getStringValue(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }
}
