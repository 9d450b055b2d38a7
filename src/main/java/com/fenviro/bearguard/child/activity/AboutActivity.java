package com.fenviro.bearguard.child.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.app.AppUtils;
import com.fenviro.bearguard.child.application.GuardApp;
import com.fenviro.bearguard.child.net.UrlConstants;
import com.fenviro.bearguard.child.util.ToastUtils;

/**
 * 关于：应用名称、版本，以及用户协议和隐私政策
 */
public class AboutActivity extends BaseActivity {

    private TextView tv_app_name, tv_version;

    @Override
    protected int bindLayout() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView(View rootView) {
        tv_app_name = $(R.id.tv_app_name);
        tv_version = $(R.id.tv_version);
        $(R.id.vg_agreement).setOnClickListener(this);
        $(R.id.vg_privacy).setOnClickListener(this);
    }

    @Override
    protected void initData(Context context) {
        tv_app_name.setText(GuardApp.getApplicationName());
        // The version name is appended right after the current_version string, with no separator
        // added here.
        tv_version.setText(getString(R.string.current_version) + AppUtils.getVersionName(this, getPackageName()));
    }

    @Override
    protected void viewClick(View view) {
        switch (view.getId()) {
            case R.id.vg_agreement:
                openUrl(UrlConstants.AGREEMENT_URL);
                break;
            case R.id.vg_privacy:
                openUrl(UrlConstants.PRIVACY_POLICY_URL);
                break;
            default:
                break;
        }
    }

    // 用浏览器打开链接
    private void openUrl(String url) {
        try {
            // ACTION_VIEW needs an installed app that handles the URL. Without one, startActivity
            // throws ActivityNotFoundException, which is caught and shown as a toast instead of
            // crashing the screen.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(this, R.string.launch_fail);
        }
    }
}
