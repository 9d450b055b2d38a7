/*
 * Static helpers that enforce the child device's restrictions. lockScreen and startAutoLockScreen
 * read today's time sections from GuardArgs and either start LockActivity or broadcast an unlock.
 * checkAndHookTopApp finds the foreground package, asking ApiManager first and
 * MyAccessibilityService second. It checks that package on the app-monitor thread and, if it is
 * restricted, posts hideApp and hookTopApp back to the UI thread, which brings MainActivity to the
 * front. The remaining methods start LocalService or the accessibility service with an integer
 * "command" extra, read a packaged list of package names, or format hour lists.
 */
package com.fenviro.bearguard.child.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.activity.LockActivity;
import com.fenviro.bearguard.child.activity.MainActivity;
import com.fenviro.bearguard.child.api.ApiManager;
import com.fenviro.bearguard.child.app.AppUtils;
import com.fenviro.bearguard.child.app.bean.App;
import com.fenviro.bearguard.child.application.Dbg;
import com.fenviro.bearguard.child.application.DbgPrefs;
import com.fenviro.bearguard.child.application.DbgUtils;
import com.fenviro.bearguard.child.application.GuardApp;
import com.fenviro.bearguard.child.bean.TimeSection;
import com.fenviro.bearguard.child.permissions.MyAccessibilityService;
import com.fenviro.bearguard.child.service.LocalService;
import com.fenviro.bearguard.child.util.DateTimeUtils;
import com.fenviro.bearguard.child.util.TXUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class GuardController {
    public static boolean isEnableSettings;

    /**
     * If a time policy exists and today has at least one section, this returns without touching
     * the lock window. Only a day without sections, or no policy at all, passes isLock through to
     * showGuardWindow.
     */
    public static void lockScreen(Context context, boolean isLock) {
        if (GuardArgs.hasTimePolicy()) {
            int week = DateTimeUtils.getWeekday();
            TimePolicy policy = GuardArgs.getTimePolicies();
            // The policy's data is looked up by the weekday value that DateTimeUtils.getWeekday
            // returns.
            List<TimeSection> sections = policy.data.get(week);
            if (TXUtils.has(sections)) {
                return;
            }
        }
        showGuardWindow(context, isLock);
    }

    /**
     * NEW_TASK is needed because the context may be a service or application context rather than
     * an activity. The isShowing check keeps repeated calls from stacking extra lock screens.
     * Unlocking is done by broadcast, so whoever receives ACTION_SCREEN_UNLOCK closes the lock
     * screen.
     */
    public static void showGuardWindow(Context context, boolean isShow) {
        if (isShow) {
            if (!LockActivity.isShowing()) {
                Intent intent = new Intent(context, LockActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(ActionType.ACTION_SCREEN_UNLOCK);
            context.sendBroadcast(intent);
        }
    }

    public static boolean hasCurrentTime(String times) {
        int nowtime = DateTimeUtils.getHour();
        // Wrapping both sides in commas forces a whole-number match: with times "8,9,10", hour 1
        // tests ",1," against ",8,9,10," and fails, while a plain contains("1") would wrongly
        // match "10".
        String temp = "," + times + ",";
        return temp.contains("," + nowtime + ",");
    }

    /**
     * Each comma-separated hour becomes "H:00" followed by two spaces, so "8,9" gives "8:00  9:00
     * ". An empty input still yields ":00  " because split returns one empty element.
     */
    public static String makeRestrictTime(String times) {
        String[] array = times.split(",");
        StringBuilder sb = new StringBuilder();
        if (array != null && array.length > 0) {
            for (String item : array) {
                sb.append(item + ":00  ");
            }
        }
        return sb.toString();
    }

    public static void startAccessibilityService(Context context, int command) {
        Intent intent = new Intent(context, MyAccessibilityService.class);
        intent.putExtra("command", command);
        context.getApplicationContext().startService(intent);
    }

    /**
     * Reads R.raw.app_disabled one line per entry and trims each line, so blank lines become empty
     * strings in the list. Any read error is printed, and the lines read before it are still
     * returned.
     */
    public static List<String> getDisabledAppList(Context context) {
        List<String> appList = new ArrayList<>();
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = context.getResources().openRawResource(R.raw.app_disabled);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                appList.add(line.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bufferedReader.close();
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appList;
    }

    /**
     * Starts MainActivity in a new task. hookTopApp uses this to cover a restricted app;
     * normalGoHome builds the same intent.
     */
    public static void goHome(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void goLock(Context context) {
        Intent intent = new Intent(context, LockActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The lock screen is launched by sending a PendingIntent immediately rather than by
        // startActivity. A failed send is printed and not rethrown.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
        try {
            pi.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startLocalService(Context context, int command) {
        Intent intent = new Intent(context, LocalService.class);
        intent.putExtra("command", command);
        context.startService(intent);
    }

    public static void normalGoHome(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void checkAndHookTopApp(final Context context) {
        Dbg.print("checkAndHookTopApp");
        // An empty result from ApiManager counts as unknown and falls back to the accessibility
        // service; a null from both ends the check.
        String packageName = ApiManager.getInstance().getTopApplication();
        if (packageName == null || packageName.isEmpty()) {
            packageName = MyAccessibilityService.getForegroundApp();
        }
        if (packageName == null) {
            return;
        }
        Dbg.print("checkAndHookTopApp Top app:" + packageName);
        if (AppUtils.isSelfApp(packageName)) {
            // 如果打开的是本应用，不要检测，不然就一直都打开不了了。
            return;
        }

        // The package name is copied into a final local so the anonymous Runnable can capture it.
        final String finalPackageName = packageName;
        // The app lookup and the restriction check run on the monitor thread. Only the resulting
        // UI actions are posted to the UI thread, and they run in order: first hideApp, then the
        // jump home.
        ExecuteUtils.getAppMonitorThread().execute(new Runnable() {
            @Override
            public void run() {
                App app = AppUtils.getSourceApp(finalPackageName);
                if (app != null) {
                    if (AppUtils.isAppRestricted(context, app, true)) {
                        Dbg.print("restrict app:" + finalPackageName);
                        GuardApp.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GuardController.hideApp(finalPackageName);
                                GuardController.hookTopApp(context);
                            }
                        });
                    } else {
                        Dbg.print("no restrict app:" + finalPackageName);
                    }
                } else {
                    Dbg.print("not found app:" + finalPackageName);
                }
            }
        });
    }

    /**
     * The self-app check comes before any foreground query. A null or empty top package from both
     * sources returns without hooking.
     */
    public static void hookTopAppByPackageName(final Context context, String packageName) {
        if (AppUtils.isSelfApp(packageName)) {
            return;
        }
        String topPackageName = ApiManager.getInstance().getTopApplication();
        if (topPackageName == null || topPackageName.isEmpty()) {
            topPackageName = MyAccessibilityService.getForegroundApp();
        }
        if (topPackageName == null) {
            return;
        }
        // 如果检测到的是同一个应用，继续Hook锁应用
        if (TXUtils.equals(topPackageName, packageName)) {
            hookTopApp(context);
        }
    }

    private static void hideApp(String packageName) {
        ApiManager.getInstance().disableApp(packageName, true);
    }

    public static boolean startAutoLockScreen(Context context) {
        TimePolicy tp = GuardArgs.getTimePolicies();
        // The policy is fetched before hasTimePolicy is checked, but it is only dereferenced after
        // that check passes.
        if (!GuardArgs.hasTimePolicy()) {
            return false;
        }
        int week = DateTimeUtils.getWeekday();
        List<TimeSection> list = tp.data.get(week);
        if (list != null && !list.isEmpty()) {
            // The times are compared as strings, so they must share one zero-padded format. For
            // example, now "08:30" with a section from "08:00" to "09:00" gives >= 0 and < 0, so
            // the time is inside the section and the screen is unlocked. At exactly "09:00" the
            // end bound is excluded and the screen locks. A section with a null begin or end never
            // matches.
            String nowtime = DateTimeUtils.getStandardHourMinute();
            boolean isInEnableTimeSection = false;
            for (TimeSection item : list) {
                if (item.beginTime != null && nowtime.compareTo(item.beginTime) >= 0) {
                    if (item.endTime != null && nowtime.compareTo(item.endTime) < 0) {
                        isInEnableTimeSection = true;
                        break;
                    }
                }
            }
            if (!isInEnableTimeSection) {
                Dbg.print("自动锁屏");
                showGuardWindow(context, true);
            } else {
                Dbg.print("自动解锁");
                showGuardWindow(context, false);
            }
            // The flag is stored only on this path, and the method returns true only when today
            // has sections. Otherwise it returns false and the stored flag is left as it was.
            GuardArgs.setInEnableTimeSection(isInEnableTimeSection);
            return true;
        }
        return false;
    }

    public static void hookTopApp(Context context) {
        // The redirect is suppressed when hooking is turned off in the debug prefs or on a debug
        // device.
        if (DbgPrefs.disabledHook || DbgUtils.isDebugDevice(context)) {
            return;
        }
        GuardController.goHome(context);
    }

    /**
     * LocalService receives CODE_LOGOFF as its command along with the caller's state value. The
     * intent is built and started from the application context.
     */
    public static void logoff(Context context, int state) {
        Intent intent = new Intent(context.getApplicationContext(), LocalService.class);
        intent.putExtra("command", LocalService.CODE_LOGOFF);
        intent.putExtra("state", state);
        context.getApplicationContext().startService(intent);
    }
}
