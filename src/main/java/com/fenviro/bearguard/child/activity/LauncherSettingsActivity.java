package com.fenviro.bearguard.child.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.app.AppUtils;
import com.fenviro.bearguard.child.application.GuardApp;
import com.fenviro.bearguard.child.storage.CommonStorage;
import com.fenviro.bearguard.child.ui.DesktopLayoutDlg;
import com.fenviro.bearguard.child.ui.ScreenOrientationDlg;
import com.fenviro.bearguard.child.ui.SwitchEffect;
import com.fenviro.bearguard.child.ui.SwitchEffectDlg;

/**
 * Launcher appearance settings. Each dialog saves its choice to CommonStorage and raises a static
 * flag for the launcher to react to.
 */
public class LauncherSettingsActivity extends BaseActivity {
    // 是否设置了桌面布局等
    public static boolean isSwitchChanged;
    /**
     * These flags are only ever set to true here; clearing them after the change is applied is
     * left to whoever reads them.
     */
    public static boolean isLayoutChanged;
    public static boolean isOrientationChanged;

    private ViewGroup vg_wallpaper;
    private ViewGroup vg_switch;
    private ViewGroup vg_layout;
    private ViewGroup vg_orientation;

    @Override
    protected int bindLayout() {
        return R.layout.activity_launcher_settings;
    }

    @Override
    protected void initView(View view) {
        vg_wallpaper = $(R.id.vg_wallpaper);
        vg_switch = $(R.id.vg_switch);
        vg_layout = $(R.id.vg_layout);
        vg_orientation = $(R.id.vg_orientation);
        // The orientation row is hidden outside debug builds. It still gets a listener, but a
        // hidden row cannot be clicked.
        if (!GuardApp.isDebug()) {
            vg_orientation.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData(Context context) {
        vg_wallpaper.setOnClickListener(this);
        vg_switch.setOnClickListener(this);
        vg_layout.setOnClickListener(this);
        vg_orientation.setOnClickListener(this);
    }

    @Override
    protected void viewClick(View view) {
        switch (view.getId()) {
            case R.id.vg_wallpaper:
                AppUtils.callWallpaper(this);
                break;
            case R.id.vg_switch:
                SwitchEffectDlg dlg = new SwitchEffectDlg(this);
                dlg.setCurrentEffect(CommonStorage.switchEffect);
                dlg.setOnDialogListener(new SwitchEffectDlg.OnDialogListener() {
                    @Override
                    public void onOk(SwitchEffect effect) {
                        // The field is updated before it is saved, so in-memory readers see the
                        // new effect even if saving fails.
                        CommonStorage.switchEffect = effect.effect;
                        CommonStorage.put(CommonStorage.FLAG_SWITCH_EFFECT, CommonStorage.switchEffect);
                        isSwitchChanged = true;
                    }
                });
                dlg.show();
                break;
            case R.id.vg_layout:
                new DesktopLayoutDlg(this, CommonStorage.iconColumns, CommonStorage.iconRows)
                        .setOnDesktopLayoutChangedListener(new DesktopLayoutDlg.OnDesktopLayoutChangedListener() {
                            @Override
                            public void onOk(int column, int row) {
                                CommonStorage.iconColumns = column;
                                CommonStorage.iconRows = row;
                                // Columns and rows are saved together, and the flag is set even
                                // when the user picks the current layout again.
                                CommonStorage.saveLauncherSettings();
                                isLayoutChanged = true;
                            }
                        })
                        .show();
                break;
            case R.id.vg_orientation:
                new ScreenOrientationDlg(this, CommonStorage.screenOrientation)
                        .setOnOrientationSettingListener(new ScreenOrientationDlg.OnOrientationSettingListener() {
                            @Override
                            public void onOk(int orientation) {
                                // Unlike the other settings, orientation is saved and flagged only
                                // when the value actually changes.
                                if (CommonStorage.screenOrientation != orientation) {
                                    CommonStorage.screenOrientation = orientation;
                                    CommonStorage.saveLauncherSettings();
                                    isOrientationChanged = true;
                                }
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }
}
