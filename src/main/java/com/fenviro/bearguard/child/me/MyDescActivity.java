/*
 * Edits the user's signature. The "userDesc" extra prefills the field. Tapping OK trims the text
 * and sends a change request with a progress message. A reply with status 0 stores the text in the
 * cached user info, saves it, returns RESULT_OK with the new text and closes the screen; other
 * replies show a toast.
 */
package com.fenviro.bearguard.child.me;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.activity.BaseActivity;
import com.fenviro.bearguard.child.net.Callback;
import com.fenviro.bearguard.child.net.ErrorArgs;
import com.fenviro.bearguard.child.net.JsonParse;
import com.fenviro.bearguard.child.net.NetRequest;
import com.fenviro.bearguard.child.net.Response;
import com.fenviro.bearguard.child.net.UrlRequest;
import com.fenviro.bearguard.child.user.Me;
import com.fenviro.bearguard.child.util.ToastUtils;

/**
 * 签名
 */

public class MyDescActivity extends BaseActivity implements Callback {

    private EditText et_desc;
    private Button bn_ok;

    /**
     * Kept in a field so that onSuccess stores exactly the text that was sent.
     */
    private String mUserDesc;
    private UrlRequest request;

    @Override
    protected int bindLayout() {
        return R.layout.activity_my_desc;
    }


    @Override
    protected void initView(View parentView) {
        et_desc = $(R.id.et_desc);
        bn_ok = $(R.id.bn_ok);
    }

    @Override
    protected void initData(Context context) {
        final String orDesc = getIntent().getStringExtra("userDesc");
        et_desc.setText(orDesc);
        bn_ok.setOnClickListener(this);
    }

    @Override
    protected void viewClick(View view) {
        // Trimming means leading and trailing spaces reach neither the server nor the local info.
        mUserDesc = et_desc.getText().toString().trim();
        request = NetRequest.changeMyDesc(mUserDesc).msg(this, R.string.submiting_and_ellipsis)
                .callback(this).start();
    }

    @Override
    public void onSuccess(UrlRequest urlRequest, Response response, Object o) {
        // Only status 0 counts as success; any other status shows a toast and keeps the screen
        // open for another try.
        if (JsonParse.parseResultData(response.getData()).status == 0) {
            Me.getMyInfo().desc = mUserDesc;
            Me.saveMyInfo();
            // Reuses the incoming intent, replacing its "userDesc" extra with the new text.
            setResult(Activity.RESULT_OK, getIntent().putExtra("userDesc", mUserDesc));
            finish();
        } else {
            ToastUtils.show(this, R.string.modify_failure);
        }
    }

    @Override
    public void onFailure(UrlRequest urlRequest, ErrorArgs errorArgs) {
        ToastUtils.show(this, R.string.network_exception);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // request stays null until the first tap, and otherwise the latest request is cancelled.
        if (null != request) {
            request.cancel();
        }
    }
}
