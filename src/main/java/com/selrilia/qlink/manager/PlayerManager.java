/*
 * Wraps one MediaPlayer that plays an asset file in a loop. setAssertData releases any earlier
 * player and prepares a new one, start plays it, stop halts it and close releases it. Every public
 * method is synchronized on the instance, so the player field is not swapped while another call is
 * using it.
 */
package com.selrilia.qlink.manager;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.veldevel.lib.util.Log;

import java.io.IOException;

/**
 * 播放assets中的音频（如铃声），循环播放直到停止。每个使用者一个实例
 */
public class PlayerManager {
    private static final String TAG = "PlayerManager";
    private MediaPlayer mMediaPlayer;

    public synchronized void setAssertData(Context context, String path) {
        // The old player is stopped and released first, so switching assets never leaves two
        // players holding audio resources.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        try {
            AssetFileDescriptor fileDescriptor = context.getAssets().openFd(path);
            mMediaPlayer = new MediaPlayer();
            try {
                // The offset and length select this asset's bytes inside the packed APK file.
                mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            } finally {
                // Closed whether or not setDataSource succeeds.
                fileDescriptor.close();
            }
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare runs synchronously, so start can be called right after this method returns.
            mMediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the field is left null, so later start and stop calls do nothing.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = null;
        }
    }

    public synchronized void start() {
        Log.i(TAG, "start");
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    public synchronized void stop() {
        Log.i(TAG, "stop");
        // A stopped MediaPlayer must be prepared again before it can play, and nothing here does
        // that, so playing again after stop needs a new setAssertData call.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
    }

    public synchronized void close() {
        Log.i(TAG, "close");
        // Halts a playing player before it is released.
        stop();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
