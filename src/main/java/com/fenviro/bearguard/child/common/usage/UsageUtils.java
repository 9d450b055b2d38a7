package com.fenviro.bearguard.child.common.usage;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.fenviro.bearguard.child.permissions.PermissionUtils;

import java.util.Calendar;
import java.util.Map;

/**
 * 应用使用时长与前台应用，数据来自 UsageStatsManager；没有使用情况访问权限时返回 0 或 null。
 */
public class UsageUtils {

    /** 查找前台应用时回看的时长 */
    private static final long FOREGROUND_QUERY_TIME = 60 * 60 * 1000;

    /**
     * 今天的前台使用时长（秒），取系统的使用统计
     */
    public static long getAppUsageTimeNow(Context context, String packageName) {
        UsageStatsManager usm = getUsageStatsManager(context);
        if (usm == null) {
            return 0;
        }
        Map<String, UsageStats> map = usm.queryAndAggregateUsageStats(getTodayStartTime(), System.currentTimeMillis());
        UsageStats stats = map == null ? null : map.get(packageName);
        return stats == null ? 0 : stats.getTotalTimeInForeground() / 1000;
    }

    /**
     * 今天作为前台应用的时长（秒），按前台/后台事件累计，仍在前台时计到现在
     */
    public static long getTopAppUsageTime(Context context, String packageName) {
        UsageStatsManager usm = getUsageStatsManager(context);
        if (usm == null || packageName == null) {
            return 0;
        }
        long startTime = getTodayStartTime();
        long endTime = System.currentTimeMillis();
        UsageEvents events = usm.queryEvents(startTime, endTime);
        if (events == null) {
            return 0;
        }
        long total = 0;
        // 今天第一个事件是转入后台时，说明零点时已在前台
        long foregroundTime = -1;
        boolean isFirst = true;
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            int type = event.getEventType();
            boolean isSelf = packageName.equals(event.getPackageName());
            if (type == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                if (isSelf) {
                    if (foregroundTime < 0) {
                        foregroundTime = event.getTimeStamp();
                    }
                } else if (foregroundTime >= 0) {
                    // 其他应用到了前台
                    total += event.getTimeStamp() - foregroundTime;
                    foregroundTime = -1;
                }
            } else if (type == UsageEvents.Event.MOVE_TO_BACKGROUND && isSelf) {
                if (foregroundTime >= 0) {
                    total += event.getTimeStamp() - foregroundTime;
                    foregroundTime = -1;
                } else if (isFirst) {
                    total += event.getTimeStamp() - startTime;
                }
            }
            if (isSelf) {
                isFirst = false;
            }
        }
        if (foregroundTime >= 0) {
            total += endTime - foregroundTime;
        }
        return total / 1000;
    }

    /**
     * 最近一次转入前台的应用包名，没有权限或没有记录时为 null
     */
    public static String getForegroundApp(Context context) {
        UsageStatsManager usm = getUsageStatsManager(context);
        if (usm == null) {
            return null;
        }
        long endTime = System.currentTimeMillis();
        return getLastForegroundApp(usm.queryEvents(endTime - FOREGROUND_QUERY_TIME, endTime));
    }

    /**
     * 事件中最后一个转入前台的应用包名
     */
    public static String getLastForegroundApp(UsageEvents events) {
        String packageName = null;
        if (events != null) {
            UsageEvents.Event event = new UsageEvents.Event();
            while (events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    packageName = event.getPackageName();
                }
            }
        }
        return packageName;
    }

    /**
     * 没有使用情况访问权限时为 null
     */
    public static UsageStatsManager getUsageStatsManager(Context context) {
        if (!PermissionUtils.hasUsageStatsPermission(context)) {
            return null;
        }
        return (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
    }

    private static long getTodayStartTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
