/*
 * Shows a rename dialog with a single-line text box that starts with an App's name, and reports
 * the result to an optional listener. The OK button passes the App and the edited text to onOk.
 * Any other dismissal, by the cancel button or the back key, reaches onCancel through the dismiss
 * handler. The isOk flag tells the two paths apart, because the dismiss handler also runs after
 * OK; show resets it and the OK handler sets it.
 */
package com.fenviro.bearguard.child.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.app.bean.App;

public class RenameDirectoryDlg {
    private Context context;
    private App mApp;
    private AlertDialog mDialog;
    private boolean isOk;
    private EditText et_name;

    private OnDialogListener onDialogListener;

    public RenameDirectoryDlg(Context context, App app) {
        this.context = context;
        this.mApp = app;
    }

    public void show() {
        // Reset on every show, so an instance that was confirmed earlier still reports cancel if a
        // later showing is closed without OK.
        isOk = false;
        et_name = new EditText(context);
        et_name.setSingleLine();
        et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        et_name.setLayoutParams(lp);
        UIUtils.setPaddingDip(et_name, 8);
        et_name.setText(mApp.name);
        mDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.rename)
                .setView(et_name)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        isOk = true;
                        if(onDialogListener!=null){
                            // The text is passed exactly as typed; it is not trimmed or checked
                            // for being empty here.
                            onDialogListener.onOk(mApp, et_name.getText().toString());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Skips onCancel after OK, because the dialog is also dismissed after a
                        // positive click and this handler then runs.
                        if (isOk == false && onDialogListener != null) {
                            onDialogListener.onCancel();
                        }
                    }
                })
                .create();
        // Outside touches are ignored, but the back key still closes the dialog and that path
        // reports onCancel.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        // Runs after show so the preset name is highlighted and typing replaces it.
        et_name.selectAll();
    }

    public void setOnDialogListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }

    /**
     * onOk receives the same App given to the constructor, together with the entered text.
     */
    public static interface OnDialogListener{
        void onOk(App folder, String newName);
        void onCancel();
    }
}
