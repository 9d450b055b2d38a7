/*
 * Static helpers that sit between the child-side launcher screens and the Android PackageManager
 * and activity system. They read installed packages to build App entries and resolve icons and
 * labels; a custom icon from CommonData.customAppMap wins over the package's own, and a cached
 * generic icon fills gaps. They start apps, system screens and install or uninstall flows through
 * one runActivity path that turns launch exceptions into a false result. openApp routes command
 * ids to built-in screens and gates ordinary packages through checkAppPolicy, whose
 * disabled-state, daily-quota and time-section rules isAppRestricted repeats without dialogs.
 * Shared state is CommonData's lists and sourceApps, plus the lazily cached apkIcon.
 */
package com.fenviro.bearguard.child.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.activity.SettingsActivity;
import com.fenviro.bearguard.child.api.ApiManager;
import com.fenviro.bearguard.child.app.bean.App;
import com.fenviro.bearguard.child.app.bean.AppIcon;
import com.fenviro.bearguard.child.app.bean.AppPolicy;
import com.fenviro.bearguard.child.app.bean.AppTime;
import com.fenviro.bearguard.child.app.bean.CustomApp;
import com.fenviro.bearguard.child.app.bean.UserApp;
import com.fenviro.bearguard.child.app.constants.AppID;
import com.fenviro.bearguard.child.app.constants.AppStateType;
import com.fenviro.bearguard.child.application.ApplicationUtils;
import com.fenviro.bearguard.child.application.Dbg;
import com.fenviro.bearguard.child.application.GuardApp;
import com.fenviro.bearguard.child.appmarket.AppMarketActivity;
import com.fenviro.bearguard.child.appmarket.LocalApp;
import com.fenviro.bearguard.child.appmarket.Update;
import com.fenviro.bearguard.child.bean.TimeSection;
import com.fenviro.bearguard.child.common.CommonData;
import com.fenviro.bearguard.child.common.GuardArgs;
import com.fenviro.bearguard.child.common.GuardController;
import com.fenviro.bearguard.child.common.phone.PhoneActivity;
import com.fenviro.bearguard.child.common.usage.UsageUtils;
import com.fenviro.bearguard.child.homepages.MeActivity;
import com.fenviro.bearguard.child.media.MediaUtils;
import com.fenviro.bearguard.child.message.ui.ContactActivity;
import com.fenviro.bearguard.child.net.DownloadFile;
import com.fenviro.bearguard.child.net.UrlConstants;
import com.fenviro.bearguard.child.service.LocalService;
import com.fenviro.bearguard.child.util.DateTimeUtils;
import com.fenviro.bearguard.child.util.FileUtils;
import com.fenviro.bearguard.child.util.MD5Utils;
import com.fenviro.bearguard.child.util.SystemUtils;
import com.fenviro.bearguard.child.util.TXUtils;
import com.fenviro.bearguard.child.util.ToastUtils;
import com.fenviro.bearguard.child.util.Utils;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AppUtils {

    /**
     * Generic fallback icon shared by all icon lookups. It is loaded once by getApkIcon from the
     * first Context passed in and then reused for the life of the process.
     */
    public static Drawable apkIcon;

    /**
     * Looks up the package in CommonData.customAppMap and returns its drawable resource id. 0
     * means no override, and every caller in this class tests for 0 before using the id.
     */
    public static int getCustomAppIcon(String packageName) {
        CustomApp customApp = CommonData.customAppMap.get(packageName);
        return customApp != null ? customApp.icon : 0;
    }

    public static CustomApp getCustomApp(String packageName) {
        return CommonData.customAppMap.get(packageName);
    }

    /**
     * Returns the package's own icon and ignores any custom override, unlike getAppIcon. Any
     * lookup failure, not only an unknown package, is caught and replaced by the shared generic
     * icon, so the result is not null as long as that resource loads.
     */
    public static Drawable getAppSourceIcon(Context context, String packageName) {
        Drawable icon = null;
        try {
            icon = context.getPackageManager().getApplicationIcon(packageName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (icon == null) {
            icon = AppUtils.getApkIcon(context);
        }
        return icon;
    }

    /**
     * Icon resolution order: a custom resource from customAppMap first, then the installed
     * package's icon, then the generic apk icon. Only NameNotFoundException is caught here, so
     * other runtime failures from the PackageManager propagate to the caller.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        int iconId = getCustomAppIcon(packageName);
        if (iconId != 0) {
            return ContextCompat.getDrawable(context, iconId);
        }

        Drawable icon = null;
        try {
            icon = context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (icon == null) {
            icon = AppUtils.getApkIcon(context);
        }
        return icon;
    }

    /**
     * Same order as getAppIcon, but produces a Bitmap, decoding resources directly or converting
     * the package drawable through MediaUtils. An unknown package makes getApplicationIcon throw,
     * which is caught, so the result is then null rather than the generic icon. Calls are
     * serialized on the AppUtils class lock.
     */
    public synchronized static Bitmap getAppBitmap(Context context, String packageName) {
        try {
            int iconId = getCustomAppIcon(packageName);
            if (iconId != 0) {
                return BitmapFactory.decodeResource(context.getResources(), iconId);
            }

            Drawable drawable = context.getPackageManager().getApplicationIcon(packageName);
            if (drawable == null) {
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.apkicon);
            }
            return MediaUtils.drawableToBitmap(drawable);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Tries to load the app icon at a higher density than the device default by reading the other
     * app's resources through a package context. If that fails at every density, it falls back to
     * ApplicationInfo.loadIcon. It returns null only when that fallback also throws, for example
     * for a package that is not installed.
     */
    public synchronized static Drawable getAppIconEx(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Context otherAppCtx = null;
            PackageInfo otherAppInfo = null;
            try {
                // Both calls share one try block, so if getPackageInfo throws, otherAppCtx stays
                // null and the density loop is skipped; when otherAppCtx is non-null, otherAppInfo
                // is therefore also non-null.
                otherAppInfo = pm.getPackageInfo(packageName, 0);
                otherAppCtx = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (otherAppCtx != null) {
                // try the highest densities first
                int[] dpis = new int[]{640, 480, 320, 240, 213};
                // The first density that yields a drawable wins. A throw at one density, such as a
                // missing resource, is logged and the next lower density is tried.
                for (int dpi : dpis) {
                    try {
                        Drawable drawable = otherAppCtx.getResources().getDrawableForDensity(otherAppInfo.applicationInfo.icon, dpi);
                        if (drawable != null) {
                            return drawable;
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            return applicationInfo.loadIcon(pm);
        } catch (Throwable ex) {
            return null;
        }
    }

    /**
     * Decides whether a package belongs on the launcher. Null, this app itself and anything in
     * CommonData.rawAppList are excluded. Command ids from CommonData.commandAppList are accepted
     * without asking the PackageManager, because they are not real packages. Any other package
     * must expose a launch intent.
     */
    public static boolean isNormalApp(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }

        if (isSelfApp(packageName) || isRawApp(packageName)) {
            return false;
        }

        if (isCommandApp(packageName)) {
            return true;
        }

        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return false;
        }

        if (pm.getLaunchIntentForPackage(packageName) != null) {
            return true;
        }
        return false;
    }

    /**
     * @param context
     * @return the command apps and the launchable installed apps
     */
    public static List<App> getLaunchAppList(Context context) {
        // Build order matters for callers: command entries come first, then the test entry in
        // debug builds, then installed packages in PackageManager order.
        List<App> appList = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        appList.addAll(CommonData.makeCommandApps());
        if (GuardApp.isDebug()) {
            appList.add(CommonData.makeTestApp());
        }

        // Copy of CommonData.systemAppList. Installed apps found in it start as STATE_NORMAL and
        // every other launchable app starts as STATE_DISABLED, so newly seen apps are blocked
        // until a policy says otherwise.
        List<String> defaultWhiteApps = makeDefaultWhiteApps();

        if (packages != null && !packages.isEmpty()) {
            for (PackageInfo pi : packages) {
                if (isNormalApp(context, pi.packageName)) {
                    App app = new App();
                    app.packageName = pi.packageName;
                    app.updateTime = pi.lastUpdateTime;

                    // 0: usable, 1: disabled
                    if (defaultWhiteApps.contains(app.packageName)) {
                        app.policy.stateType = AppStateType.STATE_NORMAL;
                    } else {
                        app.policy.stateType = AppStateType.STATE_DISABLED;
                    }

                    // If the label lookup fails the app is still added, with name left at whatever
                    // App's constructor sets.
                    try {
                        app.name = packageManager.getApplicationLabel(packageManager.getApplicationInfo(pi.packageName, PackageManager.GET_META_DATA)).toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    appList.add(app);
                }
            }
        }

        return appList;
    }

    private static List<String> makeDefaultWhiteApps() {
        return new ArrayList<>(CommonData.systemAppList);
    }

    /**
     * Lists apps the user installed and can launch. This app and the system UI package are
     * skipped, as are packages carrying FLAG_SYSTEM or having no launch intent. Unlike
     * getLaunchAppList, no command entries or policy states are added.
     */
    public static List<UserApp> getUserAppList(Context context) {
        List<UserApp> appList = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        if (packages != null && !packages.isEmpty()) {
            for (PackageInfo pi : packages) {
                if (isSelfApp(pi.packageName) || TXUtils.equals(pi.packageName, AppID.ID_SYSTEM_UI)) {
                    continue;
                }

                // A missing applicationInfo is treated as non-system, so such a package is kept if
                // it has a launch intent.
                boolean isSysApp = pi.applicationInfo != null && ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);

                if (!isSysApp && packageManager.getLaunchIntentForPackage(pi.packageName) != null) {

                    UserApp app = new UserApp();
                    app.packageName = pi.packageName;
                    try {
                        app.name = packageManager.getApplicationLabel(packageManager.getApplicationInfo(pi.packageName, PackageManager.GET_META_DATA)).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    appList.add(app);
                }
            }
        }
        return appList;
    }

    /**
     * Decides by install location: a package whose APK lives under /data/app/ counts as
     * user-installed. The public overload below applies the same path test after looking up the
     * package by name.
     */
    private static boolean isUserApp(ApplicationInfo info) {
        return info != null && info.sourceDir != null && info.sourceDir.startsWith("/data/app/");
    }

    /**
     * True when the package has FLAG_SYSTEM set. An unknown package or any lookup error gives
     * false.
     */
    public static boolean isSystemFlagApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A failed lookup, such as an uninstalled package, is logged and reported as false.
     */
    public static boolean isUserApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return info != null && info.sourceDir != null && info.sourceDir.startsWith("/data/app/");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Always returns an App with packageName set. name and updateTime are filled only when the
     * package is installed; otherwise they keep App's defaults.
     */
    public static App getAppInfo(Context context, String packageName) {
        App app = new App();
        app.packageName = packageName;

        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            app.name = getAppLabel(context, packageName);
            app.updateTime = packageInfo.lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return app;
    }

    /**
     * Returns 0 when the package cannot be found, which callers cannot tell apart from a real
     * timestamp of 0.
     */
    public static long getAppLastUpdateTime(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            return packageInfo.lastUpdateTime;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Trims the name before lookup, so a null packageName throws here rather than returning false.
     * The launch intent gets FLAG_ACTIVITY_NEW_TASK because the context may not be an Activity.
     * The result is false when the package has no launcher entry or startActivity throws.
     */
    public static boolean runApp(Context context, String packageName) {
        packageName = packageName.trim();
        PackageManager pm = context.getPackageManager();
        Intent launcherIntent = pm.getLaunchIntentForPackage(packageName);
        boolean result = false;
        if (launcherIntent != null) {
            launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            result = runActivity(context, launcherIntent);
        }
        return result;
    }

    /**
     * NameNotFoundException means not installed and gives false. Any other exception falls through
     * to the final return, so it gives true.
     */
    public static boolean hasApp(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (Exception ex) {
        }
        return true;
    }

    /**
     * These membership tests share one pattern: null never matches, and otherwise the name is
     * looked up in the matching CommonData list.
     */
    public static boolean isGuardSystemApp(String packageName) {
        return packageName != null && CommonData.systemAppList.contains(packageName);
    }

    public static boolean isMainApp(String packageName) {
        return (packageName != null && CommonData.mainAppList.contains(packageName));
    }

    public static boolean isCommandApp(String packageName) {
        return packageName != null && CommonData.commandAppList.contains(packageName);
    }

    /**
     * Never returns null. A missing package or any other failure yields an empty string.
     */
    public static String getAppLabel(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        String appLabel = null;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            appLabel = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageInfo.packageName, PackageManager.GET_META_DATA)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception ex) {
        }

        return appLabel == null ? "" : appLabel;
    }

    /**
     * Creates a fresh folder id by hashing the current system time joined with a new UUID, so two
     * calls in the same instant still differ through the UUID part.
     */
    public static String makeDirId() {
        return MD5Utils.getMd5(Utils.getSysTime() + SystemUtils.makeUUID());
    }

    /**
     * A folder is an App whose packageName holds the folder id. Its members are the
     * CommonData.sourceApps entries whose parent equals that id. Each member is paired with its
     * icon as resolved by getAppIcon.
     */
    public static List<AppIcon> getAppDirIcons(Context context, App app) {
        List<AppIcon> icons = new ArrayList<>();
        for (App src: CommonData.sourceApps) {
            if (TXUtils.equals(src.parent, app.packageName)) {

                icons.add(new AppIcon(src, getAppIcon(context, src.packageName)));
            }
        }
        return icons;
    }

    /**
     * Same membership test as getAppDirIcons, but returns the App objects themselves, in
     * sourceApps order.
     */
    public static List<App> getDirApps(App app) {
        List<App> apps = new ArrayList<>();
        for (App src: CommonData.sourceApps) {
            if (TXUtils.equals(src.parent, app.packageName)) {
                apps.add(src);
            }
        }
        return apps;
    }

    /**
     * Counts folder members with the same parent test, scanning all of sourceApps on each call.
     */
    public static int getDirAppCount(App app) {
        int count = 0;
        for (App src: CommonData.sourceApps) {
            if (TXUtils.equals(src.parent, app.packageName)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds placeholder entries to fill empty grid slots. For count 3 and page 2 it returns three
     * blank Apps on page 2 with positions 0, 1 and 2, each carrying the given isMain flag.
     */
    public static List<App> makeBlankAppList(int count, int page, boolean isMain) {
        List<App> blankApps = new ArrayList<>();
        for (int i = 0; i < count; ++i) {
            App blank = new App(true);
            blank.page = page;
            blank.position = i;
            blank.isMain = isMain;
            blankApps.add(blank);
        }
        return blankApps;
    }

    /**
     * Convenience overload that ignores the launch result.
     */
    public static void openAppSettings(Context context, App app) {
        openAppSettings(context, app.packageName);
    }

    /**
     * only for package
     * @param context
     * @param packageName
     * @return
     */
    public static boolean openAppSettings(Context context, String packageName) {
        // The package: URI built with Uri.fromParts tells the system app-details screen which app
        // to show.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return runActivity(context, intent);
    }

    /**
     * Opens the system uninstall confirmation for the package. This app is refused up front and
     * reported as false.
     */
    public static boolean systemUninstallApp(Context context, String packageName) {
        if (isSelfApp(packageName)) {
            return false;
        }

        Uri packageURI = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return runActivity(context, intent);
    }

    /**
     * Convenience overload that drops the boolean result.
     */
    public static void systemUninstallApp(Context context, App app) {
        systemUninstallApp(context, app.packageName);
    }

    public interface OnUninstallAppCallback {
        void onUninstall(boolean isSuccess);
    }

    /**
     * The managed-device silent uninstall through ApiManager is tried first. Only when it reports
     * false is the user shown the system uninstall dialog.
     */
    public static boolean uninstallApp(Context context, String packageName) {
        // Managed Device: Silent uninstalling apps
        if (!ApiManager.getInstance().uninstallApp(packageName)) {
            // user: System uninstalling apps
            return systemUninstallApp(context, packageName);
        }
        return false;
    }

    /**
     * Opens the dialer without placing a call, so no call permission is involved.
     */
    public static boolean callPhoneWindow(Context context) {
        return runNewActivity(context, new Intent(Intent.ACTION_DIAL));
    }

    public static boolean callSystemSettings(Context context) {
        return runNewActivity(context, new Intent(Settings.ACTION_SETTINGS));
    }

    /**
     * Wraps the set-wallpaper intent in a chooser so the user picks the wallpaper app, titled with
     * the select_wallpaper string.
     */
    public static boolean callWallpaper(Context context) {
        Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, intent);
        chooser.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.select_wallpaper));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return runNewActivity(context, chooser);
    }



    /**
     * Variant that forces FLAG_ACTIVITY_NEW_TASK, needed when starting from a non-Activity context
     * such as a service.
     */
    private static boolean runNewActivity(Context context, Intent intent) {
        return runActivity(context, intent, true);
    }

    /**
     * Starts one of this app's own activities by class without adding the new-task flag.
     */
    private static boolean runActivity(Context context, Class<? extends Activity> cls) {
        return runActivity(context, new Intent(context, cls));
    }

    private static boolean runActivity(Context context, Intent intent) {
        return runActivity(context, intent, false);
    }

    /**
     * Single exit point for every launch in this class. A null intent gives false, and any
     * startActivity exception is logged to Dbg and turned into false instead of crashing the
     * caller.
     */
    private static boolean runActivity(Context context, Intent intent, boolean newTask) {
        if (intent == null) {
            return false;
        }

        try {//防止意外错误，因为调用系统应用，所以可能发生错误
            if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Dbg.print("runActivity", ex.toString());
        }
        return false;
    }

    /**
     * Linear scan of CommonData.sourceApps that returns the first entry with a matching package
     * name, or null. The synchronized modifier shares the AppUtils class lock with the other
     * synchronized helpers here.
     */
    public synchronized static App getSourceApp(String packageName) {
        for (App app : CommonData.sourceApps) {
            if (TXUtils.equals(app.packageName, packageName)) {
                return app;
            }
        }
        return null;
    }

    /**
     * Same scan keyed by the numeric id; the first match wins.
     */
    public synchronized static App getSourceAppFromAppId(int appId) {
        for (App app : CommonData.sourceApps) {
            if (app.id == appId) {
                return app;
            }
        }
        return null;
    }

    /*
    only use action, no extra or data.
     */
    public static void runAction(Context context, String action) {
        runNewActivity(context, new Intent(action));
    }

    /**
     * ACTION_CALL places the call directly, unlike callPhoneWindow, and needs the CALL_PHONE
     * permission. Without it startActivity throws, and runActivity turns that into false.
     */
    public static boolean callPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        return runActivity(context, intent);
    }

    /**
     * Overload chain: a missing requestCode and callbacks are both passed on as null.
     */
    public static void openApp(Activity activity, App app) {
        openApp(activity, app, null);
    }

    public static void openApp(Activity activity, App app, Integer requestCode) {
        openApp(activity, app, requestCode, null);
    }

    /**
     * Ids in the com.fenviro.bearguard.id form are command entries, not installed packages. They
     * open built-in screens or system intents and skip the policy check. The callback runs
     * whatever branch was taken, even when the launch was blocked or failed.
     */
    public static void openApp(Activity activity, App app, Integer requestCode, OnAppClickCallbacks callbacks) {
        // When the screen is locked, the in-app PhoneActivity is used instead of the system
        // dialer; otherwise a failed dialer launch shows a not-supported toast.
        if (TXUtils.equals(app.packageName, AppID.ID_COMMAND_PHONE)) {
            if (GuardArgs.isLockScreen()) {
                ApplicationUtils.startActivity(activity, PhoneActivity.class);
            } else if (!AppUtils.callPhoneWindow(activity)) {
                ToastUtils.show(activity, R.string.this_device_nonsupport_call);
            }
        } else if (TXUtils.equals(app.packageName, AppID.ID_COMMAND_SETTINGS)) {
            // requestCode is passed through as given and may be null on the shorter overloads.
            ApplicationUtils.startActivityForResult(activity, SettingsActivity.class, requestCode);
        } else if (TXUtils.equals(app.packageName, AppID.ID_COMMAND_MESSAGE)) {
            ApplicationUtils.startActivity(activity, ContactActivity.class);
        } else if (TXUtils.equals(app.packageName, AppID.ID_COMMAND_INFORMATION)) {
            if (!callMMS(activity)) {
                ToastUtils.show(activity, R.string.this_device_nonsupport_info);
            }
        } else if (TXUtils.equals(app.packageName, AppID.ID_HUAWEI_FILEMANAGER)) {
            // This entry is a real package, so the policy check applies. It first targets the
            // package's FileManager class directly and falls back to the package's launch intent
            // if that component cannot be started.
            if (checkAppPolicy(activity, app)) {
                boolean succ = runComponent(activity, app.packageName, app.packageName + ".filemanager.FileManager");
                if (!succ) {
                    succ =runApp(activity, app.packageName);
                }
                if (!succ) {
                    ToastUtils.show(activity, R.string.launch_fail);
                }
            }
        } else if (TXUtils.equals(app.packageName, AppID.ID_COMMAND_BROWSER)) {
            // The browser command is not policy-checked. It launches the ID_YUN_BROWSER package
            // when it is installed, and otherwise offers to download it.
            if (hasApp(activity, AppID.ID_YUN_BROWSER)) {
                runApp(activity, AppID.ID_YUN_BROWSER);
            } else {
                // 下载守护浏览器
                showDownloadBrowser(activity);
            }
        }  else if (TXUtils.equals(app.packageName, AppID.ID_COMMAND_ME)) {
            runActivity(activity, MeActivity.class);
        }  else if (TXUtils.equals(app.packageName, AppID.ID_COMMAND_APPMARKET)) {
            runActivity(activity, AppMarketActivity.class);
        } else {
            // Every id not matched above is an installed package. It is launched only if
            // checkAppPolicy passes, and a failed launch shows the launch_fail toast.
            if (checkAppPolicy(activity, app)) {
                if (!runApp(activity, app.packageName)) {
                    ToastUtils.show(activity, R.string.launch_fail);
                }
            }
        }

        // Called after whichever branch ran, whether or not anything was launched.
        if (callbacks != null) {
            callbacks.onClick(app);
        }
    }

    /**
     * Yes/no prompt: only the positive button starts the download; the negative button just
     * dismisses the dialog.
     */
    private static void showDownloadBrowser(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.tip)
                .setMessage("没有安装守护浏览器，是否下载？")
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadBrowser(activity);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create()
                .show();
    }

    /**
     * Downloads the browser APK to browser.apk in the download directory and hands it to
     * installApp when done. A missing download directory aborts before any network work, showing a
     * failure toast.
     */
    private static void downloadBrowser(Activity activity) {
        File downloadDir = FileUtils.getDownloadDir();
        if (downloadDir == null) {
            ToastUtils.show(activity, "下载失败");
            return;
        }

        ToastUtils.show(activity, "正在后台下载，请稍等");
        File file = new File(downloadDir, "browser.apk");
        DownloadFile downloadFile = new DownloadFile(UrlConstants.BROWSER_DOWNLOAD_URL, file);
        downloadFile.setOnDownloadListener(new DownloadFile.OnDownloadListener() {
            @Override
            public void onDownloadFinished(boolean succ, File file) {
                // The download must report success and the file must exist before installation is
                // attempted; otherwise a failure toast is shown.
                if (succ && file.exists()) {
                    // install
                    installApp(activity, file);
                } else {
                    ToastUtils.show(activity, "下载失败");
                }
            }
        });
        downloadFile.start();
    }

    /**
     * Launch-time gate for ordinary apps. It returns false and shows a dialog titled with the app
     * name at the first rule that blocks, in this order: disabled state, today's minute quota,
     * then allowed time sections. A null policy, an empty usables or no entry for today lets the
     * app run.
     */
    private static boolean checkAppPolicy(Context context, App app) {
        AppPolicy policy = app.policy;
        if (policy != null) {
            if (policy.stateType == AppStateType.STATE_DISABLED) {
                new android.app.AlertDialog.Builder(context)
                        .setTitle(app.name)
                        .setMessage(R.string.this_app_is_disabled)
                        .setPositiveButton(R.string.ok, null)
                        .create()
                        .show();
                return false;
            }

            if (policy.usables != null && !policy.usables.isEmpty()) {
                int weekday = DateTimeUtils.getWeekday();
                AppTime appTime = policy.usables.get(weekday);
                if (appTime != null) {
                    long useTime = UsageUtils.getAppUsageTimeNow(context, app.packageName);
                    Dbg.print("policy handler:", app.packageName, appTime.usableTime, useTime);
                    // usableTime is in minutes and is multiplied by 60 to compare with the usage
                    // figure in seconds; -1 means no quota. For usableTime 30 the limit is 1800,
                    // so a usage of 1801 blocks and 1800 still passes.
                    if (appTime.usableTime != -1 && useTime > appTime.usableTime * 60) {
                        String content;
                        if (appTime.usableTime == 0) {
                            content = "该应用今日无可用时间";
                        } else {
                            content = "该应用今日可用时间：" + DateTimeUtils.makeDurationBySecond(appTime.usableTime * 60);
                        }
                        new android.app.AlertDialog.Builder(context)
                                .setTitle(app.name)
                                .setMessage(content)
                                .setPositiveButton(R.string.ok, null)
                                .create()
                                .show();
                        return false;
                    }

                    if (TXUtils.has(appTime.timeSections)) {
                        // Sections are matched by string comparison, with begin inclusive and end
                        // exclusive. With zero-padded values such as 08:00 to 10:00, the time
                        // 09:15 is inside and 10:00 is not. A section with a null bound never
                        // matches.
                        String time = DateTimeUtils.getStandardHourMinute();

                        boolean isAvailable = false;
                        Iterator<TimeSection> iterator = appTime.timeSections.iterator();
                        while (iterator.hasNext()) {
                            TimeSection ts = iterator.next();
                            if (ts.beginTime != null && time.compareTo(ts.beginTime) >= 0 && ts.endTime != null && time.compareTo(ts.endTime) < 0) {
                                isAvailable = true;
                                break;
                            }
                        }

                        // If sections exist but none contains the current time, the app is blocked
                        // and the dialog lists every allowed section.
                        if (!isAvailable) {
                            new android.app.AlertDialog.Builder(context)
                                    .setTitle(app.name)
                                    .setMessage(context.getString(R.string.this_app_is_at_that_time_disabled) + "\n" + makeTimeSectionDesc(appTime.timeSections))
                                    .setPositiveButton(R.string.ok, null)
                                    .create()
                                    .show();
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Joins sections as begin~end, each followed by a tab; a null bound is printed as the text
     * null.
     */
    private static String makeTimeSectionDesc(List<TimeSection> sections) {
        StringBuilder stb = new StringBuilder();
        for (TimeSection ts : sections) {
            stb.append(ts.beginTime).append("~").append(ts.endTime).append("\t");
        }
        return stb.toString();
    }

    private static void installYunBrowser(Activity activity) {
        GuardController.startLocalService(activity, LocalService.CODE_INSTALL_BROWSER);
    }

    public static boolean installApp(Context context, File file) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(FileProvider.getUriForFile(context, "com.fenviro.bearguard.child.FileProvider", file),
                        "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }

            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Path overload; the File is not checked for existence before the installer is asked to open
     * it.
     */
    public static boolean installApp(Context context, String filePath) {
        return installApp(context, new File(filePath));
    }

    /**
     * The MAIN action with the mms-sms type asks the system for the default messaging app. A
     * device without one makes the launch fail, and openApp then shows a not-supported toast.
     */
    public static boolean callMMS(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("vnd.android-dir/mms-sms");
        return runActivity(context, intent);
    }

    /**
     * These three open fixed Settings or Phone activities by explicit class name. On a device
     * without that class, startActivity throws and the result is false.
     */
    public static boolean callLockScreenSettings(Context context) {
        return runComponent(context, "com.android.settings", "com.android.settings.Settings$ScreenLockSettingsActivity");
    }

    public static boolean callLanguageAndInputMethodSettings(Context context) {
        return runComponent(context, "com.android.settings", "com.android.settings.Settings$InputMethodAndLanguageSettingsHomeActivity");
    }

    public static boolean callPhoneCallSettings(Context context) {
        return runComponent(context, "com.android.phone", "com.android.phone.MSimCallFeaturesSetting");
    }

    /**
     * Explicit-component launch that always adds FLAG_ACTIVITY_NEW_TASK through runActivity.
     */
    public static boolean runComponent(Context context, String packageName, String className) {
        Intent intent = new Intent();
        ComponentName comp = new ComponentName(packageName, className);
        intent.setComponent(comp);
        return runActivity(context, intent, true);
    }

    /**
     * Null when the package is not installed.
     */
    public static String getVersionName(Context context, String packageName) {
        PackageInfo packageInfo = getPackageInfo(context, packageName);
        return packageInfo != null ? packageInfo.versionName : null;
    }

    /**
     * Thin wrapper kept so getPackageInfo can guard against a null manager.
     */
    public static PackageManager getPackageManager(Context context) {
        return context.getPackageManager();
    }

    /**
     * Returns null for an uninstalled package. Only NameNotFoundException is caught here, so other
     * exceptions reach the caller.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageManager packageManager = getPackageManager(context);
        if (packageManager != null) {
            try {
                return packageManager.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean isRawApp(String packageName) {
        return packageName != null && CommonData.rawAppList.contains(packageName);
    }

    /**
     * Compares with GuardApp.getApplicationId(), so this app never lists, launches or uninstalls
     * itself through these helpers.
     */
    public static boolean isSelfApp(String packageName) {
        return packageName != null && packageName.equals(GuardApp.getApplicationId());
    }

    public static boolean isBlackApp(String packageName) {
        return packageName != null && CommonData.blackAppList.contains(packageName);
    }

    /**
     * Unlike the package lists, this tests a class name against CommonData.blackClassAppList.
     */
    public static boolean isBlackClass(String className) {
        return className != null && CommonData.blackClassAppList.contains(className);
    }

    /**
     * Folders are never disabled. For other entries, any state other than STATE_NORMAL counts, not
     * only STATE_DISABLED.
     */
    public static boolean isDisabledApp(App app) {
        return !app.isDir && app.policy != null && app.policy.stateType != AppStateType.STATE_NORMAL;
    }

    /**
     * Lazily loads the shared fallback icon under the class lock so that concurrent first calls
     * load it only once.
     */
    public static synchronized Drawable getApkIcon(Context context) {
        if (apkIcon == null) {
            apkIcon = ContextCompat.getDrawable(context, R.drawable.apkicon);
        }
        return apkIcon;
    }

    /**
     * This mirrors the checks in checkAppPolicy without any dialog. Keep the two in step, or an
     * app could be shown as restricted yet still launch, or the reverse. When isOnlyTopApp is
     * true, only time spent as the top app is counted.
     */
    public static synchronized boolean isAppRestricted(Context context, App app, boolean isOnlyTopApp) {
        if (app.policy != null) {
            if (app.policy.stateType == AppStateType.STATE_DISABLED) {
                return true;
            }

            // usables is keyed by weekday: a day without an entry, as in an empty map, gets null.
            if (app.policy.usables != null) {
                int weekday = DateTimeUtils.getWeekday();
                AppTime appTime = app.policy.usables.get(weekday);
                if (appTime != null) {
                    long usageTime;
                    // Picks which usage figure is measured against the quota: top-app time only,
                    // or all usage today.
                    if (isOnlyTopApp) {
                        usageTime = UsageUtils.getTopAppUsageTime(context, app.packageName);
                    } else {
                        usageTime = UsageUtils.getAppUsageTimeNow(context, app.packageName);
                    }
                    Dbg.print(app.packageName, appTime.usableTime, usageTime);

                    if (appTime.usableTime != -1 && usageTime > appTime.usableTime * 60) {
                        return true;
                    }

                    // Once today's sections exist, their result is returned directly: restricted
                    // when the current time lies in none of them.
                    if (TXUtils.has(appTime.timeSections)) {
                        String time = DateTimeUtils.getStandardHourMinute();

                        boolean isAvailable = false;
                        for (TimeSection ts : appTime.timeSections) {
                            if (ts.beginTime != null && time.compareTo(ts.beginTime) >= 0 && ts.endTime != null && time.compareTo(ts.endTime) < 0) {
                                isAvailable = true;
                                break;
                            }
                        }

                        return !isAvailable;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isAppRestricted(Context context, App app) {
        return isAppRestricted(context, app, false);
    }

    /**
     * Only apps known in CommonData.sourceApps can be restricted; an unknown package name gives
     * false.
     */
    public static boolean isAppRestricted(Context context, String packageName) {
        App app = getSourceApp(packageName);
        if (app != null) {
            return isAppRestricted(context, app);
        }
        return false;
    }

    /**
     * Builds an Update entry describing the installed copy of a package, with version, label and
     * APK size. It returns null only when the package is not installed; any other failure returns
     * the entry with whatever fields were filled before the exception.
     */
    public static Update makeLocalUpdateApp(Context context, String packageName) {
        Update update = new Update();
        update.app.packageName = packageName;

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            update.app.versionCode = pi.versionCode;
            update.app.versionName = pi.versionName;
            ApplicationInfo applicationInfo = pm.getApplicationInfo(pi.packageName, PackageManager.GET_META_DATA);
            update.app.labelName = pm.getApplicationLabel(applicationInfo).toString();
            String apkPath = getAppPath(context, packageName);
            if (apkPath != null) {
                update.app.fileSize = FileUtils.getFileSize(apkPath);
            }
        } catch (PackageManager.NameNotFoundException nameEx) {
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return update;
    }

    /**
     * Returns null when the package is not found or the first lookup fails. A failed label lookup
     * still returns the entry, with labelName left unset.
     */
    public static LocalApp getLocalAppInfo(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);

            LocalApp app = new LocalApp();
            app.packageName = packageName;
            app.versionCode = pi.versionCode;
            app.versionName = pi.versionName;

            if (pi.applicationInfo != null) {
                // sourceDir is the path of the installed APK, so fileSize is that file's size in
                // whatever units FileUtils.getFileSize uses.
                String apkPath = pi.applicationInfo.sourceDir;
                if (apkPath != null) {
                    app.fileSize = FileUtils.getFileSize(apkPath);
                }
            }

            try {
                app.labelName = pm.getApplicationLabel(pm.getApplicationInfo(pi.packageName, PackageManager.GET_META_DATA)).toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return app;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Installed APK path, or null when the package cannot be found.
     */
    public static String getAppPath(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            return pi.applicationInfo.sourceDir;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * App.INVALID_VERSION_CODE marks a package that is not installed or could not be read.
     */
    public static int getAppVersionCode(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            return pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return App.INVALID_VERSION_CODE;
        }
    }

    /**
     * Like hasApp, but every exception gives false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            return pi != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * getPackageArchiveInfo returns null for a file it cannot parse; the resulting
     * NullPointerException is caught and the method returns null.
     */
    public static String getApkFilePackageName(Context context, File apkFile) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
            return pi.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * GET_SIGNATURES makes the PackageInfo carry the signing certificates that
     * getMd5SignByPackageInfo hashes.
     */
    public static String getAppMd5Sign(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            return getMd5SignByPackageInfo(pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same digest computed from an APK file on disk, so it can be compared with an installed app's
     * value from getAppMd5Sign.
     */
    public static String getApkFileMd5Sign(Context context, File apkFile) {
        try {
            PackageManager pm = context.getPackageManager();
            return getMd5SignByPackageInfo(pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hashes only the first signature with MD5 and renders it as uppercase hex, two digits per
     * byte. A null PackageInfo gives an empty string, while no signatures or a digest error gives
     * null.
     */
    private static String getMd5SignByPackageInfo(PackageInfo pi) {
        if (pi == null) {
            return "";
        }
        try {
            Signature[] signatures = pi.signatures;
            if (signatures != null && signatures.length > 0) {
                byte[] sBytes = signatures[0].toByteArray();
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                byte[] sMd5 = md5.digest(sBytes);
                StringBuilder MD5StrBuff = new StringBuilder();
                for (int i = 0; i < sMd5.length; ++i) {
                    // Masking with 0xff turns a signed byte into 0 to 255 before hex conversion,
                    // so -128 becomes 80 instead of a long negative form, and 10 becomes A, which
                    // the next check pads to 0A.
                    String ss = Integer.toHexString(sMd5[i] & 0xff).toUpperCase(Locale.US);
                    if (ss.length() == 1) {
                        MD5StrBuff.append("0");
                    }
                    MD5StrBuff.append(ss);
                }
                return MD5StrBuff.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same FLAG_SYSTEM test as isSystemFlagApp; an unknown package or any error gives false.
     */
    public static boolean isSystemApp(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
