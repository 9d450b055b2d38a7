/*
 * Shows a small undimmed progress dialog with a message and a spinning image, optionally tied to a
 * network request. Both constructors build the dialog at once. show() displays it, starts the
 * animation and shrinks the window to the content width once the view is laid out. However the
 * dialog closes, onDismiss cancels the linked request, stops the animation and tells the cancel
 * listener.
 */
package com.fenviro.bearguard.child.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.net.UrlRequest;

/**进度对话框
 */
public class ProgressLoopDlg implements DialogInterface.OnDismissListener {

    private Context context;
    private AlertDialog mDialog;
    private TextView tv_progress;
    private ImageView iv_progress;
    private String message;
    private View contentView;

    private OnDialogCancelListener onDialogCancelListener;
    private UrlRequest request;
    private DialogInterface.OnDismissListener onDismissListener;

    public ProgressLoopDlg(Context context) {
        this.context = context;
        init();
    }

    public ProgressLoopDlg(Context context, String message) {
        this.context = context;
        this.message = message;
        init();
    }

    private void init() {
        contentView = LayoutInflater.from(this.context).inflate(R.layout.progress_dark,null);
        tv_progress = contentView.findViewById(R.id.tv_progress);
        iv_progress = contentView.findViewById(R.id.iv_progress);
        contentView.setMinimumWidth(0);

        mDialog = new AlertDialog.Builder(context)
                .setView(contentView)
                .create();

        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnDismissListener(this);
        // With the one-argument constructor, message is still null at this point.
        setMessage(message);
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
            // The content view only has layout params once the dialog has attached it, so this
            // must follow mDialog.show().
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            contentView.setLayoutParams(lp);

            // Posted so it runs after layout, when getWidth() returns the measured content width;
            // the window is then set to that width with no dimming. The isShowing check skips the
            // change if the dialog was closed first.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    if(mDialog != null && mDialog.isShowing()) {
                        WindowManager.LayoutParams lp = mDialog.getWindow().
                                getAttributes();
                        lp.width = contentView.getWidth();
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        lp.dimAmount = 0;
                        mDialog.getWindow().setAttributes(lp);
                    }
                }
            });
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            UIUtils.playAnim(iv_progress, true, 0);
        }
    }

    public void setMessage(CharSequence message){
        if(mDialog != null){
            tv_progress.setText(message);
        }
    }

    /**
     * Controls whether the back key closes the dialog; touches outside never do.
     */
    public void setCancelable(boolean cancel){
        mDialog.setCancelable(cancel);
    }

    public void cancel() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Closing the dialog by any route also aborts the attached request, so the caller does not
        // need to cancel it separately.
        if(request != null){
            request.cancel();
        }
        if(mDialog != null){
            UIUtils.playAnim(iv_progress, false, 0);
        }
        if(onDialogCancelListener != null){
            onDialogCancelListener.onClose(this);
        }
    }

    public void setOnDialogCancelListener(OnDialogCancelListener onDialogCancelListener) {
        this.onDialogCancelListener = onDialogCancelListener;
    }

    public void setRequest(UrlRequest request) {
        this.request = request;
    }

    /**
     * Returns true both before show() and after dismissal, since in both cases the dialog is not
     * showing.
     */
    public boolean isCanceled() {
        return (mDialog == null || !mDialog.isShowing());
    }
}
