/*
 * Writes debug lines under one tag, at error level, only when GuardApp.isDebug() is true. The
 * error overloads turn exceptions, HTTP responses and ErrorArgs into a single message and pass it
 * to print.
 */
package com.fenviro.bearguard.child.application;

import android.util.Log;

import com.fenviro.bearguard.child.net.ErrorArgs;

import java.io.IOException;

import okhttp3.Response;

public class Dbg {

    public static final String TAG = "fly235";

    /**
     * Joins the arguments with ", ", writes null as an empty entry, and strips the final
     * separator. For example, print("a", null, 3) builds "a, , 3, " and logs "a, , 3".
     */
    public static void print(Object... msg) {
        // mDebug stays false until GuardApp.onCreate sets it, so nothing is logged before then.
        if (!GuardApp.isDebug() || msg == null || msg.length == 0) {
            return;
        }

        StringBuilder message = new StringBuilder();
        for (Object item : msg) {
            message.append(item != null ? item.toString() + ", " : ", ");
        }

        String result = message.toString();
        // 去掉末尾多余的分隔符
        if (result.endsWith(", ")) {
            result = message.delete(message.length() - 2, message.length()).toString();
        }
        Log.e(TAG, result);
    }

    public static void error(Throwable e) {
        print("Exception：" + e.toString());
    }

    public static void error(String tag, Throwable e) {
        print("TAG：" + tag + ", Exception：" + e.toString());
    }

    public static void error(Response response, IOException e) {
        error(null, response, e);
    }

    /**
     * When a response is present, its code and message are logged and e is not used; otherwise
     * only e is described.
     */
    public static void error(String tag, Response response, IOException e) {
        if (tag == null) {
            tag = "";
        }
        if (response != null) {
            print(tag + "HTTP ERROR:" + response.code() + ", message:" + response.message());
        } else {
            print(tag + "IOException:" + e.toString());
        }
    }

    /**
     * error must not be null; if both its response and its e are null, nothing is printed.
     */
    public static void httpError(String tag, ErrorArgs error) {
        if (tag == null) {
            tag = "";
        }
        if (error.response != null) {
            print(tag + " Http Error:" + error.response.getCode() + ", message:" + error.response.getData());
        } else if (error.e != null) {
            print(tag + " Exception:" + error.e.toString());
        }
    }

}
