/*
 * Shows short toasts from strings or resource ids, either directly or through
 * GuardApp.runOnUiThread, and offers a network check that shows a toast when offline. Toasts are
 * built on the application context, so they do not hold on to a passed-in activity.
 */
package com.fenviro.bearguard.child.util;

import android.content.Context;
import android.widget.Toast;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.application.GuardApp;
import com.fenviro.bearguard.child.net.NetUtils;

public class ToastUtils {

    /**
     * A null context shows nothing.
     */
    public static void show(Context context, CharSequence msg) {
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps show in a Runnable handed to GuardApp.runOnUiThread; the null-context check still
     * happens inside show.
     */
    public static void showOnUiThread(final Context context, final int msg) {
        GuardApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(context, msg);
            }
        });
    }

    public static void showOnUiThread(final Context context, final CharSequence msg) {
        GuardApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(context, msg);
            }
        });
    }

    /**
     * context must be non-null. A String is shown as is and anything else through String.valueOf,
     * so a null object shows "null".
     */
    public static void showAny(Context context, Object object) {
        if (object instanceof String) {
            Toast.makeText(context.getApplicationContext(), (String) object, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context.getApplicationContext(), String.valueOf(object), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when there is no network, after showing the no-connection toast; false means a
     * network is available.
     */
    public static boolean assertNetwork(Context context) {
        if (!NetUtils.hasNetwork(context)) {
            show(context, R.string.no_network_connection);
            return true;
        }
        return false;
    }
}
