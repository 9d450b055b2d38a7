/*
 * Android service that acts on an int command carried in each start intent: a logoff command tears
 * the app down and relaunches MainActivity, and a browser-install command shows a toast. Logoff
 * finishes every activity in GuardApp's activity list, waits until all of them are destroyed, then
 * resetApp wipes user data, settings, databases and contacts, shows a toast for the user state,
 * releases ApiManager and opens MainActivity again. Activities missing from that shared list are
 * neither finished nor waited for. Other private helpers unbind and end the process, relaunch
 * MainActivity, or record the foreground app.
 */
package com.fenviro.bearguard.child.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.activity.MainActivity;
import com.fenviro.bearguard.child.api.ApiManager;
import com.fenviro.bearguard.child.app.AppUtils;
import com.fenviro.bearguard.child.application.GuardApp;
import com.fenviro.bearguard.child.common.AppHook;
import com.fenviro.bearguard.child.common.CommonData;
import com.fenviro.bearguard.child.common.GuardArgs;
import com.fenviro.bearguard.child.common.GuardController;
import com.fenviro.bearguard.child.common.SystemSettings;
import com.fenviro.bearguard.child.common.UsageStatsListener;
import com.fenviro.bearguard.child.db.DBUtils;
import com.fenviro.bearguard.child.db.GuardDB;
import com.fenviro.bearguard.child.db.WebDB;
import com.fenviro.bearguard.child.message.MsgUtils;
import com.fenviro.bearguard.child.permissions.PermissionUtils;
import com.fenviro.bearguard.child.storage.CommonStorage;
import com.fenviro.bearguard.child.storage.GuardStorage;
import com.fenviro.bearguard.child.storage.UserStorage;
import com.fenviro.bearguard.child.user.Me;
import com.fenviro.bearguard.child.user.User;
import com.fenviro.bearguard.child.util.ToastUtils;

import java.io.File;
import java.util.List;

public class LocalService extends Service {
    /**
     * Package name of the last app passed to appChanged, set without waiting for that method's
     * background lookup.
     */
    private String mForegroundApp;
    private boolean isBrowserInstalling;
    private boolean isRestartLauncherBreak;
    private Thread mRestartLauncherThread;
    private AppHook mAppHook;
    /**
     * unbind stops this listener only when it is non-null.
     */
    private UsageStatsListener mUsageStatsListener;

    /**
     * Values of the "command" int extra read by onStartCommand; only CODE_LOGOFF and
     * CODE_INSTALL_BROWSER are dispatched there.
     */
    public static final int CODE_LOGOFF = 1;
    public static final int CODE_RELAUNCHER = 2;
    public static final int CODE_START_LISTENER_APP = 3;
    public static final int CODE_STOP_LISTENER_APP = 4;
    public static final int CODE_INSTALL_BROWSER = 5;

        @Override
        public IBinder onBind(Intent intent) {
            // Returning null means the service can be started but not bound.
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // A null intent is skipped, and a missing command extra reads as 0, which matches no
            // case, so nothing happens; codes 2, 3 and 4 fall through the switch the same way.
            if(intent != null) {
                int command = intent.getIntExtra("command", 0);
                switch (command) {
                    case CODE_LOGOFF:
                        // The "state" extra, default 0, travels through logoff to
                        // showUserStateToast after the reset.
                        int state = intent.getIntExtra("state", 0);
                        logoff(state);
                        break;
                    case CODE_INSTALL_BROWSER:
                        ToastUtils.show(this, R.string.browser_installing);
                        installBrowser();
                        break;
                }
            }
            // The base Service return value decides how the system restarts this service if its
            // process is killed.
            return super.onStartCommand(intent, flags, startId);
        }

        private void installBrowser() {
        }

        private void logoff(int state) {
            // Self-protection is cancelled first; finish() is then asked only of activities not
            // already finishing, and since finish() only starts teardown, destruction is polled
            // below.
            ApiManager.getInstance().cancelProtectSelf(this);
            List<Activity> list = ((GuardApp) getApplication()).getActivityList();
            for (Activity activity : list) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            // The anonymous Runnable is invoked once right away; while any listed activity is
            // alive it passes itself to GuardApp.runDelay with 500, so the same check can run
            // again, and resetApp runs only once all are destroyed. An empty list resets at once.
            new Runnable() {
                @Override
                public void run() {
                    boolean isClear = true;
                    List<Activity> list = ((GuardApp) getApplication()).getActivityList();
                    for (Activity activity : list) {
                        // One activity not yet destroyed is enough to postpone the reset by
                        // another round.
                        if (!activity.isDestroyed()) {
                            isClear = false;
                        }
                    }
                    ///当 Activity 已经全部销毁时，开始执行 APP 清理工作
                    if (isClear) {
                        resetApp(state);
                    } else {
                        GuardApp.runDelay(500, this);
                    }

                }
            }.run();
        }

