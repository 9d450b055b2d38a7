/*
 * Downloads one app file over HTTP on a background thread and reports progress and results to a
 * listener through a Handler bound to the constructing thread's Looper. start() reads the Update
 * to pick the external URL or the app's own URL. initDownload() then probes the response code and
 * content length. startDownload() streams into mDownloadFile, resuming from the file's current
 * length with a Range header. If the external source fails, the worker switches to the own URL
 * when the Update has one. setUpdate and setDownloadFile must be called before start(), and
 * cancel() may be called from another thread; it works through the shared mCanceled flag, the
 * worker thread and conn.
 */
package com.fenviro.bearguard.child.appmarket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenviro.bearguard.child.net.NetUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {
    /**
     * Error codes passed to onLocalException; the shown code reports only ERROR_NETWORK_ERROR.
     */
    public static final int ERROR_SUCCESS = 0;
    public static final int ERROR_URL_IS_NULL = 1;
    public static final int ERROR_FILE_IS_NULL = 2;
    public static final int ERROR_NETWORK_ERROR = 3;

    /**
     * Message code used by startDownload to post progress to mHandler.
     */
    private static final int WHAT_PROGRESS = 1;

    private File mDownloadFile;
    /**
     * Connection in use by the worker, kept in a field so cancel() on another thread can
     * disconnect it and break a blocked read.
     */
    private HttpURLConnection conn = null;

    private String url;
    private Context mContext;

    /**
     * Guards start() against launching a second worker; finishDownload clears it.
     */
    private boolean mDownloadRunning = false;
    /**
     * Set by cancel(); the worker polls it between network steps and after each buffer read.
     */
    private boolean mCanceled = false;

    private OnDownloadListener onDownloadListener;

    private Thread mThread;

    private Update update;
    /**
     * When true, start() uses the own URL even if the Update also has an external one.
     */
    private boolean isDownloadFromSelf;

    /**
     * True while url points at the external source; every change is copied into
     * update.isOtherDownload so the list can label the source.
     */
    private boolean isOtherDownload;

    /**
     * Unpacks progress messages: arg1 is the percent, arg2 the downloaded bytes and obj the speed
     * in bytes per second. Returning false lets Handler run its own handleMessage afterwards.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == WHAT_PROGRESS) {
                if (onDownloadListener != null) {
                    onDownloadListener.onWriteFile(Downloader.this, msg.arg1, msg.arg2, (Integer) msg.obj);
                }
            }
            return false;
        }
    });

    /**
     * Every method here is called on mHandler's thread, never on the worker.
     */
    public interface OnDownloadListener {
        void onWriteFile(Downloader downloader, int progress, int downloadedSize, int speed);
        void onDownloadFinished(Downloader downloader, File file, boolean canceled);
        void onServerException(Downloader downloader, int responseCode);
        void onLocalException(Downloader downloader, int errorType, Exception e);
    }

    public Downloader() {

    }

    public Downloader(Context context) {
        mContext = context;
    }

    /**
     * Does nothing while a download is running; update must already be set, because the worker
     * reads it right away.
     */
    public void start() {
        if (mDownloadRunning) {
            return;
        }
        mDownloadRunning = true;
        mThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Example: an external URL is present and setDownloadFromSelf(true) was not
                // called, so the external URL is tried first.
                if (!isDownloadFromSelf && update.hasOtherDownload()) {
                    isOtherDownload = true;
                    url = update.getOtherDownloadUrl();
                } else {
                    isOtherDownload = false;
                    url = update.getSelfDownloadUrl();
                }
                update.isOtherDownload = isOtherDownload;
                initDownload();
            }
        };
        mThread.start();
    }

    /**
     * Probe loop that runs until a usable response arrives. Each pass sends a GET, keeps the
     * response code and content length, then disconnects. For the own URL the first response
     * always ends the loop. For the external URL the loop ends only on 200 with a positive length;
     * otherwise it falls back to the own URL or reports onServerException. An exception waits 5 s
     * and then waits for a network before retrying.
     */
    private void initDownload() {
        int responseCode = -1;
        int fileSizes = 0;
        for (;;) {
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                // 20-second connect and read timeouts; a timeout lands in the catch below.
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                conn.setRequestMethod("GET");
                responseCode = conn.getResponseCode();
                if (responseCode == 200) {
                    // getContentLength returns -1 when the server sends no length, so an own-URL
                    // download can start with fileSizes -1.
                    fileSizes = conn.getContentLength();
                }
                disconnect(conn);
                // Example: an external 404, or an external 200 with length -1, does not break and
                // moves on to the fallback below.
                if (!isOtherDownload || responseCode == 200 && fileSizes > 0) {
                    //自发布下载直接返回结果
                    break;
                }
                //外部下载失败, 没有自发布地址时返回错误
                if (!update.hasSelfDownload()) {
                    final int finalResponseCode = responseCode;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finishDownload();
                            if (onDownloadListener != null) {
                                onDownloadListener.onServerException(Downloader.this, finalResponseCode);
                            }
                        }
                    });
                    return;
                }
                //切换为自发布
                url = update.getSelfDownloadUrl();
                isOtherDownload = false;
                update.isOtherDownload = false;
            } catch (Exception e) {
                e.printStackTrace();
                disconnect(conn);
                // cancel() interrupts the worker, so an interrupted sleep also ends the loop; the
                // cancel check after the loop then cleans up.
                if (isCanceled()) {
                    break;
                }
                if (mySleep(5000)) {
                    break;
                }
                // Polls every 5 s until a network is present; an interrupt here cancels at once.
                while (!NetUtils.hasNetwork(mContext)) {
                    if (mySleep(5000)) {
                        cancelDownload();
                        return;
                    }
                }
                // On the own URL an exception just retries the same URL on the next pass.
                if (isOtherDownload) {
                    if (!update.hasSelfDownload()) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                finishDownload();
                                if (onDownloadListener != null) {
                                    onDownloadListener.onLocalException(Downloader.this, ERROR_NETWORK_ERROR, e);
                                }
                            }
                        });
                        return;
                    }
                    //切换为自发布
                    url = update.getSelfDownloadUrl();
                    isOtherDownload = false;
                    update.isOtherDownload = false;
                }
            }
        }
        // Ending the loop through cancel deletes the partial file and reports a canceled finish.
        if (isCanceled()) {
            cancelDownload();
            return;
        }
        // If the loop ended by interrupt before any response, responseCode is still -1 and the
        // listener receives that value.
        if (responseCode == 200) {
            startDownload(fileSizes);
        } else {
            final int finalResponseCode = responseCode;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    finishDownload();
                    if (onDownloadListener != null) {
                        onDownloadListener.onServerException(Downloader.this, finalResponseCode);
                    }
                }
            });
        }
    }

    /**
     * Deletes the partial file, then posts onDownloadFinished with canceled set to true; the File
     * object passed no longer exists on disk.
     */
    private void cancelDownload() {
        if (mDownloadFile != null && mDownloadFile.exists()) {
            mDownloadFile.delete();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onDownloadListener != null) {
                    onDownloadListener.onDownloadFinished(Downloader.this, mDownloadFile, true);
                }
            }
        });
    }

    /**
     * Transfer loop. Each pass asks for the bytes after the current file length, so a retry
     * continues where the last one stopped. mDownloadFile must be non-null.
     */
    private void startDownload(final int fileSizes) {
        // May be -1 when the probe got no content length.
        update.totalSize = fileSizes;
        for (;;) {
            // Example: 3,000,000 bytes already on disk gives the header "bytes=3000000-"; an empty
            // file sends no Range header.
            int downloadedSize = (int) mDownloadFile.length();
            boolean isConnected = true;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                conn.setRequestMethod("GET");
                if (downloadedSize != 0) {
                    conn.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
                }
                int responseCode = conn.getResponseCode();
                // 206 means the range was honoured; 200 means the full body is coming.
                if (responseCode == 200 || responseCode == 206) {
                    isConnected = true;
                    // a server that ignores the range sends the whole file, which replaces the part
                    if (responseCode == 200) {
                        downloadedSize = 0;
                    }
                } else {
                    // Any other code, e.g. 416: the external URL falls back to the own URL, and
                    // the own URL reports the code and stops.
                    isConnected = false;
                    disconnect(conn);
                    if (isOtherDownload) {
                        if (update.hasSelfDownload()) {
                            //切换为自发布
                            url = update.getSelfDownloadUrl();
                            isOtherDownload = false;
                            update.isOtherDownload = false;
                            continue;
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    finishDownload();
                                    if (onDownloadListener != null) {
                                        onDownloadListener.onServerException(Downloader.this, responseCode);
                                    }
                                }
                            });
                            return;
                        }
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                finishDownload();
                                if (onDownloadListener != null) {
                                    onDownloadListener.onServerException(Downloader.this, responseCode);
                                }
                            }
                        });
                        return;
                    }
                }
                // Read and write failures are caught here instead of in the outer catch, so they
                // take the wait-and-resume path at the end of the loop.
                FileOutputStream out = null;
                try {
                    // Appends when resuming and truncates when starting from 0, including after a
                    // 200 reset.
                    out = new FileOutputStream(mDownloadFile, downloadedSize != 0);
                    InputStream in = conn.getInputStream();
                    byte[] buffer = new byte[1024 * 100];
                    int size = 0;
                    // Byte count at the start of the current speed window.
                    int speedBytes = downloadedSize;
                    int speed = 0;
                    long progressTime = System.currentTimeMillis();
                    long speedTime = progressTime;
                    while ((size = in.read(buffer)) != -1) {
                        out.write(buffer, 0, size);
                        downloadedSize += size;
                        long now = System.currentTimeMillis();
                        // Progress is posted at most every 500 ms and carries the speed from the
                        // last completed window, so the first posts report 0.
                        if (now - progressTime >= 500) {
                            // Example: fileSizes 2,000,000 and downloadedSize 500,000 give
                            // 100/2,000,000*500,000 = 25.
                            int progress = fileSizes > 0 ? (int) (100F / fileSizes * downloadedSize) : 0;
                            Message msg = mHandler.obtainMessage(WHAT_PROGRESS, progress, downloadedSize);
                            msg.obj = speed;
                            mHandler.sendMessage(msg);
                            progressTime = now;
                        }
                        if (now - speedTime >= 1000) {
                            // Bytes received in a window of at least one second; e.g. 1,200,000 -
                            // 800,000 gives 400,000 bytes/s.
                            speed = downloadedSize - speedBytes;
                            speedBytes = downloadedSize;
                            speedTime = now;
                        }
                        // If cancel() breaks a blocked read instead, the inner catch runs, and the
                        // cancel check after the retry sleep below handles it.
                        if (isCanceled()) {
                            disconnect(conn);
                            cancelDownload();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isConnected = false;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                disconnect(conn);
                if (isCanceled()) {
                    cancelDownload();
                    return;
                }
                if (mySleep(5000)) {
                    cancelDownload();
                    return;
                }
                while (!NetUtils.hasNetwork(mContext)) {
                    if (mySleep(5000)) {
                        cancelDownload();
                        return;
                    }
                }
                if (isOtherDownload) {
                    if (update.hasSelfDownload()) {
                        //切换为自发布
                        url = update.getSelfDownloadUrl();
                        isOtherDownload = false;
                        update.isOtherDownload = false;
                        continue;
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                finishDownload();
                                if (onDownloadListener != null) {
                                    onDownloadListener.onLocalException(Downloader.this, ERROR_NETWORK_ERROR, e);
                                }
                            }
                        });
                        return;
                    }
                }
                // Own URL: retry from the current file length.
                continue;
            }
            // The stream reached its end; that alone counts as success, and the listener gets the
            // file.
            if (isConnected) {
                disconnect(conn);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishDownload();
                        if (onDownloadListener != null) {
                            onDownloadListener.onDownloadFinished(Downloader.this, mDownloadFile, false);

                        }
                    }
                });
                return;
            }
            //写入出错, 等待后从已下载位置继续
            disconnect(conn);
            mySleep(5000);
            if (isCanceled()) {
                cancelDownload();
                return;
            }
        }
    }

    /**
     * Safe to call with null; errors while disconnecting are only logged.
     */
    private void disconnect(HttpURLConnection conn) {
        if (conn != null) {
            try {
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * start() always overwrites url from the Update, so a value set here is replaced.
     */
    public Downloader setUrl(String url) {
        this.url = url;
        return this;
    }

    public Downloader setDownloadFile(File file) {
        mDownloadFile = file;
        return this;
    }

    public Downloader setOnDownloadListener(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
        return this;
    }

    /**
     * Sets the flag, clears the running state, interrupts any sleep and disconnects to break
     * blocked I/O. The worker then deletes the file and posts a canceled finish.
     */
    public void cancel() {
        mCanceled = true;
        finishDownload();
        if (mThread != null) {
            mThread.interrupt();
        }
        disconnect(conn);
    }

    private void finishDownload() {
        mDownloadRunning = false;
    }

    /**
     * Returns true only when interrupted. Catching InterruptedException clears the thread's
     * interrupt status, so later sleeps run their full time.
     */
    private boolean mySleep(long ms) {
        boolean isInterrupted = false;
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
            isInterrupted = true;
        }
        return isInterrupted;
    }

    private boolean isRunning() {
        return mDownloadRunning;
    }

    private boolean isCanceled() {
        return mCanceled;
    }

    private void disconnect() {
        disconnect(conn);
    }

    /**
     * Must be set before start(); the worker reads URLs from it and writes its progress fields.
     */
    public Downloader setUpdate(Update update) {
        this.update = update;
        return this;
    }

    public Update getUpdate() {
        return update;
    }

    public boolean isOtherDownload() {
        return isOtherDownload;
    }

    public Downloader setDownloadFromSelf(boolean isDownloadFromSelf) {
        this.isDownloadFromSelf = isDownloadFromSelf;
        return this;
    }
}
