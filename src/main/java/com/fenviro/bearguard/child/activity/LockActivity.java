/*
 * Shows a full-screen lock screen with two app grids: one listing the apps allowed while locked
 * and one sized to a single row holding a fixed set of apps. onCreate applies the orientation,
 * window flags and lock state, then inflates the layout, finds the views and calls init. init
 * attaches adapters, registers a broadcast receiver, loads the allowed apps and schedules the grid
 * sizing 500 ms later. The static isShowing flag is raised on create and cleared on destroy.
 * release clears the lock state unless the eye saver window is showing, and the back key is
 * swallowed.
 */
package com.fenviro.bearguard.child.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.api.ApiManager;
import com.fenviro.bearguard.child.app.AppGvwAdapter;
import com.fenviro.bearguard.child.app.AppUtils;
import com.fenviro.bearguard.child.app.bean.App;
import com.fenviro.bearguard.child.app.bean.AppLayoutParams;
import com.fenviro.bearguard.child.app.constants.AppStateType;
import com.fenviro.bearguard.child.application.Dbg;
import com.fenviro.bearguard.child.common.ActionType;
import com.fenviro.bearguard.child.common.CommonData;
import com.fenviro.bearguard.child.common.PermissionID;
import com.fenviro.bearguard.child.constant.GridViewType;
import com.fenviro.bearguard.child.device.DeviceUtils;
import com.fenviro.bearguard.child.storage.CommonStorage;
import com.fenviro.bearguard.child.ui.EyeSaverWindow;
import com.fenviro.bearguard.child.ui.UIUtils;
import com.fenviro.bearguard.child.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class LockActivity extends AppCompatActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private LinearLayout mContentView;
	// 屏幕方向
	private int mScreenOrientation; 
	/**
	 * Static, so it is shared by every instance; the last onCreate or onDestroy to run decides
	 * what isShowing() returns.
	 */
	private static boolean isShowing;
	private RelativeLayout mHomeFrame;
	private GridView mAppGridView; // 应用显示
	private GridView mMainGridView;
	private AppGvwAdapter mHomeAppGvwAdapter;
	private AppGvwAdapter mMainAppGvwAdapter;
	/**
	 * Both adapters get this same object, and updateAppLayout writes the cell sizes into its
	 * fields rather than replacing it.
	 */
	private AppLayoutParams mAppLayoutParams = new AppLayoutParams();
	// 可使用的列数
	private int mColumnCount;
	// 可使用的行数
	private int mRowCount;
	private int mCellWidth;
	private int mCellHeight;
	private ExecutorService mExecutorService;
	private boolean isLauncherInitialized;
	private static boolean inForeground;
	/**
	 * Replaced in updateData; onItemClick indexes this field, so it must stay the same list the
	 * home adapter was given through setList.
	 */
	private List<App> mLockAppList = new ArrayList<>();
	/**
	 * Filled once in init from CommonData.makeLockScreenApps and never changed afterwards.
	 */
	private List<App> mMainList = new ArrayList<>();
	private final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isShowing = true;
		// Orientation, window flags and the lock state are applied before the layout is inflated.
		initUI();
		setContentView(R.layout.activity_lock);
		// Must run before init, which uses the grid and frame fields found here.
		initView();
		init();
	}

	private void init() {
		mHomeAppGvwAdapter = new AppGvwAdapter(this, mLockAppList, mAppLayoutParams, GridViewType.NORMAL);
		mMainAppGvwAdapter = new AppGvwAdapter(this, mMainList, mAppLayoutParams, GridViewType.MAIN);
		mAppGridView.setAdapter(mHomeAppGvwAdapter);
		mMainGridView.setAdapter(mMainAppGvwAdapter);
		mMainList.addAll(CommonData.makeLockScreenApps());
		mAppGridView.setOnItemClickListener(this);
		mMainGridView.setOnItemClickListener(this);
		mAppGridView.setOnItemLongClickListener(this);
		mMainGridView.setOnItemLongClickListener(this);
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ActionType.ACTION_SCREEN_UNLOCK);
		intentFilter.addAction(ActionType.ACTION_LOCK_APP_ADD);
		intentFilter.addAction(ActionType.ACTION_LOCK_APP_REMOVE);
		intentFilter.addAction(ActionType.ACTION_SERVER_APP_UPDATED);
		// Only senders holding PermissionID.CHILD_MESSAGE reach this receiver. It is unregistered
		// in release.
		registerReceiver(mReceiver, intentFilter, PermissionID.CHILD_MESSAGE, null);
		updateData();
		// A view reports a width and height of 0 until it has been laid out, so the cell sizing
		// waits 500 ms for mHomeFrame to be measured.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateAppLayout();
			}
		},500);
	}

	/**
	 * 更新应用布局
	 */
	private void updateAppLayout() {
		int clientWidth = mHomeFrame.getWidth();
		int clientHeight = mHomeFrame.getHeight();
		Dbg.print("clientHeight=" + clientHeight);
		// 确定屏幕方向
		mScreenOrientation = getResources().getConfiguration().orientation;
		// 文字大小
		int textSize = DeviceUtils.isTabletDevice() ? 13 : 11;
		// 根据屏幕方向确定行列数
		if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait uses the stored column and row counts directly.
			mColumnCount = CommonStorage.iconColumns;
			mRowCount = CommonStorage.iconRows;
		} else {
			// Landscape swaps the counts, with one extra column and one row fewer. For example,
			// with iconColumns 4 and iconRows 5 this gives 6 columns and 3 rows. The column count
			// must not be 0, because it is a divisor below.
			mColumnCount = CommonStorage.iconRows + 1;
			mRowCount = CommonStorage.iconColumns - 1;
		}
		// 16 dp is taken off the height before it is split into rows.
		clientHeight = clientHeight - Utils.dip2px(16);
		// Integer division, so leftover pixels are dropped. For example, 1080 / 4 = 270.
		mCellWidth = clientWidth / mColumnCount;
		// The height is split into rowCount + 1 equal slices: rowCount slices for the app grid and
		// one for the single-row grid. For example, 952 px with 5 rows gives 952 / 6 = 158 px per
		// cell.
		mCellHeight = clientHeight / (mRowCount + 1);

		Dbg.print("lock mCellWidth=" + mCellWidth, "lock mCellHeight="
				+ mCellHeight);

		mAppGridView.setNumColumns(mColumnCount);
		mMainGridView.setNumColumns(mColumnCount);

		// The app grid is exactly rowCount cells tall and the second grid is one cell tall.
		UIUtils.setViewHeight(mAppGridView, mCellHeight * mRowCount);
		UIUtils.setViewHeight(mMainGridView, mCellHeight);
		// 更新UI相关
		mAppLayoutParams.itemWidth = mCellWidth;
		mAppLayoutParams.itemHeight = mCellHeight;
		mAppLayoutParams.textSize = textSize;
		mAppLayoutParams.padding = 4;
		mAppLayoutParams.columns = mColumnCount;
	}

	// 更新数据
	private void updateData() {
		// Builds a fresh list and swaps it into both the field and the adapter, so click positions
		// and displayed items stay aligned.
		mLockAppList = getLockApps();
		mHomeAppGvwAdapter.setList(mLockAppList);
		refreshList();
	}

	private void refreshList(){
		// Guards against a call made before init has created the adapter.
		if (mHomeAppGvwAdapter != null){
			mHomeAppGvwAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The app market entry always comes first. It is followed, in source order, by each source app
	 * that has a policy, is not disabled and is flagged as a lock app. With no such apps the list
	 * holds only the market entry.
	 */
	private List<App> getLockApps(){
		List<App> list = new ArrayList<>();
		list.add(CommonData.makeAppMarketApp());
		for (App app : CommonData.sourceApps){
			if (app.policy == null || app.policy.stateType == AppStateType.STATE_DISABLED) {
				continue;
			}
			if (app.policy.isLockApp) {
				list.add(app);
			}
		}
		return list;
	}

	private void initUI() {
		initScreenOrientation();
		fullScreen(this);
		ApiManager.getInstance().setLockState(true);
	}

	/**
	 * 初始化屏幕方向
	 */
	private void initScreenOrientation() {
		// Requests the opposite of the stored orientation: a stored portrait gives landscape, and
		// any other value gives portrait.
		if (CommonStorage.screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	/**
	 * 设置全屏并隐藏导航栏
	 */
	private void fullScreen(Activity activity) {
		// Below KitKat the window is left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = activity.getWindow();
				View decorView = window.getDecorView();
				// These LAYOUT_ flags let the content extend under the status and navigation bars.
				// They do not hide the bars themselves.
				int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
				decorView.setSystemUiVisibility(option);
				// Bar colors only take effect when the window draws the bar backgrounds and the
				// translucent flags are cleared.
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				window.setStatusBarColor(Color.TRANSPARENT);
				window.setNavigationBarColor(Color.TRANSPARENT);
			} else {
				// KitKat has no bar color setters, so translucent bars are used instead.
				Window window = activity.getWindow();
				WindowManager.LayoutParams attributes = window.getAttributes();
				attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
				attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
				window.setAttributes(attributes);
			}
		}
	}

	private void initView() {
		mContentView = findViewById(R.id.activity_lock);
		mHomeFrame = findViewById(R.id.mHomeFrame);
		mAppGridView = findViewById(R.id.mAppGridView);
		mMainGridView = findViewById(R.id.mMainGridView);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only a real orientation change triggers a new layout, again delayed so the frame has its
		// new size.
		if (mScreenOrientation != newConfig.orientation) {
			mScreenOrientation = newConfig.orientation;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateAppLayout();
				}
			},500);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isShowing = false;
		release();
	}

	public static boolean isShowing(){
		return isShowing;
	}

	/**
	 * 锁屏页销毁时候做一些处理
	 */
	public void release() {
		if (!EyeSaverWindow.isShowing()){
			ApiManager.getInstance().setLockState(false);
		}
		// Pairs with the registerReceiver call in init. Unregistering a receiver that is not
		// registered throws, so release must run only once per instance.
		unregisterReceiver(mReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key so the lock screen cannot be dismissed with it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		// Forces no transition animation, whatever arguments are passed.
		super.overridePendingTransition(0, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is looked up in the list that belongs to the grid that was tapped.
		AppUtils.openApp(this, parent == mAppGridView ? mLockAppList.get(position) : mMainList.get(position));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The long press is consumed with no action.
		return true;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			// The add and remove actions in the filter arrive here but match no branch.
			if (action.equals(ActionType.ACTION_SCREEN_UNLOCK)) {
				finish();
			}else if (action.equals(ActionType.ACTION_SERVER_APP_UPDATED)){
				updateData();
			}
		}
	};
}
