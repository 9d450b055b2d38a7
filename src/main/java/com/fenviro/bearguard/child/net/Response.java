package com.fenviro.bearguard.child.net;

/**
 * 网络请求的返回：HTTP状态码、状态信息和返回的文本
 */
public class Response {
    /**
     * HTTP status code; message holds the status text and data the body as text.
     */
    private int code;
    private String message;
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
