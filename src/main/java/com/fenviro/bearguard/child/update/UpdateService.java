/*
 * Background service that checks the server for a newer build of this app, downloads it, verifies
 * it and starts installation. Creating the service sends the version query. onSuccess compares the
 * returned versionCode with the installed one and either stops the service or starts the download
 * and a 20-minute retry timer. The download listener checks the file's MD5 against the server
 * value, and checks that the APK has this package name and the installed app's signatures, before
 * installing. When the timer fires it calls install, which sends a new query if that check has not
 * passed. hasNewVersion is static, so other code can read it through hasNewVersion().
 */
package com.fenviro.bearguard.child.update;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.IBinder;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.app.AppUtils;
import com.fenviro.bearguard.child.application.Dbg;
import com.fenviro.bearguard.child.application.GuardApp;
import com.fenviro.bearguard.child.common.SystemDownloader;
import com.fenviro.bearguard.child.net.Callback;
import com.fenviro.bearguard.child.net.ErrorArgs;
import com.fenviro.bearguard.child.net.JsonParse;
import com.fenviro.bearguard.child.net.NetRequest;
import com.fenviro.bearguard.child.net.Response;
import com.fenviro.bearguard.child.net.UrlRequest;
import com.fenviro.bearguard.child.util.FileUtils;
import com.fenviro.bearguard.child.util.MD5Utils;
import com.fenviro.bearguard.child.util.TXUtils;
import com.fenviro.bearguard.child.util.ToastUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateService extends Service implements Callback {

    /**
     * Target APK path, set by downloadApk; install reads it only after isCheckSuccess is true,
     * which needs a finished download.
     */
    private File mDownloadFile;
    /**
     * Set only after the downloaded file passed both the MD5 and the signature check; reset to
     * false each time a new version is found.
     */
    private boolean isCheckSuccess = false;

    /**
     * Static so it can be queried without an instance. It is cleared whenever verification or
     * installation fails, and then the timer task no longer calls install.
     */
    private static boolean hasNewVersion = false;
    private Timer mUpdateTimer;
    private TimerTask mUpdateTimerTask;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        init();
    }

    /**
     * Cancelling the timer drops a pending retry so it cannot fire after the service is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mUpdateTimer != null) {
            mUpdateTimer.cancel();
        }
    }

    private void init() {
        // The query result arrives in this service's onSuccess or onFailure.
        NetRequest.queryVersionUpdate(getPackageName()).autoReCall().callback(this).start();
    }

    /**
     * Cancels any earlier task and timer before creating new ones, so a new call replaces the
     * earlier pending retry.
     */
    private void startMonitorUpdate() {
        if (mUpdateTimerTask != null) {
            mUpdateTimerTask.cancel();
        }
        if (mUpdateTimer != null) {
            mUpdateTimer.cancel();
        }
        mUpdateTimer = new Timer();
        mUpdateTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread, so the check and install are handed to the UI
                // thread through GuardApp.runOnUiThread.
                GuardApp.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (hasNewVersion) {
                            install();
                        }
                    }
                });
            }
        };

        // retry the installation after 20 minutes
        mUpdateTimer.schedule(mUpdateTimerTask, 20 * 60 * 1000);
    }

    /**
     * Retry path: installs again only if the earlier check passed, the file still exists and its
     * signature still matches. A successful launch schedules another retry. Anything else starts
     * over with a new server query.
     */
    private void install() {
        if (isCheckSuccess && mDownloadFile.exists() && isSignedLikeThisApp(mDownloadFile)) {
            boolean isSuccess = AppUtils.installApp(this, mDownloadFile);
            if (!isSuccess) {
                ToastUtils.show(this, R.string.update_fail_cannot_install_app);
                hasNewVersion = false;
            } else {
                startMonitorUpdate();
            }
        } else {
            init();
        }
    }

    private void downloadApk(final AppVersion appVersion) {
        File downloadDir = FileUtils.getDownloadDir();
        // Without a download directory nothing is fetched and isCheckSuccess stays false, so the
        // timer's install call falls through to a new query.
        if (downloadDir == null) {
            return;
        }

        // The name is built from the application id and passed to the downloader as its file name.
        mDownloadFile = new File(downloadDir, GuardApp.getApplicationId() + ".apk");

        SystemDownloader downloader = new SystemDownloader(this);
        downloader.setOnDownloadListener(new SystemDownloader.OnDownloadListener() {
            @Override
            public void onDownloadCompleted(long completedDownloadId) {
                // If the file is missing after completion nothing happens here; the timer later
                // finds isCheckSuccess false and sends a new query.
                if (mDownloadFile.exists()) {
                    String fileMd5 = MD5Utils.getFileMD5(mDownloadFile);
                    // Both the MD5 match and the package and signature check must pass before
                    // installing; if either fails, hasNewVersion is cleared.
                    if (TXUtils.equals(fileMd5, appVersion.md5) && isSignedLikeThisApp(mDownloadFile)) {
                        isCheckSuccess = true;
                        boolean isSuccess = AppUtils.installApp(UpdateService.this, mDownloadFile);
                        if (!isSuccess) {
                            ToastUtils.show(UpdateService.this, R.string.update_fail_cannot_install_app);
                            hasNewVersion = false;
                        }
                    } else {
                        ToastUtils.show(UpdateService.this, R.string.update_fail_file_check_fail);
                        hasNewVersion = false;
                    }
                }
            }
        });
        downloader.setUrl(appVersion.url)
                .setTitle(GuardApp.getApplicationName() + getString(R.string.update))
                .setDescription(GuardApp.getApplicationName() + getString(R.string.downloading))
                .setFileName(mDownloadFile.getName())
                .setSaveDir(Environment.DIRECTORY_DOWNLOADS)
                .start();
    }

    public static boolean hasNewVersion() {
        return hasNewVersion;
    }

    /**
     * True only when the archive parses, has at least one signature, declares this app's package
     * name, and its signature array equals the installed app's element by element in the same
     * order. If the installed package cannot be found, the result is false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onSuccess(UrlRequest request, Response response, Object extra) {
        Dbg.print("update onSuccess");
        AppVersion appVersion = JsonParse.parseVersionUpdate(response);
        if (appVersion != null) {
            // Only a versionCode above the installed one counts as new.
            if (appVersion.versionCode > AppUtils.getAppVersionCode(this, getPackageName())) {
                Dbg.print("发现新版本");
                hasNewVersion = true;
                // Reset before the new download, so a retry cannot install a file that passed the
                // checks for an earlier version.
                isCheckSuccess = false;
                downloadApk(appVersion);
                startMonitorUpdate();
            } else {
                Dbg.print("没有新版本");
                // No newer version, or a response that does not parse, ends the service.
                stopSelf();
            }
        } else {
            stopSelf();
        }
    }

    @Override
    public void onFailure(UrlRequest request, ErrorArgs errorArgs) {
        // Failures are only logged here; the service is not stopped.
        Dbg.httpError("更新失败", errorArgs);
    }
}
