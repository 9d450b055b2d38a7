package com.fenviro.bearguard.child.app;

import com.fenviro.bearguard.child.app.bean.App;

/**
 * Called by AppUtils.openApp after it has handled a tap on an app, whatever branch it took.
 */
public interface OnAppClickCallbacks {
    void onClick(App app);
}
