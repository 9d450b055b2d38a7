package com.fenviro.bearguard.child.permissions;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

import com.fenviro.bearguard.child.common.GuardController;

/**
 * 辅助功能服务：记录前台应用，窗口切换时交给 GuardController 检查。
 * 通过 startService 传入 "command"（AccessibilityCommand）控制服务。
 */
public class MyAccessibilityService extends AccessibilityService {

    /**
     * Static so it can be read without the service instance. It is cleared in onDestroy.
     */
    private static String mForegroundApp;

    /**
     * 最近一次切换到前台的应用包名，没有时为 null
     */
    public static String getForegroundApp() {
        return mForegroundApp;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // 0 matches no command, so an intent without "command" only reaches super.
            int command = intent.getIntExtra("command", 0);
            switch (command) {
                case AccessibilityCommand.STOP_SERVICE:
                    // disableSelf exists from API 24; below that the service can only stop itself.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        disableSelf();
                    }
                    stopSelf();
                    break;
                case AccessibilityCommand.CHANGE_EVENT_TYPE:
                    // 监听的事件类型由 "eventType" 给出，默认只监听窗口切换
                    AccessibilityServiceInfo info = getServiceInfo();
                    if (info != null) {
                        info.eventTypes = intent.getIntExtra("eventType", AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                        setServiceInfo(info);
                    }
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only window changes update the foreground app, even when CHANGE_EVENT_TYPE has added
        // other event types.
        if (event == null || event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            return;
        }
        CharSequence packageName = event.getPackageName();
        if (packageName == null) {
            return;
        }
        mForegroundApp = packageName.toString();
        GuardController.checkAndHookTopApp(this);
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mForegroundApp = null;
    }
}
