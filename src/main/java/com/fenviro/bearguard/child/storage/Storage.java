/*
 * Stateless helpers: each call opens the named private preferences file through the given Context
 * and reads or writes a single key. Callers therefore choose the file on every call, and no init
 * step is needed. Writes and clear use asynchronous apply, while clearSync uses commit.
 */
package com.fenviro.bearguard.child.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class Storage {
    private static SharedPreferences mPref;

    public static void put(Context context, String fileName, String key, String value) {
        // apply returns before the disk write finishes, but a read in the same process right
        // afterwards already sees the new value.
        getPref(context, fileName).edit().putString(key, value).apply();
    }

    public static void put(Context context, String fileName, String key, int value) {
        getPref(context, fileName).edit().putInt(key, value).apply();
    }

    public static void put(Context context, String fileName, String key, boolean value) {
        getPref(context, fileName).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String fileName, String key, int defValue) {
        return getPref(context, fileName).getInt(key, defValue);
    }

    public static int getInt(Context context, String fileName, String key) {
        // A missing key reads as 0 here, as null from getString, and as false from getBool.
        return getInt(context, fileName, key, 0);
    }

    public static String getString(Context context, String fileName, String key, String defValue) {
        return getPref(context, fileName).getString(key, defValue);
    }

    public static String getString(Context context, String fileName, String key) {
        return getString(context, fileName, key, null);
    }

    public static boolean getBool(Context context, String fileName, String key, boolean defValue) {
        return getPref(context, fileName).getBoolean(key, defValue);
    }

    public static boolean getBool(Context context, String fileName, String key) {
        return getBool(context, fileName, key, false);
    }

    public static void clear(Context context, String fileName) {
        getPref(context, fileName).edit().clear().apply();
    }

    public static void clearSync(Context context, String fileName) {
        // Unlike clear, this blocks until the emptied file is written.
        getPref(context, fileName).edit().clear().commit();
    }

    private static SharedPreferences getPref(Context context, String fileName) {
         // Looked up on every call; the platform caches the instance for each file name.
         return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
