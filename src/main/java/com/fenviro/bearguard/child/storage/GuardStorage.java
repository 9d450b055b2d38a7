/*
 * Persists guard options in the "guard_settings" file and mirrors them into the shared objects
 * handed out by GuardArgs. init copies the stored eye-saver and time-policy values into those
 * objects in place, so every holder of them sees the loaded state. saveEyeSaverSettings and
 * saveTimePolicyEnableState copy those values back to storage. init must run before any other
 * method, since they all use mPref.
 */
package com.fenviro.bearguard.child.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenviro.bearguard.child.common.EyeSaver;
import com.fenviro.bearguard.child.common.GuardArgs;
import com.fenviro.bearguard.child.common.TimePolicy;

public class GuardStorage {
    public static final String EYE_SAVER_ENABLED = "eyeSaverEnabled";
    public static final String EYE_SAVER_INTERVAL = "eyeSaverInterval";
    public static final String EYE_SAVER_LOCK_TIME = "eyeSaverLockTime";
    public static final String TIME_POLICY_ENABLED = "timePolicyEnabled";
    public static final String WEB_POLICY_MODE = "webPolicyMode";

    private static final String SETTINGS = "guard_settings";
    private static SharedPreferences mPref;

    public static void init(Context context) {
        // MODE_MULTI_PROCESS asks the platform to reload the file on a later getSharedPreferences
        // call if another process has changed it.
        mPref = context.getSharedPreferences(SETTINGS, Context.MODE_MULTI_PROCESS);

        EyeSaver eyeSaver = GuardArgs.getEyeSaver();
        // Writes into the object returned by GuardArgs instead of a copy; a missing interval or
        // lock time loads as 0.
        eyeSaver.isEnabled = getBoolean(EYE_SAVER_ENABLED, false);
        eyeSaver.interval = getInt(EYE_SAVER_INTERVAL, 0);
        eyeSaver.sleep = getInt(EYE_SAVER_LOCK_TIME, 0);

        TimePolicy timePolicy = GuardArgs.getTimePolicies();
        // The enabled flag is the only time-policy value that is loaded here.
        timePolicy.enabled = getBoolean(TIME_POLICY_ENABLED, false);
    }

    public static void put(String key, String value) {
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

    public static void saveEyeSaverSettings() {
        EyeSaver eyeSaver = GuardArgs.getEyeSaver();
        // The three eye-saver fields are applied together in one asynchronous write.
        getEditor().putBoolean(EYE_SAVER_ENABLED, eyeSaver.isEnabled)
                .putInt(EYE_SAVER_INTERVAL, eyeSaver.interval)
                .putInt(EYE_SAVER_LOCK_TIME, eyeSaver.sleep)
                .apply();
    }

    public static void saveTimePolicyEnableState(){
        SharedPreferences.Editor editor = getEditor();
        TimePolicy timePolicy = GuardArgs.getTimePolicies();
        // A null TimePolicy stores false instead of throwing.
        editor.putBoolean(TIME_POLICY_ENABLED , timePolicy != null && timePolicy.enabled).apply();
    }

    public static void clearSettings() {
        SharedPreferences.Editor editor = getEditor();
        if (editor == null) {
            return;
        }
        // Removes every guard key; the GuardArgs objects keep their current values until the next
        // init.
        editor.clear().commit();
    }

    private static SharedPreferences.Editor getEditor() {
        return mPref.edit();
    }
}
