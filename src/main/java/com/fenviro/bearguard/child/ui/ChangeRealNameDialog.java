/*
 * Lets the user edit a real name in an AlertDialog, seeded with defaultRealName. show inflates the
 * layout, fills the field and selects its whole text, and keeps the dialog open on outside
 * touches. Each button tap closes the dialog first. OK stores the trimmed field text in realName
 * and then calls the listener, while cancel calls onCancel and leaves realName unchanged.
 */
package com.fenviro.bearguard.child.ui;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenviro.bearguard.child.R;

public class ChangeRealNameDialog extends SimpleDialog implements View.OnClickListener {
    private Context context;
    private OnDialogListener onDialogListener;

    private EditText et_realname;
    private Button bn_ok;
    private Button bn_cancel;

    private AlertDialog mDialog;

    private String realName;

    public ChangeRealNameDialog(Context context, String defaultRealName) {
        this.context = context;
        this.realName = defaultRealName;
    }

    public void show() {
        View mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_change_realname, null);
        et_realname = mContentView.findViewById(R.id.et_realname);
        bn_ok = mContentView.findViewById(R.id.bn_ok);
        bn_cancel = mContentView.findViewById(R.id.bn_cancel);
        bn_ok.setOnClickListener(this);
        bn_cancel.setOnClickListener(this);
        et_realname.setText(realName);
        et_realname.selectAll();
        mDialog = new AlertDialog.Builder(context)
                .setView(mContentView)
                .create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    public ChangeRealNameDialog setOnDialogListener(OnDialogListener listener) {
        this.onDialogListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        cancel();
        switch (v.getId()) {
            case R.id.bn_ok:
                // Stored before onOk so the listener sees the new value through getRealName; field
                // text "  x y " is stored as "x y".
                realName = et_realname.getText().toString().trim();
                if (onDialogListener != null) onDialogListener.onOk(this);
                break;
            case R.id.bn_cancel:
                if (onDialogListener != null) onDialogListener.onCancel(this);
        }
    }

    /**
     * Holds defaultRealName until OK is tapped.
     */
    public String getRealName() {
        return realName;
    }

    public void cancel() {
        if (mDialog != null) mDialog.cancel();
    }
}
