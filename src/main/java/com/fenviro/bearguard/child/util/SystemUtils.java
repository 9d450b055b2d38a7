/*
 * Thin wrappers over Android system services for vibration, screen state and battery level, plus a
 * random UUID helper. Each service lookup checks for a null service before use.
 */
package com.fenviro.bearguard.child.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.UUID;

public class SystemUtils {

    /**
     * Returns a random version 4 UUID in its 36-character hyphenated form.
     */
    public static String makeUUID() {
        return UUID.randomUUID().toString();
    }

    @SuppressLint("MissingPermission")
    public static void execVibrate(Context context, long duration) {
        try {
            if (context.getSystemService(Context.VIBRATOR_SERVICE) != null) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(duration);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when no PowerManager is available.
     */
    public static boolean isScreenOn(Context context) {
        PowerManager manager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        if (manager != null) {
            return manager.isScreenOn();
        }
        return false;
    }

    /**
     * 电池容量
     */
    public static int getBatteryValue(Context context){
        // BATTERY_PROPERTY_CAPACITY gives the remaining charge as a percentage, such as 73; -1
        // means the device is below API 21 or has no BatteryManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            BatteryManager batteryManager = (BatteryManager)context.getSystemService(Context.BATTERY_SERVICE);
            if (batteryManager != null) {
                return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            }
        }
        return -1;
    }
}
