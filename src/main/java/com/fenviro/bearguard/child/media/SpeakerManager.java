package com.fenviro.bearguard.child.media;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;

/**
 * 录制 AAC 语音到 setSoundFile 指定的文件，最长 60 秒，不足 1 秒视为太短。
 */
public class SpeakerManager {

    private static final int MAX_TIME = 60 * 1000;
    private static final int MIN_TIME = 1000;

    private MediaRecorder mRecorder;
    private File mSoundFile;
    private long mStartTime;
    /** 录音时长（毫秒），stop 后有效 */
    private long mDuration;
    private boolean isMaxReached;

    public void setSoundFile(File file) {
        mSoundFile = file;
    }

    public File getSoundFile() {
        return mSoundFile;
    }

    /**
     * setSoundFile must be called first. A null file throws inside the try, and the recorder is
     * then released.
     */
    public void start() {
        mDuration = 0;
        isMaxReached = false;
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // MediaRecorder needs the source, then the format, then the encoder, all before
            // prepare.
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mSoundFile.getAbsolutePath());
            mRecorder.setMaxDuration(MAX_TIME);
            mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    // 到达最长时长时系统已停止录音
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        isMaxReached = true;
                    }
                }
            });
            mRecorder.prepare();
            mRecorder.start();
            // Uses elapsedRealtime, so changing the wall clock does not affect the duration.
            mStartTime = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            e.printStackTrace();
            // After a failure mRecorder is null, so a later stop() returns at once.
            release();
            deleteSoundFile();
        }
    }

    /**
     * 太短或录音失败时删除文件
     */
    public void stop() {
        if (mRecorder == null) {
            return;
        }
        // Capped because time keeps passing after the automatic stop. Stopping at 75 s records
        // 60000 ms.
        mDuration = Math.min(SystemClock.elapsedRealtime() - mStartTime, MAX_TIME);
        boolean isSuccess = true;
        try {
            // Throws when nothing usable was recorded or the recorder already stopped at MAX_TIME.
            // Only the latter counts as success.
            mRecorder.stop();
        } catch (RuntimeException e) {
            // 刚开始就停止时没有有效数据
            isSuccess = isMaxReached;
        }
        release();
        // A recording under MIN_TIME, e.g. 800 ms, is deleted even when stop succeeded.
        if (!isSuccess || isTimeTooShort()) {
            deleteSoundFile();
        }
    }

    public boolean isTimeTooShort() {
        return mDuration < MIN_TIME;
    }

    /**
     * 录音时长（秒），四舍五入
     */
    public long getSoundTime() {
        // Rounds half up: 1499 ms gives 1 s and 1500 ms gives 2 s.
        return (mDuration + 500) / 1000;
    }

    private void release() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void deleteSoundFile() {
        if (mSoundFile != null && mSoundFile.exists()) {
            mSoundFile.delete();
        }
    }
}
