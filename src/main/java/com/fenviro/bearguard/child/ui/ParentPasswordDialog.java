/*
 * Asks for the parent management password in an AlertDialog and hands the typed text to a listener
 * when OK is pressed. Checking the password is left to the listener.
 */
package com.fenviro.bearguard.child.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.fenviro.bearguard.child.R;

/**输入密码对话框
 */
public class ParentPasswordDialog {

    private Context context;
    private AlertDialog mDialog;
    private EditText et_password;

    private onUnbindListener onUnbindListener;

    public ParentPasswordDialog(Context context) {
        this.context = context;
    }

    public void show() {
        View view = LayoutInflater.from(this.context).inflate(R.layout.dialog_unbind, null);
        et_password = view.findViewById(R.id.et_password);

        // The listener is read at click time, so it can be set before or after show(). OK passes
        // the text exactly as typed, including an empty string, and Cancel just closes the dialog.
        mDialog = new AlertDialog.Builder(context)
                .setView(view)
                .setMessage("请输入家长管理密码")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String password = et_password.getText().toString();
                        if(onUnbindListener != null){
                            onUnbindListener.onInputPassword(password);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel,null)
                .create();
        // Touches outside the dialog do not close it, so only the buttons or the back key do.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    public interface onUnbindListener{
        void onInputPassword(String password);
    }

    public ParentPasswordDialog setOnUnbindListener(onUnbindListener onUnbindListener) {
        this.onUnbindListener = onUnbindListener;
        return this;
    }
}
