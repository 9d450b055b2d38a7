package com.fenviro.bearguard.child.common;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.io.File;

/**
 * 使用系统 DownloadManager 下载文件到 getExternalFilesDir(saveDir)/fileName，
 * 下载结束（ACTION_DOWNLOAD_COMPLETE）时回调一次。
 */
public class SystemDownloader {

    private Context mContext;
    private String mUrl;
    private String mTitle;
    private String mDescription;
    private String mFileName;
    private String mSaveDir;
    private long mDownloadId = -1;
    private OnDownloadListener mOnDownloadListener;

    public SystemDownloader(Context context) {
        mContext = context.getApplicationContext();
    }

    public SystemDownloader setOnDownloadListener(OnDownloadListener listener) {
        mOnDownloadListener = listener;
        return this;
    }

    public SystemDownloader setUrl(String url) {
        mUrl = url;
        return this;
    }

    public SystemDownloader setTitle(String title) {
        mTitle = title;
        return this;
    }

    public SystemDownloader setDescription(String description) {
        mDescription = description;
        return this;
    }

    public SystemDownloader setFileName(String fileName) {
        mFileName = fileName;
        return this;
    }

    /**
     * @param dirType 应用专属外部目录的类型，如 Environment.DIRECTORY_DOWNLOADS
     */
    public SystemDownloader setSaveDir(String dirType) {
        mSaveDir = dirType;
        return this;
    }

    public void start() {
        // DownloadManager 不覆盖已有文件（会另起名字），先删除旧文件
        File dir = mContext.getExternalFilesDir(mSaveDir);
        if (dir != null) {
            File file = new File(dir, mFileName);
            if (file.exists()) {
                file.delete();
            }
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mUrl));
        request.setTitle(mTitle);
        request.setDescription(mDescription);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(mContext, mSaveDir, mFileName);
        DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        mContext.registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        mDownloadId = dm.enqueue(request);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id != mDownloadId) {
                return;
            }
            mContext.unregisterReceiver(this);
            if (mOnDownloadListener != null) {
                mOnDownloadListener.onDownloadCompleted(id);
            }
        }
    };

    public interface OnDownloadListener {
        void onDownloadCompleted(long completedDownloadId);
    }
}
