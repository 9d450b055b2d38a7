/*
 * Listens for package added, removed and replaced broadcasts and forwards each package name to one
 * OnAppInstallListener. registerReceiver builds and registers an instance and returns it; the
 * caller then sets the listener and later passes the same instance to unregisterReceiver. Adds and
 * replacements go through only for packages that AppUtils.isNormalApp accepts, while every removal
 * goes through.
 */
package com.fenviro.bearguard.child.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenviro.bearguard.child.application.Dbg;

/**
 * <p> 已安装 App 监听 </p>
 *
 */
public class AppInstallReceiver extends BroadcastReceiver {

    /**
     * Until this is set, the receiver logs events but forwards none of them.
     */
    private OnAppInstallListener onAppInstallListener;

    //监听广播
    public static AppInstallReceiver registerReceiver(Context context) {
        AppInstallReceiver receiver = new AppInstallReceiver();
        IntentFilter filter = new IntentFilter();
        // Package broadcasts carry a package: data URI, and an IntentFilter with no data scheme
        // does not match intents that have data.
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        context.registerReceiver(receiver, filter);
        return receiver;
    }

    /**
     * Null receivers are ignored, and any error, such as unregistering a receiver that was never
     * registered, is swallowed.
     */
    public static void unregisterReceiver(Context context, AppInstallReceiver receiver) {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // 包名
        String packageName = intent.getData().getSchemeSpecificPart();
        // For a URI such as package:com.example.app, the scheme-specific part is the bare package
        // name.
        if (packageName == null) {
            return;
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // 添加应用包
            Dbg.print("包安装:" + packageName);
            // 仅处理普通应用
            if (!AppUtils.isNormalApp(context, packageName)) {
                return;
            }
            if (onAppInstallListener != null) {
                onAppInstallListener.onInstalled(packageName);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // 移除应用包
            Dbg.print("包移除:" + packageName);
            // Removals skip the isNormalApp check that installs and replacements go through.
            if (onAppInstallListener != null) {
                onAppInstallListener.onRemoved(packageName);
            }
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            // 替换应用包
            Dbg.print("包替换:" + packageName);
            // 仅处理普通应用
            if (!AppUtils.isNormalApp(context, packageName)) {
                return;
            }
            if (onAppInstallListener != null) {
                onAppInstallListener.onUpdated(packageName);
            }
        }
    }

    public void setOnAppInstallListener(OnAppInstallListener onAppInstallListener) {
        this.onAppInstallListener = onAppInstallListener;
    }

}
