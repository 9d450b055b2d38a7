package com.fenviro.bearguard.child.app;

import com.fenviro.bearguard.child.app.bean.App;
import com.fenviro.bearguard.child.app.bean.ServerApp;

/**
 * Callbacks for app changes; AppInstallReceiver calls only the three package-name methods, while
 * onChanged and onEnabled take bean objects.
 */
public interface OnAppInstallListener {
    void onInstalled(String packageName);

    void onRemoved(String packageName);

    void onUpdated(String packageName);

    void onChanged(ServerApp serverApp);

    void onEnabled(App app);
}
