/*
 * Performs one HTTP GET or POST over HttpURLConnection per instance. Builder methods set the
 * address, body, timeouts, retry interval, progress dialog and callback; execute() then runs the
 * exchange on the calling thread and leaves a CallResult, while start() runs it on a shared cached
 * pool and reports through Callback. Both paths go through request(isSync), which registers the
 * instance in NetRequest.mRequestList unless singleCall() was used, treats only HTTP 200 as
 * success, disconnects, and then stores or dispatches the outcome. A nonzero autoReCall interval
 * turns failures into repeated attempts, and cancel() stops asynchronous delivery.
 */
package com.fenviro.bearguard.child.net;

import android.content.Context;

import com.fenviro.bearguard.child.application.GuardApp;
import com.fenviro.bearguard.child.ui.ProgressLoopDlg;
import com.fenviro.bearguard.child.util.ThreadUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求事务，每个网络请求创建一个对象，使用方式类似于OkHttpClient
 * UrlRequest req = (new UrlRequest()).execute()或req.post()/req.get().execute/req.start()
 */
public class UrlRequest {
    private static final String TAG = "UrlRequest";

    /**
     * One cached pool shared by all instances, created on first construction; start() submits each
     * asynchronous request to it.
     */
    private static ExecutorService mThreadPool;

    private String url;
    private int connectTimeout = 20000;
    private int readTimeout = 20000;
    /**
     * Kept in a field so cancel(), from another thread, can disconnect the connection while
     * request() is blocked on it.
     */
    private HttpURLConnection conn;
    private String requestMethod = "POST";

    private Body body;

    /**
     * volatile because cancel() writes it from a thread other than the worker that reads it in
     * request().
     */
    private volatile boolean isCanceled = false;
    private boolean isAddToList = true;
    private long callInterval = 0;
    private boolean isKeepThread = false;
    /**
     * Only sent as the Charset header; the body is always encoded as UTF-8 and the response read
     * with the platform default charset.
     */
    private String charset = "utf-8";

    private CallResult callResult;

    private ProgressLoopDlg mDialog;

    private Callback callback;

    private Object extraData;

    public UrlRequest() {
        init();
    }

    private void init() {
        if (mThreadPool == null) {
            synchronized (UrlRequest.class) {
                mThreadPool = Executors.newCachedThreadPool();
            }
        }
    }

