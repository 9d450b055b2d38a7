package com.fenviro.bearguard.child.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * 管理一个WebSocket连接：心跳用OkHttp的ping，连接失败或关闭后隔一段时间重连，直到cancel()
 */
public class WebSocketManager {
    private String url;
    /**
     * Both intervals are in milliseconds: reconnectInterval is slept on before reconnecting, and
     * heartBeatInterval is the OkHttp ping interval.
     */
    private int reconnectInterval = 5000;
    private int heartBeatInterval = 20000;
    private WebSocketListener webSocketListener;
    private OnManagerListener onManagerListener;

    private OkHttpClient client;
    private WebSocket webSocket;
    private volatile boolean isCanceled = false;

    public interface OnManagerListener {
        void onDisconnect(WebSocket webSocket);
    }

    public WebSocketManager setUrl(String url) {
        this.url = url;
        return this;
    }

    public WebSocketManager setReconnectInterval(int reconnectInterval) {
        this.reconnectInterval = reconnectInterval;
        return this;
    }

    public WebSocketManager setHeartBeatInterval(int heartBeatInterval) {
        this.heartBeatInterval = heartBeatInterval;
        return this;
    }

    public WebSocketManager setWebSocketListener(WebSocketListener webSocketListener) {
        this.webSocketListener = webSocketListener;
        return this;
    }

    public WebSocketManager setOnManagerListener(OnManagerListener onManagerListener) {
        this.onManagerListener = onManagerListener;
        return this;
    }

    /**
     * The client is built on the first call only, so heartBeatInterval must be set before it.
     * Every call opens a new socket and replaces webSocket, so cancel() closes only the latest
     * one.
     */
    public WebSocketManager newWebSocket() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .pingInterval(heartBeatInterval, TimeUnit.MILLISECONDS)
                    .build();
        }
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), mListener);
        return this;
    }

    /**
     * 关闭连接并停止重连
     */
    public void cancel() {
        // The flag is set before close() so that the onClosed this close leads to does not
        // schedule a reconnect.
        isCanceled = true;
        if (webSocket != null) {
            webSocket.close(1000, null);
        }
    }

    /**
     * onDisconnect is reported even after cancel(). The wait runs on its own thread so the socket
     * thread is not blocked for reconnectInterval. An interrupt during the wait ends it without
     * reconnecting.
     */
    private void reconnect(WebSocket socket) {
        if (onManagerListener != null) {
            onManagerListener.onDisconnect(socket);
        }
        if (isCanceled) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(reconnectInterval);
                } catch (InterruptedException e) {
                    return;
                }
                // Checked again because cancel() may come during the sleep.
                if (!isCanceled) {
                    newWebSocket();
                }
            }
        }.start();
    }

    private WebSocketListener mListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            if (webSocketListener != null) {
                webSocketListener.onOpen(webSocket, response);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            if (webSocketListener != null) {
                webSocketListener.onMessage(webSocket, text);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // 对方要求关闭时回应关闭，之后才会收到onClosed
            webSocket.close(1000, null);
            if (webSocketListener != null) {
                webSocketListener.onClosing(webSocket, code, reason);
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            if (webSocketListener != null) {
                webSocketListener.onClosed(webSocket, code, reason);
            }
            // OkHttp ends a socket with either onClosed or onFailure, so each dropped socket
            // schedules one reconnect.
            reconnect(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            if (webSocketListener != null) {
                webSocketListener.onFailure(webSocket, t, response);
            }
            reconnect(webSocket);
        }
    };
}
