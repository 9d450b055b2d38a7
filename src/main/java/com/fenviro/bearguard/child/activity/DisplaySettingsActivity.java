package com.fenviro.bearguard.child.activity;

import android.content.Context;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.app.AppUtils;

/**
 * Settings hub that opens system pages for sound, alarms, display, language and lock screen; each
 * row is a click target routed through viewClick.
 */
public class DisplaySettingsActivity extends BaseActivity {
    private ViewGroup vg_sound;
    private ViewGroup vg_alarm;
    private ViewGroup vg_screen;
    private ViewGroup vg_language;
    private ViewGroup vg_password;

    @Override
    protected int bindLayout() {
        return R.layout.activity_display_settings;
    }

    @Override
    protected void initView(View view) {
        vg_sound = $(R.id.vg_sound);
        vg_alarm = $(R.id.vg_alarm);
        vg_screen = $(R.id.vg_screen);
        vg_language = $(R.id.vg_language);
        vg_password = $(R.id.vg_password);
    }

    @Override
    protected void initData(Context context) {
        // Every row registers this activity as its listener, so viewClick must have a case for
        // each row id or the click is silently ignored by the default branch.
        vg_sound.setOnClickListener(this);
        vg_alarm.setOnClickListener(this);
        vg_screen.setOnClickListener(this);
        vg_language.setOnClickListener(this);
        vg_password.setOnClickListener(this);
    }

    @Override
    protected void viewClick(View view) {
        switch (view.getId()) {
            case R.id.vg_sound:
                AppUtils.runAction(this, Settings.ACTION_SOUND_SETTINGS);
                break;
            case R.id.vg_alarm:
                AppUtils.runAction(this, AlarmClock.ACTION_SHOW_ALARMS);
                break;
            case R.id.vg_screen:
                AppUtils.runAction(this, Settings.ACTION_DISPLAY_SETTINGS);
                break;
            case R.id.vg_language:
                // 无法打开语言和输入法设置时，打开输入法设置页面
                if (!AppUtils.callLanguageAndInputMethodSettings(this)) {
                    AppUtils.runAction(this, Settings.ACTION_INPUT_METHOD_SETTINGS);
                }
                break;
            case R.id.vg_password:
                AppUtils.callLockScreenSettings(this);
                break;
            default:
                break;
        }
    }
}
