/*
 * Status codes for ResultData.status; STATUS_NONE marks a result not yet set.
 */
package com.fenviro.bearguard.child.net;

public class NetStatus {
    public static final int STATUS_NONE = -1;
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILURE = 1;
}
