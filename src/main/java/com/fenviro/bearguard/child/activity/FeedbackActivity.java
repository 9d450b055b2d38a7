package com.fenviro.bearguard.child.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.net.Callback;
import com.fenviro.bearguard.child.net.ErrorArgs;
import com.fenviro.bearguard.child.net.JsonParse;
import com.fenviro.bearguard.child.net.NetRequest;
import com.fenviro.bearguard.child.net.Response;
import com.fenviro.bearguard.child.net.UrlRequest;
import com.fenviro.bearguard.child.util.ToastUtils;

/**
 * Collects free-text feedback and submits it once, then blocks further submissions for ten
 * minutes.
 */
public class FeedbackActivity extends BaseActivity implements TextWatcher, Callback {
    private EditText et_content;
    private TextView tv_status;
    private Button bn_ok;
    private UrlRequest request;
    /**
     * Static so the ten-minute limit holds across new instances of this activity for as long as
     * the process lives; it resets when the process restarts.
     */
    private static long mLastSubmitTime;

    protected int bindLayout() {
        return R.layout.activity_feedback;
    }

    protected void initView(View view) {
        et_content = $(R.id.et_content);
        tv_status = $(R.id.tv_status);
        bn_ok = $(R.id.bn_ok);
    }

    protected void initData(Context context) {
        et_content.addTextChangedListener(this);
        bn_ok.setOnClickListener(this);
        // Starts disabled because the text is empty; afterTextChanged enables it once at least
        // five non-blank characters are typed.
        bn_ok.setEnabled(false);
    }

    protected void viewClick(View view) {
        // Zero means nothing has been submitted yet. The elapsed time is truncated to whole
        // minutes, so 9 minutes 59 seconds still counts as 9 and is rejected.
        if (mLastSubmitTime != 0 && (System.currentTimeMillis() - mLastSubmitTime) / 1000 / 60 < 10) {
            ToastUtils.show(this, "操作太频繁，请10分钟后再试");
            return;
        }
        request = NetRequest.feedback(et_content.getText().toString().trim())
                .msg(this, "正在提交...")
                .callback(this)
                .start();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        // Shows the remaining count against 200; for 180 typed characters it shows 20, and it goes
        // negative if the field allows more than 200.
        tv_status.setText(String.format(getString(R.string.can_input_word_number), 200 - s.length()));
        bn_ok.setEnabled(s.toString().trim().length() >= 5);
    }

    public void onSuccess(UrlRequest request, Response response, Object entry) {
        // Only status 0 counts as accepted and starts the cooldown; any other status leaves the
        // user free to retry at once.
        if (JsonParse.parseResultData(response.getData()).status == 0) {
            mLastSubmitTime = System.currentTimeMillis();
            ToastUtils.show(this, "你的反馈已提交");
            this.finish();
        } else {
            ToastUtils.show(this, "提交失败");
        }
    }

    public void onFailure(UrlRequest request, ErrorArgs args) {
        ToastUtils.show(this, R.string.network_exception);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels an in-flight submission so its callback does not act on a destroyed activity.
        if (request != null) {
            request.cancel();
        }
    }
}
