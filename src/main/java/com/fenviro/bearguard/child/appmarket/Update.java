/*
 * Holds one app task: its BindApp, a state code and the download figures that Downloader writes
 * and the list adapter shows. It also answers which of two download URLs exist.
 */
package com.fenviro.bearguard.child.appmarket;

import com.fenviro.bearguard.child.util.TXUtils;

import java.io.File;

public class Update {
    /**
     * Each state picks a different status line and colour in the list adapter.
     */
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_DOWNLOAD_START = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_DOWNLOAD_FINISHED = 3;
    public static final int STATE_INSTALL_FINISHED = 4;
    public static final int STATE_WAIT_UNINSTALL = 5;

    public BindApp app;
    public String message;
    public int progress;
    /**
     * Set from the probed content length, so it may be -1.
     */
    public int totalSize;
    public int finishedSize;
    public int speed;
    public int state;
    public boolean isUninstall;
    public boolean isNeedUpdate;
    public boolean isDownloadSuccess;
    /**
     * Written by Downloader whenever it changes source; shown as the external or own marker while
     * downloading.
     */
    public boolean isOtherDownload;

    public File localDownloadFile;

    public Update() {
        app = new BindApp();
    }

    public Update(BindApp app) {
        this.app = app;
    }

    public boolean isTaskInstallFininshed() {
        return (state == STATE_INSTALL_FINISHED);
    }

    /**
     * Counts a finished download as finished even before it is installed.
     */
    public boolean isTaskFininshed() {
        return (state == STATE_INSTALL_FINISHED || state == STATE_DOWNLOAD_FINISHED);
    }

    /**
     * True for every state except the two download-in-progress states and download-finished.
     */
    public boolean isLocalApp() {
        return (state == STATE_DEFAULT || state == STATE_INSTALL_FINISHED || state == STATE_WAIT_UNINSTALL);
    }

    /**
     * Downloader calls this before falling back from the external URL to the own one.
     */
    public boolean hasSelfDownload() {
        return TXUtils.has(app.downloadUrl);
    }

    public boolean hasOtherDownload() {
        return TXUtils.has(app.otherDownloadUrl);
    }

    public String getSelfDownloadUrl() {
        return app.downloadUrl;
    }

    public String getOtherDownloadUrl() {
        return app.otherDownloadUrl;
    }
}
