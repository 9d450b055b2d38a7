package com.fenviro.bearguard.child.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stateless helper over any named preferences file; the mPref field is never assigned or read.
 */
public class Storage {
    private static SharedPreferences mPref;

    /**
     * Writes here use apply, so they return before reaching disk, unlike the other storage
     * classes.
     */
    public static void put(Context context, String fileName, String field, String value) {
        getPref(context, fileName).edit().putString(field, value).apply();
    }

    public static void put(Context context, String fileName, String field, int value) {
        getPref(context, fileName).edit().putInt(field, value).apply();
    }

    public static void put(Context context, String fileName, String field, boolean value) {
        getPref(context, fileName).edit().putBoolean(field, value).apply();
    }

    public static int getInt(Context context, String fileName, String field, int defValue) {
        return getPref(context, fileName).getInt(field, defValue);
    }

    public static int getInt(Context context, String fileName, String field) {
        return getInt(context, fileName, field, 0);
    }

    public static String getString(Context context, String fileName, String field, String defValue) {
        return getPref(context, fileName).getString(field, defValue);
    }

    public static String getString(Context context, String fileName, String field) {
        return getString(context, fileName, field, null);
    }

    public static boolean getBool(Context context, String fileName, String field, boolean defValue) {
        return getPref(context, fileName).getBoolean(field, defValue);
    }

    public static boolean getBool(Context context, String fileName, String field) {
        return getBool(context, fileName, field, false);
    }

    /**
     * Asynchronous clear; use clearSync when later code depends on the file already being empty on
     * disk.
     */
    public static void clear(Context context, String fileName) {
        getPref(context, fileName).edit().clear().apply();
    }

    public static void clearSync(Context context, String fileName) {
        getPref(context, fileName).edit().clear().commit();
    }

    /**
     * Always opens in MODE_PRIVATE, so the file is visible only to this app.
     */
    private static SharedPreferences getPref(Context context, String fileName) {
         return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
