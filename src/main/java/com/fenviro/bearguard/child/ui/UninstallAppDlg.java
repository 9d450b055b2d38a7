/*
 * Asks the user to confirm uninstalling an App and shows the app's icon, its name and a prompt.
 * The OK button reports the App to onOk. Any other dismissal reports it to onCancel, and isOk
 * tells the two apart because the dismiss handler also runs after OK. The dialog only reports the
 * choice; nothing here removes the package.
 */
package com.fenviro.bearguard.child.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.fenviro.bearguard.child.app.AppUtils;
import com.fenviro.bearguard.child.app.bean.App;

public class UninstallAppDlg {
    private Context context;
    private App app;
    private AlertDialog mDialog;
    /**
     * Set by the OK handler and read on dismiss. It starts as false for a new instance.
     */
    private boolean isOk;

    private OnUninstallListener onUninstallListener;

    public UninstallAppDlg(Context context, App app){
        this.context = context;
        this.app = app;
    }

    public void show(){
        mDialog = new AlertDialog.Builder(context)
                .setIcon(AppUtils.getAppIcon(context, app.packageName))
                .setTitle(app.name)
                .setMessage("要卸载此应用吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        isOk = true;
                        if(onUninstallListener!=null){
                            onUninstallListener.onOk(app);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (isOk == false && onUninstallListener != null) {
                            onUninstallListener.onCancel(app);
                        }
                    }
                })
                .create();
        // Outside touches are ignored. The cancel button or the back key still dismisses the
        // dialog and leads to onCancel.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Returns this so the call can be chained before show.
     */
    public UninstallAppDlg setOnUninstallListener(OnUninstallListener onUninstallListener) {
        this.onUninstallListener = onUninstallListener;
        return this;
    }

    public static interface OnUninstallListener{
        void onOk(App app);
        void onCancel(App app);
    }
}
