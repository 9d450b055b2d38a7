package com.fenviro.bearguard.child.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.fenviro.bearguard.child.application.DbgPrefs;
import com.fenviro.bearguard.child.common.GuardController;

import java.util.ArrayList;
import java.util.List;

/**
 * 守护所需权限的检查与申请
 */
public class PermissionUtils {

    /** 必备权限是否已开启 */
    public static boolean hasMainPermission;

    /**
     * Receives the granted and denied permissions of one request as separate lists. isAllGranted
     * is the same for both calls.
     */
    public interface OnRequestPermissionsResultCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted);

        void onPermissionsDenied(int requestCode, List<String> perms, boolean isAllGranted);
    }

    /**
     * 运行时权限（Android 6.0 起）
     */
    public static boolean needPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Decided by the DbgPrefs flag alone; context is not read.
     */
    public static boolean isSupportAccessibility(Context context) {
        return DbgPrefs.accessibility;
    }

    /**
     * 本应用的辅助功能服务是否在系统设置中已开启
     */
    public static boolean hasAccessibilityPermission(Context context) {
        // The setting is a colon-separated list of flattened component names. Comparing
        // ComponentName values lets both the ".Cls" short form and the full class name match.
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(services)) {
            return false;
        }
        ComponentName self = new ComponentName(context, MyAccessibilityService.class);
        for (String item : services.split(":")) {
            if (self.equals(ComponentName.unflattenFromString(item))) {
                return true;
            }
        }
        return false;
    }

    public static void requestAccessibilityPermission(Activity activity, int requestCode) {
        startActivityForResult(activity, new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), requestCode);
    }

    public static void stopAccessibilityService(Context context) {
        // Nothing is sent when the service is not enabled.
        if (hasAccessibilityPermission(context)) {
            GuardController.startAccessibilityService(context, AccessibilityCommand.STOP_SERVICE);
        }
    }

    public static boolean isSupportDeviceManager(Context context) {
        return DbgPrefs.deviceManager
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_DEVICE_ADMIN);
    }

    public static boolean hasDeviceManagerPermission(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm != null && dpm.isAdminActive(new ComponentName(context, MyDeviceAdminReceiver.class));
    }

    public static void requestDeviceManagerPermission(Activity activity, int requestCode) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(activity, MyDeviceAdminReceiver.class));
        startActivityForResult(activity, intent, requestCode);
    }

    /**
     * dpm is not null here because hasDeviceManagerPermission returns true only with a
     * DevicePolicyManager.
     */
    public static void cancelDeviceManager(Context context) {
        if (hasDeviceManagerPermission(context)) {
            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            dpm.removeActiveAdmin(new ComponentName(context, MyDeviceAdminReceiver.class));
        }
    }

    public static boolean isSupportUsageStats() {
        return DbgPrefs.usageStats;
    }

    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        // checkOpNoThrow returns a mode instead of throwing a SecurityException.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        // 默认模式时以是否授予 PACKAGE_USAGE_STATS 为准
        if (mode == AppOpsManager.MODE_DEFAULT) {
            // In the default mode, the PACKAGE_USAGE_STATS grant decides.
            return context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static void requestUsageStatsPermission(Activity activity, int requestCode) {
        startActivityForResult(activity, new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), requestCode);
    }

    public static boolean isSupportDefaultLauncher() {
        return DbgPrefs.enableLauncher;
    }

    public static boolean isDefaultLauncher(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // If no default home is chosen, the system chooser resolves instead, so the package does
        // not match and the result is false.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null
                && context.getPackageName().equals(info.activityInfo.packageName);
    }

    /**
     * 打开系统的默认桌面设置界面；已是默认桌面或没有该界面时返回 false
     */
    public static boolean setDefaultLauncher(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_HOME_SETTINGS);
        // Checked before starting so a missing settings screen returns false instead of going to
        // the catch.
        if (isDefaultLauncher(activity) || intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        return startActivityForResult(activity, intent, requestCode);
    }

    /**
     * 清除本应用的默认设置（默认桌面）
     */
    public static void clearDefaultSettings(Context context) {
        // Clears only the preferred activities set for this package, which is how the launcher
        // choice is dropped.
        context.getPackageManager().clearPackagePreferredActivities(context.getPackageName());
    }

    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        // Below API 23 the overlay permission is granted at install.
        return true;
    }

    public static void requestDrawOverlaysPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            startActivityForResult(activity, intent, requestCode);
        }
    }

    /**
     * Returns a new array on each call.
     */
    public static String[] getRuntimePermissionArray() {
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALL_LOG
        };
    }

    public static boolean hasRuntimePermission(Context context) {
        return hasPermissions(context, getRuntimePermissionArray());
    }

    private static boolean hasPermissions(Context context, String... perms) {
        // Below API 23 permissions are granted at install, so every check passes.
        if (!needPermission()) {
            return true;
        }
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, int requestCode, String... perms) {
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    public static boolean canTakePhoto(Context context) {
        return hasPermissions(context, Manifest.permission.CAMERA);
    }

    public static void requestTakePhoto(Activity activity, int requestCode) {
        requestPermissions(activity, requestCode, Manifest.permission.CAMERA);
    }

    public static boolean canRecordAudio(Context context) {
        return hasPermissions(context, Manifest.permission.RECORD_AUDIO);
    }

    public static void requestRecordAudio(Activity activity, int requestCode) {
        requestPermissions(activity, requestCode, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean hasStorage(Context context) {
        return hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * 能否写存储：Android 10 起应用专属目录无需权限
     */
    public static boolean canStorage(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || hasStorage(context);
    }

    public static void requestStorage(Activity activity, int requestCode) {
        requestPermissions(activity, requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * 把系统的权限结果分成已授予和被拒绝两组回调；isAllGranted 表示申请的权限全部授予
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  OnRequestPermissionsResultCallbacks callbacks) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Bounded by both arrays. An interrupted request gives empty arrays, so neither callback
        // runs.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // False when nothing was granted, including an empty result.
        boolean isAllGranted = !granted.isEmpty() && denied.isEmpty();
        if (callbacks == null) {
            return;
        }
        if (!granted.isEmpty()) {
            callbacks.onPermissionsGranted(requestCode, granted, isAllGranted);
        }
        if (!denied.isEmpty()) {
            callbacks.onPermissionsDenied(requestCode, denied, isAllGranted);
        }
    }

    /**
     * 必备权限：设备支持的辅助功能、设备管理器、使用情况访问和默认桌面
     */
    public static boolean hasNeedfulPermission(Context context) {
        // A check is required only when its feature is supported; unsupported ones count as
        // granted. With every DbgPrefs flag off this returns true.
        return (!isSupportAccessibility(context) || hasAccessibilityPermission(context))
                && (!isSupportDeviceManager(context) || hasDeviceManagerPermission(context))
                && (!isSupportUsageStats() || hasUsageStatsPermission(context))
                && (!isSupportDefaultLauncher() || isDefaultLauncher(context));
    }

    /**
     * Same answer as hasNeedfulPermission.
     */
    public static boolean hasMainPermission(Context context) {
        return hasNeedfulPermission(context);
    }

    /**
     * 必备权限加上悬浮窗和运行时权限
     */
    public static boolean hasAllPermission(Context context) {
        return hasNeedfulPermission(context) && canDrawOverlays(context) && hasRuntimePermission(context);
    }

    /**
     * 解绑时关闭守护相关的权限：辅助功能服务和设备管理器
     */
    public static void cancelPermissions(Context context) {
        stopAccessibilityService(context);
        cancelDeviceManager(context);
    }

    /**
     * Any failure to start, e.g. a settings screen the device lacks, returns false instead of
     * throwing.
     */
    private static boolean startActivityForResult(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
