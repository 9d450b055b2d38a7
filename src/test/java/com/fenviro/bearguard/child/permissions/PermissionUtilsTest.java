package com.fenviro.bearguard.child.permissions;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.provider.Settings;

import com.fenviro.bearguard.child.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    private Context context;

    @Before
    public void setUp() {
        context = TestSupport.device();
    }

    /**
     * Each check reads the state the system holds: nothing granted, then each granted in turn.
     */
    @Test
    public void checksAnswerFromGrantedState() {
        // another launcher is the default home at first
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Another package answering the HOME intent is the default home, so isDefaultLauncher
        // starts false.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.android.launcher3";
        launcher.activityInfo.name = "com.android.launcher3.Launcher";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(home, launcher);
        ShadowAppOpsManager appOps = shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE));
        // MODE_DEFAULT leaves the answer to the PACKAGE_USAGE_STATS grant, which is not given yet.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(),
                AppOpsManager.MODE_DEFAULT);

        assertFalse(PermissionUtils.hasAccessibilityPermission(context));
        assertFalse(PermissionUtils.hasDeviceManagerPermission(context));
        assertFalse(PermissionUtils.hasUsageStatsPermission(context));
        assertFalse(PermissionUtils.isDefaultLauncher(context));
        assertFalse(PermissionUtils.canDrawOverlays(context));
        assertFalse(PermissionUtils.hasRuntimePermission(context));
        // hasAllPermission is false while any single check is false.
        assertFalse(PermissionUtils.hasAllPermission(context));

        // The setting holds colon-separated component names. Another service is listed first, so
        // the check has to find this app's entry past the first one.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.example.reader/.ReaderService:"
                        + new ComponentName(context, MyAccessibilityService.class).flattenToString());
        shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(context, MyDeviceAdminReceiver.class));
        // default mode: the PACKAGE_USAGE_STATS grant decides
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
        // Removing the other launcher's entry leaves no competing home activity.
        shadowOf(context.getPackageManager()).removeResolveInfosForIntent(home, "com.android.launcher3");
        ShadowSettings.setCanDrawOverlays(true);
        // Grants every permission that hasRuntimePermission asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getRuntimePermissionArray());

        assertTrue(PermissionUtils.hasAccessibilityPermission(context));
        assertTrue(PermissionUtils.hasDeviceManagerPermission(context));
        assertTrue(PermissionUtils.hasUsageStatsPermission(context));
        assertTrue(PermissionUtils.isDefaultLauncher(context));
        assertTrue(PermissionUtils.canDrawOverlays(context));
        assertTrue(PermissionUtils.hasRuntimePermission(context));
        assertTrue(PermissionUtils.hasAllPermission(context));

        // the user turns usage access off in the settings: the op mode wins over the grant
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        assertFalse(PermissionUtils.hasUsageStatsPermission(context));
        // Losing usage access alone is enough to make hasMainPermission false.
        assertFalse(PermissionUtils.hasMainPermission(context));
    }
}
