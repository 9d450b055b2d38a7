/*
 * Shows a QR code that a parent app scans to bind this device, then waits for the server to report
 * the binding. initData reads the device id and asks the server for a login code. On success, the
 * code, battery level and device name are encoded as JSON into a QR image, and login() starts
 * polling the login endpoint. Polling repeats every two seconds while the returned status is
 * non-zero. On status 0 the user id, token and name are stored, the LoginResult is returned with
 * RESULT_OK, and the activity finishes.
 */
package com.fenviro.bearguard.child.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.api.ApiManager;
import com.fenviro.bearguard.child.application.Dbg;
import com.fenviro.bearguard.child.application.GuardApp;
import com.fenviro.bearguard.child.bean.LoginDevice;
import com.fenviro.bearguard.child.device.DeviceUtils;
import com.fenviro.bearguard.child.google.zxing.encoding.EncodingHandler;
import com.fenviro.bearguard.child.media.MediaUtils;
import com.fenviro.bearguard.child.net.Callback;
import com.fenviro.bearguard.child.net.ErrorArgs;
import com.fenviro.bearguard.child.net.JsonParse;
import com.fenviro.bearguard.child.net.NetRequest;
import com.fenviro.bearguard.child.net.Response;
import com.fenviro.bearguard.child.net.UrlConstants;
import com.fenviro.bearguard.child.net.UrlRequest;
import com.fenviro.bearguard.child.storage.UserStorage;
import com.fenviro.bearguard.child.user.LoginResult;
import com.fenviro.bearguard.child.util.ImageUtils;
import com.fenviro.bearguard.child.util.LoginDeviceUtils;
import com.fenviro.bearguard.child.util.TXUtils;
import com.fenviro.bearguard.child.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    private ImageView iv_reg_info;
    private TextView tv_msg, tv_parent_app, tv_refresh;
    private ViewGroup vg_child_layout;
    /**
     * mDeviceId is set once in initData. mLoginCode is set only when a code request succeeds and
     * is what login() sends on every poll.
     */
    private String mDeviceId, mLoginCode;
    /**
     * Time of the last code request start or success; manual refreshes within 20 seconds of it are
     * refused in viewClick.
     */
    private long mLastGetCodeTime;
    /**
     * The single poll request in flight; login() replaces it and onDestroy cancels it, and its
     * canceled flag stops the delayed retry.
     */
    private UrlRequest mLoginRequest;

    @Override
    protected int bindLayout() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView(View rootView) {
        tv_msg = $(R.id.tv_msg);
        tv_parent_app = $(R.id.tv_parent_app);
        tv_refresh = $(R.id.tv_refresh);
        iv_reg_info = $(R.id.iv_reg_info);
        vg_child_layout = $(R.id.vg_child_layout);
        // These two listeners are set even when the device id cannot be read; the QR image and
        // parent-app link get theirs only in initData after the id check.
        $(R.id.bn_open_parent).setOnClickListener(this);
        $(R.id.vg_qrcode).setOnClickListener(this);
    }

    @Override
    protected void initData(Context context) {
        mDeviceId = DeviceUtils.getDeviceId(this);
        // Without a device id, no code is requested and the QR image and parent-app link get no
        // click listener, so the screen stays on the error text.
        if (TXUtils.isEmpty(mDeviceId)) {
            tv_msg.setText("提示：获取设备Id失败");
            return;
        }
        // Stamping the time before the first request means a manual refresh is refused for the
        // first 20 seconds after opening.
        mLastGetCodeTime = System.currentTimeMillis();
        queryLoginCode(mDeviceId);
        iv_reg_info.setOnClickListener(this);
        tv_parent_app.setOnClickListener(this);
    }

    @Override
    protected void viewClick(View view) {
        switch (view.getId()) {
            case R.id.bn_open_parent:
                // 打开家长端登录界面
                go(ParentLoginActivity.class);
                break;
            case R.id.tv_parent_app:
                showEnterParentDialog();
                break;
            case R.id.vg_qrcode:
            case R.id.iv_reg_info:
                // 点击刷新
                if (System.currentTimeMillis() - mLastGetCodeTime > 20 * 1000) {
                    queryLoginCode(mDeviceId);
                } else {
                    ToastUtils.show(this, "刷新太频繁，请稍后再试");
                }
                break;
            default:
                break;
        }
    }

    private void queryLoginCode(final String deviceId) {
        // Device info is read before the request, so the QR carries the battery and name from the
        // moment of the request.
        final LoginDevice loginDevice = LoginDeviceUtils.getDeviceInfo(this);

        // The refreshing text replaces the QR image until one of the callbacks below restores one
        // or the other.
        tv_refresh.setText("正在刷新");
        tv_refresh.setVisibility(View.VISIBLE);
        iv_reg_info.setVisibility(View.INVISIBLE);

        NetRequest.getLoginCode(deviceId).callback(new Callback() {
            @Override
            public void onSuccess(UrlRequest request, Response response, Object userData) {
                Dbg.print("获取登录验证码完成：" + response.getData());
                String loginCode = JsonParse.parseLoginCode(response.getData());
                // Only a code that TXUtils.has accepts is shown and polled; anything else falls
                // through to the same retry text as a network failure.
                if (TXUtils.has(loginCode)) {
                    Dbg.print("获取登录验证码成功：" + loginCode);
                    tv_refresh.setText("");
                    tv_refresh.setVisibility(View.INVISIBLE);
                    iv_reg_info.setVisibility(View.VISIBLE);
                    // 获取到验证码则生成二维码并同时开始轮询登录接口
                    mLoginCode = loginCode;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The QR payload has keys check, battery and device; the device name goes
                        // through TXUtils.subLeft with a limit of 20.
                        jsonObject.put("check", loginCode);
                        jsonObject.put("battery", loginDevice.battery);
                        jsonObject.put("device", TXUtils.subLeft(loginDevice.name, 20));
                        makeLoginQrCode(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Dbg.print("准备登录");
                    // Restamping on success counts the 20-second refresh lock from the newly shown
                    // code.
                    mLastGetCodeTime = System.currentTimeMillis();
                    login();
                } else {
                    Dbg.print("获取登录验证码失败");
                    // This failure path does not reset mLastGetCodeTime, so a retry tap is
                    // throttled against the last stamp.
                    tv_refresh.setVisibility(View.VISIBLE);
                    iv_reg_info.setVisibility(View.INVISIBLE);
                    tv_refresh.setText("获取失败，点击刷新");
                }
            }

            @Override
            public void onFailure(UrlRequest request, ErrorArgs errorArgs) {
                Dbg.httpError("获取登录验证码失败", errorArgs);
                tv_refresh.setVisibility(View.VISIBLE);
                iv_reg_info.setVisibility(View.INVISIBLE);
                tv_refresh.setText("获取失败，点击刷新");
            }
        }).start();
    }

    /**
     * 生成登录二维码
     */
    private void makeLoginQrCode(String content) {
        try {
            // The logo128 drawable is decoded and passed to the encoder together with a 500 x 500
            // size.
            Bitmap logo = MediaUtils.decode(this, R.drawable.logo128);
            Bitmap qrCodeBmp = EncodingHandler.createQRCode(content, 500, 500, logo);
            // A null bitmap leaves the previous QR image in place; only an exception shows the
            // failure toast.
            if (qrCodeBmp != null) {
                iv_reg_info.setImageBitmap(qrCodeBmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(this, R.string.make_qrcode_fail);
        }
    }

    /**
     * Each call cancels the request in mLoginRequest before it builds a new one, so onDestroy
     * cancels the only one left.
     */
    private void login() {
        // Device info and the function list are rebuilt on every poll rather than reused from the
        // code request.
        LoginDevice loginDevice = LoginDeviceUtils.getDeviceInfo(this);
        String advancedFun = makeAdvancedFun();
        // Cancelling first keeps one request in mLoginRequest, so a refresh during polling
        // replaces the old request.
        if (mLoginRequest != null) {
            mLoginRequest.cancel();
        }
        mLoginRequest = NetRequest.login(mLoginCode, loginDevice, advancedFun).autoReCall().callback(new Callback() {
            @Override
            public void onSuccess(UrlRequest request, Response response, Object userData) {
                Dbg.print("登录完成：" + response.getData());
                LoginResult loginResult = JsonParse.parseLogin(response.getData());
                // Status 0 means the parent has bound the device; any other status schedules
                // another poll after 2000 ms.
                if (loginResult.status == 0) {
                    loginSuccess(loginResult);
                } else {
                    // 未登录，延迟重试
                    GuardApp.runDelay(2 * 1000, new Runnable() {
                        @Override
                        public void run() {
                            // This checks whatever request the field holds when the delay ends, so
                            // a cancel from onDestroy stops the chain.
                            if (mLoginRequest.isCanceled()) {
                                return;
                            }
                            login();
                        }
                    });
                }
            }

            @Override
            public void onFailure(UrlRequest request, ErrorArgs errorArgs) {
                // A failed poll is only logged; no retry is scheduled from this callback.
                Dbg.httpError("登录失败", errorArgs);
            }
        }).start();
    }

    /**
     * Lists the function numbers 1 to 16 that ApiManager reports, for example "[1,3,16]" when only
     * 1, 3 and 16 are available.
     */
    private String makeAdvancedFun() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        ApiManager apiManager = ApiManager.getInstance();
        for (int i = 1; i <= 16; i++) {
            if (apiManager.hasFun(i)) {
                builder.append(i);
                builder.append(",");
            }
        }
        // Drops the trailing comma; when no function is available the builder holds only "[", so
        // the result is "[]".
        if (builder.toString().endsWith(",")) {
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append("]");
        return builder.toString();
    }

    private void loginSuccess(LoginResult loginResult) {
        // Credentials are stored before the result is set, so the caller can read them from
        // UserStorage as soon as it receives RESULT_OK.
        UserStorage.put(UserStorage.USER_ID, loginResult.userId);
        UserStorage.put(UserStorage.TOKEN, loginResult.token);
        UserStorage.put(UserStorage.USER_NAME, loginResult.userName);
        Intent intent = new Intent();
        intent.putExtra("loginResult", loginResult);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here ends polling once the screen is gone.
        if (mLoginRequest != null) {
            mLoginRequest.cancel();
        }
        Dbg.print("RegisterActivity onDestroy");
        super.onDestroy();
    }

    private void showEnterParentDialog() {
        // The child layout is hidden while the dialog is open and shown again by the dismiss
        // listener, whichever way the dialog closes.
        vg_child_layout.setVisibility(View.INVISIBLE);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_enter_parent, null);
        ImageView qrCodeView = view.findViewById(R.id.iv_parent_qrcode);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                vg_child_layout.setVisibility(View.VISIBLE);
            }
        });
        dialog.show();
        // The parent-app QR image is loaded from PARENT_QRCODE_URL after the dialog is shown.
        ImageUtils.loadImageFromUrl(qrCodeView, UrlConstants.PARENT_QRCODE_URL);
    }
}
