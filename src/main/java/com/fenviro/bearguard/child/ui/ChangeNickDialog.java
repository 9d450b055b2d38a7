/*
 * Edits a nickname in an AlertDialog text field, starting from the value passed to the
 * constructor. show fills the field with that value and selects all of it so typing replaces it,
 * and turns off closing by an outside touch. onClick closes the dialog; on OK it replaces the
 * stored nick with the trimmed field text before calling the listener, which reads it through
 * getNick.
 */
package com.fenviro.bearguard.child.ui;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenviro.bearguard.child.R;

public class ChangeNickDialog extends SimpleDialog implements View.OnClickListener {
    private Context context;
    private OnDialogListener onDialogListener;

    private EditText et_nick;
    private Button bn_ok;
    private Button bn_cancel;

    private AlertDialog mDialog;

    private String nick;

    public ChangeNickDialog(Context context, String nick) {
        this.context = context;
        this.nick = nick;
    }

    public void show() {
        View mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_change_nick, null);
        et_nick = mContentView.findViewById(R.id.et_nick);
        bn_ok = mContentView.findViewById(R.id.bn_ok);
        bn_cancel = mContentView.findViewById(R.id.bn_cancel);
        bn_ok.setOnClickListener(this);
        bn_cancel.setOnClickListener(this);
        et_nick.setText(nick);
        et_nick.selectAll();
        mDialog = new AlertDialog.Builder(context)
                .setView(mContentView)
                .create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    public ChangeNickDialog setOnDialogListener(OnDialogListener listener) {
        this.onDialogListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        cancel();
        switch (v.getId()) {
            case R.id.bn_ok:
                // Trimmed, so " ab " becomes "ab" and an entry of only spaces becomes empty.
                nick = et_nick.getText().toString().trim();
                if (onDialogListener != null) onDialogListener.onOk(this);
                break;
            case R.id.bn_cancel:
                if (onDialogListener != null) onDialogListener.onCancel(this);
        }
    }

    /**
     * Before OK, or after cancel, this still returns the constructor's value, which may be null.
     */
    public String getNick() {
        return nick;
    }

    public void cancel() {
        if (mDialog != null) mDialog.cancel();
    }
}
