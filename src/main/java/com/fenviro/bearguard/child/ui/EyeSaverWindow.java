/*
 * Covers the whole screen with a system overlay window that counts down a rest period taken from
 * the eye-saver setting, then removes itself. show() adds the window, starts a one-second Timer
 * whose ticks are passed to mHandler, and sets the lock state. Each tick lowers the shown number
 * until it reaches 1. The next tick calls cancel(), which removes the window, stops the timer and
 * clears the lock state unless LockActivity is showing. The static flag lets other code ask
 * whether such a window is up.
 */
package com.fenviro.bearguard.child.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.activity.LockActivity;
import com.fenviro.bearguard.child.api.ApiManager;
import com.fenviro.bearguard.child.application.Dbg;
import com.fenviro.bearguard.child.common.GuardArgs;

import java.util.Timer;
import java.util.TimerTask;

/**护眼窗口
 */
public class EyeSaverWindow {
    private static boolean mShowing;

    private Context context;
    private WindowManager mWindowManager;
    private View contentView;
    private WindowManager.LayoutParams params;
    private TextView tv_time;
    private int time;

    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Created on the thread that constructs the window, so ticks from the Timer thread are moved
     * to that thread's looper before they touch the view. The constructor therefore needs a thread
     * that has a Looper.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // With a sleep of 3, the text reads 3, then 2 after one second and 1 after two, and
            // the window closes on the third tick. The window therefore stays up for about sleep
            // seconds.
            if (time > 1) {
                time--;
                tv_time.setText(String.valueOf(time));
            } else {
                cancel();
            }
            return false;
        }
    });

    public EyeSaverWindow(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        mWindowManager = (WindowManager) this.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        contentView = LayoutInflater.from(context).inflate(R.layout.window_eye_saver, null);
        tv_time = contentView.findViewById(R.id.tv_time);

        params = new WindowManager.LayoutParams();
        // The overlay type depends on the API level: Android O and later use the application
        // overlay type, and older versions use the system error type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        params.format = PixelFormat.RGBA_8888;

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        params.x = 0;
        params.y = 0;
        params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    }

    public void show() {
        // If adding the window or starting the timer throws, the exception is logged and mShowing
        // keeps its previous value.
        try {
            mWindowManager.addView(contentView, params);
            // The countdown starts from the configured sleep value, and the first tick comes one
            // second after the window appears.
            time = GuardArgs.getEyeSaver().sleep;
            tv_time.setText(String.valueOf(time));

            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(0);
                }
            };
            mTimer.schedule(mTimerTask, 1000, 1000);

            ApiManager.getInstance().setLockState(true);
            mShowing = true;
        } catch (Exception e) {
            Dbg.error("EyeSaver", e);
        }
    }

    public void cancel() {
        try {
            if (contentView != null) {
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

            if (mWindowManager != null) {
                mWindowManager.removeView(contentView);
            }

            // The lock state is left on while the lock screen is up, so only the eye saver's own
            // lock is released.
            if (!LockActivity.isShowing()) {
                ApiManager.getInstance().setLockState(false);
            }

            if (mTimerTask != null) {
                mTimerTask.cancel();
            }

            if (mTimer != null) {
                mTimer.cancel();
            }
        } catch (Exception e) {
            Dbg.error("EyeSaver", e);
        }
        // Set outside the try, so the flag is cleared even when removing the window throws.
        mShowing = false;
    }

    public static boolean isShowing() {
        return mShowing;
    }

}
