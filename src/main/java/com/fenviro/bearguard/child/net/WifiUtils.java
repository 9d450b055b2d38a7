package com.fenviro.bearguard.child.net;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiUtils {

    /**
     * Looked up through the application context. A missing WifiManager counts as off.
     */
    public static boolean isWifiEnabled(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }

    /**
     * 打开或关闭WLAN，系统不允许时(如Android 10以上)返回false
     */
    public static boolean setWifiEnabled(Context context, boolean enabled) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.setWifiEnabled(enabled);
    }
}
