package com.fenviro.bearguard.child.util;

import android.content.Context;
import android.content.res.Resources;

public class Utils {

    /**
     * Uses the system display metrics, so it needs no Context and can run in a static
     * initialiser (UIUtils.iconSize).
     */
    public static int dip2px(float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel.
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dpValue) {
        // e.g. 3dp at density 1.5 gives 4.5 + 0.5, which casts to 5px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static long getSysTime() {
        return System.currentTimeMillis();
    }
}
