package com.fenviro.bearguard.child.app;

import com.fenviro.bearguard.child.app.bean.App;

/**
 * Single callback carrying an App whose message data changed.
 */
public interface OnAppMsgChangeListener {
    void onMsgChanged(App app);
}