    private void request(boolean isSync) {
        // The instance stays in the shared list from here until the matching removal after
        // disconnect.
        if (isAddToList) {
            addCall();
        }

        boolean success = false;
        Exception e = null;
        Response resp = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(requestMethod);
            conn.setDoInput(true);
            if (requestMethod.equals("POST")) {
                conn.setDoOutput(true);
            }
            conn.setUseCaches(false);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestProperty("Charset", charset);
            if (body != null && requestMethod.equals("POST")) {
                // A GET never sends the body, even if one was set.
                conn.getOutputStream().write(body.toUrlString().getBytes("UTF-8"));
            }

            // getResponseCode drives the exchange; a failure before it returns leaves resp null
            // and e set.
            int responseCode = conn.getResponseCode(); // 链接状态码(200表示请求成功)

            resp = new Response();
            resp.setCode(responseCode);
            resp.setMessage(conn.getResponseMessage());
            // Only 200 counts as success; a 404, for example, still yields a Response but is
            // reported as a failure and its body is not read.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                success = true;
            }
        } catch (Exception ex) {
            e = ex;
            e.printStackTrace();
        }

        if (success) {
            InputStream inputStream = null;
            try {
                // If opening the stream fails the call still counts as success, with no data on
                // the Response.
                inputStream = conn.getInputStream();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (inputStream != null) {
                resp.setData(readStringMsg(inputStream));
            }
        }

        disconnect();

        if (isAddToList) {
            removeCall();
        }

        // 取消后不再回调；同步调用仍留下结果，供getSyncCallResult读取
        if (isCanceled && !isSync) {
            return;
        }

        if (isSync) {
            // The synchronous path always assigns callResult, which execute() relies on right
            // after request(true).
            callResult = new CallResult();
            callResult.setSuccessful(success);

            // A non-200 status still has a Response, so responsed is true while successful is
            // false.
            if (resp != null) {
                callResult.setResponse(resp);
                callResult.setResponsed(true);
                callResult.setE(null);
            } else {
                callResult.setResponse(null);
                callResult.setResponsed(false);
                callResult.setE(e);
            }
        } else {
            // 异步调用
            if (callback != null) {
                if (success) {
                    cancelDialog();
                    // keepThread only affects success: onSuccess then runs on the pool thread,
                    // while onFailure below is always posted to the UI thread.
                    if (isKeepThread) {
                        callback.onSuccess(this, resp, extraData);
                    } else {
                        final Response finalResp = resp;
                        GuardApp.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(UrlRequest.this, finalResp, extraData);
                            }
                        });
                    }
                } else {
                    // With an interval set, failures are not reported; the same worker sleeps and
                    // calls request again, re-registering in the list, until a 200 arrives or
                    // cancel() makes the check above return.
                    if (callInterval == 0) {
                        cancelDialog();
                        // The first argument records whether a Response exists: true with no
                        // exception for a non-200 reply, false with the exception when the
                        // exchange failed earlier.
                        final ErrorArgs args = new ErrorArgs(resp != null, resp, e);
                        GuardApp.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(UrlRequest.this, args);
                            }
                        });
                    } else {
                        // 当网络请求失败时，重试网络请求, 每隔一段时间重试
                        ThreadUtils.sleep(callInterval);
                        request(false);
                    }
                }
            } else {
                // Without a callback there is nothing to report and no retry; only the dialog is
                // dismissed.
                cancelDialog();
            }
        }
    }

    private String readStringMsg(InputStream inputStream) {
        if (inputStream != null) {
            BufferedReader in = null;
            try {
                in = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer stringBuffer = new StringBuffer();
                String tempStr;
                // readLine strips line breaks, so a body "a\nb" comes back as "ab".
                while ((tempStr = in.readLine()) != null) {
                    stringBuffer.append(tempStr);
                }
                return stringBuffer.toString();
            } catch (Exception e) {
                e.printStackTrace();

                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return null;
    }

    private void cancelDialog() {
        // Posted to the UI thread because the dialog belongs to it, while request() runs on a
        // worker.
        GuardApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    mDialog.cancel();
                }
            }
        });
    }

    /**
     * 同步调用，如果需要获取返回结果，使用getSyncCallResult返回结果
     */
    public UrlRequest execute() {
        // Blocks the calling thread for the whole exchange, including any retries.
        request(true);
        // Retries recursively while the result fails and an interval is set; a true return from
        // ThreadUtils.sleep ends the retries with the last failed result.
        if (!callResult.isSuccessful() && callInterval != 0) {
            // 当网络请求失败时，重试网络请求, 每隔一段时间重试
            if (ThreadUtils.sleep(callInterval)) {
                return this;
            }
            execute();
        }
        return this;
    }

    /**
     * 异步调用
     */
    public UrlRequest start() {
        // The dialog is shown before the request is queued and dismissed through cancelDialog once
        // the outcome is handled.
        if (mDialog != null) {
            mDialog.show();
        }
        if (mThreadPool != null) {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // callInterval不为0，表示当请求失败时，自动重试网络请求
                    request(false);
                }
            });
        }

        return this;
    }

    public void cancel() {
        // The flag is set before disconnecting so that, when the blocked call fails, request()
        // sees it and an asynchronous request returns without callback or retry.
        isCanceled = true;
        disconnect();
    }

    private void disconnect() {
        if (conn != null) {
            try {
                conn.disconnect(); // 释放资源
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 使用post请求方式
     */
    public UrlRequest post(String url, Body body, Object extraData) {
        requestMethod = "POST";
        this.url = url;
        this.body = body;
        this.extraData = extraData;

        return this;
    }

    /**
     * 使用get请求方式
     */
    public UrlRequest get(String url) {
        requestMethod = "GET";
        this.url = url;

        return this;
    }

    public UrlRequest post(String url, Body body) {
        return post(url, body, null);
    }

    private void addCall() {
        synchronized (NetRequest.mRequestList) {
            NetRequest.mRequestList.add(this);
        }
    }

    private void removeCall() {
        synchronized (NetRequest.mRequestList) {
            NetRequest.mRequestList.remove(this);
        }
    }

    public UrlRequest singleCall() {
        isAddToList = false;
        return this;
    }

    public UrlRequest autoReCall(long delayTime) {
        callInterval = delayTime;

        return this;
    }

    public UrlRequest autoReCall() {
        return autoReCall(20000);
    }

    public CallResult getSyncCallResult() {
        return callResult;
    }

    public UrlRequest msg(Context context, String message) {
        // Creates a new dialog on each call; only start() shows it, execute() does not.
        mDialog = new ProgressLoopDlg(context);
        mDialog.setMessage(message);
        mDialog.setRequest(this);

        return this;
    }

    public UrlRequest msg(Context context, int resId) {
        return msg(context, context.getString(resId));
    }

    public UrlRequest callback(Callback callback) {
        this.callback = callback;

        return this;
    }

    public String getUrl() {
        return url;
    }

    public Body getBody() {
        return body;
    }

    public Object getExtraData() {
        return extraData;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    /**
     * 默认在UI线程回调，如果不需要在UI线程回调，则可以调用此函数
     */
    public UrlRequest keepThread() {
        isKeepThread = true;

        return this;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public UrlRequest setCharset(String charset) {
        this.charset = charset;

        return this;
    }

    public UrlRequest setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;

        return this;
    }

    public UrlRequest setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;

        return this;
    }
}
