/*
 * Shows a confirm dialog with OK and cancel buttons from an inflated layout and reports the choice
 * to an OnDialogListener. Callers create it with a context, may attach a listener through the
 * chainable setter, then call show. Each tap closes the dialog first and then notifies the
 * listener, passing this dialog instance.
 */
package com.fenviro.bearguard.child.ui;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.fenviro.bearguard.child.R;

public class AddBlackDialog extends SimpleDialog implements View.OnClickListener {
    private Context context;
    private OnDialogListener onDialogListener;

    private Button bn_ok;
    private Button bn_cancel;

    private AlertDialog mDialog;

    public AddBlackDialog(Context context) {
        this.context = context;
    }

    public void show() {
        // The layout is inflated again on every show, so a second call builds a new dialog and
        // replaces the one held in mDialog.
        View mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_add_black, null);
        bn_ok = mContentView.findViewById(R.id.bn_ok);
        bn_cancel = mContentView.findViewById(R.id.bn_cancel);
        bn_ok.setOnClickListener(this);
        bn_cancel.setOnClickListener(this);
        mDialog = new AlertDialog.Builder(context)
                .setView(mContentView)
                .create();
        mDialog.show();
    }

    public AddBlackDialog setOnDialogListener(OnDialogListener listener) {
        this.onDialogListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Closed before the callback, so the listener runs with the dialog already gone; with no
        // listener set, a tap only closes it.
        cancel();
        int id = v.getId();
        switch (id) {
            case R.id.bn_ok:
                if (onDialogListener != null) onDialogListener.onOk(this);
                break;
            case R.id.bn_cancel:
                if (onDialogListener != null) onDialogListener.onCancel(this);
                break;
        }
    }

    public void cancel() {
        if (mDialog != null) mDialog.cancel();
    }
}
