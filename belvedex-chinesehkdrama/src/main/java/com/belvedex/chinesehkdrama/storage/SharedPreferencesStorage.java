package com.belvedex.chinesehkdrama.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, such as the chosen language under "LOCALE", kept in one private preferences
 * file.
 */
public class SharedPreferencesStorage {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("com.belvedex.chinesehkdrama", Context.MODE_PRIVATE);
    }

    /**
     * -1 for a key never set.
     */
    public static int getIntValue(Context context, String key) {
        return getPreferences(context).getInt(key, -1);
    }

    public static void setIntValue(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * "" for a key never set.
     */
    public static String getStringValue(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }
}
