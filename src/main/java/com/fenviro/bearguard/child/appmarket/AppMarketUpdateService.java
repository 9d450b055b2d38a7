/*
 * Keeps the bound apps on the device in line with the server's list. onStartCommand runs
 * startUpdate, which posts the user token to QUERY_BIND_APPS. The reply is turned into a whitelist
 * of package names and into the shared AppMarketData.mUpdateList, where only apps not yet
 * installed are marked for download. downloadOrUninstallApps then reuses an MD5-verified cached
 * APK or starts a Downloader for each app, and DownloadListener installs each file that passes the
 * MD5 check. Each step is reported through ordered broadcasts, and the run ends once
 * checkUpdateTaskIsFinished finds every non-uninstall entry finished.
 */
package com.fenviro.bearguard.child.appmarket;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.api.ApiManager;
import com.fenviro.bearguard.child.app.AppUtils;
import com.fenviro.bearguard.child.app.bean.App;
import com.fenviro.bearguard.child.application.Dbg;
import com.fenviro.bearguard.child.application.DbgPrefs;
import com.fenviro.bearguard.child.application.GuardApp;
import com.fenviro.bearguard.child.net.Body;
import com.fenviro.bearguard.child.net.Callback;
import com.fenviro.bearguard.child.net.ErrorArgs;
import com.fenviro.bearguard.child.net.JsonParse;
import com.fenviro.bearguard.child.net.NetRequest;
import com.fenviro.bearguard.child.net.NetStatus;
import com.fenviro.bearguard.child.net.NetUtils;
import com.fenviro.bearguard.child.net.Response;
import com.fenviro.bearguard.child.net.ResultData;
import com.fenviro.bearguard.child.net.UrlConstants;
import com.fenviro.bearguard.child.net.UrlRequest;
import com.fenviro.bearguard.child.permissions.PermissionUtils;
import com.fenviro.bearguard.child.util.FileUtils;
import com.fenviro.bearguard.child.util.TXUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppMarketUpdateService extends Service {

    /**
     * 本地应用被更新
     */
    public static final int CODE_LOCAL_UPDATE = 0;
    /**
     * 远程应用更新
     */
    public static final int CODE_REMOTE_UPDATE = 1;
    /**
     * 重新下载更新应用
     */
    public static final int CODE_REDOWNLOAD = 2;

    /**
     * Static so isUpdateRunning can be read without a service instance; startUpdate sets it and
     * stopUpdate(String) clears it.
     */
    private static boolean mUpdateRunning;
    private static final String TAG = "AppMarketUpdateService";

    private boolean mRemoteUpdateRunning;
    private boolean mBreakUpdate;

    /**
     * Holds the downloaders of the current run: it is cleared when a new download pass begins,
     * retry downloaders are appended, and onDestroy cancels each one.
     */
    private List<Downloader> mDownloaderList = new ArrayList<Downloader>();
    /**
     * Kept so onDestroy can cancel the whitelist query while it is still in flight.
     */
    private UrlRequest mQueryWhiteAppRequest;
    /**
     * Holds the pending delayed switch to the self download line; startUpdate and onDestroy remove
     * it so a retry from an earlier run does not fire later.
     */
    private Runnable mDownloadFromSelfRunnable;

    /**
     * Created in onCreate, which runs on the main thread, so postDelayed retries also run there.
     */
    private Handler mHandler;
    private ApiManager mApiManager;

    public AppMarketUpdateService() {
    }

    /**
     * The intent carries no extras; onStartCommand only checks that it is non-null.
     */
    public static void start(Context ctx) {
        Intent intent = new Intent(ctx.getApplicationContext(), AppMarketUpdateService.class);
        ctx.getApplicationContext().startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Dbg.print(TAG, "onCreate");

        mHandler = new Handler();
        mApiManager = ApiManager.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Dbg.print(TAG, "AppMarketUpdateService onDestroy");

        for (Downloader downloader : mDownloaderList) {
            downloader.cancel();
        }
        if (mQueryWhiteAppRequest != null) {
            mQueryWhiteAppRequest.cancel();
        }
        // Stops a queued retry from creating a new Downloader after the service is gone.
        mHandler.removeCallbacks(mDownloadFromSelfRunnable);
        // Broadcasts the end of the update and calls stopSelf.
        stopUpdate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Dbg.print(TAG, "onStartCommand");

        // A null intent comes from the system restarting the service after the default
        // START_STICKY result from super.onStartCommand; such restarts start no update.
        if (intent != null) {
            // A second start during a run does not begin a new run; it only re-broadcasts the
            // "updating" action.
            if (isUpdateRunning()) {
                sendUpdateAction(AppMarketData.ACTION_FENVIRO_UPDATING);
            } else {
                startUpdate();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public static boolean isUpdateRunning() {
        return mUpdateRunning;
    }

    private void startUpdate() {
        // With the debug switch on, the run ends at once and reports the normal completion
        // message.
        if (DbgPrefs.disableUpdate) {
            stopUpdate();
            return;
        }

        mBreakUpdate = false;
        mUpdateRunning = true;
        sendUpdateAction(AppMarketData.ACTION_FENVIRO_UPDATE_START);
        // Drops a retry still queued from an earlier run before the new query starts.
        if (mDownloadFromSelfRunnable != null) {
            mHandler.removeCallbacks(mDownloadFromSelfRunnable);
            mDownloadFromSelfRunnable = null;
        }

        // Without a network the run ends with the no-network message and no query is sent.
        if (NetUtils.hasNetwork(this)) {
            initQueryApps();
        } else {
            stopUpdate(getString(R.string.no_network_connection));
        }
    }

    /**
     * 查询绑定应用
     */
    private void initQueryApps() {
        sendUpdateMsg("正在查询绑定应用");

        // The request body is just the user token, and the server answers with the apps bound to
        // this user.
        Body query = NetRequest.makeUserToken();
        mQueryWhiteAppRequest = new UrlRequest().
                post(UrlConstants.QUERY_BIND_APPS, query)
                .keepThread()
                .callback(new Callback() {
                    @Override
                    public void onSuccess(UrlRequest request, Response resp, Object extra) {
                        String data = resp.getData();
                        Dbg.print("查询绑定应用完成" + data);
                        // The JSON is parsed on the callback's thread, and only parseAppFinished
                        // is handed to GuardApp.runOnUiThread, so the shared update list is
                        // changed from one place.
                        final ResultData<List<Update>> result = JsonParse.parseBindApps(data);

                        GuardApp.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                parseAppFinished(result);
                            }
                        });
                    }

                    @Override
                    public void onFailure(UrlRequest request, ErrorArgs args) {
                        Dbg.httpError("查询绑定应用失败", args);
                        // The failure path does not switch threads; it only broadcasts the end
                        // message with the formatted HTTP error.
                        parseAppFailure(args);
                    }
                })
                .start();
    }

    private void parseAppFailure(ErrorArgs args) {
        stopUpdate("查询绑定应用失败：" + NetUtils.makeHttpErrorMsg(args));
    }

    private void parseAppFinished(ResultData<List<Update>> result) {
        // A successful status with null data counts as an empty list, so an empty whitelist is
        // saved and the run ends with "更新完成".
        if (result.status == NetStatus.STATUS_SUCCESS) {
            List<Update> updateList = result.data;
            if (updateList == null) {
                updateList = new ArrayList<>();
            }

            sendUpdateMsg("更新应用白名单");
            // The whitelist is saved before buildUpdateList, so it holds every bound app,
            // installed or not.
            AppMarketData.saveAppWhite(makeAppWhite(updateList));
            sendUpdateMsg("正在组建更新列表");
            buildUpdateList(updateList);
            sendUpdateAction(AppMarketData.ACTION_FENVIRO_BUILD_APP_FININSHED);

            // An empty list ends the run at once, because no download would ever reach
            // checkUpdateTaskIsFinished.
            if (updateList.isEmpty()) {
                stopUpdate();
            } else {
                initDwonloadApps();
            }
        } else {
            stopUpdate("查询应用失败，解析应用时发生异常");
            Dbg.print(result.msg);
        }
    }

    /**
     * 检查是否有存储权限
     */
    private void initDwonloadApps() {
        boolean canStorage = PermissionUtils.canStorage(this);
        if (canStorage) {
            downloadOrUninstallApps();
        } else {
            stopUpdate("请求失败，没有存储权限");
        }
    }

    /**
     * Package names keep the server's order; duplicates are not removed.
     */
    private List<String> makeAppWhite(List<Update> updateList) {
        List<String> whiteList = new ArrayList<>();
        if (updateList != null) {
            for (Update update : updateList) {
                whiteList.add(update.app.packageName);
            }
        }

        return whiteList;
    }

    /**
     * 后台下载需要更新的应用
     */
    private void downloadOrUninstallApps() {
        sendUpdateMsg("正在安装更新");
        // A null directory ends the run before any entry changes state.
        File downloadRoot = AppMarketData.getDownloadDir(this);
        if (downloadRoot == null) {
            stopUpdate("存储目录无效，没有发现SD卡");
            return;
        }

        File localDownloadFile;

        // One listener is shared by all downloaders of this pass; retries made by
        // restartDownloadFromSelf get their own.
        Downloader.OnDownloadListener downloadListener = new DownloadListener();
        mDownloaderList.clear();
        // Each entry takes one of three paths: no usable URL ends as failed, an installed app is
        // marked install-finished, and a missing app is either installed from a verified cache or
        // downloaded.
        for (Update update : AppMarketData.mUpdateList) {
            if (update.isNeedUpdate) {
                // Only when both URLs are missing does the entry finish as a failed download
                // without any network request.
                if (isInvalidDownloadUrl(update)) {
                    update.state = Update.STATE_DOWNLOAD_FINISHED;
                    update.isDownloadSuccess = false;
                    update.message = "下载地址无效";

                    sendUpdateAction(AppMarketData.ACTION_FENVIRO_REFRESH_LIST);
                    checkUpdateTaskIsFinished();
                    continue;
                }

                // The self URL wins when the update has one. The local name is the URL's last path
                // segment, so ".../files/app.apk" is stored as app.apk under the download root.
                String downloadUrl = getDownloadUrl(update);
                localDownloadFile = new File(downloadRoot, new File(downloadUrl).getName());

                // A cached file whose MD5 matches is installed straight away and no Downloader is
                // created.
                if (hasCacheFile(localDownloadFile, update.app.fileMd5)) {
                    update.state = Update.STATE_DOWNLOAD_FINISHED;
                    update.isDownloadSuccess = true;
                    install(update, localDownloadFile);
                    sendUpdateAction(AppMarketData.ACTION_FENVIRO_REFRESH_LIST);
                    checkUpdateTaskIsFinished();
                    continue;
                } else {
                    update.state = Update.STATE_DOWNLOAD_START;

                    sendUpdateAction(AppMarketData.ACTION_FENVIRO_REFRESH_LIST);
                    // A file at least as large as the expected size has already failed the MD5
                    // check, so it is deleted. For example, with fileSize 1000, a 1000-byte local
                    // file is removed, but a 400-byte partial file is left for the Downloader.
                    if (localDownloadFile.exists()) {
                        long localSize = localDownloadFile.length();
                        if (localSize >= update.app.fileSize) {
                            localDownloadFile.delete();
                        }
                    }

                    Downloader downloader = new Downloader(this).setDownloadFile(localDownloadFile)
                            .setUpdate(update).setOnDownloadListener(downloadListener);
                    mDownloaderList.add(downloader);
                    // Stored so the entry keeps the path its download was written to.
                    update.localDownloadFile = localDownloadFile;
                    downloader.start();
                }
            } else {
                // buildUpdateList marks installed apps as not needing an update, so they only
                // refresh their local record and count as finished.
                update.state = Update.STATE_INSTALL_FINISHED;
                AppMarketData.updateLocalApp(this, update);
                sendUpdateAction(AppMarketData.ACTION_FENVIRO_REFRESH_LIST);
                checkUpdateTaskIsFinished();
            }
        }
    }

    /**
     * A URL of only whitespace counts as present here.
     */
    private boolean isInvalidDownloadUrl(Update update) {
        return (update.app.downloadUrl == null || update.app.downloadUrl.isEmpty())
                && (update.app.otherDownloadUrl == null || update.app.otherDownloadUrl.isEmpty());
    }

    private String getDownloadUrl(Update update) {
        return update.hasSelfDownload() ? update.getSelfDownloadUrl() : update.getOtherDownloadUrl();
    }

    /**
     * Entries flagged isUninstall are ignored. An empty list counts as finished, and that ends the
     * run with stopSelf.
     */
    private void checkUpdateTaskIsFinished() {
        boolean finished = true;
        for (Update update : AppMarketData.mUpdateList) {
            if (!update.isUninstall) {
                if (!update.isTaskFininshed()) {
                    finished = false;
                    break;
                }
            }
        }

        if (finished) {
            stopUpdate();
        }
    }

    /**
     * 检查本地下载的文件是否存在且Md5一致
     */
    private boolean hasCacheFile(File file, String md5) {
        boolean hasFile = false;
        if (file.exists()) {
            String localFileMd5 = FileUtils.getFileMd5(file);
            if (localFileMd5 != null && md5 != null) {
                if (localFileMd5.equalsIgnoreCase(md5)) {
                    hasFile = true;
                }
            }
        }

        return hasFile;
    }

    /**
     * 构建更新列表
     */
    private void buildUpdateList(List<Update> updateList) {
        AppMarketData.mUpdateList.clear();
        TXUtils.has(updateList);
        for (Update update : updateList) {
            int code = AppUtils.getAppVersionCode(this, update.app.packageName);
            boolean isInstalled = code != App.INVALID_VERSION_CODE;

            if (isInstalled) {
                update.isNeedUpdate = false;
            } else {
                update.isNeedUpdate = true;
            }
        }

        AppMarketData.mUpdateList.addAll(updateList);
    }

    private class DownloadListener implements Downloader.OnDownloadListener {

        /**
         * 下载Apk结束，可能是下载成功或者下载失败
         */
        @Override
        public void onDownloadFinished(Downloader downloader, File localFile, boolean canceled) {
            // Both the cancel and MD5 paths change this Update object, which is the same one held
            // in AppMarketData.mUpdateList.
            final Update update = downloader.getUpdate();
            // A cancelled download is removed from the shared list, so checkUpdateTaskIsFinished
            // no longer waits for it.
            if (!canceled) {
                update.state = Update.STATE_DOWNLOAD_FINISHED;
                String localFileMd5 = FileUtils.getFileMd5(localFile);
                if (localFileMd5 != null && update.app.fileMd5 != null
                        && localFileMd5.equalsIgnoreCase(update.app.fileMd5)) {
                    update.isDownloadSuccess = true;
                    install(update, localFile);
                } else {
                    update.isDownloadSuccess = false;
                    if (localFile.exists()) {
                        localFile.delete();
                    }

                    // A retry happens only when the bad file came from the other line and a self
                    // line exists. State goes back to default, and the self download starts after
                    // 1000 ms. The early return skips the finished check, so the run stays open
                    // until the retry reports. A failure on the self line gets the final MD5
                    // message.
                    if (downloader.isOtherDownload() && update.hasSelfDownload()) {
                        update.state = Update.STATE_DEFAULT;
                        update.message = "文件Md5校验失败，将更换下载线路";

                        sendUpdateAction(AppMarketData.ACTION_FENVIRO_REFRESH_LIST);

                        mDownloadFromSelfRunnable = new Runnable() {
                            public void run() {
                                restartDownloadFromSelf(update, localFile);
                            }
                        };
                        mHandler.postDelayed(mDownloadFromSelfRunnable, 1000);
                        return;
                    } else {
                        update.message = "下载失败：文件Md5校验失败";
                    }
                }

                sendUpdateAction(AppMarketData.ACTION_FENVIRO_REFRESH_LIST);
            } else {
                update.state = Update.STATE_DEFAULT;
                AppMarketData.mUpdateList.remove(update);
            }

            checkUpdateTaskIsFinished();
        }

        /**
         * 下载出现异常，包括服务器异常和本地网络连接异常
         */
        @Override
        public void onLocalException(Downloader downloader, int errorCode, Exception exception) {
            Update update = downloader.getUpdate();
            update.state = Update.STATE_DOWNLOAD_FINISHED;
            update.isDownloadSuccess = false;

            String errorMsg;
            // Only ERROR_NETWORK_ERROR gets the network message; every other code is reported as
            // unknown.
            if (errorCode == Downloader.ERROR_NETWORK_ERROR) {
                errorMsg = "下载失败：网络连接异常，或者服务器异常";
            } else {
                errorMsg = "下载失败：未知错误";
            }

            update.message = errorMsg;

            sendUpdateAction(AppMarketData.ACTION_FENVIRO_REFRESH_LIST);
            checkUpdateTaskIsFinished();
        }

        /**
         * 服务器异常
         */
        @Override
        public void onServerException(Downloader downloader, int statusCode) {
            Update update = downloader.getUpdate();
            update.state = Update.STATE_DOWNLOAD_FINISHED;
            update.isDownloadSuccess = false;
            // The HTTP status is appended to the message; for example, 404 gives "下载失败：服务器错误404".
            update.message = "下载失败：服务器错误" + statusCode;

            sendUpdateAction(AppMarketData.ACTION_FENVIRO_REFRESH_LIST);
            checkUpdateTaskIsFinished();
        }

        @Override
        public void onWriteFile(Downloader downloader, int progress, int length, int speed) {
            final Update update = downloader.getUpdate();
            update.state = Update.STATE_DOWNLOADING;
            update.progress = progress;
            update.finishedSize = length;
            update.speed = speed;

            sendUpdateAction(AppMarketData.ACTION_FENVIRO_REFRESH_LIST);
        }
    }

    /**
     * A linear search by package name; packageName must be non-null, because equals is called on
     * it.
     */
    private boolean isWhiteApp(List<Update> whiteApps, String packageName) {
        for (Update update : whiteApps) {
            if (packageName.equals(update.app.packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Clears the running flags and broadcasts the end action with the message. The no-argument
     * version also calls stopSelf.
     */
    private void stopUpdate(String errorMsg) {
        mUpdateRunning = false;
        mBreakUpdate = false;

        Intent intent = new Intent(AppMarketData.ACTION_FENVIRO_UPDATE_END);
        intent.putExtra("msg", errorMsg);
        // Because of the permission argument, only receivers that hold this permission get the
        // broadcast.
        super.sendOrderedBroadcast(intent, "fenviro.permission.CHILD_MESSAGE");
    }

    private void stopUpdate() {
        stopUpdate("更新完成");
        stopSelf();
    }

    private boolean isEmptyValue(String value) {
        return value == null || value.trim().isEmpty();
    }

    private void sendUpdateMsg(String msg) {
        Dbg.print("sendUpdateMsg:" + msg);
        Intent intent = new Intent(AppMarketData.ACTION_FENVIRO_UPDATE_MSG);
        intent.putExtra("msg", msg);
        super.sendOrderedBroadcast(intent, "fenviro.permission.CHILD_MESSAGE");
    }

    private void sendUpdateAction(String action) {
        Dbg.print("sendUpdateAction:", action);
        super.sendOrderedBroadcast(new Intent(action), "fenviro.permission.CHILD_MESSAGE");
    }

    /**
     * 安装APK文件
     */
    private void install(Update update, File file) {
        boolean installed = AppUtils.isAppInstalled(this, update.app.packageName);
        boolean skipInstall = false;
        if (installed) {
            String fileSign = AppUtils.getApkFileMd5Sign(this, file);
            String localSign = AppUtils.getAppMd5Sign(this, update.app.packageName);
            boolean installedIsNewer = AppUtils.getAppVersionCode(this, update.app.packageName) > update.app.versionCode;
            boolean updateSign = hasValue(fileSign) && hasValue(localSign)
                    && !fileSign.equalsIgnoreCase(localSign);

            if (installedIsNewer || updateSign) {
                skipInstall = true;
            }
        }

        if (!skipInstall) {
            update.message = "正在安装";
            installApp(file, update);
        }
    }

    /**
     * Tries the ApiManager route first and falls back to AppUtils.installApp. The entry changes
     * and a refresh is sent only when both return false.
     */
    private void installApp(File file, Update update) {
        boolean result = mApiManager.installApp(file.getAbsolutePath());
        if (!result) {
            result = AppUtils.installApp(this, file);
            if (!result) {
                update.message = "安装失败，无法启动系统安装器";
                sendUpdateAction(AppMarketData.ACTION_FENVIRO_REFRESH_LIST);
            }
        }
    }

    /**
     * 从自有线路重新下载
     */
    private void restartDownloadFromSelf(Update update, File localFile) {
        update.state = Update.STATE_DOWNLOAD_START;
        sendUpdateAction(AppMarketData.ACTION_FENVIRO_REFRESH_LIST);

        Downloader downloader = new Downloader(this)
                .setDownloadFromSelf(true)
                .setDownloadFile(localFile)
                .setUpdate(update)
                .setOnDownloadListener(new DownloadListener());
        mDownloaderList.add(downloader);

        update.localDownloadFile = localFile;
        downloader.start();
    }

    /**
     * A string of only whitespace counts as no value, so such a signature never causes a skip in
     * install.
     */
    private boolean hasValue(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
