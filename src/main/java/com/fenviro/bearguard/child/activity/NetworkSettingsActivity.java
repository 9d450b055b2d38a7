/*
 * Lets the user open the system mobile data, Wi-Fi and sync settings pages and switch Wi-Fi on or
 * off. The row clicks set GuardController.isEnableSettings before launching a settings action. The
 * switch mirrors the real Wi-Fi state; it is resynced in onResume and reverted if a change fails.
 */
package com.fenviro.bearguard.child.activity;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.app.AppUtils;
import com.fenviro.bearguard.child.common.GuardController;
import com.fenviro.bearguard.child.net.WifiUtils;
import com.fenviro.bearguard.child.util.ToastUtils;

public class NetworkSettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private ViewGroup vg_mobile_network;
    private ViewGroup vg_wlan_network;
    private ViewGroup vg_data_sync;
    private Switch sw_wifi;

    @Override
    protected int bindLayout() {
        return R.layout.activity_network_settings;
    }

    @Override
    protected void initView(View rootView) {
        vg_mobile_network = $(R.id.vg_mobile_network);
        vg_wlan_network = $(R.id.vg_wlan_network);
        vg_data_sync = $(R.id.vg_data_sync);
        sw_wifi = $(R.id.sw_wifi);
    }

    @Override
    protected void initData(Context context) {
        vg_mobile_network.setOnClickListener(this);
        vg_wlan_network.setOnClickListener(this);
        vg_data_sync.setOnClickListener(this);
        // The checked state is set before the listener is attached, so the initial sync does not
        // try to toggle Wi-Fi.
        sw_wifi.setChecked(WifiUtils.isWifiEnabled(this));
        sw_wifi.setOnCheckedChangeListener(this);
    }

    @Override
    protected void viewClick(View v) {
        // 允许打开系统设置界面
        GuardController.isEnableSettings = true;
        // The settings flag above is raised before this switch, even for an id that matches no
        // case.
        switch (v.getId()){
            case R.id.vg_mobile_network:
                AppUtils.runAction(this, Settings.ACTION_DATA_ROAMING_SETTINGS);
                break;
            case R.id.vg_wlan_network:
                AppUtils.runAction(this, Settings.ACTION_WIFI_SETTINGS);
                break;
            case R.id.vg_data_sync:
                AppUtils.runAction(this, Settings.ACTION_SYNC_SETTINGS);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This returns early when the switch already matches the real state. That makes the
        // setChecked calls in initData and onResume harmless.
        if(isChecked == WifiUtils.isWifiEnabled(this)){
            return;
        }
        // On failure the switch is reverted with its listener detached, so the revert does not
        // re-enter this method.
        if(!WifiUtils.setWifiEnabled(this, isChecked)){
            ToastUtils.show(this, R.string.open_or_close_wifi_fail);
            sw_wifi.setOnCheckedChangeListener(null);
            sw_wifi.setChecked(!isChecked);
            sw_wifi.setOnCheckedChangeListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resyncs the switch after returning, for example from the system Wi-Fi page.
        sw_wifi.setChecked(WifiUtils.isWifiEnabled(this));
    }
}
