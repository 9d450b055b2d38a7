/*
 * Listener for an OkHttp WebSocket, receiving open, text message, close and failure events plus a
 * separate disconnect notice.
 */
package com.fenviro.bearguard.child.net;

import okhttp3.WebSocket;

public interface OnWebSocketListener {
    void onOpen(WebSocket webSocket, okhttp3.Response response);
    void onMessage(WebSocket webSocket, String text);
    void onClosed(WebSocket webSocket, int code, String reason);
    void onFailure(WebSocket webSocket, Throwable t, okhttp3.Response response);
    void onDisconnect(WebSocket webSocket);
}
