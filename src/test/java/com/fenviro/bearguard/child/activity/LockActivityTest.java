package com.fenviro.bearguard.child.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.TestSupport;
import com.fenviro.bearguard.child.app.bean.App;
import com.fenviro.bearguard.child.app.bean.AppPolicy;
import com.fenviro.bearguard.child.app.constants.AppStateType;
import com.fenviro.bearguard.child.common.CommonData;
import com.fenviro.bearguard.child.common.GuardArgs;
import com.fenviro.bearguard.child.common.GuardController;
import com.fenviro.bearguard.child.common.phone.PhoneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    @Before
    public void setUp() {
        TestSupport.device();
        // sourceApps is static and outlives a test, so each test starts from an empty list.
        CommonData.sourceApps.clear();
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Tiles come straight from the adapter, so every item is counted, including ones the
            // grid has not laid out.
            View tile = grid.getAdapter().getView(i, null, grid);
            names.add(((TextView) tile.findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /**
     * The lock screen offers the app market and the apps the parent allows while locked, above
     * the dock; Back keeps it, and the dock's phone opens the family numbers.
     */
    @Test
    public void showsLockAppsAndDockAndHoldsOnBack() {
        // Only 词典 is normal and has the flag set to true. 游戏 lacks the flag, 视频 is disabled and 相机
        // has no policy, so the grid holds the market tile and 词典.
        CommonData.sourceApps.addAll(Arrays.asList(
                new App("词典", "com.example.dict", new AppPolicy(AppStateType.STATE_NORMAL, true, null)),
                new App("游戏", "com.example.game", new AppPolicy(AppStateType.STATE_NORMAL)),
                new App("视频", "com.example.video", new AppPolicy(AppStateType.STATE_DISABLED, true, null)),
                new App("相机", "com.example.camera")));
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        GridView apps = lock.findViewById(R.id.mAppGridView);
        GridView dock = lock.findViewById(R.id.mMainGridView);
        assertEquals(Arrays.asList("应用", "词典"), names(apps));
        assertEquals(Arrays.asList("拨号", "信息", "设置", "守护浏览器", "我"), names(dock));

        // Back is sent as both its down and up events, the way a real key press arrives.
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(lock.isFinishing());

        GuardArgs.setLockScreen(true);
        // Position 0 of the dock is 拨号.
        dock.performItemClick(null, 0, 0);
        assertEquals(PhoneActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    /** Only the app itself unlocks: another app's unlock broadcast leaves the lock screen up. */
    @Test
    public void onlyTheAppUnlocks() throws Exception {
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        TestSupport.installApp("其他", "com.example.other");
        // The unlock action is broadcast from another installed package's context, so the sender
        // is not this app.
        lock.createPackageContext("com.example.other", 0).sendBroadcast(new Intent("action.screen.unlock"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lock.isFinishing());
        // The app's own call is the path that closes the lock screen.
        GuardController.showGuardWindow(lock, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lock.isFinishing());
    }
}
