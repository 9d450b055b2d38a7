package com.fenviro.bearguard.child.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.app.usage.UsageStatsManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.TestSupport;
import com.fenviro.bearguard.child.app.bean.App;
import com.fenviro.bearguard.child.app.bean.AppPolicy;
import com.fenviro.bearguard.child.app.bean.AppTime;
import com.fenviro.bearguard.child.app.constants.AppStateType;
import com.fenviro.bearguard.child.appmarket.AppMarketActivity;
import com.fenviro.bearguard.child.bean.TimeSection;
import com.fenviro.bearguard.child.common.SystemSettings;
import com.fenviro.bearguard.child.db.GuardDB;
import com.fenviro.bearguard.child.homepages.MeActivity;
import com.fenviro.bearguard.child.permissions.MyAccessibilityService;
import com.fenviro.bearguard.child.permissions.PermissionUtils;
import com.fenviro.bearguard.child.server.ServerStandIn;
import com.fenviro.bearguard.child.service.GuardService;
import com.fenviro.bearguard.child.update.UpdateService;
import com.fenviro.bearguard.child.user.Me;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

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
        ShadowActivity.IntentForResult register = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), register.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_REGISTER, register.requestCode);

        RegisterActivity registerActivity = Robolectric.buildActivity(RegisterActivity.class, register.intent).setup().get();
        assertTrue(TestSupport.waitFor(() -> ServerStandIn.latestLoginCode() != null));
        ServerStandIn.bindLatestLoginCode();
        assertTrue(TestSupport.waitFor(registerActivity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(registerActivity).getResultCode());
        shadowOf(main).receiveResult(register.intent, Activity.RESULT_OK, shadowOf(registerActivity).getResultIntent());
        assertEquals(ServerStandIn.childId(), Me.getMyInfo().id);

        ShadowActivity.IntentForResult permission = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PermissionActivity.class.getName(), permission.intent.getComponent().getClassName());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, MyAccessibilityService.class).flattenToString());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(PermissionUtils.getRuntimePermissionArray());
        PermissionActivity permissionActivity = Robolectric.buildActivity(PermissionActivity.class, permission.intent).setup().get();
        permissionActivity.findViewById(R.id.bn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(permissionActivity).getResultCode());
        shadowOf(main).receiveResult(permission.intent, Activity.RESULT_OK, null);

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
        for (int week = 1; week <= 7; week++) {
            oneMinute.put(week, new AppTime(1));
            // an empty section: never inside it
            emptySection.put(week, new AppTime(-1, Collections.singletonList(new TimeSection(100 + week, "00:00", "00:00"))));
        }
        addApp(101, "游戏", "com.example.game", new AppPolicy(AppStateType.STATE_DISABLED));
        addApp(102, "视频", "com.example.video", new AppPolicy(AppStateType.STATE_NORMAL, false, oneMinute));
        addApp(103, "阅读", "com.example.reader", new AppPolicy(AppStateType.STATE_NORMAL, false, emptySection));
        addApp(104, "画板", "com.example.draw", new AppPolicy(AppStateType.STATE_NORMAL));
        long now = System.currentTimeMillis();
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
        App folder = new App(true, "学习", "dir-study");
        folder.policy = new AppPolicy(AppStateType.STATE_NORMAL);
        GuardDB.addApp(folder);
        addApp(0, "字典", "com.example.dict", new AppPolicy(AppStateType.STATE_NORMAL), "dir-study", 0);
        addApp(0, "算术", "com.example.math", new AppPolicy(AppStateType.STATE_NORMAL), "dir-study", 1);
        MainActivity main = boundDesktop();
        ViewGroup dirLayout = main.findViewById(R.id.mDirLayout);

        tap(main, "学习");
        assertEquals(Arrays.asList("字典", "算术"), texts(dirLayout));
        main.onBackPressed();
        assertEquals(0, dirLayout.getChildCount());
        main.onBackPressed();
        assertFalse(main.isFinishing());

        tap(main, "学习");
        dirLayout.getChildAt(0).performClick();
        assertEquals(0, dirLayout.getChildCount());
    }

    /** The parent has bound this device and the permissions are set: the desktop opens at once. */
    private MainActivity boundDesktop() throws Exception {
        TestSupport.login();
        SystemSettings.setPermissionOk(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    /** An installed, launchable package whose app the desktop has saved in GuardDB. */
    private void addApp(int id, String name, String packageName, AppPolicy policy) {
        addApp(id, name, packageName, policy, null, -1);
    }

    private void addApp(int id, String name, String packageName, AppPolicy policy, String parent, int position) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = name;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        pm.setApplicationIcon(packageName, new ColorDrawable(Color.GRAY));
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
        App app = new App(id, false, name, packageName, false, -1, position, parent);
        app.policy = policy;
        GuardDB.addApp(app);
    }

    /** Taps the tile with this name on the desktop page or in the open folder. */
    private static void tap(MainActivity main, String name) {
        for (GridView grid : views(main.getWindow().getDecorView(), GridView.class, new ArrayList<>())) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                int position = grid.getFirstVisiblePosition() + i;
                if (name.equals(((App) grid.getItemAtPosition(position)).name)) {
                    grid.performItemClick(grid.getChildAt(i), position, 0);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        fail("no tile " + name);
    }

    private static <T extends View> List<T> views(View view, Class<T> cls, List<T> out) {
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
