package com.fenviro.bearguard.child.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.app.usage.UsageStatsManager;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.TestSupport;
import com.fenviro.bearguard.child.app.bean.App;
import com.fenviro.bearguard.child.app.bean.AppItem;
import com.fenviro.bearguard.child.app.bean.AppPolicy;
import com.fenviro.bearguard.child.app.bean.AppTime;
import com.fenviro.bearguard.child.app.constants.AppStateType;
import com.fenviro.bearguard.child.appmarket.AppMarketActivity;
import com.fenviro.bearguard.child.bean.TimeSection;
import com.fenviro.bearguard.child.common.SystemSettings;
import com.fenviro.bearguard.child.db.GuardDB;
import com.fenviro.bearguard.child.homepages.HomeFragment;
import com.fenviro.bearguard.child.homepages.MeActivity;
import com.fenviro.bearguard.child.permissions.MyAccessibilityService;
import com.fenviro.bearguard.child.permissions.PermissionUtils;
import com.fenviro.bearguard.child.server.ServerStandIn;
import com.fenviro.bearguard.child.service.GuardService;
import com.fenviro.bearguard.child.ui.DirectoryWindow;
import com.fenviro.bearguard.child.update.UpdateService;
import com.fenviro.bearguard.child.user.Me;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.fenviro.bearguard.child.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = (Application) TestSupport.device();
    }

    /**
     * Fresh install: register screen until the parent binds the code, then the permission screen,
     * then the guard and update services and the desktop with the command tiles.
     */
    @Test
    public void firstRunRegistersThenShowsDesktop() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity starts the register screen for a result during setup, under
        // REQUEST_REGISTER.
        ShadowActivity.IntentForResult register = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), register.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_REGISTER, register.requestCode);

        RegisterActivity registerActivity = Robolectric.buildActivity(RegisterActivity.class, register.intent).setup().get();
        assertTrue(TestSupport.waitFor(() -> ServerStandIn.latestLoginCode() != null));
        ServerStandIn.bindLatestLoginCode();
        assertTrue(TestSupport.waitFor(registerActivity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(registerActivity).getResultCode());
        // Robolectric does not carry results between activities, so the register result is handed
        // to main by hand.
        shadowOf(main).receiveResult(register.intent, Activity.RESULT_OK, shadowOf(registerActivity).getResultIntent());
        assertEquals(ServerStandIn.childId(), Me.getMyInfo().id);

        ShadowActivity.IntentForResult permission = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PermissionActivity.class.getName(), permission.intent.getComponent().getClassName());
        // Access is granted before the permission screen is built, so it finds everything granted
        // on create and can return RESULT_OK.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, MyAccessibilityService.class).flattenToString());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(PermissionUtils.getRuntimePermissionArray());
        PermissionActivity permissionActivity = Robolectric.buildActivity(PermissionActivity.class, permission.intent).setup().get();
        permissionActivity.findViewById(R.id.bn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(permissionActivity).getResultCode());
        shadowOf(main).receiveResult(permission.intent, Activity.RESULT_OK, null);

        // Each call removes one intent: the guard service starts first, then the update service.
        assertEquals(GuardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        List<String> desktop = texts(main.findViewById(R.id.mViewPager));
        // page 0: the clock, then the tiles
        assertTrue(desktop.get(0), desktop.get(0).matches("\\d+ : \\d\\d"));
        assertTrue(desktop.containsAll(Arrays.asList("设置", "我", "应用")));
    }

    /**
     * The command tiles open the app's own screens.
     */
    @Test
    public void commandTilesOpenTheirScreens() throws Exception {
        MainActivity main = boundDesktop();
        String[][] tiles = {{"设置", SettingsActivity.class.getName()}, {"我", MeActivity.class.getName()},
                {"应用", AppMarketActivity.class.getName()}};
        for (String[] tile : tiles) {
            tap(main, tile[0]);
            assertEquals(tile[1], shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Installed apps the parent has restricted are not launched: a dialog titled with the app says
     * why; an app without limits starts.
     */
    @Test
    public void restrictedAppShowsWhyItIsBlocked() throws Exception {
        Map<Integer, AppTime> oneMinute = new HashMap<>();
        Map<Integer, AppTime> emptySection = new HashMap<>();
        // Days 1 to 7, so the limit applies whichever weekday the test runs on.
        for (int week = 1; week <= 7; week++) {
            // A daily limit of one minute. The usage added below is two minutes, so 视频 is already
            // over it.
            oneMinute.put(week, new AppTime(1));
            // an empty section: never inside it
            emptySection.put(week, new AppTime(-1, Collections.singletonList(new TimeSection(100 + week, "00:00", "00:00"))));
        }
        addApp(101, "游戏", "com.example.game", new AppPolicy(AppStateType.STATE_DISABLED));
        addApp(102, "视频", "com.example.video", new AppPolicy(AppStateType.STATE_NORMAL, false, oneMinute));
        addApp(103, "阅读", "com.example.reader", new AppPolicy(AppStateType.STATE_NORMAL, false, emptySection));
        addApp(104, "画板", "com.example.draw", new AppPolicy(AppStateType.STATE_NORMAL));
        long now = System.currentTimeMillis();
        // Two minutes in the foreground within the last three minutes count toward today's use of
        // 视频.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.video")
                        .setFirstTimeStamp(now - 3 * 60000).setLastTimeStamp(now).setTotalTimeInForeground(2 * 60000).build());
        MainActivity main = boundDesktop();
        String[][] blocked = {{"游戏", "该应用已被家长禁用"}, {"视频", "该应用今日可用时间：1分钟"},
                {"阅读", "该应用在此时间段不能使用，可使用的时间：\n00:00~00:00\t"}};
        for (String[] why : blocked) {
            tap(main, why[0]);
            ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(why[0], dialog.getTitle());
            assertEquals(why[1], dialog.getMessage());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        tap(main, "画板");
        assertEquals("com.example.draw", shadowOf(app).getNextStartedActivity().getPackage());
    }

    /**
     * A folder tile opens the folder window with its member apps; back or a tap outside closes it.
     */
    @Test
    public void folderOpensWithItsApps() throws Exception {
        // "dir-study" is the key the two members below name as their parent.
        App folder = new App(true, "学习", "dir-study");
        folder.policy = new AppPolicy(AppStateType.STATE_NORMAL);
        GuardDB.addApp(folder);
        // Positions 0 and 1 set the members' order inside the folder.
        addApp(0, "字典", "com.example.dict", new AppPolicy(AppStateType.STATE_NORMAL), "dir-study", 0);
        addApp(0, "算术", "com.example.math", new AppPolicy(AppStateType.STATE_NORMAL), "dir-study", 1);
        MainActivity main = boundDesktop();
        ViewGroup dirLayout = main.findViewById(R.id.mDirLayout);

        tap(main, "学习");
        assertEquals(Arrays.asList("字典", "算术"), texts(dirLayout));
        // The first Back closes the folder. The second is absorbed by the desktop, which stays
        // open.
        main.onBackPressed();
        assertEquals(0, dirLayout.getChildCount());
        main.onBackPressed();
        assertFalse(main.isFinishing());

        tap(main, "学习");
        // the folder window's place is where its grid is drawn
        int[] at = new int[2];
        main.findViewById(R.id.mDirGridView).getLocationInWindow(at);
        // A fresh DirectoryWindow for the same folder has to report the spot where the open grid
        // is drawn.
        assertEquals(new Point(at[0], at[1]),
                new DirectoryWindow(main, new AppItem(folder, null, null), main.getAppLayoutParams()).getWindowPos());
        // Clicking the layout's first child closes the window the way a tap outside it does.
        dirLayout.getChildAt(0).performClick();
        assertEquals(0, dirLayout.getChildCount());
    }

    /**
     * The clock goes with the page-0 header when the page fragments are given other pages: it
     * stops on pause and starts again on resume.
     */
    @Test
    public void clockStaysWithTheHeaderAcrossChangePage() throws Exception {
        TestSupport.installApp("字典", "com.example.dict");
        App dict = new App(0, false, "字典", "com.example.dict", false, 1, 0, null);
        dict.policy = new AppPolicy(AppStateType.STATE_NORMAL);
        GuardDB.addApp(dict);
        TestSupport.login();
        SystemSettings.setPermissionOk(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            ((HomeFragment) f).changePage(1 - f.getArguments().getInt("page"));
        }
        TextView time = controller.get().findViewById(R.id.tv_time);
        controller.pause();
        // With the activity paused, ten looper seconds must not fill the cleared clock again.
        time.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("", time.getText().toString());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(time.getText().toString().matches("\\d+ : \\d\\d"));
    }

    /**
     * Tiles are dragged: onto an app they make a folder, onto a folder they join it, out of the
     * open folder back to the desktop, onto a free cell they move there; all is the same after a
     * restart. Dropped on the bar, a folder is renamed and an app uninstalled.
     */
    @Test
    public void dragMakesFoldersAndMovesTiles() throws Exception {
        addApp(0, "字典", "com.example.dict", new AppPolicy(AppStateType.STATE_NORMAL));
        addApp(0, "算术", "com.example.math", new AppPolicy(AppStateType.STATE_NORMAL));
        addApp(0, "画板", "com.example.draw", new AppPolicy(AppStateType.STATE_NORMAL));
        MainActivity main = boundDesktop();
        ViewGroup dirLayout = main.findViewById(R.id.mDirLayout);
        // An app dropped on another app makes a folder, whose tile is then found by the name 文件夹.
        drag(main, "算术", tile(main, "字典"));
        drag(main, "画板", tile(main, "文件夹"));
        tap(main, "文件夹");
        assertEquals(Arrays.asList("字典", "算术", "画板"), texts(dirLayout));
        // out of the folder window, below its grid
        drag(main, "字典", main.findViewById(R.id.mViewPager), 0, 0.95f);
        assertEquals(0, dirLayout.getChildCount());
        GridView page = (GridView) tile(main, "字典").getParent();
        View freeCell = page.getChildAt(page.getChildCount() - 1);
        // The page's last cell is a blank placeholder, the free cell the tile is moved to.
        assertTrue(((App) page.getItemAtPosition(page.getChildCount() - 1)).isBlank);
        drag(main, "字典", freeCell);
        page = (GridView) tile(main, "字典").getParent();
        assertEquals("字典", ((App) page.getItemAtPosition(page.getChildCount() - 1)).name);

        // A new activity reads the desktop from GuardDB again, so this checks that the layout was
        // saved.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        page = (GridView) tile(main, "字典").getParent();
        assertEquals("字典", ((App) page.getItemAtPosition(page.getChildCount() - 1)).name);
        assertFalse(texts(main.findViewById(R.id.mViewPager)).contains("算术"));
        tap(main, "文件夹");
        assertEquals(Arrays.asList("算术", "画板"), texts(main.findViewById(R.id.mDirLayout)));
        drag(main, "算术", main.findViewById(R.id.tv_drag_uninstall));
        assertEquals(Arrays.asList("算术", "要卸载此应用吗？", "取消", "确定"), texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ShadowDialog.getLatestDialog().dismiss();
        main.onBackPressed();
        drag(main, "文件夹", main.findViewById(R.id.tv_drag_info));
        assertEquals("重命名", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0));
    }

    /** The parent has bound this device and the permissions are set: the desktop opens at once. */
    private MainActivity boundDesktop() throws Exception {
        TestSupport.login();
        SystemSettings.setPermissionOk(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Starts queued during setup are cleared, so the next queued start is the one a tap
        // caused.
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    /** An installed, launchable package whose app the desktop has saved in GuardDB. */
    private void addApp(int id, String name, String packageName, AppPolicy policy) {
        // A null parent and position −1 put the app on the desktop with no fixed cell.
        addApp(id, name, packageName, policy, null, -1);
    }

    private void addApp(int id, String name, String packageName, AppPolicy policy, String parent, int position) {
        TestSupport.installApp(name, packageName);
        App app = new App(id, false, name, packageName, false, -1, position, parent);
        app.policy = policy;
        GuardDB.addApp(app);
    }

    /** Taps the tile with this name on the desktop page or in the open folder. */
    private static void tap(MainActivity main, String name) {
        View tile = tile(main, name);
        GridView grid = (GridView) tile.getParent();
        grid.performItemClick(tile, grid.getPositionForView(tile), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tile with this name on the desktop page or in the open folder (the topmost grid). */
    private static View tile(MainActivity main, String name) {
        List<GridView> grids = views(main.getWindow().getDecorView(), GridView.class, new ArrayList<>());
        // views() collects grids in tree order. Reversing them searches the topmost grid, such as
        // an open folder, first.
        Collections.reverse(grids);
        for (GridView grid : grids) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                // Child i of the grid shows adapter item getFirstVisiblePosition() + i.
                if (name.equals(((App) grid.getItemAtPosition(grid.getFirstVisiblePosition() + i)).name)) {
                    return grid.getChildAt(i);
                }
            }
        }
        fail("no tile " + name);
        // This line is never reached, since fail throws first.
        return null;
    }

    private static void drag(MainActivity main, String name, View to) {
        drag(main, name, to, 0.5f, 0.5f);
    }

    /**
     * Touches the tile, holds it for the long press, then moves the finger to the point (fx, fy)
     * of the view (fractions of its size) and lifts it there.
     */
    private static void drag(MainActivity main, String name, View to, float fx, float fy) {
        touch(main, MotionEvent.ACTION_DOWN, tile(main, name), 0.5f, 0.5f);
        // Holding for 1 s passes the long-press timeout, and the drag starts before the finger
        // moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(main, MotionEvent.ACTION_MOVE, to, fx, fy);
        touch(main, MotionEvent.ACTION_UP, to, fx, fy);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(MainActivity main, int action, View view, float fx, float fy) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Coordinates are window-relative, so the event goes to the decor view and reaches
        // whichever view lies under that point.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                location[0] + fx * view.getWidth(), location[1] + fy * view.getHeight(), 0);
        main.getWindow().getDecorView().dispatchTouchEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> List<T> views(View view, Class<T> cls, List<T> out) {
        // A hidden view and its subtree are skipped. A matching view is not searched inside, so
        // grids nested in a grid are not collected.
        if (!view.isShown()) {
            return out;
        }
        if (cls.isInstance(view)) {
            out.add(cls.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), cls, out);
            }
        }
        return out;
    }
}
