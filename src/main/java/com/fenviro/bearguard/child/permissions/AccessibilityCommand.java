/*
 * Two int command codes, 1 and 2, with no behavior of their own.
 */
package com.fenviro.bearguard.child.permissions;

public class AccessibilityCommand {

    public static final int STOP_SERVICE = 1;
    public static final int CHANGE_EVENT_TYPE = 2;
}
