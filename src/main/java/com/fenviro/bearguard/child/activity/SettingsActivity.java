/*
 * Settings menu for the child device. Most rows open another settings screen, the update row asks
 * Bugly Beta for an upgrade, and the launcher row is hidden in lock-screen mode. Unbinding runs in
 * a chain: ParentPasswordDialog collects the parent password, which is MD5-hashed and sent to the
 * server while a progress dialog blocks the screen. A server status of 0 sends the CODE_UNBIND
 * command to GuardService; any other status or a network error only shows a toast.
 */
package com.fenviro.bearguard.child.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.application.Dbg;
import com.fenviro.bearguard.child.common.GuardArgs;
import com.fenviro.bearguard.child.device.DeviceUtils;
import com.fenviro.bearguard.child.net.Callback;
import com.fenviro.bearguard.child.net.ErrorArgs;
import com.fenviro.bearguard.child.net.JsonParse;
import com.fenviro.bearguard.child.net.NetRequest;
import com.fenviro.bearguard.child.net.Response;
import com.fenviro.bearguard.child.net.UrlRequest;
import com.fenviro.bearguard.child.service.GuardService;
import com.fenviro.bearguard.child.ui.ParentPasswordDialog;
import com.fenviro.bearguard.child.user.Me;
import com.fenviro.bearguard.child.util.MD5Utils;
import com.fenviro.bearguard.child.util.ToastUtils;
import com.tencent.bugly.beta.Beta;

/**
 * 设置界面
 */
public class SettingsActivity extends BaseActivity {

    private ViewGroup vg_user, vg_network_settings, vg_display_settings, vg_launcher_settings, vg_system_settings;
    private ViewGroup vg_opinion_feedback, vg_about_ysh, vg_unbind;
    private ViewGroup vg_check_update;
    private ImageView iv_head;
    private TextView tv_name, tv_model;

    /**
     * The unbind request in flight; the progress dialog's dismiss listener cancels it.
     */
    private UrlRequest mUnbindRequest;

    @Override
    protected int bindLayout() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initView(View rootView) {
        iv_head = $(R.id.iv_head);
        tv_name = $(R.id.tv_name);
        tv_model = $(R.id.tv_model);
        vg_user = $(R.id.vg_user);
        vg_network_settings = $(R.id.vg_network_settings);
        vg_display_settings = $(R.id.vg_display_settings);
        vg_launcher_settings = $(R.id.vg_launcher_settings);
        vg_system_settings = $(R.id.vg_system_settings);
        vg_opinion_feedback = $(R.id.vg_opinion_feedback);
        vg_about_ysh = $(R.id.vg_about_ysh);
        vg_unbind = $(R.id.vg_unbind);
        vg_check_update = $(R.id.vg_check_update);
        // The button gets its listener here and the rows get theirs in initEvent; both the button
        // and vg_unbind lead to the same password dialog.
        $(R.id.bn_unbind).setOnClickListener(this);
    }

    @Override
    protected void initData(Context context) {
        if (GuardArgs.isLockScreen()) {
            // The launcher row still gets a listener in initEvent, but a GONE view cannot be
            // tapped.
            vg_launcher_settings.setVisibility(View.GONE);
        }
        initUser();
        initEvent();
    }

    private void initUser() {
        // Sex 1 (boy) and 2 (girl) show their avatars; 0 (unset) and any other value the default.
        if (Me.getMyInfo().sex == 1) {
            iv_head.setImageResource(R.drawable.ic_head_boy);
        } else if (Me.getMyInfo().sex == 2) {
            iv_head.setImageResource(R.drawable.ic_head_girl);
        } else {
            iv_head.setImageResource(R.drawable.ic_head_default);
        }
        tv_name.setText(Me.getMyNick());
        // Shown as brand, a space, then model.
        tv_model.setText(DeviceUtils.getDeviceBrand() + " " + DeviceUtils.getDeviceModel());
    }

    private void initEvent() {
        vg_user.setOnClickListener(this);
        vg_network_settings.setOnClickListener(this);
        vg_display_settings.setOnClickListener(this);
        vg_launcher_settings.setOnClickListener(this);
        vg_system_settings.setOnClickListener(this);
        vg_opinion_feedback.setOnClickListener(this);
        vg_about_ysh.setOnClickListener(this);
        vg_unbind.setOnClickListener(this);
        vg_check_update.setOnClickListener(this);
    }

    @Override
    protected void viewClick(View view) {
        switch (view.getId()) {
            case R.id.vg_user:
                go(UserActivity.class);
                break;
            case R.id.vg_network_settings:
                go(NetworkSettingsActivity.class);
                break;
            case R.id.vg_display_settings:
                go(DisplaySettingsActivity.class);
                break;
            case R.id.vg_launcher_settings:
                go(LauncherSettingsActivity.class);
                break;
            case R.id.vg_system_settings:
                go(SystemSettingsActivity.class);
                break;
            case R.id.vg_opinion_feedback:
                go(FeedbackActivity.class);
                break;
            case R.id.vg_about_ysh:
                go(AboutActivity.class);
                break;
            case R.id.bn_unbind:
            case R.id.vg_unbind:
                new ParentPasswordDialog(this).setOnUnbindListener(new ParentPasswordDialog.onUnbindListener() {
                    @Override
                    public void onInputPassword(String password) {
                        // Only the MD5 hash of the typed password is passed on to the unbind
                        // request.
                        password = MD5Utils.getMd5(password);
                        queryUnbindPassword(password);
                    }
                }).show();
                break;
            case R.id.vg_check_update:
                Beta.checkUpgrade();
                break;
            default:
                break;
        }
    }

    private void queryUnbindPassword(String password) {
        final ProgressDialog dialog = new ProgressDialog(this);
        // Outside taps are ignored, but the back key can still cancel the dialog, and that
        // dismissal cancels the request through the listener below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("正在解绑...");
        // Runs on every dismissal, including the ones made by the success and failure callbacks.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (mUnbindRequest != null) {
                    mUnbindRequest.cancel();
                }
            }
        });
        dialog.show();
        mUnbindRequest = NetRequest.unbindDevice(password).callback(new Callback() {
            @Override
            public void onSuccess(UrlRequest request, Response response, Object userData) {
                Dbg.print("解除绑定完成" + response.getData());
                dialog.dismiss();
                // Status 0 from the parsed reply means the server accepted the unbind; only then
                // is the service told to unbind locally.
                if (JsonParse.parseUnbindDevice(response.getData()).status == 0) {
                    unbind();
                } else {
                    ToastUtils.show(SettingsActivity.this, "解绑设备失败");
                }
            }

            @Override
            public void onFailure(UrlRequest request, ErrorArgs errorArgs) {
                Dbg.httpError("解除绑定失败", errorArgs);
                dialog.dismiss();
                // Any transport failure is reported to the user as a network error.
                ToastUtils.show(SettingsActivity.this, "网络异常");
            }
        }).start();
    }

    private void unbind() {
        // The application context is used to build and start the intent, so starting the service
        // does not go through this activity's own context.
        Intent intent = new Intent(getApplicationContext(), GuardService.class);
        // The command extra tells GuardService which action to run.
        intent.putExtra("command", GuardService.CODE_UNBIND);
        getApplicationContext().startService(intent);
    }
}
