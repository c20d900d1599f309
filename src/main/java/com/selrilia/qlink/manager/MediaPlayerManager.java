/*
 * Keeps one shared MediaPlayer for app sounds and voice clips. setAssertData or setData releases
 * any earlier player and prepares a new one synchronously; start, pause and stop then drive it,
 * and close releases it. The methods that touch the player are synchronized on the one instance,
 * so calls from different threads run one at a time. The OnPlayListener's onCompletion fires in
 * three cases: when playback ends, when a playing player is stopped or replaced, and on a player
 * error. Callers can treat all three as "playback finished".
 */
package com.selrilia.qlink.manager;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.veldevel.lib.util.Log;

import java.io.File;
import java.io.IOException;

public class MediaPlayerManager implements MediaPlayer.OnCompletionListener
        , MediaPlayer.OnErrorListener {
    private static final String TAG = "MediaPlayerManager";
    private static MediaPlayerManager mInstance;
    private MediaPlayer mMediaPlayer;
    /**
     * Only setData sets this. setAssertData leaves it alone, so getPath and getSize keep reporting
     * the last url given to setData.
     */
    private String mPath;
    private OnPlayListener mListener;

    private MediaPlayerManager() {
    }

    public static MediaPlayerManager getInstance() {
        if (mInstance == null) {
            synchronized (MediaPlayerManager.class) {
                if (mInstance == null) {
                    mInstance = new MediaPlayerManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Plays a file packed in the app's assets. It opens the asset as a descriptor and passes its
     * start offset and length, because the asset sits inside the package file and has no path of
     * its own. On IOException the half-built player is released and mMediaPlayer stays null, so
     * later start, pause and isPlaying calls do nothing.
     */
    public synchronized void setAssertData(Context context, String path) {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                if (mListener != null) {
                    mListener.onCompletion();
                }
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        AssetFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = context.getAssets().openFd(path);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            // A looping asset keeps repeating until stop or close, so the player's own completion
            // callback does not end this kind of playback.
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = null;
        } finally {
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Calls prepare synchronously, so a network url blocks the calling thread until the player is
     * ready. A playing player is stopped and the listener told before it is released. A paused
     * player is released without any notice.
     */
    public synchronized void setData(String url) {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                if (mListener != null) {
                    mListener.onCompletion();
                }
            }
            mMediaPlayer.release();
        }
        mPath = url;
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Synchronized like the other accessors, so it never sees a value half-way through setData.
     */
    public synchronized String getPath() {
        return mPath;
    }

    public synchronized boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public synchronized void start() {
        Log.i(TAG, "start");
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    public synchronized void stop() {
        Log.i(TAG, "stop");
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            if (mListener != null) {
                mListener.onCompletion();
            }
        }
    }

    public synchronized void pause() {
        Log.i(TAG, "pause");
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    /**
     * 语音播放时长
     *
     * @return 单位(秒)
     */
    public synchronized int getDuration() {
        // Converts MediaPlayer's milliseconds to whole seconds and drops the fraction. For
        // example, 2500 ms gives 2.5F, which casts to 2.
        return mMediaPlayer != null ? (int) (mMediaPlayer.getDuration() / 1000F) : 0;
    }

    public synchronized long getSize() {
        // Treats mPath as a local file. File.length returns 0 for a file that does not exist.
        if (TextUtils.isEmpty(mPath)) {
            return 0;
        }
        File file = new File(mPath);
        return file.length();
    }

    public synchronized void close() {
        Log.i(TAG, "close");
        // stop runs first so that a playing sound reports completion before the player is
        // released.
        stop();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i(TAG, "onCompletion");
        if (mListener != null) {
            mListener.onCompletion();
        }
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        Log.i(TAG, "onError");
        if (mListener != null) {
            mListener.onCompletion();
            return true;
        }
        return false;
    }

    public interface OnPlayListener {
        void onCompletion();
    }

    public void setOnPlayListener(OnPlayListener listener) {
        mListener = listener;
    }
}
