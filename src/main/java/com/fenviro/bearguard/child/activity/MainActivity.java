package com.fenviro.bearguard.child.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.app.AppGvwAdapter;
import com.fenviro.bearguard.child.app.AppInstallReceiver;
import com.fenviro.bearguard.child.app.AppUtils;
import com.fenviro.bearguard.child.app.OnAppInstallListener;
import com.fenviro.bearguard.child.app.OnAppMsgChangeListener;
import com.fenviro.bearguard.child.app.bean.App;
import com.fenviro.bearguard.child.app.bean.AppItem;
import com.fenviro.bearguard.child.app.bean.AppLayoutParams;
import com.fenviro.bearguard.child.app.bean.AppPolicy;
import com.fenviro.bearguard.child.app.bean.ServerApp;
import com.fenviro.bearguard.child.app.constants.AppConstants;
import com.fenviro.bearguard.child.app.constants.AppDragMode;
import com.fenviro.bearguard.child.app.constants.AppDragType;
import com.fenviro.bearguard.child.app.constants.AppStateType;
import com.fenviro.bearguard.child.common.ActionType;
import com.fenviro.bearguard.child.common.CommonData;
import com.fenviro.bearguard.child.constant.GridViewType;
import com.fenviro.bearguard.child.db.GuardDB;
import com.fenviro.bearguard.child.device.DeviceUtils;
import com.fenviro.bearguard.child.homepages.HomeFragment;
import com.fenviro.bearguard.child.service.GuardService;
import com.fenviro.bearguard.child.storage.CommonStorage;
import com.fenviro.bearguard.child.storage.UserStorage;
import com.fenviro.bearguard.child.ui.DirectoryWindow;
import com.fenviro.bearguard.child.ui.RenameDirectoryDlg;
import com.fenviro.bearguard.child.ui.SwitchEffect;
import com.fenviro.bearguard.child.ui.UIConstants;
import com.fenviro.bearguard.child.ui.UninstallAppDlg;
import com.fenviro.bearguard.child.update.UpdateService;
import com.fenviro.bearguard.child.user.LoginResult;
import com.fenviro.bearguard.child.user.Me;
import com.fenviro.bearguard.child.user.User;
import com.fenviro.bearguard.child.user.UserInfo;
import com.fenviro.bearguard.child.util.TXUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 桌面（Launcher / Home）.
 * First run: the saved login is restored into Me; without one RegisterActivity is opened for a
 * result, then PermissionActivity while the permissions are not set, then the guard and update
 * services are started. The desktop shows CommonData.sourceApps as pages of HomeFragment, laid out
 * in CommonStorage.iconColumns x iconRows (page 0 has one row less, for the clock).
 */
