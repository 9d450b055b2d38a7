/*
 * Menu of system settings for the child device. Two rows open screens inside the app, the app list
 * and the device info. The other rows hand off to platform screens through AppUtils: some by a
 * standard Settings or AlarmClock intent action, others by dedicated helpers for call, language
 * and lock-screen settings. Views are looked up in initView, and their listeners are attached in
 * initData, which runs after it.
 */
package com.fenviro.bearguard.child.activity;

import android.content.Context;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.app.AppUtils;

public class SystemSettingsActivity extends BaseActivity {

    private ViewGroup vg_app, vg_call, vg_bluetooth, vg_gps, vg_device;
    private ViewGroup vg_sound, vg_alarm, vg_screen, vg_language, vg_password;

    @Override
    protected int bindLayout() {
        return R.layout.activity_system_settings;
    }

    @Override
    protected void initView(View rootView) {
        vg_app = $(R.id.vg_app);
        vg_call = $(R.id.vg_call);
        vg_bluetooth = $(R.id.vg_bluetooth);
        vg_gps = $(R.id.vg_gps);
        vg_device = $(R.id.vg_device);
        vg_sound = $(R.id.vg_sound);
        vg_alarm = $(R.id.vg_alarm);
        vg_screen = $(R.id.vg_screen);
        vg_language = $(R.id.vg_language);
        vg_password = $(R.id.vg_password);
    }

    @Override
    protected void initData(Context context) {
        // Every row is routed to viewClick, which picks the target by view id.
        vg_app.setOnClickListener(this);
        vg_call.setOnClickListener(this);
        vg_bluetooth.setOnClickListener(this);
        vg_gps.setOnClickListener(this);
        vg_device.setOnClickListener(this);
        vg_sound.setOnClickListener(this);
        vg_alarm.setOnClickListener(this);
        vg_screen.setOnClickListener(this);
        vg_language.setOnClickListener(this);
        vg_password.setOnClickListener(this);
    }

    @Override
    protected void viewClick(View view) {
        switch (view.getId()) {
            case R.id.vg_app:
                go(AppsActivity.class);
                break;
            case R.id.vg_call:
                // Call settings go through a dedicated helper instead of a standard Settings
                // action.
                AppUtils.callPhoneCallSettings(this);
                break;
            case R.id.vg_bluetooth:
                AppUtils.runAction(this, Settings.ACTION_BLUETOOTH_SETTINGS);
                break;
            case R.id.vg_gps:
                AppUtils.runAction(this, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                break;
            case R.id.vg_device:
                go(DeviceInfoActivity.class);
                break;
            case R.id.vg_sound:
                AppUtils.runAction(this, Settings.ACTION_SOUND_SETTINGS);
                break;
            case R.id.vg_alarm:
                // Opens the alarm list of the clock app through the AlarmClock intent action.
                AppUtils.runAction(this, AlarmClock.ACTION_SHOW_ALARMS);
                break;
            case R.id.vg_screen:
                AppUtils.runAction(this, Settings.ACTION_DISPLAY_SETTINGS);
                break;
            case R.id.vg_language:
                // When the combined language and input settings helper returns false, the plain
                // input method settings screen is opened instead.
                if (!AppUtils.callLanguageAndInputMethodSettings(this)) {
                    AppUtils.runAction(this, Settings.ACTION_INPUT_METHOD_SETTINGS);
                }
                break;
            case R.id.vg_password:
                // Screen lock password settings are reached through a dedicated helper, not an
                // intent action.
                AppUtils.callLockScreenSettings(this);
                break;
            default:
                break;
        }
    }
}
