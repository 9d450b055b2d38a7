package com.fenviro.bearguard.child.media;

import android.os.Looper;

import com.fenviro.bearguard.child.TestSupport;
import com.fenviro.bearguard.child.storage.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checks that SpeakerManager decides on recording length only from main-looper time between start
 * and stop.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerManagerTest {

    @Before
    public void setUp() {
        TestSupport.device();
    }

    /**
     * A recording let go of at once is refused and its file deleted; one of 3 s is kept.
     */
    @Test
    public void tooShortRecordingIsRefused() throws Exception {
        // With 0 ms, no looper time passes between start and stop.
        SpeakerManager speaker = record(0);
        assertTrue(speaker.isTimeTooShort());
        assertFalse(speaker.getSoundFile().exists());

        speaker = record(3000);
        assertFalse(speaker.isTimeTooShort());
        // The time is in whole seconds: 3000 ms gives 3.
        assertEquals(3, speaker.getSoundTime());
        assertTrue(speaker.getSoundFile().exists());
    }

    /**
     * Records into the chat voice folder for the given time; the file stands for what the
     * recorder wrote (Robolectric's MediaRecorder writes nothing).
     */
    private SpeakerManager record(long millis) throws Exception {
        // The length is in the name, so the two recordings in one test use separate files.
        File file = new File(StorageUtils.getMsgVoiceDir(), "voice" + millis + ".aac");
        // The file exists before recording, so a missing file afterwards means the manager deleted
        // it.
        new FileOutputStream(file).close();
        SpeakerManager speaker = new SpeakerManager();
        speaker.setSoundFile(file);
        speaker.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        speaker.stop();
        return speaker;
    }
}
