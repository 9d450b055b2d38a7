/*
 * Wakes the screen as a light cue by calling UIUtils.wakeUpScreen with false.
 */
package com.fenviro.bearguard.child.common.notifications;

import android.content.Context;

import com.fenviro.bearguard.child.ui.UIUtils;

public class LightNotification {

    public static void start(Context context) {
        UIUtils.wakeUpScreen(context, false);
    }

}
