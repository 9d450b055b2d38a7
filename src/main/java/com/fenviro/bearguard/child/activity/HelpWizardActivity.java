package com.fenviro.bearguard.child.activity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.app.AppUtils;
import com.fenviro.bearguard.child.application.GuardApp;
import com.fenviro.bearguard.child.permissions.PermissionUtils;
import com.fenviro.bearguard.child.util.ToastUtils;

/**
 * Guides the user through making this app the default launcher, with per-vendor menu paths and
 * shortcuts to the relevant settings.
 */
public class HelpWizardActivity extends BaseActivity {
    private TextView tv_huawei;
    private TextView tv_vivo;
    private TextView tv_other;
    private TextView tv_title;
    private Button bn_launcher_settings;
    private Button bn_system_settings;

    @Override
    protected int bindLayout() {
        return R.layout.activity_help_wizard;
    }

    @Override
    protected void initView(View view) {
        tv_huawei = $(R.id.tv_huawei);
        tv_vivo = $(R.id.tv_vivo);
        tv_other = $(R.id.tv_other);
        tv_title = $(R.id.tv_title);
        bn_launcher_settings = $(R.id.bn_launcher_settings);
        bn_system_settings = $(R.id.bn_system_settings);
    }

    @Override
    protected void initData(Context context) {
        tv_title.setText("请打开系统设置，并按照下列方法将" + GuardApp.getApplicationName() + "设置为默认桌面，也可以点击下方"
                + " 默认桌面设置 进行设置（不一定能成功，推荐按步骤进行设置）。");
        tv_huawei.setText("设置> 应用和通知> 默认应用> 桌面");
        tv_vivo.setText("1. 设置> 安全> 更新系统桌面> 允许更换系统桌面\n" +
                "2. 设置（更多设置> 应用程序> 默认应用设置> 桌面");
        tv_other.setText("设置> 应用/应用程序/应用管理> " + GuardApp.getApplicationName() + "> 主屏幕应用> 默认/配置应用-主屏幕应用");
        bn_launcher_settings.setOnClickListener(this);
        bn_system_settings.setOnClickListener(this);
    }

    @Override
    protected void viewClick(View view) {
        switch (view.getId()) {
            case R.id.bn_launcher_settings:
                // 直接进入默认桌面设置，有可能不会成功
                boolean isSetting = PermissionUtils.setDefaultLauncher(this, 1);
                if (!isSetting) {
                    ToastUtils.show(this, R.string.not_found_default_launcher_settings);
                }
                break;
            case R.id.bn_system_settings:
                AppUtils.callSystemSettings(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs 200 ms after resuming, giving the system time to report the launcher
        // chosen in settings before this page decides to close.
        GuardApp.runDelay(200, new Runnable() {
            @Override
            public void run() {
                // Devices without default launcher support never close the page automatically,
                // because the second check is skipped.
                if (PermissionUtils.isSupportDefaultLauncher() && PermissionUtils.isDefaultLauncher(HelpWizardActivity.this)) {
                    // 已经被设置为默认桌面，退出页面
                    finish();
                }
            }
        });
    }
}
