/*
 * Sets up process-wide state that other code reaches through static getters: the debug flag,
 * package and display name, UI thread and Handler, one background executor, and the "settings"
 * preferences. onCreate resets the DbgPrefs switches first, then starts crash reporting and the
 * storage, API, database and UI helpers. It registers for foreground and background callbacks
 * last. Those callbacks track live activities and relock the screen when the app returns to the
 * front. The getters return null or false until onCreate has run.
 */
package com.fenviro.bearguard.child.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Handler;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.api.ApiManager;
import com.fenviro.bearguard.child.appmarket.AppMarketData;
import com.fenviro.bearguard.child.common.GuardArgs;
import com.fenviro.bearguard.child.common.GuardController;
import com.fenviro.bearguard.child.db.DBUtils;
import com.fenviro.bearguard.child.oss.OssManager;
import com.fenviro.bearguard.child.settings.MessageSettings;
import com.fenviro.bearguard.child.storage.CommonStorage;
import com.fenviro.bearguard.child.storage.GuardStorage;
import com.fenviro.bearguard.child.storage.UserStorage;
import com.fenviro.bearguard.child.ui.UIConstants;
import com.tencent.bugly.Bugly;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GuardApp extends Application implements AppFrontBackHelper.OnAppStatusListener {

	public static final String REAL_PACKAGE_NAME = "com.fenviro.bearguard.child";

	/**
	 * Runs tasks one at a time in submission order; executeSingle drops tasks given before
	 * onCreate creates it.
	 */
	private static ExecutorService mSingleThread;
	private static Handler mUiHandler;
	private static Thread mUiThread;
	private static boolean mDebug;
	private static String mApplicationId;
	private static String mApplicationName;
	private static SharedPreferences mPref;
	private AppFrontBackHelper mAppHelper;
	/**
	 * Filled by onCreated and emptied by onDestroyed; getActivityList returns this same list.
	 */
	private List<Activity> mActivityList = new LinkedList<>();

	@Override
	public void onCreate() {
		super.onCreate();
		initDbgPreferences();
		// Taken from the installed package's flags, so it follows the build's debuggable setting;
		// Dbg and DbgUtils read it.
		mDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", isDebug());
		mApplicationId = getPackageName();
		mApplicationName = getString(R.string.app_name);
		// onCreate runs on the main thread, so this records the UI thread, and the Handler below
		// binds to that thread's Looper.
		mUiThread = Thread.currentThread();
		mUiHandler = new Handler();
		mSingleThread = Executors.newSingleThreadExecutor();
		mPref = getSharedPreferences("settings", Context.MODE_PRIVATE);
		ApiManager.init(this);
		CommonStorage.init(this);
		GuardStorage.init(this);
		UserStorage.init(this);
		MessageSettings.init(this);
		UIConstants.init(this);
		DBUtils.init(this);
		OssManager.init(this);
		AppMarketData.initLocalCache(this);
		// Comes last, so activity callbacks arrive only after every helper above is initialized.
		initAppListener();
	}

	private void initAppListener() {
		mAppHelper = new AppFrontBackHelper();
		mAppHelper.register(this, this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (mAppHelper != null) {
			// On production devices the system does not call onTerminate, so there the listener
			// stays registered for the life of the process.
			mAppHelper.unRegister(this);
		}
	}
	
	private void initDbgPreferences() {
		DbgPrefs.disabledHook = false;
		DbgPrefs.deviceManager = true;
		DbgPrefs.accessibility = true;
		DbgPrefs.enableLauncher = true;
		DbgPrefs.usageStats = true;
		DbgPrefs.testUser = false;
		DbgPrefs.enableApi = true;
		DbgPrefs.enableADB  = true;
		DbgPrefs.protectSelf = true;
		DbgPrefs.disableSafeSettings = true;
		DbgPrefs.rotationScreen = false;
	}

	public static boolean isDebug() {
		return mDebug;
	}

	public static String getApplicationId() {
		return mApplicationId;
	}

	public static Handler getHandler() {
		return mUiHandler;
	}

	public static Thread getUiThread() {
		return mUiThread;
	}

	/**
	 * On the UI thread the action runs at once, synchronously. From any other thread it is queued
	 * on the UI Handler and runs later.
	 */
	public static void runOnUiThread(Runnable action) {
		if (Thread.currentThread() == mUiThread) {
			action.run();
		} else {
			mUiHandler.post(action);
		}
	}

	/**
	 * Always posts, even from the UI thread, so the action runs on the UI thread no sooner than
	 * delay milliseconds later.
	 */
	public static void runDelay(long delay, Runnable action) {
		mUiHandler.postDelayed(action, delay);
	}

	public static void executeSingle(Runnable runnable) {
		if (mSingleThread != null) {
			mSingleThread.execute(runnable);
		}
	}

	public static String getApplicationName() {
		return mApplicationName;
	}

	/**
	 * When GuardArgs reports that the screen should be locked, the screen is locked again on each
	 * return to the front.
	 */
	@Override
	public void onFront(Activity activity) {
		// 应用回到前台：如需锁屏则锁定屏幕
		if (GuardArgs.isLockScreen()) {
			GuardController.lockScreen(this, true);
		}
	}

	@Override
	public void onCreated(Activity activity) {
		mActivityList.add(activity);
	}

	@Override
	public void onBack(Activity activity) {}

	@Override
	public void onDestroyed(Activity activity) {
		mActivityList.remove(activity);
	}

	public List<Activity> getActivityList() {
		return mActivityList;
	}

	/**
	 * Backed by the private "settings" file; null before onCreate.
	 */
	public static SharedPreferences getPref() {
		return mPref;
	}
}
