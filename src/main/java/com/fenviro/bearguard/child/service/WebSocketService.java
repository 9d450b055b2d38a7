/*
 * Bound service that keeps one WebSocket to the server for the current user and fans its events
 * out to registered listeners. A client binds, takes the service from MyBinder and calls init() to
 * register a network receiver; each CONNECTED report builds a new WebSocketManager, and any other
 * state cancels it. The shared WebSocketListener stores the opened socket for send() and passes
 * open, message, close and failure events to every listener in the set. pause() stops the receiver
 * and drops the connection, resume() re-registers only the receiver, and onDestroy does the same
 * as pause.
 */
package com.fenviro.bearguard.child.service;

import android.app.Service;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import com.fenviro.bearguard.child.application.Dbg;
import com.fenviro.bearguard.child.common.NetworkStateReceiver;
import com.fenviro.bearguard.child.net.OnWebSocketListener;
import com.fenviro.bearguard.child.net.UrlConstants;
import com.fenviro.bearguard.child.net.WebSocketManager;
import com.fenviro.bearguard.child.user.Me;
import com.tencent.map.geolocation.TencentLocationManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebSocketService extends Service
        implements WebSocketManager.OnManagerListener,
        NetworkStateReceiver.OnNetworkStateListener {
    private static final String TAG = WebSocketService.class.getSimpleName();

    /**
     * Created with the service; isNetworkStateListening tells whether it is registered now.
     */
    private NetworkStateReceiver mNetworkStateReceiver = new NetworkStateReceiver();
    private boolean isNetworkStateListening;
    /**
     * Replaced on each connect(); cancel() on the old one ends its connection.
     */
    private WebSocketManager mWebSocketManager;
    private TencentLocationManager mLocationManager;
    /**
     * Set only in onOpen, so it stays null until a first connection opens, and send() drops
     * messages until then.
     */
    private WebSocket mWebSocket;
    /**
     * A set, so adding the same listener twice delivers each event to it only once. Copy on write,
     * so the socket's thread can go through it while listeners are added or removed.
     */
    private Set<OnWebSocketListener> mOnWebSocketListenerSet = new CopyOnWriteArraySet<>();

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new MyBinder, and every one of them returns this same service.
        return new MyBinder();
    }


    /**
     * One listener object is handed to every WebSocketManager this service builds.
     */
    private WebSocketListener mWebSocketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            Dbg.print("连接服务器成功");
            mWebSocket = webSocket;
            // Listeners are notified in the order they were added.
            for (OnWebSocketListener listener : mOnWebSocketListenerSet) {
                listener.onOpen(webSocket, response);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            for (OnWebSocketListener listener : mOnWebSocketListenerSet) {
                listener.onMessage(webSocket, text);
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            Dbg.print("连接已关闭 " + code);
            for (OnWebSocketListener listener : mOnWebSocketListenerSet) {
                listener.onClosed(webSocket, code, reason);
            }
        }


        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            // Response is null when the failure came before any HTTP reply, and that case is
            // logged as code=err.
            Dbg.print("连接服务器失败 " + t.toString() + ", " + (response != null ? "code=" + response.code() : "code=err"));
            for (OnWebSocketListener listener : mOnWebSocketListenerSet) {
                listener.onFailure(webSocket, t, response);
            }
        }
    };

    @Override
    public void onDisconnect(WebSocket webSocket) {
        Dbg.print("连接中断");
    }

    @Override
    public void onNetworkStateChanged(NetworkInfo.State state) {
        // Any state other than CONNECTED, such as CONNECTING or DISCONNECTED, tears the connection
        // down.
        if (state == NetworkInfo.State.CONNECTED) {
            connect();
        } else {
            disconnect();
        }
    }


    /**
     * Clients in the same process cast the returned IBinder to this class and call the service's
     * public methods directly.
     */
    public class MyBinder extends Binder {

        public WebSocketService getInstance() {
            return WebSocketService.this;
        }

    }


    @Override
    public void onCreate() {
        super.onCreate();
        Dbg.print(TAG, "onCreate");
    }

    /**
     * Must be called by the bound client: until then no receiver is registered, and connect() runs
     * only if called directly.
     */
    public void init() {
        startNetworkStateListener();
    }

    private void startNetworkStateListener() {
        mNetworkStateReceiver.setOnNetworkStateListener(this);
        NetworkStateReceiver.register(this, mNetworkStateReceiver);
        isNetworkStateListening = true;
    }

    private void stopNetworkStateListener() {
        // Only a registered receiver is unregistered: init() may never have run, or pause() came
        // before onDestroy.
        if (mNetworkStateReceiver != null && isNetworkStateListening) {
            unregisterReceiver(mNetworkStateReceiver);
            isNetworkStateListening = false;
        }
    }

    public void connect() {
        // A CONNECTED that comes again (e.g. on another network) replaces the old connection.
        if (mWebSocketManager != null) {
            mWebSocketManager.cancel();
        }
        // The URL is SOCKET_URL with the user's id appended; reconnect interval 5000 ms (1000 * 5)
        // and heartbeat interval 20000 ms (1000 * 20).
        mWebSocketManager = new WebSocketManager()
                .setUrl(UrlConstants.SOCKET_URL + Me.getMyId())
                .setReconnectInterval(1000 * 5)
                .setHeartBeatInterval(1000 * 20)
                .setWebSocketListener(mWebSocketListener)
                .setOnManagerListener(this)
                .newWebSocket();
    }

    public void send(String msg) {
        if (mWebSocket != null) {
            mWebSocket.send(msg);
        }
    }

    /**
     * Listeners are told only when a manager exists, and the socket handed to them is null if no
     * connection ever opened.
     */
    public void disconnect() {
        if(mWebSocketManager != null) {
            mWebSocketManager.cancel();
            Dbg.print("取消连接");
            for (OnWebSocketListener listener : mOnWebSocketListenerSet) {
                listener.onDisconnect(mWebSocket);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Dbg.print(TAG, "onDestroy");
        // Runs the same steps as pause(), and stopNetworkStateListener skips unregistering when no
        // receiver is registered.
        release();
    }

    private void release() {
        stopNetworkStateListener();
        disconnect();
    }

    public void pause() {
        stopNetworkStateListener();
        disconnect();
    }

    /**
     * Only the receiver comes back; the connection returns when the receiver next reports
     * CONNECTED or connect() is called.
     */
    public void resume() {
        startNetworkStateListener();
    }

    /**
     * Adding a listener already in the set is ignored, and removing one that is absent does
     * nothing.
     */
    public void addWebSocketListener(OnWebSocketListener listener) {
        mOnWebSocketListenerSet.add(listener);
    }

    public void removeWebSocketListener(OnWebSocketListener listener) {
        mOnWebSocketListenerSet.remove(listener);
    }
}