        /**
         * Only reached from logoff after every listed activity is destroyed, so the list can be
         * emptied first; data is wiped before the toast and the ApiManager release, and
         * MainActivity is opened last as the fresh start.
         */
        private void resetApp(int state) {
            ((GuardApp) getApplication()).getActivityList().clear();
            clearUserData();
            showUserStateToast(state);
            ///释放掉APIManager资源点
            ApiManager.getInstance().release();
            ApiManager.getInstance().cancelActiveAdmin();
            restartLaunchHome();
        }

        private void restartLaunchHome() {
            // FLAG_ACTIVITY_NEW_TASK is needed because a Service context has no task to start the
            // activity in.
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        /**
         * In-memory state (user, source apps, permission and lock flags, GuardArgs) is reset
         * first, then stored user info, settings, both databases and SMS contacts.
         */
        private void clearUserData() {
            ///清理用户数据
            Me.clearMyInfo();
            ///清理绑定的资源点app
            CommonData.sourceApps.clear();
            ///重置权限开关、定时锁屏开关不可用
            SystemSettings.setPermissionOk(false);
            GuardArgs.setLockScreen(false);
            // The lock-screen switch and the lock itself are turned off before GuardArgs.clear()
            // wipes the remaining arguments.
            GuardController.lockScreen(this, false);
            ///清理 GuardArgs 数据
            GuardArgs.clear();
            ///清理本地存储的用户数据
            UserStorage.clearUserInfo();
            ///清理本地存储的配置
            CommonStorage.clearSettings();
            GuardStorage.clearSettings();
            ///清理数据库数据
            GuardDB.clear();
            WebDB.clear();
            ///清理短信联系人
            MsgUtils.clearContacts();
        }

        /**
         * Only the unbind and not-found states show a message; any other state shows nothing.
         */
        private void showUserStateToast(int state) {
            switch (state) {
                case User.STATE_UNBIND: ///解绑
                    ToastUtils.show(this, R.string.user_unbinded);
                    break;
                case User.STATE_NOT_FOUND: ///已注销
                    ToastUtils.show(this, R.string.user_logoffed);
                    break;
            }
        }

        /**
         * A toast appears only when AppUtils.installApp returns false; success shows nothing here.
         */
        private void installBrowserApk(File file) {
            if (!AppUtils.installApp(this, file)) {
                ToastUtils.show(this, "安装浏览器失败");
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        /**
         * Static, so any Context can call it; CLEAR_TOP drops activities above an existing
         * MainActivity in its task. The same intent is started directly and then again through a
         * PendingIntent with request code 0 and no flags; a canceled PendingIntent is only
         * printed.
         */
        public static void restartHome(Context context) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            PendingIntent pending = PendingIntent.getActivity(context, 0, intent, 0);
            try {
                pending.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }

        /**
         * Permissions and default settings are undone on the calling thread, then settings and all
         * tables are cleared on a new thread; the process kill is posted to the UI thread only
         * after both clearing calls return.
         */
        private void unbind() {
            ///解绑需要关闭所有与守护自己相关的内容
            PermissionUtils.cancelPermissions(getApplicationContext());
            ///还原默认设置
            PermissionUtils.clearDefaultSettings(getApplicationContext());
            if(mUsageStatsListener != null) {
                mUsageStatsListener.stop();
            }
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    ///本地配置的存储清理
                    CommonStorage.clearSettings();
                    ///数据库释放
                    DBUtils.clearAllTable();
                    GuardApp.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ///结束当前进程
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
                }
            }.start();
        }

        /**
         * Same launch as restartHome, but from the application context and without the
         * PendingIntent step.
         */
        private void restartLauncher() {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        /**
         * The source-app lookup runs on GuardApp's single executor and its result is not kept;
         * mForegroundApp changes at once, possibly before that lookup has run.
         */
        private void appChanged(final String pkgName, final String appName) {
            GuardApp.executeSingle(new Runnable() {
                @Override
                public void run() {
                    AppUtils.getSourceApp(pkgName);
                }
            });
            mForegroundApp = pkgName;
        }
}
