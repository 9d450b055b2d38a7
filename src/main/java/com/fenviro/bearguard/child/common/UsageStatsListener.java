package com.fenviro.bearguard.child.common;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenviro.bearguard.child.app.AppUtils;
import com.fenviro.bearguard.child.common.usage.UsageUtils;

/**
 * 每秒查询一次 UsageStatsManager 的事件，前台应用变化时在主线程回调。
 * 没有使用情况访问权限时不会回调。
 */
public class UsageStatsListener {

    private static final long INTERVAL = 1000;
    /** 开始监听时回看的时长，用于得到当前的前台应用 */
    private static final long FIRST_QUERY_TIME = 60 * 60 * 1000;

    private Context mContext;
    private OnAppChangedListener mListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private String mForegroundApp;
    private long mLastQueryTime;
    private boolean isRunning;

    public UsageStatsListener(Context context, OnAppChangedListener listener) {
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    public void start() {
        if (isRunning) {
            return;
        }
        isRunning = true;
        mLastQueryTime = System.currentTimeMillis() - FIRST_QUERY_TIME;
        mHandler.post(mQueryRunnable);
    }

    public void stop() {
        isRunning = false;
        mHandler.removeCallbacks(mQueryRunnable);
    }

    private Runnable mQueryRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isRunning) {
                return;
            }
            queryForegroundApp();
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    private void queryForegroundApp() {
        UsageStatsManager usm = UsageUtils.getUsageStatsManager(mContext);
        if (usm == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // 与上次查询重叠一个周期，避免漏掉刚写入的事件；重复看到的事件不会改变结果
        String packageName = UsageUtils.getLastForegroundApp(usm.queryEvents(mLastQueryTime - INTERVAL, now));
        mLastQueryTime = now;
        if (packageName != null && !packageName.equals(mForegroundApp)) {
            mForegroundApp = packageName;
            if (mListener != null) {
                mListener.onAppChanged(packageName, AppUtils.getAppLabel(mContext, packageName));
            }
        }
    }

    public interface OnAppChangedListener {
        void onAppChanged(String packageName, String appName);
    }
}
