/*
 * Turns millisecond timestamps into short labels based on the current date, and opens the image
 * preview screen.
 */
package com.fenviro.bearguard.child.common;

import android.app.Activity;
import android.content.Intent;

import com.fenviro.bearguard.child.activity.ImagePreviewActivity;
import com.fenviro.bearguard.child.community.bean.ImagePreviewInfo;
import com.fenviro.bearguard.child.util.DateTimeUtils;

import java.util.Calendar;
import java.util.Date;

public class CommonUtils {

    public static final int DEFAULT_PAGE_SIZE = 20;

    /**
     * Treats the value as epoch milliseconds, and 0 yields an empty string. When
     * DateTimeUtils.equalsDate matches the current date, the format is "H:mm" (e.g. "9:05"); other
     * dates in this year use "M-d H:mm" (e.g. "3-7 9:05"); any other date goes to
     * DateTimeUtils.unixTimeToDateTime.
     */
    public static String makeTimeDesc(long unixTime) {
        if (unixTime == 0)
            return "";

        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(unixTime);
        Date date = c2.getTime();

        if (DateTimeUtils.equalsDate(c1, c2)) {
            return DateTimeUtils.format(date, "H:mm");
        } else if(c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) {
            return DateTimeUtils.format(date, "M-d H:mm");
        }

        return DateTimeUtils.unixTimeToDateTime(unixTime);
    }

    public static void goPreviewImage(Activity activity, ImagePreviewInfo info) {
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        // The receiving screen has to read the extra under this same key.
        intent.putExtra("imagePreviewInfo", info);
        activity.startActivity(intent);
    }
}
