/*
 * Shows an image file full screen in a focusable PopupWindow on a black background and closes it
 * on a tap on the view. The constructor builds the window. show() places it centred over the given
 * anchor view and then loads the file into the image view, and cancel() dismisses it. A dismiss
 * listener set here is handed straight to the PopupWindow. saveImage() decodes the file and writes
 * a JPEG copy on a worker thread, then reports the result by toast on the UI thread.
 */
package com.fenviro.bearguard.child.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.application.GuardApp;
import com.fenviro.bearguard.child.media.MediaUtils;
import com.fenviro.bearguard.child.user.UserData;
import com.fenviro.bearguard.child.util.ImageUtils;
import com.fenviro.bearguard.child.util.ToastUtils;

import java.io.File;

/**图片显示处理
 */
public class PictureDialog implements DialogInterface.OnDismissListener {

    private Context context;
    private ImageView mImageView;
    private ImageView iv_save;
    private PopupWindow mDialog;
    private String path;

    private PopupWindow.OnDismissListener onDismissListener;

    public PictureDialog(Context pContext, String pPath) {
        context = pContext;
        path = pPath;
        init();
    }

    private void init() {
        ViewGroup vp = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dlg_picture, null);
        mImageView = vp.findViewById(R.id.iv_picture);
        iv_save = vp.findViewById(R.id.iv_save);
        iv_save.setVisibility(View.GONE);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        UIUtils.getScreenSize();
        // The final true makes the popup focusable, so it receives key input such as back.
        mDialog = new PopupWindow(vp, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mDialog.setBackgroundDrawable(new ColorDrawable(0xFF000000));

        iv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // A tap anywhere on the root layout closes the picture.
        vp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * Decoding runs on the calling thread; only compressing and writing move to the worker thread.
     */
    private void saveImage() {
        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp != null) {
            // A null file means no save location was available. That case is reported as missing
            // storage permission, and the decoded bitmap is released right away.
            final File file = UserData.makeSaveImageFileName();
            if(file != null){

                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // Quality 100 writes the highest JPEG quality. The bitmap is recycled
                        // after writing whether or not the write succeeded, and the toast must be
                        // posted to the UI thread.
                        final boolean success = MediaUtils.saveBitmap(bmp, file, Bitmap.CompressFormat.JPEG, 100);
                        bmp.recycle();
                        GuardApp.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    ToastUtils.show(context, "图片已保存到 " + file.getAbsolutePath());
                                } else {
                                    ToastUtils.show(context, "保存失败");
                                }
                            }
                        });
                    }
                }.start();
            } else {
                ToastUtils.show(context, "保存失败，无存储权限！");
                bmp.recycle();
            }
        } else {
            ToastUtils.show(context, "保存失败，解码失败！");
        }
    }

    public void cancel() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    public PictureDialog setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        // The listener is also handed to the PopupWindow itself, which is what fires it on
        // dismiss.
        mDialog.setOnDismissListener(onDismissListener);
        return this;
    }

    public void show(View view) {
        if (mDialog != null) {
            mDialog.showAtLocation(view, Gravity.CENTER, 0, 0);
            // The image is loaded after the window is shown, and FIT_CENTER scales it to fit
            // inside the screen.
            ImageUtils.loadImageFromFile(mImageView, path);
        }
    }
}
