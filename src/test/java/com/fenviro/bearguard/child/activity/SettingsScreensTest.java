package com.fenviro.bearguard.child.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.TestSupport;
import com.fenviro.bearguard.child.net.UrlConstants;
import com.fenviro.bearguard.child.server.ServerStandIn;
import com.fenviro.bearguard.child.service.GuardService;
import com.fenviro.bearguard.child.storage.CommonStorage;
import com.fenviro.bearguard.child.ui.SwitchEffect;
import com.fenviro.bearguard.child.user.Me;
import com.fenviro.bearguard.child.util.FileUtils;
import com.fenviro.bearguard.child.util.MD5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.device();
        app = RuntimeEnvironment.getApplication();
    }

    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Depth-first, the view itself before its children; returns the first match or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens a row's list dialog and picks a row; returns the row texts shown. */
    private static String pick(BaseActivity activity, int rowId, int position) {
        activity.findViewById(rowId).performClick();
        // The dialog's list has no id here, so it is found by type under the decor view.
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row; the row's first TextView
            // holds its label.
            rows.append(find(list.getAdapter().getView(i, null, list), TextView.class).getText()).append(' ');
        }
        // Position and id are both the row index.
        list.performItemClick(null, position, position);
        return rows.toString().trim();
    }

    @Test
    public void feedbackRefusesUnderFiveCharactersAndSendsFiveOrMore() throws Exception {
        TestSupport.login();
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = activity.findViewById(R.id.et_content);
        Button ok = activity.findViewById(R.id.bn_ok);

        // The raw length is 7, but only 2 or 3 characters remain without the spaces. The button
        // must stay disabled, so the count is not the raw length.
        content.setText("  好 用  ");
        assertFalse(ok.isEnabled());
        // Exactly five characters is the smallest text that enables the button.
        content.setText("桌面很好用");
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        assertEquals("桌面很好用", ServerStandIn.lastForm("child/addFeedBack").get("content"));
        assertEquals("你的反馈已提交", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiSwitchFollowsWifiManager() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is off before setup, so the switch must start unchecked.
        wifi.setWifiEnabled(false);
        ActivityController<NetworkSettingsActivity> controller =
                Robolectric.buildActivity(NetworkSettingsActivity.class).setup();
        Switch sw = controller.get().findViewById(R.id.sw_wifi);
        assertFalse(sw.isChecked());

        sw.performClick();
        assertTrue(wifi.isWifiEnabled());

        // The change is made outside the screen. The switch only shows it after pause and resume,
        // so the state is read again on resume.
        wifi.setWifiEnabled(false);
        controller.pause().resume();
        assertFalse(sw.isChecked());
    }

    @Test
    public void unbindWithParentPasswordReachesStandInAndStartsGuardService() throws Exception {
        TestSupport.login();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // getNextStartedService removes one intent each call. Draining the queue leaves only
        // services started by the unbind clicks.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the services started before
        }

        // A wrong password gets the failure toast and must start no service.
        unbind(activity, "654321");
        assertTrue(TestSupport.waitFor(() -> "解绑设备失败".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(app).getNextStartedService());

        unbind(activity, "123456");
        // A one-slot array, because the lambda can only capture effectively final locals.
        Intent[] started = new Intent[1];
        assertTrue(TestSupport.waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null));
        // The password is sent as the MD5 of the typed text, not the text itself.
        assertEquals(MD5Utils.getMd5("123456"), ServerStandIn.lastForm("user/unBindChildByChild").get("password"));
        assertEquals(new ComponentName(app, GuardService.class), started[0].getComponent());
        // Default 0 so a missing "command" extra fails the check.
        assertEquals(5, started[0].getIntExtra("command", 0));
    }

    /** user.Sex: 0 none, 1 boy, 2 girl. */
    @Test
    public void avatarsFollowSex() {
        // Set before building each screen; the head icon is checked right after setup.
        Me.getMyInfo().sex = 2;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(R.drawable.ic_head_girl, icon(settings.findViewById(R.id.iv_head)));
        Me.getMyInfo().sex = 1;
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals(R.drawable.ic_head_boy, icon(user.findViewById(R.id.iv_head)));
        Me.getMyInfo().sex = 0;
        user = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals(R.drawable.ic_head_default, icon(user.findViewById(R.id.iv_head)));
    }

    private static void unbind(SettingsActivity activity, String password) {
        activity.findViewById(R.id.vg_unbind).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void launcherSettingsDialogsSaveToCommonStorage() {
        // These are static fields and outlive a single test. Without this reset, values left by
        // another test would change the start state and the changed flags.
        CommonStorage.switchEffect = SwitchEffect.NORMAL;
        CommonStorage.iconColumns = 5;
        CommonStorage.iconRows = 5;
        CommonStorage.screenOrientation = 0;
        LauncherSettingsActivity.isSwitchChanged = false;
        LauncherSettingsActivity.isLayoutChanged = false;
        LauncherSettingsActivity.isOrientationChanged = false;
        LauncherSettingsActivity activity = Robolectric.buildActivity(LauncherSettingsActivity.class).setup().get();

        // The third row of the effect dialog saves SwitchEffect.PUSH.
        pick(activity, R.id.vg_switch, 2);
        assertEquals(SwitchEffect.PUSH, CommonStorage.getInt(CommonStorage.FLAG_SWITCH_EFFECT, -1));
        assertTrue(LauncherSettingsActivity.isSwitchChanged);

        // Row index 4 saves 4 columns and 6 rows.
        pick(activity, R.id.vg_layout, 4);
        assertEquals(4, CommonStorage.getInt(CommonStorage.FLAG_ICON_COLUMNS, -1));
        assertEquals(6, CommonStorage.getInt(CommonStorage.FLAG_ICON_ROWS, -1));
        assertTrue(LauncherSettingsActivity.isLayoutChanged);

        // the orientation row is shown in debug builds only; its dialog still saves the same way
        pick(activity, R.id.vg_orientation, 0);
        // Orientation was reset to 0 above. Picking row 0 must not set the changed flag, so
        // choosing the current value is no change.
        assertFalse(LauncherSettingsActivity.isOrientationChanged);
        pick(activity, R.id.vg_orientation, 1);
        assertEquals(1, CommonStorage.getInt(CommonStorage.FLAG_SCREEN_ORIENTATION, -1));
        assertTrue(LauncherSettingsActivity.isOrientationChanged);
    }

    @Test
    public void aboutAppsAndDeviceInfoShowTheirData() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String version = ((TextView) about.findViewById(R.id.tv_version)).getText().toString();
        assertEquals(app.getString(R.string.app_name), ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString());
        assertTrue(version.endsWith("1.0.0"));
        about.findViewById(R.id.vg_privacy).performClick();
        assertEquals(UrlConstants.PRIVACY_POLICY_URL, shadowOf(about).getNextStartedActivity().getDataString());

        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new android.content.pm.ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.nonLocalizedLabel = "小游戏";
        // The app shows up only with a MAIN/LAUNCHER activity. A count of 1 means the list holds
        // this package alone.
        shadowOf(app.getPackageManager()).installPackage(game);
        ComponentName main = new ComponentName(game.packageName, game.packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        AppsActivity apps = Robolectric.buildActivity(AppsActivity.class).setup().get();
        ListView list = apps.findViewById(R.id.lv_apps);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小游戏", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent settings = shadowOf(apps).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The details screen is opened with a "package:" URI for the picked app.
        assertEquals("package:com.example.game", settings.getDataString());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric's StatFs uses 4096-byte blocks. Available 250 × 4096 = 1,024,000 B =
        // 1000.0KB, and total 1000 × 4096 = 4,096,000 B ≈ 3.9MB. The free count of 400 is not the
        // one shown.
        ShadowStatFs.registerStats(FileUtils.getStorageDir(), 1000, 400, 250);
        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.tv_brand, R.id.tv_model, R.id.tv_version, R.id.tv_cpu, R.id.tv_screen, R.id.tv_storage}) {
            shown.append(((TextView) info.findViewById(id)).getText()).append(" | ");
        }
        assertEquals(Build.MODEL, ((TextView) info.findViewById(R.id.tv_model)).getText().toString());
        // The rows are joined first, so the check does not depend on which row shows the API
        // level.
        assertTrue(shown.toString().contains("API " + Build.VERSION.SDK_INT));
        assertTrue(shown.toString().contains("可用 1000.0KB / 共 3.9MB"));
    }
}
