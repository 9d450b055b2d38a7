package com.fenviro.bearguard.child.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.util.Collections;

public class NetUtils {

    /**
     * 当前是否有连接上的网络
     */
    public static boolean hasNetwork(Context context) {
        // A null ConnectivityManager counts as no network.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A network that is still connecting is not connected, so this returns false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 读取wlan0的MAC地址，读不到时返回""
     */
    public static String getMacAddr() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only wlan0 is read, matched case-insensitively.
                if (!ni.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null) {
                    // An interface with no readable address gives "", the same as having no wlan0.
                    return "";
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    if (builder.length() > 0) {
                        builder.append(":");
                    }
                    // Two uppercase hex digits per byte, so bytes 10 and -1 become 0A:FF.
                    builder.append(String.format("%02X", b));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 失败原因的文字：有返回时为HTTP状态码和信息，否则为异常信息
     */
    public static String makeHttpErrorMsg(ErrorArgs args) {
        if (args.response != null) {
            return "HTTP " + args.response.getCode() + " " + args.response.getMessage();
        } else if (args.e != null) {
            // Some exceptions have a null message, and toString still gives the class name.
            return args.e.getMessage() != null ? args.e.getMessage() : args.e.toString();
        }
        return "未知错误";
    }
}
