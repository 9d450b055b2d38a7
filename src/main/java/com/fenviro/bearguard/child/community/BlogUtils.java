package com.fenviro.bearguard.child.community;

import android.app.Activity;

import com.fenviro.bearguard.child.common.CommonUtils;
import com.fenviro.bearguard.child.message.MsgUtils;
import com.fenviro.bearguard.child.user.User;

public class BlogUtils {

    /**
     * Under a minute "刚刚", then minutes, then hours; a day or older uses CommonUtils.makeTimeDesc.
     */
    public static String makePublishTime(long publishTime) {
        // A publish time in the future gives negative minutes and shows "刚刚". Each unit is
        // truncated, so 90 minutes shows "1小时前".
        long minutes = (System.currentTimeMillis() - publishTime) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        }
        return CommonUtils.makeTimeDesc(publishTime);
    }

    /**
     * 一万以上以"万"为单位保留一位小数，如 14092 → "1.4万"
     */
    public static String makeTotalNumber(int number) {
        if (number < 10000) {
            return String.valueOf(number);
        }
        // The decimal is truncated, not rounded: 19999 gives 1 + "." + 9 = "1.9万".
        return number / 10000 + "." + number % 10000 / 1000 + "万";
    }

    /**
     * There is no community home page, so the user's details screen stands for it.
     */
    public static void goUserHomePage(Activity activity, User user) {
        MsgUtils.goUserDetails(activity, user);
    }
}
