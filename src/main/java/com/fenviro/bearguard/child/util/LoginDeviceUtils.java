/*
 * Collects identifying and status details of the current device into a LoginDevice, drawing on
 * DeviceUtils, NetUtils, SystemUtils and android.os.Build.
 */
package com.fenviro.bearguard.child.util;

import android.content.Context;
import android.os.Build;

import com.fenviro.bearguard.child.bean.LoginDevice;
import com.fenviro.bearguard.child.device.DeviceUtils;
import com.fenviro.bearguard.child.net.NetUtils;

public class LoginDeviceUtils {
    /**
     * Reads each field once per call; battery is -1 when SystemUtils cannot read it, either below
     * API 21 or when there is no BatteryManager.
     */
    public static LoginDevice getDeviceInfo(Context context) {
        LoginDevice device = new LoginDevice();
        device.id = DeviceUtils.getDeviceId(context);
        device.version = getDeviceVersion();
        device.name = getDeviceName(context);
        device.mac = NetUtils.getMacAddr();
        device.battery = SystemUtils.getBatteryValue(context);
        device.storage = DeviceUtils.getStorageInfo();
        return device;
    }

    /**
     * Avoids repeating the brand: with brand "B", model "B 9" gives "B 9", while model "M1" gives
     * "B M1". The prefix check is case-sensitive, and an empty string is returned if reading Build
     * throws.
     */
    private static String getDeviceName(Context context) {
        try {
            String model = Build.MODEL;
            if (model.startsWith(Build.BRAND)) {
                return model;
            } else {
                return Build.BRAND + " " + model;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return "";
    }

    /**
     * For release "9" and SDK level 28 this returns "Android 9, SDK 28"; it returns an empty
     * string if reading Build throws.
     */
    private static String getDeviceVersion() {
        try {
            String releaseVersion = Build.VERSION.RELEASE;
            String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
            return "Android " + releaseVersion + ", SDK " + sdkVersion;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the raw Build.MODEL, without the brand prefix that getDeviceName may add.
     */
    public static String getDeviceModel() {
        try {
            return Build.MODEL;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return "";
    }
}
