/*
 * Records microphone audio into a new AMR narrow-band file through one MediaRecorder held by a
 * process-wide singleton. startRecord begins a recording; stopRecord ends it and keeps the file,
 * and cancelRecord ends it and deletes the file. getRecordTime, getVoiceLevel, getRealTime and
 * getRecordPath read the shared state between those calls. The public methods synchronize on the
 * instance, and release is the only place the recorder is stopped and freed.
 */
package com.selrilia.qlink.manager;

import android.content.Context;
import android.media.MediaRecorder;

import com.selrilia.qlink.util.FileUtil;
import com.veldevel.lib.util.Log;

import java.io.File;

/**
 * 录音管理类，录制AMR格式的语音文件
 */
public class RecordManager {
    private static final String TAG = "RecordManager";
    private static RecordManager mInstance;
    private Context mContext;
    private MediaRecorder mMediaRecorder;
    private String mRecordPath;
    private long mStartTime;
    private long mStopTime;

    private RecordManager(Context context) {
        // Keeps only the application context, so the singleton never holds on to an activity.
        mContext = context.getApplicationContext();
    }

    public static RecordManager getInstance(Context context) {
        // Once the instance exists, the context passed on later calls is ignored.
        if (mInstance == null) {
            synchronized (RecordManager.class) {
                if (mInstance == null) {
                    mInstance = new RecordManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 开始录音
     *
     * @return 是否成功开始
     */
    public synchronized boolean startRecord() {
        // A recording that is still running is stopped first, and its file is kept, not deleted.
        release();
        // Each start gets a new path derived from the current time.
        mRecordPath = FileUtil.getRecordPath(mContext, System.currentTimeMillis());
        try {
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(mRecordPath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            // The start time is set only after start succeeds. mStopTime is reset to 0 so that
            // getRealTime returns 0 until stopRecord is called.
            mStartTime = System.currentTimeMillis();
            mStopTime = 0;
            return true;
        } catch (Exception e) {
            Log.e(TAG, "startRecord," + e.getMessage());
            release();
            // Removes any file the failed attempt left behind.
            new File(mRecordPath).delete();
            return false;
        }
    }

    /**
     * 已录制的时长(毫秒)
     */
    public synchronized long getRecordTime() {
        // mStartTime is 0 before any recording and after cancelRecord.
        if (mStartTime == 0) {
            return 0;
        }
        return System.currentTimeMillis() - mStartTime;
    }

    /**
     * 当前音量等级
     *
     * @param maxLevel 等级数
     * @return 0 ~ maxLevel-1
     */
    public synchronized int getVoiceLevel(int maxLevel) {
        int level = 0;
        if (mMediaRecorder != null) {
            try {
                // getMaxAmplitude returns the peak since its last call, up to 32767. For example,
                // with maxLevel 7 and an amplitude of 16384, the level is 7*16384/32768 = 3 in
                // integer division.
                level = maxLevel * mMediaRecorder.getMaxAmplitude() / 32768;
            } catch (Exception e) {
                level = 0;
            }
        }
        // Full amplitude gives 7*32767/32768 = 6, already below maxLevel. The min caps any larger
        // value, and the max keeps the result at 0 or above, so maxLevel 0 returns 0.
        return Math.max(0, Math.min(level, maxLevel - 1));
    }

    public synchronized String getRecordPath() {
        return mRecordPath;
    }

    public synchronized void stopRecord() {
        // The stop time is taken before release, so the time spent stopping the recorder is not
        // counted.
        mStopTime = System.currentTimeMillis();
        release();
    }

    /**
     * 录音文件的实际时长(毫秒)
     */
    public synchronized long getRealTime() {
        // For example, a start at 1000 and a stop at 4500 give 3500. While recording, mStopTime is
        // 0, which is below the start time, so the result is 0.
        if (mStartTime == 0 || mStopTime < mStartTime) {
            return 0;
        }
        return mStopTime - mStartTime;
    }

    /**
     * 取消录音，删除文件
     */
    public synchronized void cancelRecord() {
        release();
        // mRecordPath is null only before the first startRecord.
        if (mRecordPath != null) {
            new File(mRecordPath).delete();
        }
        // Only the start time is cleared, so both time getters return 0; mRecordPath still names
        // the deleted file.
        mStartTime = 0;
    }

    private void release() {
        if (mMediaRecorder != null) {
            try {
                // stop throws if the recorder received no valid audio, for example when it is
                // stopped right after start; the error is logged and release still runs.
                mMediaRecorder.stop();
            } catch (Exception e) {
                Log.e(TAG, "stop," + e.getMessage());
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }
}
