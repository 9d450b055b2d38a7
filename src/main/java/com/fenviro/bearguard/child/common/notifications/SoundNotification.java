/*
 * Plays one of two notification clips through one SoundPool kept in static fields. The first
 * playSound calls init, which builds the pool on the music stream, loads both raw clips and stores
 * their sample ids. A new background thread then waits for the load listener to fire before it
 * plays. The volume is read once in init, as the music stream's share of its maximum. release
 * frees the pool and clears every flag, so the next playSound runs init again. init and playSound
 * lock the class, and the flags the polling thread reads are volatile.
 */
package com.fenviro.bearguard.child.common.notifications;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.message.MsgConstants;
import com.fenviro.bearguard.child.util.ThreadUtils;

public class SoundNotification {

    /**
     * 初始化音频播放服务
     *
     * @param context
     */
    synchronized public static void init(Context context) {
        try {
            // The volume is read only here, so it keeps the level from the last init until release
            // is called.
            volume = getSystemVolume(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SoundPool.Builder builder = new SoundPool.Builder();
                // At most two sounds can play at the same time.
                builder.setMaxStreams(2);
                AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
                attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                builder.setAudioAttributes(attrBuilder.build());
                mSoundPool = builder.build();
            } else {
                mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
            }
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Any completed load sets this flag, for either clip and whatever its status.
                    isLoadCompleted = true;
                }
            });
            soundId_msg = mSoundPool.load(context, R.raw.msg, 5);
            soundId_system = mSoundPool.load(context, R.raw.system, 5);
            // Set only after both loads are queued; if anything above throws, the catch ignores it
            // and the next playSound calls init again.
            isInitialized = true;
        } catch (Throwable e) {
        }
    }

    /**
     * 通知音播放
     *
     * @param context
     * @param type
     */
    synchronized public static void playSound(final Context context, final int type) {
        if (!isInitialized) {
            init(context);
        }

        // Reached when init threw before the pool was built.
        if (mSoundPool == null) return;

        // After one wait has timed out, every later call stops here until release clears the flag.
        if (isInitFailure) return;

        new Thread() {
            @Override
            public void run() {
                super.run();
                // Sleeps 100 ms before each check; when checkCount reaches 100, on the 101st
                // check, about ten seconds in, the pool is marked as failed.
                int checkCount = 0;
                while (!isLoadCompleted) {
                    ThreadUtils.sleep(100);
                    if (checkCount++ >= 100) {
                        isInitFailure = true;
                        return;
                    }
                }

                try {
                    // Any type other than SOUND_SYSTEM plays the message clip, at priority 0 with
                    // no loop and normal rate.
                    mSoundPool.play(type == MsgConstants.SOUND_SYSTEM ? soundId_system : soundId_msg, volume, volume, 0, 0, 1);
                } catch (Throwable e) {
                }
            }
        }.start();

    }

    /**
     * 获取系统音量
     *
     * @param context
     * @return
     */
    public static float getSystemVolume(Context context) {
        // Stays at full volume when the service is missing or the query throws.
        float vol = 1;
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                // Example: level 6 of a maximum of 15 gives 0.4.
                vol = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC) / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }
        } catch (Throwable e) {
        }
        // A result outside 0 to 1 falls back to full volume.
        if (vol < 0 || vol > 1) {
            vol = 1;
        }
        return vol;
    }

    /**
     * 释放资源
     */
    public static void release() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        // With these cleared, the next playSound rebuilds the pool and waits for fresh loads.
        isInitialized = false;
        isLoadCompleted = false;
        isInitFailure = false;
    }

    private static SoundPool mSoundPool;

    /**
     * Guarded by the class lock that init and playSound hold.
     */
    private static boolean isInitialized = false;
    /**
     * Volatile because the SoundPool callback writes it while the polling thread reads it.
     */
    private static volatile boolean isLoadCompleted = false;
    /**
     * Written by the polling thread on timeout and read by playSound.
     */
    private static volatile boolean isInitFailure = false;

    private static float volume = 1;//音量
    private static int soundId_msg;//消息声音id
    private static int soundId_system;//系统声音id

}
