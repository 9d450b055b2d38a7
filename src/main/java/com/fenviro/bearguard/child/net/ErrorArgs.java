package com.fenviro.bearguard.child.net;

/**
 * 请求失败的原因：有返回时为response，否则为异常e
 */
public class ErrorArgs {
    public Response response;
    public Exception e;

    /**
     * Callers tell a server reply from an exception by whether response is null, as
     * makeHttpErrorMsg does.
     */
    public ErrorArgs(boolean isResponsed, Response response, Exception e) {
        this.response = response;
        this.e = e;
    }
}
