/*
 * Holds constants for a notification: a fixed id, a last-user-id field that starts empty, and the
 * click and cancel action strings.
 */
package com.fenviro.bearguard.child.common.notifications;

public class SystemNotification {

    private static final String TAG = "SystemNotification";

    private static final int NOTIFY_ID = 32770;
    private static String lastUserId = "";

    public static final String ACTION_CLICK = "notification_click";
    public static final String ACTION_CANCEL = "notification_cancel";
}
