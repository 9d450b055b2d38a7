package com.fenviro.bearguard.child.common.notifications;

import android.app.Application;
import android.media.SoundPool;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.TestSupport;
import com.fenviro.bearguard.child.message.MsgConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoundNotificationTest {

    /** Each notice type plays its own loaded sample once loading completes. */
    @Test
    public void playsTheLoadedSampleOfEachType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The pool is static. Releasing before init makes the pool read below this test's own.
        SoundNotification.release();
        SoundNotification.init(app);
        // The private static pool is read by reflection so its loads can be marked complete.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getStaticField(SoundNotification.class, "mSoundPool"));
        // Both samples are marked loaded before anything is played.
        pool.notifyResourceLoaded(R.raw.msg, true);
        pool.notifyResourceLoaded(R.raw.system, true);

        SoundNotification.playSound(app, MsgConstants.SOUND_SYSTEM);
        // Playback may happen off the calling thread, so the test polls for it.
        assertTrue(TestSupport.waitFor(() -> pool.wasResourcePlayed(R.raw.system)));
        SoundNotification.playSound(app, MsgConstants.SOUND_MESSAGE);
        assertTrue(TestSupport.waitFor(() -> pool.wasResourcePlayed(R.raw.msg)));
    }
}
