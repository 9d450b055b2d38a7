package com.fenviro.bearguard.child.net;

import com.fenviro.bearguard.child.application.GuardApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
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
        new Thread() {
            @Override
            public void run() {
                final boolean succ = download();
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
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int size;
                while ((size = in.read(buffer)) != -1) {
                    out.write(buffer, 0, size);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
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
