package com.fenviro.bearguard.child.net;

import com.fenviro.bearguard.child.application.GuardApp;
import com.fenviro.bearguard.child.util.FileUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程把url下载到file，结束时在UI线程回调
 */
public class DownloadFile {
    private String url;
    private File file;
    private OnDownloadListener onDownloadListener;

    public interface OnDownloadListener {
        void onDownloadFinished(boolean succ, File file);
    }

    public DownloadFile(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
    }

    public void start() {
        // Each start() opens a new thread, so two calls download into the same file concurrently.
        new Thread() {
            @Override
            public void run() {
                final boolean succ = download();
                // The listener is read on the UI thread at the end, so it can still be set while
                // the download runs.
                GuardApp.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onDownloadListener != null) {
                            onDownloadListener.onDownloadFinished(succ, file);
                        }
                    }
                });
            }
        }.start();
    }

    private boolean download() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 20 s to connect and 20 s per read. A timeout throws, and the file is then deleted.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 fails and leaves file as it was.
                return false;
            }
            return FileUtils.save(conn.getInputStream(), file);
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
