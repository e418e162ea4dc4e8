package com.galnevia.chinesehkdrama.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file. A key never set reads as -1 (int) or
 * "" (string).
 */
public class SharedPreferencesStorage {

    private static final String PREFERENCES_NAME = "settings";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static int getIntValue(Context context, String key) {
        return getPreferences(context).getInt(key, -1);
    }

    public static void setIntValue(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static String getStringValue(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }
}
