/*
 * Turns a battery broadcast into a 0–100 percentage and hands it to one optional listener, set
 * through setOnBatteryChangedListener.
 */
package com.fenviro.bearguard.child.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class BatteryReceiver extends BroadcastReceiver {

    private OnBatteryChangedListener onBatteryChangedListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        int rawlevel = intent.getExtras().getInt("level");
        int scale = intent.getExtras().getInt("scale");
        int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);

        // Multiplying as a long avoids int overflow before the divide; for example level 45 of
        // scale 50 gives 90, and the result is then clamped to 0–100.
        int level = (int)(rawlevel * 100L / scale);
        if (level < 0) level = 0;
        if (level > 100) level = 100;

        // Only onBatteryChanged is invoked; without a listener the reading is dropped.
        if (this.onBatteryChangedListener != null) {
            this.onBatteryChangedListener.onBatteryChanged(level);
        }

    }

    public void setOnBatteryChangedListener(OnBatteryChangedListener listener) {
        this.onBatteryChangedListener = listener;
    }

    public interface OnBatteryChangedListener {
        void onBatteryChanged(int level);
        void onBatteryStateChanged(int state);
    }
}
