package com.fenviro.bearguard.child.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Watches every activity of the app through ActivityLifecycleCallbacks and counts the started
 * ones: the count going from 0 to 1 means the app came to the front, back to 0 that it went to the
 * back.
 */
public class AppFrontBackHelper {

    private OnAppStatusListener mOnAppStatusListener;
    // 已启动（可见）的 Activity 数量
    private int mActivityStartCount;

    public void register(Application application, OnAppStatusListener listener) {
        mOnAppStatusListener = listener;
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    public void unRegister(Application application) {
        application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (mOnAppStatusListener != null) {
                mOnAppStatusListener.onCreated(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            mActivityStartCount++;
            // 数值从0变到1，说明是从后台切到前台
            if (mActivityStartCount == 1 && mOnAppStatusListener != null) {
                mOnAppStatusListener.onFront(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mActivityStartCount--;
            // 数值从1变到0，说明是从前台切到后台
            if (mActivityStartCount == 0 && mOnAppStatusListener != null) {
                mOnAppStatusListener.onBack(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (mOnAppStatusListener != null) {
                mOnAppStatusListener.onDestroyed(activity);
            }
        }
    };

    public interface OnAppStatusListener {
        void onFront(Activity activity);

        void onBack(Activity activity);

        void onCreated(Activity activity);

        void onDestroyed(Activity activity);
    }
}
