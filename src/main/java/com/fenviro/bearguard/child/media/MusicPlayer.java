package com.fenviro.bearguard.child.media;

import android.media.MediaPlayer;

import java.io.File;

/**
 * 播放本地语音文件。状态通过 OnPlayCallback 回调：STATE_PLAYING 开始播放，
 * STATE_STOPPED 播放完成，STATE_ERROR 出错（此时 mp 可能为 null）。
 */
public class MusicPlayer {

    public static final int STATE_ERROR = -1;
    public static final int STATE_STOPPED = 0;
    public static final int STATE_PLAYING = 1;

    private MediaPlayer mMediaPlayer;
    private OnPlayCallback mOnPlayCallback;

    public void setOnPlayCallback(OnPlayCallback callback) {
        mOnPlayCallback = callback;
    }

    /**
     * isPlaying throws in some player states, which here count as not playing.
     */
    public boolean isPlaying() {
        try {
            return mMediaPlayer != null && mMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void play(File file) {
        // Any previous player is stopped and released first, so at most one plays at a time.
        stop();
        if (file == null || !file.exists()) {
            // A missing file reports STATE_ERROR with a null player.
            onStateChanged(null, STATE_ERROR);
            return;
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onStateChanged(mp, STATE_STOPPED);
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onStateChanged(mp, STATE_ERROR);
                // Returning true marks the error handled, so OnCompletionListener is not called as
                // well.
                return true;
            }
        });
        try {
            mMediaPlayer.setDataSource(file.getAbsolutePath());
            // prepare blocks the calling thread until the file is ready.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            onStateChanged(mMediaPlayer, STATE_PLAYING);
        } catch (Exception e) {
            e.printStackTrace();
            // mMediaPlayer stays set after a failure, and the next play or stop releases it.
            onStateChanged(mMediaPlayer, STATE_ERROR);
        }
    }

    public void stop() {
        if (mMediaPlayer != null) {
            MediaPlayer player = mMediaPlayer;
            // The field is cleared first, so isPlaying returns false even if stopping throws.
            mMediaPlayer = null;
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // Runs even when stop threw, so the native player is always freed.
            player.release();
        }
    }

    private void onStateChanged(MediaPlayer mp, int state) {
        if (mOnPlayCallback != null) {
            mOnPlayCallback.onStateChanged(mp, state);
        }
    }

    public interface OnPlayCallback {
        void onStateChanged(MediaPlayer mp, int state);
    }
}
