/*
 * Shows the QR code image for the parent app, loaded from a fixed URL. Tapping the image reloads
 * it and the back button closes the screen.
 */
package com.fenviro.bearguard.child.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.net.UrlConstants;
import com.fenviro.bearguard.child.util.ImageUtils;

public class ParentLoginActivity extends BaseActivity {
    private ImageView iv_parent_qrcode;

    @Override
    protected int bindLayout() {
        return R.layout.activity_parent_login;
    }

    @Override
    protected void initView(View rootView) {
        iv_parent_qrcode = $(R.id.iv_parent_qrcode);
        iv_parent_qrcode.setOnClickListener(this);
        $(R.id.bn_back).setOnClickListener(this);
    }

    @Override
    protected void initData(Context context) {
        refresh();
    }

    @Override
    protected void viewClick(View v) {
        switch (v.getId()){
            case R.id.bn_back:
                finish();
                break;
            case R.id.iv_parent_qrcode:
                refresh();
                break;
        }
    }

    // 加载家长端二维码
    private void refresh(){
        // Called on start and on each tap of the image, so a failed or stale load can be retried
        // by tapping.
        ImageUtils.loadImageFromUrl(iv_parent_qrcode, UrlConstants.PARENT_QRCODE_URL);
    }
}
