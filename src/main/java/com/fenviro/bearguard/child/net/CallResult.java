package com.fenviro.bearguard.child.net;

/**
 * 同步请求的结果
 */
public class CallResult {
    /**
     * All fields start as false or null and change only through the setters.
     */
    private boolean successful;
    private Response response;
    private boolean responsed;
    private Exception e;

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public void setResponsed(boolean responsed) {
        this.responsed = responsed;
    }

    public void setE(Exception e) {
        this.e = e;
    }
}
