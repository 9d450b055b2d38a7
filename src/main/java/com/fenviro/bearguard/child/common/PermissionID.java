/*
 * Holds the name of a custom app permission as a constant.
 */
package com.fenviro.bearguard.child.common;

public class PermissionID {
    public static final String CHILD_MESSAGE = "fenviro.permission.CHILD_MESSAGE";
}
