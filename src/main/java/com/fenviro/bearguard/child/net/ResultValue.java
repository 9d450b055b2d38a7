/*
 * Wraps a single result code; code starts at -1, outside the three named values, until the int
 * constructor or a caller sets it.
 */
package com.fenviro.bearguard.child.net;

public class ResultValue {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAILURE = 1;
    public static final int CODE_USER_UNREGISTER = 2;

    public int code = -1;

    public ResultValue() {
    }

    public ResultValue(int code) {
        this.code = code;
    }
}
