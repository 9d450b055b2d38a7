package com.fenviro.bearguard.child.application;

import android.app.Application;

import com.fenviro.bearguard.child.TestSupport;
import com.fenviro.bearguard.child.activity.AboutActivity;
import com.fenviro.bearguard.child.activity.LockActivity;
import com.fenviro.bearguard.child.common.GuardArgs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuardAppTest {

    private Application app;

    @Before
    public void setUp() {
        app = (Application) TestSupport.device();
        // The static flag outlives a test in the same process, so it is reset and no lock screen
        // is marked as showing.
        ReflectionHelpers.setStaticField(LockActivity.class, "isShowing", false);
    }

    /** The app coming back to the front locks again while the parent's lock is on. */
    @Test
    public void relocksWhenBroughtToFrontInLockMode() {
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        // Opening a screen with the lock off starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        about.pause().stop();
        // The lock is turned on only while the screen is stopped, so the lock screen comes from
        // the return to the front.
        GuardArgs.setLockScreen(true);
        about.start();
        assertEquals(LockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
