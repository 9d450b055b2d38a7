/*
 * Asks for a message in a text field inside an AlertDialog and hands the result to an
 * OnDialogListener. show wires both buttons to onClick and turns off closing by touching outside.
 * onClick closes the dialog; on OK it stores the trimmed text before calling the listener, which
 * reads it through getMsg.
 */
package com.fenviro.bearguard.child.ui;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenviro.bearguard.child.R;

public class AddFriendDialog extends SimpleDialog implements View.OnClickListener {
    private Context context;
    private OnDialogListener onDialogListener;

    private EditText et_msg;
    private Button bn_ok;
    private Button bn_cancel;

    private AlertDialog mDialog;

    private String msg;

    public AddFriendDialog(Context context) {
        this.context = context;
    }

    public void show() {
        View mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_add_friend, null);
        et_msg = mContentView.findViewById(R.id.et_msg);
        bn_ok = mContentView.findViewById(R.id.bn_ok);
        bn_cancel = mContentView.findViewById(R.id.bn_cancel);
        bn_ok.setOnClickListener(this);
        bn_cancel.setOnClickListener(this);
        mDialog = new AlertDialog.Builder(context)
                .setView(mContentView)
                .create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    public AddFriendDialog setOnDialogListener(OnDialogListener listener) {
        this.onDialogListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        cancel();
        switch (v.getId()) {
            case R.id.bn_ok:
                // Read after cancel; the EditText object still holds the typed text even though
                // its dialog has closed.
                msg = et_msg.getText().toString().trim();
                if (onDialogListener != null) onDialogListener.onOk(this);
                break;
            case R.id.bn_cancel:
                if (onDialogListener != null) onDialogListener.onCancel(this);
        }
    }

    /**
     * Null until OK is tapped; leading and trailing whitespace is removed, so "  hi " yields "hi".
     */
    public String getMsg() {
        return msg;
    }

    public void cancel() {
        if (mDialog != null) mDialog.cancel();
    }
}
