/*
 * Shows a modal dialog that lets the user edit a remark, prefilled with the text passed to the
 * constructor, and reports which button was pressed through an OnDialogListener. The caller
 * constructs it, may set the listener, then calls show. On OK the trimmed text replaces the stored
 * remark, which the listener reads back through getRemark.
 */
package com.fenviro.bearguard.child.ui;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenviro.bearguard.child.R;

public class UserRemarkDialog extends SimpleDialog implements View.OnClickListener {
    private Context context;
    private AlertDialog mDialog;
    private EditText et_remark;
    private Button bn_ok;
    private Button bn_cancel;

    private String remark;

    private OnDialogListener onDialogListener;

    public UserRemarkDialog(Context context, String remark) {
        this.context = context;
        this.remark = remark;
    }

    /**
     * Builds a new view and AlertDialog on each call. The text is fully selected so typing
     * replaces the old remark, and touches outside are ignored so only the two buttons close it.
     */
    public void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_user_remark, null);
        et_remark = view.findViewById(R.id.et_remark);
        bn_ok = view.findViewById(R.id.bn_ok);
        bn_cancel = view.findViewById(R.id.bn_cancel);

        bn_ok.setOnClickListener(this);
        bn_cancel.setOnClickListener(this);

        et_remark.setText(remark);
        et_remark.selectAll();

        mDialog = new AlertDialog.Builder(context).setView(view).create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Returns this so the call can be chained between the constructor and show.
     */
    public UserRemarkDialog setOnDialogListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before either branch, so listeners run after it is gone; each
        // listener gets this dialog so it can call getRemark.
        cancel();
        switch (v.getId()) {
            case R.id.bn_ok:
                // Only OK writes back, trimming spaces; Cancel leaves the remark as it was passed
                // to the constructor.
                remark = et_remark.getText().toString().trim();
                if (onDialogListener != null) {
                    onDialogListener.onOk(this);
                }

                break;
            case R.id.bn_cancel:
                if (onDialogListener != null) {
                    onDialogListener.onCancel(this);
                }

                break;
            default:
                break;
        }
    }

    public String getRemark() {
        return remark;
    }

    public void cancel() {
        if (mDialog != null) {
            mDialog.cancel();
        }
    }

}
