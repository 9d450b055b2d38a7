package com.fenviro.bearguard.child.api;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.fenviro.bearguard.child.TestSupport;
import com.fenviro.bearguard.child.app.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    private Context context;

    @Before
    public void setUp() {
        context = TestSupport.device();
    }

    /**
     * Not a Teclast device: no vendor function, no silent install or uninstall (AppUtils opens the
     * system uninstall screen instead), and the top app comes from the usage stats.
     */
    @Test
    public void fallsBackOnOtherDevices() {
        ApiManager api = ApiManager.getInstance();
        // Vendor function ids 1 to 16 are each checked, and none is reported on this device.
        for (int i = 1; i <= 16; i++) {
            assertFalse(api.hasFun(i));
        }
        assertFalse(api.installApp("/sdcard/game.apk"));
        assertFalse(api.uninstallApp("com.example.game"));

        // When silent uninstall is refused, AppUtils starts the system ACTION_DELETE screen for
        // the package URI instead.
        AppUtils.uninstallApp(context, "com.example.game");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:com.example.game", intent.getDataString());

        // A foreground event one second back makes the game the latest app in the usage stats.
        shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent("com.example.game", System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        assertEquals("com.example.game", api.getTopApplication());
        // no usage access: no top app, so the callers ask the accessibility service
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertNull(api.getTopApplication());
    }
}
