/*
 * Static wrappers that read and write long, int and boolean values. Each call fetches the private
 * preferences file anew and writes through apply, so a write is queued for disk but seen at once
 * by later reads in the same process.
 */
package com.bralerix.plugin.kika.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every value goes to the one preferences file below, whichever overload writes or reads it.
 */
public class SharedPreferencesUtils {

    private static final String SP_NAME = "kika_shared_preferences";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void setSharedPreferences(Context context, String key, long value) {
        getSp(context).edit().putLong(key, value).apply();
    }

    public static void setSharedPreferences(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key reads as 0; a key stored under another type throws ClassCastException, as
     * SharedPreferences does.
     */
    public static long getSharedPreferencesLong(Context context, String key) {
        return getSp(context).getLong(key, 0);
    }

    public static int getSharedPreferencesInt(Context context, String key) {
        return getSp(context).getInt(key, 0);
    }

    public static void setSharedPreferencesInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    public static boolean getSharedPreferencesBoolean(Context context, String key, boolean def) {
        return getSp(context).getBoolean(key, def);
    }

    public static void setSharedPreferencesBoolean(Context context, String key, boolean value) {
        // Same as the boolean overload of setSharedPreferences, under a type-specific name.
        setSharedPreferences(context, key, value);
    }
}
