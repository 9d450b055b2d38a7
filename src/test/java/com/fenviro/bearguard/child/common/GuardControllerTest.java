package com.fenviro.bearguard.child.common;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import com.fenviro.bearguard.child.TestSupport;
import com.fenviro.bearguard.child.activity.MainActivity;
import com.fenviro.bearguard.child.application.DbgUtils;
import com.fenviro.bearguard.child.app.bean.App;
import com.fenviro.bearguard.child.app.bean.AppPolicy;
import com.fenviro.bearguard.child.app.bean.AppTime;
import com.fenviro.bearguard.child.app.constants.AppStateType;
import com.fenviro.bearguard.child.permissions.MyAccessibilityService;
import com.fenviro.bearguard.child.service.GuardService;
import com.fenviro.bearguard.child.service.WebSocketService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.LocalTime;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuardControllerTest {

    private Application app;

    @Before
    public void setUp() {
        app = (Application) TestSupport.device();
        // The app list is static and shared across tests, so it is cleared.
        CommonData.sourceApps.clear();
    }

    /**
     * A restricted app coming to the foreground sends the device home (MainActivity), whether the
     * accessibility service or GuardService's usage stats watch sees it; a usable app stays.
     */
    @Test
    public void restrictedForegroundAppIsSentHome() throws Exception {
        // the game is disabled (the default policy), the reader usable, the video has no minutes today
        CommonData.sourceApps.add(new App("游戏", "com.example.game"));
        CommonData.sourceApps.add(new App("阅读", "com.example.reader", new AppPolicy(AppStateType.STATE_NORMAL)));
        Map<Integer, AppTime> noMinutes = new HashMap<>();
        // Zero minutes on each weekday from 1 to 7, so the video is out of time whatever day the
        // test runs.
        for (int week = 1; week <= 7; week++) {
            noMinutes.put(week, new AppTime(0));
        }
        CommonData.sourceApps.add(new App("视频", "com.example.video",
                new AppPolicy(AppStateType.STATE_NORMAL, false, noMinutes)));

        // no usage access: the accessibility service's window events tell the top app
        usageAccess(AppOpsManager.MODE_IGNORED);
        ServiceController<MyAccessibilityService> accessibility = Robolectric.buildService(MyAccessibilityService.class).create();
        accessibility.get().onAccessibilityEvent(windowChanged("com.example.reader"));
        // A usable app starts nothing.
        assertNull(startedAfterCheck());
        accessibility.get().onAccessibilityEvent(windowChanged("com.example.game"));
        assertEquals(MainActivity.class.getName(), startedAfterCheck().getComponent().getClassName());
        accessibility.destroy();

        // usage access: GuardService's watch reads the foreground events (the video for 5 s now,
        // all of them today: the first seconds after midnight are let pass)
        usageAccess(AppOpsManager.MODE_ALLOWED);
        // Milliseconds since local midnight. The event below is dated 5 s back, so in the first 6
        // s of the day it could fall on the day before. The test sleeps past that: at 2000 ms it
        // sleeps 4000 ms.
        long sinceMidnight = LocalTime.now().toNanoOfDay() / 1000000;
        if (sinceMidnight < 6000) {
            Thread.sleep(6000 - sinceMidnight);
        }
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent("com.example.video",
                System.currentTimeMillis() - 5000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        TestSupport.login();
        ServiceController<WebSocketService> socket = Robolectric.buildService(WebSocketService.class).create();
        // The shadow answers a bind to WebSocketService's intent with this instance's binder, so
        // GuardService gets the created socket service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, WebSocketService.class),
                new ComponentName(app, WebSocketService.class), socket.get().onBind(null));
        ServiceController<GuardService> guard = Robolectric.buildService(GuardService.class).create().startCommand(0, 1);
        final Intent[] home = new Intent[1];
        // GuardService's watch runs on its own schedule, so the test polls. The one-element array
        // lets the lambda hand the found intent back.
        assertTrue(TestSupport.waitFor(() -> (home[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), home[0].getComponent().getClassName());
        guard.destroy();
        socket.destroy();
    }

    /** A release build guards the device with DbgUtils' debug id like any other. */
    @Test
    public void debugDeviceIdIsGuardedInReleaseBuild() throws Exception {
        // The device now reports DbgUtils' debug id as its ANDROID_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DbgUtils.DEBUG_ANDROID_ID);
        // No policy is given, so the game has the default, disabled state.
        CommonData.sourceApps.add(new App("游戏", "com.example.game"));
        usageAccess(AppOpsManager.MODE_IGNORED);
        ServiceController<MyAccessibilityService> accessibility = Robolectric.buildService(MyAccessibilityService.class).create();
        accessibility.get().onAccessibilityEvent(windowChanged("com.example.game"));
        assertEquals(MainActivity.class.getName(), startedAfterCheck().getComponent().getClassName());
        accessibility.destroy();
    }

    private void usageAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), mode);
    }

    private static AccessibilityEvent windowChanged(String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        return event;
    }

    /**
     * Waits for the check on the app monitor thread and its hand-over to the UI thread.
     */
    private Intent startedAfterCheck() throws Exception {
        // Returns once the empty task has run on the monitor thread, after the check queued ahead
        // of it. The main looper is then idled for the start the check handed over.
        ExecuteUtils.getAppMonitorThread().submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }
}
