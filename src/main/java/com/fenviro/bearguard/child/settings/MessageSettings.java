/*
 * Keeps five message-alert flags in public static fields: init loads them from the private
 * "message" preferences file, and save writes them back one key at a time. The generic get/put
 * helpers read and write that same file through mPref. init must run before any other call,
 * because every helper goes through mPref.
 */
package com.fenviro.bearguard.child.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class MessageSettings {
    public static final String MESSAGE_NOTIFY = "isMessageNotify";
    public static final String MESSAGE_LIGHT = "isMessageLight";
    public static final String MESSAGE_SOUND = "isMessageSound";
    public static final String MESSAGE_WINDOW = "isMessageWindow";
    public static final String MESSAGE_VIBRATE = "isMessageVibrate";

    private static SharedPreferences mPref;

    public static boolean isMessageNotify;
    public static boolean isMessageLight;
    public static boolean isMessageSound;
    public static boolean isMessageWindow;
    public static boolean isMessageVibrate;

    public static void init(Context context){
        mPref = context.getSharedPreferences("message", Context.MODE_PRIVATE);

        isMessageNotify = true;  // 消息通知始终打开，不可关闭
        // The stored MESSAGE_NOTIFY value is never read back here, although save still writes it;
        // the other four flags come from storage.
        isMessageLight = getBoolean(MESSAGE_LIGHT, false);
        // Sound is the only flag that defaults to true when its key has never been saved.
        isMessageSound = getBoolean(MESSAGE_SOUND, true);
        isMessageWindow = getBoolean(MESSAGE_WINDOW, false);
        isMessageVibrate = getBoolean(MESSAGE_VIBRATE, false);

    }

    /**
     * Each putBoolean commits on its own, so this is five separate synchronous writes rather than
     * one batch.
     */
    public static void save(){
        putBoolean(MESSAGE_SOUND, isMessageSound);
        putBoolean(MESSAGE_LIGHT, isMessageLight);
        putBoolean(MESSAGE_NOTIFY, isMessageNotify);
        putBoolean(MESSAGE_WINDOW, isMessageWindow);
        putBoolean(MESSAGE_VIBRATE, isMessageVibrate);
    }

    // ------ 以下为属性操作的方法 ------

    public static void putFloat(String key, float value){
        getEditor().putFloat(key, value).commit();
    }

    public static void putInt(String key, int value){
        getEditor().putInt(key, value).commit();
    }

    public static void putBoolean(String key, boolean value){
        getEditor().putBoolean(key, value).commit();
    }

    public static void putString(String key, String value){
        getEditor().putString(key, value).commit();
    }

    public static int getInt(String key, int defValue){
        return getPref().getInt(key, defValue);
    }

    /**
     * The int default is widened to float before the lookup, so getFloat(key, 3) returns 3.0f when
     * the key is absent.
     */
    public static float getFloat(String key, int defValue){
        return getPref().getFloat(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue){
        return getPref().getBoolean(key, defValue);
    }

    public static String getString(String key, String defValue){
        return getPref().getString(key, defValue);
    }

    private static SharedPreferences getPref() {
        return mPref;
    }

    /**
     * Returns null until init has set mPref; the put methods chain directly on this result, so
     * they depend on init having run.
     */
    private static SharedPreferences.Editor getEditor(){
        SharedPreferences prefs = getPref();
        if (prefs != null){
            return prefs.edit();
        }
        return null;
    }
}
