/*
 * Holds launcher-wide state in public static fields that init loads from the private
 * "launcher_settings" file; the keyed put/get helpers give direct access to the same file. init
 * must be called first, since every method dereferences mPref. saveLauncherSettings writes back
 * only the four layout values. isRegistered, hasPermission and lastUsageStatsTime are only read in
 * init and have to be written through put with their FLAG_ keys.
 */
package com.fenviro.bearguard.child.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenviro.bearguard.child.device.DeviceUtils;

public class CommonStorage {

    public static final String FLAG_PERMISSION_OK = "hasPermission";
    public static boolean hasPermission;

    public static final String FLAG_INSTALLED = "installed";
    public static boolean installed;

    public static final String FLAG_IS_REGISTERED = "isRegistered";
    public static boolean isRegistered;

    public static final String FLAG_SWITCH_EFFECT = "switchEffect";
    public static int switchEffect;

    public static final String FLAG_ICON_COLUMNS = "iconColumns";
    /**
     * This initial 5 only holds until init replaces it with the stored value or its default.
     */
    public static int iconColumns = 5;

    public static final String FLAG_ICON_ROWS = "iconRows";
    public static int iconRows = 5;

    public static final String FLAG_SCREEN_ORIENTATION = "screenOrientation";
    public static int screenOrientation;

    public static final String FLAG_LAST_USAGE_STATS_TIME = "lastUsageStatsTime";
    public static long lastUsageStatsTime;

    private static final String SETTINGS = "launcher_settings";
    private static SharedPreferences mPref;

    public static void init(Context context) {
        mPref = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        // The flag is read before it is set, so installed is false on the first init after the
        // file is created or cleared, and true on every later one.
        installed = mPref.getBoolean(FLAG_INSTALLED, false);
        // apply writes asynchronously; the installed field already holds the earlier value, so
        // this write does not affect it.
        getEditor().putBoolean(FLAG_INSTALLED, true).apply();

        isRegistered = getBoolean(FLAG_IS_REGISTERED, false);

        // 切换动画初始化
        switchEffect = getInt(FLAG_SWITCH_EFFECT, 0);

        // 桌面图标排列列初始化
        iconColumns = getInt(FLAG_ICON_COLUMNS, 5);
        // 桌面图标排列行初始化
        iconRows = getInt(FLAG_ICON_ROWS, 5);

        // 桌面屏幕方向初始化
        screenOrientation = getInt(FLAG_SCREEN_ORIENTATION, getDefaultOrientation());

        // Zero when no timestamp has been stored yet.
        lastUsageStatsTime = getLong(FLAG_LAST_USAGE_STATS_TIME, 0);

        hasPermission = getBoolean(FLAG_PERMISSION_OK, false);
    }

    public static void put(String key, String value) {
        // commit writes to disk synchronously on the calling thread; its success result is
        // ignored.
        mPref.edit().putString(key, value).commit();
    }

    public static void put(String key, int value) {
        mPref.edit().putInt(key, value).commit();
    }

    public static void put(String key, boolean value) {
        mPref.edit().putBoolean(key, value).commit();
    }

    public static void put(String key, long value) {
        mPref.edit().putLong(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        return mPref.getInt(key, defValue);
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static long getLong(String key, long defValue) {
        return mPref.getLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return mPref.getString(key, defValue);
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return mPref.getBoolean(key, defValue);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    private static int getDefaultColumn(){
        String brand = DeviceUtils.getDeviceBrand();
        // Case-insensitive brand match: "huawei" or "HONOR" gives 5, and any other brand gives 4.
        if (brand.equalsIgnoreCase("HUAWEI") || brand.equalsIgnoreCase("Honor")){
            return 5;
        }
        return 4;
    }

    private static int getDefaultOrientation(){
        // Supplies the orientation default only when no value is stored: 1 on a tablet, 0
        // otherwise.
        if (DeviceUtils.isTabletDevice()){
            return 1;
        }
        return 0;
    }

    public static void saveLauncherSettings(){
        // All four layout values go into one editor and are applied together asynchronously; the
        // other static fields are not written.
        getEditor().putInt(FLAG_SWITCH_EFFECT, switchEffect)
                .putInt(FLAG_ICON_COLUMNS, iconColumns)
                .putInt(FLAG_ICON_ROWS, iconRows)
                .putInt(FLAG_SCREEN_ORIENTATION, screenOrientation)
                .apply();
    }

    public static void clearSettings() {
        SharedPreferences.Editor editor = getEditor();
        if (editor == null) {
            return;
        }
        // Removes every key, including installed, so the next init sets installed to false again.
        editor.clear().commit();
    }

    private static SharedPreferences.Editor getEditor() {
        return mPref.edit();
    }
}
