package com.mitetra.perferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept in SharedPreferences: strings in a named table, and booleans and ints in the
 * app's default table. Writes use commit, so they are on disk when the call returns.
 */
public class SharedPreferencesUtil {
    private static final String DEFAULT_TABLE = "SharedPreferencesUtil";

    private static SharedPreferences getPreferences(Context context, String table) {
        return context.getSharedPreferences(table, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nothing has been saved under key in table.
     */
    public static String get(Context context, String table, String key) {
        return getPreferences(context, table).getString(key, null);
    }

    public static void save(Context context, String table, String key, String value) {
        getPreferences(context, table).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context, DEFAULT_TABLE).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        getPreferences(context, DEFAULT_TABLE).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPreferences(context, DEFAULT_TABLE).getInt(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        getPreferences(context, DEFAULT_TABLE).edit().putInt(key, value).commit();
    }
}
