package com.fenviro.bearguard.child.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.TestSupport;
import com.fenviro.bearguard.child.application.GuardApp;
import com.fenviro.bearguard.child.common.CommonUtils;
import com.fenviro.bearguard.child.community.bean.ImagePreviewInfo;
import com.fenviro.bearguard.child.storage.StorageUtils;
import com.fenviro.bearguard.child.ui.PictureDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    private Application app;

    @Before
    public void setUp() {
        // device() returns RuntimeEnvironment.getApplication(), so the cast always holds.
        app = (Application) TestSupport.device();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void parentLoginShowsParentAppQrCode() throws Exception {
        ParentLoginActivity activity = Robolectric.buildActivity(ParentLoginActivity.class).setup().get();
        ImageView qr = activity.findViewById(R.id.iv_parent_qrcode);
        // The QR code is set later than setup, so the looper runs for up to 10 s until a drawable
        // appears.
        assertTrue(TestSupport.waitFor(() -> qr.getDrawable() != null));
        activity.findViewById(R.id.bn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpWizardShowsVendorStepsAndOpensSettings() {
        HelpWizardActivity activity = Robolectric.buildActivity(HelpWizardActivity.class).setup().get();
        assertTrue(text(activity, R.id.tv_title).contains(GuardApp.getApplicationName() + "设置为默认桌面"));
        assertEquals("设置> 应用和通知> 默认应用> 桌面", text(activity, R.id.tv_huawei));
        assertTrue(text(activity, R.id.tv_vivo).startsWith("1. 设置> 安全> 更新系统桌面"));
        assertTrue(text(activity, R.id.tv_other).contains("> " + GuardApp.getApplicationName() + "> 主屏幕应用"));

        // no page to choose the launcher: the user is told
        activity.findViewById(R.id.bn_launcher_settings).performClick();
        // On a bare device no activity answers ACTION_HOME_SETTINGS, which is why the toast shows
        // and nothing is started.
        assertEquals("没有找到默认桌面的设置界面", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a phone with its own launcher still the default, and a settings page to choose one
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName home = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
        pm.addActivityIfNotPresent(home);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // The home filter carries MAIN, HOME and DEFAULT. DEFAULT is required for an implicit
        // intent to resolve to it.
        homeFilter.setPriority(1);
        pm.addIntentFilterForActivity(home, homeFilter);
        ComponentName homeSettings = new ComponentName("com.android.settings", "com.android.settings.HomeSettings");
        pm.addActivityIfNotPresent(homeSettings);
        IntentFilter settingsFilter = new IntentFilter(Settings.ACTION_HOME_SETTINGS);
        // Without CATEGORY_DEFAULT, the implicit ACTION_HOME_SETTINGS intent would still resolve
        // to nothing.
        settingsFilter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(homeSettings, settingsFilter);
        activity.findViewById(R.id.bn_launcher_settings).performClick();
        assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.bn_system_settings).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** Each row and the page it opens: an intent action or a component class. */
    @Test
    public void settingsRowsOpenTheirSystemPages() {
        // Each row pairs a view id with either an intent action or a component class name. opens()
        // compares against the class when the intent names one, and otherwise against the action.
        Object[][] display = {
                {R.id.vg_sound, Settings.ACTION_SOUND_SETTINGS},
                {R.id.vg_alarm, AlarmClock.ACTION_SHOW_ALARMS},
                {R.id.vg_screen, Settings.ACTION_DISPLAY_SETTINGS},
                {R.id.vg_language, "com.android.settings.Settings$InputMethodAndLanguageSettingsHomeActivity"},
                {R.id.vg_password, "com.android.settings.Settings$ScreenLockSettingsActivity"}};
        Object[][] system = {
                {R.id.vg_app, AppsActivity.class.getName()},
                {R.id.vg_call, "com.android.phone.MSimCallFeaturesSetting"},
                {R.id.vg_bluetooth, Settings.ACTION_BLUETOOTH_SETTINGS},
                {R.id.vg_gps, Settings.ACTION_LOCATION_SOURCE_SETTINGS},
                {R.id.vg_device, DeviceInfoActivity.class.getName()}};
        opens(Robolectric.buildActivity(DisplaySettingsActivity.class).setup().get(), display);
        opens(Robolectric.buildActivity(SystemSettingsActivity.class).setup().get(), system);
        // the system page repeats the display rows
        opens(Robolectric.buildActivity(SystemSettingsActivity.class).setup().get(), display);
    }

    private static void opens(Activity activity, Object[][] rows) {
        for (Object[] row : rows) {
            // The ids autobox into Object[][], so they are unboxed here.
            activity.findViewById((Integer) row[0]).performClick();
            // The intent is taken off the queue, so each row checks only its own start. A row that
            // starts nothing fails on the null intent.
            Intent started = shadowOf(activity).getNextStartedActivity();
            ComponentName component = started.getComponent();
            assertEquals(row[1], component != null ? component.getClassName() : started.getAction());
        }
    }

    @Test
    public void imagePreviewPagesSavesAndClosesOnTap() throws Exception {
        // Three 40×30 PNGs in the cache dir act as the chat's pictures.
        File[] images = {new File(app.getCacheDir(), "IMG_1.png"), new File(app.getCacheDir(), "IMG_2.png"),
                new File(app.getCacheDir(), "IMG_3.png")};
        for (File image : images) {
            try (FileOutputStream out = new FileOutputStream(image)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // The last argument, 1, opens the second of three paths, which the counter shows as "2/3".
        CommonUtils.goPreviewImage(chat, new ImagePreviewInfo(0, Arrays.asList(images[0].getPath(),
                images[1].getPath(), images[2].getPath()), 1));
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        ViewPager pager = preview.findViewById(R.id.mViewPager);
        // the shown page and its neighbours, each with its picture
        assertTrue(TestSupport.waitFor(() -> pager.getChildCount() == 3
                && ((ImageView) pager.getChildAt(0)).getDrawable() != null
                && ((ImageView) pager.getChildAt(1)).getDrawable() != null
                && ((ImageView) pager.getChildAt(2)).getDrawable() != null));
        assertEquals("2/3", text(preview, R.id.mPageTextView));

        swipeLeft(pager);
        assertEquals("3/3", text(preview, R.id.mPageTextView));

        preview.findViewById(R.id.mSaveTextView).performClick();
        assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
        // The saved copy keeps the source's file name and has the same bytes.
        assertArrayEquals(Files.readAllBytes(images[2].toPath()),
                Files.readAllBytes(new File(StorageUtils.getPicturesDir(), "IMG_3.png").toPath()));

        tap(pager);
        assertTrue(preview.isFinishing());
    }

    /** The picture dialog closes on a tap and tells its caller. */
    @Test
    public void pictureDialogTellsItsCallerWhenClosed() {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda set the flag.
        boolean[] dismissed = {false};
        new PictureDialog(chat, new File(app.getCacheDir(), "IMG_1.png").getPath())
                .setOnDismissListener(() -> dismissed[0] = true).show(chat.getWindow().getDecorView());
        // Clicking the popup's content view stands for the user's tap on the picture.
        shadowOf(app).getLatestPopupWindow().getContentView().performClick();
        assertTrue(dismissed[0]);
    }

    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        int y = view.getHeight() / 2;
        // The finger starts 10 px from the right edge and moves a sixth of the width in each of 5
        // steps, ending at 10 px. For a 360 px width: 350, 290, 230, 170, 110, 50, then up at 10.
        // That is well past half a page, so the pager turns.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() - 10, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    view.getWidth() - 10 - i * view.getWidth() / 6, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, y, 0));
        // One second on the looper clock lets the pager finish settling on the new page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A single tap in the middle, confirmed once the double-tap time has passed. */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // After a 50 ms press, 1 s passes the 300 ms double-tap timeout, so the tap is delivered
        // as a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
