/*
 * Holds a result's status code, message and typed payload; status starts at STATUS_NONE.
 */
package com.fenviro.bearguard.child.net;

public class ResultData<T> {
    public int status = NetStatus.STATUS_NONE;
    public String msg;
    public T data;
}
