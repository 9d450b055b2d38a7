package com.fenviro.bearguard.child.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Turns connectivity broadcasts into the state of the active network for one optional listener.
 * No active network is reported as DISCONNECTED.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private OnNetworkStateListener onNetworkStateListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        NetworkInfo.State state = info == null ? NetworkInfo.State.DISCONNECTED : info.getState();
        if (this.onNetworkStateListener != null) {
            this.onNetworkStateListener.onNetworkStateChanged(state);
        }
    }

    public void setOnNetworkStateListener(OnNetworkStateListener listener) {
        this.onNetworkStateListener = listener;
    }

    /**
     * CONNECTIVITY_ACTION is sticky, so the listener hears the current state right after this.
     */
    public static void register(Context context, NetworkStateReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public interface OnNetworkStateListener {
        void onNetworkStateChanged(NetworkInfo.State state);
    }
}