public class MainActivity extends BaseActivity implements OnAppInstallListener,
        OnAppMsgChangeListener, AppGvwAdapter.OnMeasureListener,
        UninstallAppDlg.OnUninstallListener, RenameDirectoryDlg.OnDialogListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnTouchListener {

    /**
     * Request codes that tell the two results apart in onActivityResult.
     */
    public static final int REQUEST_REGISTER = 1;
    public static final int REQUEST_PERMISSION = 2;

    private final Handler mHandler = new Handler();
    private ViewPager mViewPager;
    // 打开的文件夹窗口所在的层
    private RelativeLayout mDirLayout;
    private HomePagerAdapter mPagerAdapter;
    private DirectoryWindow mDirectoryWindow;
    private AppInstallReceiver mAppInstallReceiver;
    private AppLayoutParams mAppLayoutParams = new AppLayoutParams();
    // 页码 -> 该页的应用，空位是空白应用
    private Map<Integer, List<App>> mAppMap = new HashMap<>();
    // 可使用的列数
    private int mColumnCount;
    // 可使用的行数
    private int mRowCount;
    // 拖动中的应用、它的图标和 AppDragType；没有拖动时 mDragApp 为 null
    private App mDragApp;
    private View mDragView;
    private int mDragType;
    // 拖动时显示的放置区：信息、卸载
    private View mDragBar;
    private View mDragInfoView;
    private View mDragUninstallView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The manifest marks this activity stateNotNeeded: the pages are rebuilt from the apps, so
        // no saved fragment is restored.
        super.onCreate(null);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(View rootView) {
        mViewPager = $(R.id.mViewPager);
        mDirLayout = $(R.id.mDirLayout);
        mDragBar = $(R.id.mDragBar);
        mDragInfoView = $(R.id.tv_drag_info);
        mDragUninstallView = $(R.id.tv_drag_uninstall);
        // 桌面背景显示系统壁纸
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        // The window background is drawn over the wallpaper, so it must be transparent for the
        // wallpaper to show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void initData(Context context) {
        // Removed again in onDestroy; the receivers registered below are also undone there.
        CommonData.launcherList.add(this);
        initScreenOrientation();
        mAppInstallReceiver = AppInstallReceiver.registerReceiver(this);
        mAppInstallReceiver.setOnAppInstallListener(this);
        registerReceiver(mReceiver, new IntentFilter(ActionType.ACTION_SERVER_APP_UPDATED));
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(mFragmentCallbacks, false);
        mViewPager.setPageTransformer(false, mPageTransformer);
        mViewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // 首次布局或屏幕方向改变后，按新的大小重排桌面
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    // Posted rather than run at once, because updateDesktop swaps adapters and
                    // fragments, which should not happen inside a layout pass. Going through
                    // mHandler lets onDestroy drop a pending run.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateDesktop();
                        }
                    });
                }
            }
        });
        // Apps are loaded before registration is checked, so the desktop can be built as soon as
        // the pager has a size.
        loadApps();

        if (restoreSession()) {
            checkPermission();
        } else {
            startRegister();
        }
    }

    @Override
    protected void viewClick(View view) {
    }

    /**
     * 恢复保存的登录信息; false when there is none (not registered, or no token).
     */
    private boolean restoreSession() {
        String token = UserStorage.getString(UserStorage.TOKEN);
        // Both the registered flag and a non-empty token are needed; otherwise the user must
        // register again.
        if (!CommonStorage.isRegistered || TXUtils.isEmpty(token)) {
            return false;
        }
        UserInfo myInfo = Me.getMyInfo();
        myInfo.id = UserStorage.getInt(UserStorage.USER_ID, User.INVALID_ID);
        myInfo.userName = UserStorage.getString(UserStorage.USER_NAME);
        myInfo.headUrl = UserStorage.getString(UserStorage.AVATAR);
        myInfo.nick = UserStorage.getString(UserStorage.NICK);
        myInfo.realName = UserStorage.getString(UserStorage.REAL_NAME);
        myInfo.sex = UserStorage.getInt(UserStorage.SEX);
        myInfo.city = UserStorage.getString(UserStorage.CITY);
        myInfo.birthday = UserStorage.getString(UserStorage.BIRTHDAY);
        myInfo.desc = UserStorage.getString(UserStorage.DESC);
        Me.setToken(token);
        Me.setHasSession(true);
        return true;
    }

    private void startRegister() {
        // Any result other than RESULT_OK with data opens this again, so the desktop cannot be
        // used before binding.
        startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
    }

    private void checkPermission() {
        if (!CommonStorage.hasPermission) {
            // The result code is ignored and checkPermission runs again, so this repeats until
            // CommonStorage.hasPermission is true. Only then are the services started.
            startActivityForResult(new Intent(this, PermissionActivity.class), REQUEST_PERMISSION);
        } else {
            startService(new Intent(this, GuardService.class));
            startService(new Intent(this, UpdateService.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGISTER) {
            if (resultCode == RESULT_OK && data != null) {
                // RegisterActivity has saved uid, token and user_name in UserStorage
                LoginResult loginResult = data.getParcelableExtra("loginResult");
                Me.getMyInfo().id = loginResult.userId;
                Me.getMyInfo().userName = loginResult.userName;
                Me.setToken(loginResult.token);
                Me.setHasSession(true);
                // The in-memory flag and the saved flag are both set so that restoreSession passes
                // on the next launch.
                CommonStorage.isRegistered = true;
                CommonStorage.put(CommonStorage.FLAG_IS_REGISTERED, true);
                checkPermission();
            } else {
                // 未绑定不能使用桌面
                startRegister();
            }
        } else if (requestCode == REQUEST_PERMISSION) {
            checkPermission();
        }
    }

    /**
     * Fills CommonData.sourceApps: the apps saved in GuardDB keep their page, position, folder and
     * policy; launchable apps not saved yet are saved (without a place); saved apps that are no
     * longer installed are removed.
     */
    private void loadApps() {
        List<App> launchApps = AppUtils.getLaunchAppList(this);
        List<App> apps = new ArrayList<>();
        for (App app : GuardDB.queryApps()) {
            // Folders have no installed package and are always kept.
            if (app.isDir || findApp(launchApps, app.packageName) != null) {
                // 服务器管理的应用（有服务器编号）还有每天的可用时间和时间段
                if (app.id != 0) {
                    AppPolicy policy = GuardDB.findAppPolicyByPkg(app.packageName);
                    if (policy != null) {
                        app.policy = policy;
                    }
                }
                apps.add(app);
            } else {
                GuardDB.removeApp(app);
            }
        }
        // Installed apps missing from GuardDB are appended after the saved ones. buildAppMap later
        // gives them the first free slots.
        for (App app : launchApps) {
            if (findApp(apps, app.packageName) == null) {
                GuardDB.addApp(app);
                apps.add(app);
            }
        }
        // The same list object is cleared and refilled, so code holding CommonData.sourceApps sees
        // the new contents.
        CommonData.sourceApps.clear();
        CommonData.sourceApps.addAll(apps);
    }

    private static App findApp(List<App> apps, String packageName) {
        for (App app : apps) {
            if (TXUtils.equals(app.packageName, packageName)) {
                return app;
            }
        }
        return null;
    }

    /**
     * 重排桌面: layout params from the pager size, the page map, then the pages. Runs once the pager
     * has a size.
     */
    private void updateDesktop() {
        // The width is 0 before the first layout; the layout listener calls this again once the
        // size is known.
        if (mViewPager.getWidth() == 0) {
            return;
        }
        // Closed first because the folder window uses the layout params and positions that are
        // about to change.
        cancelDirectoryMode();
        updateAppLayout();
        buildAppMap();
        // The adapter is created once. Later calls rely on POSITION_NONE to rebuild every page.
        if (mPagerAdapter == null) {
            mPagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mPagerAdapter);
        } else {
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新应用布局
     */
    private void updateAppLayout() {
        int clientWidth = mViewPager.getWidth();
        int clientHeight = mViewPager.getHeight();
        // 文字大小
        int textSize = DeviceUtils.isTabletDevice() ? 13 : 11;
        // 根据屏幕方向确定行列数
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mColumnCount = CommonStorage.iconColumns;
            mRowCount = CommonStorage.iconRows;
        } else {
            // Landscape swaps the grid: 4 columns x 5 rows in portrait becomes 6 columns x 3 rows.
            mColumnCount = CommonStorage.iconRows + 1;
            mRowCount = CommonStorage.iconColumns - 1;
        }
        // Integer division, e.g. 1080 / 4 = 270 per column; leftover pixels stay unused.
        mAppLayoutParams.itemWidth = clientWidth / mColumnCount;
        mAppLayoutParams.itemHeight = clientHeight / mRowCount;
        mAppLayoutParams.textSize = textSize;
        mAppLayoutParams.padding = 4;
        mAppLayoutParams.columns = mColumnCount;
    }

    /**
     * Puts the apps that are not in a folder on pages: an app keeps its saved page and position
     * while that slot exists and is free; the others take the first free slots, in order, and the
     * new place is saved.
     */
    private void buildAppMap() {
        mAppMap.clear();
        List<App> unplaced = new ArrayList<>();
        int pageCount = 1;
        for (App app : CommonData.sourceApps) {
            if (app.parent != null) {
                continue;
            }
            // Saved places are taken in sourceApps order, so when two apps share a slot the first
            // keeps it and the second is moved.
            if (app.page >= 0 && app.position >= 0 && app.position < getPageSize(app.page)
                    && getPage(app.page).get(app.position).isBlank) {
                getPage(app.page).set(app.position, app);
                pageCount = Math.max(pageCount, app.page + 1);
            } else {
                unplaced.add(app);
            }
        }
        int page = 0;
        int position = 0;
        for (App app : unplaced) {
            // The scan goes on from the last slot filled, because all earlier slots are already
            // taken. getPage creates blank pages on demand, so the scan always finds a free slot.
            while (!getPage(page).get(position).isBlank) {
                position++;
                if (position >= getPageSize(page)) {
                    page++;
                    position = 0;
                }
            }
            getPage(page).set(position, app);
            app.page = page;
            app.position = position;
            // The new place is saved so that the next rebuild keeps it.
            GuardDB.updateApp(app);
            pageCount = Math.max(pageCount, page + 1);
        }
        // 中间没有应用的页也要有
        for (int i = 0; i < pageCount; i++) {
            // Pages are keyed 0..pageCount-1 with no gaps, since HomePagerAdapter uses the map's
            // size as its page count.
            getPage(i);
        }
    }

    private List<App> getPage(int page) {
        List<App> list = mAppMap.get(page);
        if (list == null) {
            // Created on first use and kept until the next buildAppMap clears the map.
            list = AppUtils.makeBlankAppList(getPageSize(page), page, false);
            mAppMap.put(page, list);
        }
        return list;
    }

    /**
     * 第0页上方是时钟，少一行
     */
    private int getPageSize(int page) {
        // With 4 x 5, page 0 has 16 slots and the others have 20. With a single row, page 0 has no
        // slots at all.
        return page == 0 ? mColumnCount * (mRowCount - 1) : mColumnCount * mRowCount;
    }

    /**
     * 刷新桌面上的应用（状态、消息数量）
     */
    private void refreshApps() {
        // Updates the pages and the open folder in place without rebuilding them.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).refreshList();
            }
        }
        if (mDirectoryWindow != null) {
            mDirectoryWindow.refreshApp();
        }
    }

    /**
     * 初始化屏幕方向
     */
    private void initScreenOrientation() {
        if (CommonStorage.screenOrientation == UIConstants.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // Any value other than landscape means portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 桌面设置中修改的切换效果、屏幕方向、布局
        // The page transformer reads CommonStorage.switchEffect as the pages move.
        LauncherSettingsActivity.isSwitchChanged = false;
        // Changing the orientation changes the pager size, and the layout listener then runs
        // updateDesktop.
        if (LauncherSettingsActivity.isOrientationChanged) {
            LauncherSettingsActivity.isOrientationChanged = false;
            // The new size reaches updateDesktop through the layout listener.
            initScreenOrientation();
        }
        if (LauncherSettingsActivity.isLayoutChanged) {
            LauncherSettingsActivity.isLayoutChanged = false;
            // A layout change rebuilds the pages; otherwise only their apps are refreshed.
            updateDesktop();
        } else {
            refreshApps();
        }
    }

    @Override
    public void onBackPressed() {
        // 返回键不离开桌面，只关闭打开的文件夹
        cancelDirectoryMode();
    }

    @Override
    protected void onDestroy() {
        CommonData.launcherList.remove(this);
        AppInstallReceiver.unregisterReceiver(this, mAppInstallReceiver);
        unregisterReceiver(mReceiver);
        // Drops any updateDesktop still posted by the layout listener.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        App app = (App) parent.getItemAtPosition(position);
        // Blank slots and hidden apps do nothing when tapped.
        if (app == null || app.isBlank || app.isHidden) {
            return;
        }
        if (app.isDir) {
            showDirectory(new AppItem(app, view, (GridView) parent));
        } else {
            AppUtils.openApp(this, app);
        }
    }

    /**
     * 长按拿起应用或文件夹，显示放置区；松手的地方决定做什么（onTouch）
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        App app = (App) parent.getItemAtPosition(position);
        if (app == null || app.isBlank || app.isHidden) {
            return false;
        }
        // While mDragApp is set, onTouch takes every event of the grid until the finger is lifted.
        mDragApp = app;
        mDragView = view;
        if (app.isDir) {
            mDragType = AppDragType.TYPE_DIRECTORY;
        } else if (AppUtils.isCommandApp(app.packageName)) {
            mDragType = AppDragType.TYPE_COMMAND;
        } else {
            mDragType = AppUtils.isGuardSystemApp(app.packageName) ? AppDragType.TYPE_SYSTEM : AppDragType.TYPE_NORMAL;
        }
        view.setAlpha(0.5f);
        mDragBar.setVisibility(View.VISIBLE);
        // 拖动时不翻页
        parent.requestDisallowInterceptTouchEvent(true);
        // true consumes the long press, so no item click follows it.
        return true;
    }

    /**
     * 拖动中的触摸事件（桌面和文件夹的网格）：松手时放下应用
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mDragApp == null) {
            // With no drag, the grid handles the touch as usual.
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            App app = mDragApp;
            // Cleared first so the next touch is not treated as a drag, whatever dropApp does.
            mDragApp = null;
            mDragView.setAlpha(1);
            // ACTION_CANCEL only restores the icon; the app stays where it was.
            if (action == MotionEvent.ACTION_UP) {
                dropApp(app, (GridView) v, (int) event.getX(), (int) event.getY());
            }
            mDragBar.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * 放下应用（x, y 在网格中）：信息区重命名文件夹或打开应用信息，卸载区卸载应用（命令应用、
     * 文件夹除外）；桌面上放到空位移到那里，放到应用上两者合成新文件夹，放到文件夹上加入它；
     * 拖出打开的文件夹回到桌面，在文件夹中放到空位移到那里。位置都保存到 GuardDB。
     */
    private void dropApp(App app, GridView grid, int x, int y) {
        int position = grid.pointToPosition(x, y);
        App target = position == AdapterView.INVALID_POSITION ? null : (App) grid.getItemAtPosition(position);
        int mode = AppDragMode.NORMAL;
        // The drop zones are checked before the grid cell, so a drop over the bar wins even when a
        // cell lies under it.
        if (isOver(mDragInfoView, grid, x, y)) {
            mode = AppDragMode.INFORMATION;
        } else if (isOver(mDragUninstallView, grid, x, y)) {
            mode = AppDragMode.UNINSTALL;
        } else if (target != null && !target.isBlank && target != app) {
            mode = AppDragMode.DIRECTORY;
        }
        boolean inDirectory = mDirectoryWindow != null && grid == mDirectoryWindow.getGridView();
        // Combinations not matched below do nothing, e.g. uninstalling a folder or a command app,
        // or dropping a folder on an app.
        if (mode == AppDragMode.INFORMATION && mDragType == AppDragType.TYPE_DIRECTORY) {
            RenameDirectoryDlg dlg = new RenameDirectoryDlg(this, app);
            dlg.setOnDialogListener(this);
            dlg.show();
        } else if (mode == AppDragMode.INFORMATION && mDragType != AppDragType.TYPE_COMMAND) {
            AppUtils.openAppSettings(this, app);
        } else if (mode == AppDragMode.UNINSTALL && (mDragType == AppDragType.TYPE_NORMAL || mDragType == AppDragType.TYPE_SYSTEM)) {
            new UninstallAppDlg(this, app).setOnUninstallListener(this).show();
        } else if (mode == AppDragMode.DIRECTORY && !inDirectory && mDragType != AppDragType.TYPE_DIRECTORY) {
            // Dropping on a plain app makes a folder in that app's slot. The target goes in first
            // (slot 0) and the dragged app second (slot 1).
            if (!target.isDir) {
                App dir = new App(true, getString(R.string.new_dir), AppUtils.makeDirId());
                dir.page = target.page;
                dir.position = target.position;
                GuardDB.addApp(dir);
                CommonData.sourceApps.add(dir);
                putInDirectory(target, dir);
                target = dir;
            }
            putInDirectory(app, target);
            updateDesktop();
        } else if (mode == AppDragMode.NORMAL && inDirectory && !isOver(grid, grid, x, y)) {
            app.parent = null;
            app.page = -1;
            app.position = -1;
            GuardDB.updateApp(app);
            updateDesktop();
        } else if (mode == AppDragMode.NORMAL && target != null && target.isBlank) {
            // A blank slot carries its own page and position, which the app takes over.
            app.page = target.page;
            app.position = target.position;
            GuardDB.updateAppPage(app);
            GuardDB.updateAppPosition(app);
            if (inDirectory) {
                mDirectoryWindow.updateList();
            } else {
                updateDesktop();
            }
        }
    }

    /**
     * 放进文件夹的第一个空位；满了（AppConstants.DIR_MAX_FILE）不放
     */
    private void putInDirectory(App app, App dir) {
        List<App> members = AppUtils.getDirApps(dir);
        // When the folder is full the app is left where it was.
        if (members.size() >= AppConstants.DIR_MAX_FILE) {
            return;
        }
        // Members' slots within 0..DIR_MAX_FILE-1 are marked as taken; slots outside that range
        // are ignored.
        boolean[] taken = new boolean[AppConstants.DIR_MAX_FILE];
        for (App member : members) {
            if (member.position >= 0 && member.position < taken.length) {
                taken[member.position] = true;
            }
        }
        int position = 0;
        // Ends within the array, because fewer than DIR_MAX_FILE members can mark fewer than
        // DIR_MAX_FILE slots. For example, members at 0, 1 and 3 give slot 2.
        while (taken[position]) {
            position++;
        }
        app.parent = dir.packageName;
        app.position = position;
        GuardDB.updateApp(app);
    }

    /**
     * 网格中的点 (x, y) 是否在 view 上
     */
    private static boolean isOver(View view, GridView grid, int x, int y) {
        int[] gridLocation = new int[2];
        int[] location = new int[2];
        grid.getLocationOnScreen(gridLocation);
        view.getLocationOnScreen(location);
        // Converts the point from grid coordinates to view coordinates. For example, with the grid
        // at y 200 and the view at y 1700, y 1550 becomes 50.
        x += gridLocation[0] - location[0];
        y += gridLocation[1] - location[1];
        return x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight();
    }

    /**
     * 打开文件夹
     */
    private void showDirectory(AppItem item) {
        // Only one folder window is open at a time.
        cancelDirectoryMode();
        mDirectoryWindow = new DirectoryWindow(this, item, mAppLayoutParams);
        GridView gridView = mDirectoryWindow.getGridView();
        // The same listeners as on the desktop pages, so apps can be opened and dragged inside the
        // folder.
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        gridView.setOnTouchListener(this);
        ((AppGvwAdapter) gridView.getAdapter()).setOnMeasureListener(this);
        mDirectoryWindow.show(mDirLayout, item);
    }

    /**
     * 关闭文件夹
     */
    public void cancelDirectoryMode() {
        if (mDirectoryWindow != null && mDirectoryWindow.isShowing()) {
            mDirectoryWindow.cancel();
        }
        // Always null afterwards, whether or not a window was showing.
        mDirectoryWindow = null;
    }

    @Override
    public void onTextViewParams(TextView tv, int gridViewType) {
        // 文件夹窗口底色浅，文字用深色（桌面上是壁纸，用布局中的白色）
        if (gridViewType == GridViewType.DIRECTORY) {
            tv.setTextColor(ContextCompat.getColor(this, R.color.colorTextNormal));
            tv.setShadowLayer(0, 0, 0, 0);
        }
    }

    @Override
    public void onInstalled(String packageName) {
        // An app already on the desktop, e.g. from a repeated broadcast, is not added twice.
        if (AppUtils.getSourceApp(packageName) != null) {
            return;
        }
        App app = AppUtils.getAppInfo(this, packageName);
        // 与 getLaunchAppList 相同：系统应用可用，其他应用默认禁用
        if (AppUtils.isGuardSystemApp(packageName)) {
            app.policy.stateType = AppStateType.STATE_NORMAL;
        }
        GuardDB.addApp(app);
        CommonData.sourceApps.add(app);
        updateDesktop();
        // 家长为该应用设置的策略
        startService(new Intent(this, GuardService.class).putExtra("command", GuardService.CODE_APP_INSTALLED));
    }

    @Override
    public void onRemoved(String packageName) {
        // 应用更新时也会收到移除广播，此时新版本已安装，保留它的位置
        if (AppUtils.isAppInstalled(this, packageName)) {
            return;
        }
        App app = AppUtils.getSourceApp(packageName);
        if (app == null) {
            return;
        }
        CommonData.sourceApps.remove(app);
        GuardDB.removeApp(app);
        updateDesktop();
    }

    @Override
    public void onUpdated(String packageName) {
        App app = AppUtils.getSourceApp(packageName);
        if (app != null) {
            // 重新加载图标
            app.isUpdated = true;
            refreshApps();
        }
    }

    @Override
    public void onChanged(ServerApp serverApp) {
        // 服务器下发的应用策略
        App app = AppUtils.getSourceApp(serverApp.packageName);
        if (app != null) {
            app.id = serverApp.id;
            // A change without a policy keeps the app's current policy.
            if (serverApp.policy != null) {
                app.policy = serverApp.policy;
            }
            refreshApps();
        }
    }

    @Override
    public void onEnabled(App app) {
        refreshApps();
    }

    @Override
    public void onMsgChanged(App app) {
        App sourceApp = AppUtils.getSourceApp(app.packageName);
        if (sourceApp != null) {
            // The desktop shows the source apps, so the count is copied onto that instance.
            sourceApp.msgCount = app.msgCount;
        }
        refreshApps();
    }

    @Override
    public void onOk(App app) {
        // The desktop entry goes away later, in onRemoved, once the package is really removed.
        AppUtils.uninstallApp(this, app.packageName);
    }

    @Override
    public void onCancel(App app) {
    }

    @Override
    public void onOk(App folder, String newName) {
        // 空名称保留原名
        if (TXUtils.isEmpty(newName)) {
            return;
        }
        folder.name = newName;
        GuardDB.updateAppName(folder);
        refreshApps();
    }

    @Override
    public void onCancel() {
    }

    public Handler getHandler() {
        return mHandler;
    }

    public AppLayoutParams getAppLayoutParams() {
        return mAppLayoutParams;
    }

    public int getColumnCount() {
        return mColumnCount;
    }

    /**
     * The live map that the pages read, not a copy.
     */
    public Map<Integer, List<App>> getAppMap() {
        return mAppMap;
    }

    /**
     * GuardService has saved new app policies into the source apps.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshApps();
        }
    };

    /**
     * Each HomeFragment's grid is ready after its onActivityCreated; its taps come here.
     */
    private FragmentManager.FragmentLifecycleCallbacks mFragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
            // This runs again for every fragment recreated after notifyDataSetChanged, so new
            // grids get the listeners too.
            if (f instanceof HomeFragment) {
                GridView gridView = ((HomeFragment) f).getGridView();
                gridView.setOnItemClickListener(MainActivity.this);
                gridView.setOnItemLongClickListener(MainActivity.this);
                gridView.setOnTouchListener(MainActivity.this);
            }
        }
    };

    /**
     * 翻页效果 (CommonStorage.switchEffect) through HomeFragment's setDepth / setPush; position is
     * 0 for the page in place, -1 / 1 for the pages left and right of it.
     */
    private ViewPager.PageTransformer mPageTransformer = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
            HomeFragment fragment = null;
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                // Finds the fragment that owns this page view; a page with no such fragment is
                // left alone.
                if (f instanceof HomeFragment && ((HomeFragment) f).getContentView() == page) {
                    fragment = (HomeFragment) f;
                    break;
                }
            }
            if (fragment == null) {
                return;
            }
            // Pages at -1 or 1 and beyond are fully off screen and are reset by restoreView.
            boolean moving = position > -1 && position < 1;
            if (moving && CommonStorage.switchEffect == SwitchEffect.DEPTH) {
                // 离开的页缩小淡出，进入的页放大淡入
                if (position <= 0) {
                    // For example, position -0.3 gives setDepth(0.3, true), and 0.3 below gives
                    // setDepth(0.7, false).
                    fragment.setDepth(-position, true);
                } else {
                    fragment.setDepth(1 - position, false);
                }
            } else if (moving && CommonStorage.switchEffect == SwitchEffect.PUSH) {
                // 两页在交界处互相挤压
                if (position <= 0) {
                    // For example, position -0.3 gives setPush(0.7, true), and 0.3 below gives
                    // setPush(0.7, false).
                    fragment.setPush(1 + position, true);
                } else {
                    fragment.setPush(1 - position, false);
                }
            } else {
                fragment.restoreView();
            }
        }
    };

    /**
     * One HomeFragment per page of getAppMap(). After notifyDataSetChanged every page makes its
     * view again, so it reads the new apps and layout params.
     */
    private class HomePagerAdapter extends FragmentPagerAdapter {

        HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return HomeFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Assumes the map's keys are 0..size-1, which buildAppMap guarantees.
            return mAppMap.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager drop and recreate every page on
            // notifyDataSetChanged, so the pages never show an old layout.
            return POSITION_NONE;
        }
    }
}
