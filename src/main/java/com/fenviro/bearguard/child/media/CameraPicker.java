package com.fenviro.bearguard.child.media;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenviro.bearguard.child.storage.StorageUtils;
import com.fenviro.bearguard.child.util.FileUtils;
import com.fenviro.bearguard.child.util.ToastUtils;

import java.io.File;

/**
 * 调用相机拍照，照片通过 FileProvider 写入应用专属的图片目录，
 * 拍照成功后由 onActivityResult 回调 OnPickerCallback.onPicker。
 */
public class CameraPicker {

    private Activity mActivity;
    private int mRequestCode;
    /**
     * Remembers the target file between picker() and onActivityResult. Results that arrive while
     * it is null are ignored.
     */
    private File mFile;

    public CameraPicker(Activity activity, int requestCode) {
        mActivity = activity;
        mRequestCode = requestCode;
    }

    public void picker() {
        File dir = StorageUtils.getPicturesDir();
        // Falls back to the app cache dir when there is no pictures dir.
        if (dir == null) {
            dir = mActivity.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The millisecond timestamp gives each shot a new file name.
        mFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileUtils.getFileUri(mActivity, mFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Without these grants the camera app could not write to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            // With no camera app, startActivityForResult throws. The exception is caught and
            // reported with a toast.
            mActivity.startActivityForResult(intent, mRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(mActivity, "无法打开相机");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, OnPickerCallback callback) {
        if (requestCode != mRequestCode || mFile == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            if (callback != null) {
                callback.onPicker(requestCode, mFile);
            }
        } else if (mFile.exists()) {
            mFile.delete();
        }
    }
}
