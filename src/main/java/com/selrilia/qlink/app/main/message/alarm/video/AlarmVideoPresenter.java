/*
 * Plays an alarm recording. downloadRec either finds the .rec file at its local path or asks for
 * it to be downloaded, and doInit starts playback once the file exists. Decoded frames reach the
 * VideoPlayView through receiveByteData, and it draws them on the view's surface. The surface
 * callbacks set the draw flag under the view's lock, so frames are drawn only while the surface
 * exists. stopRecordPlay ends NetApi playback, stops the draw thread and closes the presenter.
 */
package com.selrilia.qlink.app.main.message.alarm.video;

import android.content.Context;
import android.view.SurfaceHolder;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.VideoStateListener;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.view.VideoPlayView;
import com.veldevel.lib.util.FileUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.net.AlarmFileInfo;
import com.veldevel.net.NetApi;

import java.io.File;
import java.util.Calendar;

/**
 * 报警录像：下载.rec文件后交给NetApi回放，帧数据经QHService送到VideoPlayView绘制
 */
public class AlarmVideoPresenter extends BasePresenter {
    private static final String TAG = "AlarmVideoPresenter";

    /**
     * 报警录像文件的下载类型
     */
    public static final int FILE_TYPE_REC = 11;

    private IAlarmVideoView mView;
    private VideoPlayView mVideoView;
    private String mPath;
    /**
     * True from a successful playRecordFile until stopRecordPlay. It blocks a second start in
     * doInit, and before it is set switchPlayState and pausePlayBack do nothing.
     */
    private boolean mIsPlaying = false;

    public AlarmVideoPresenter(IAlarmVideoView view, Context context) {
        super(context);
        mView = view;
        mVideoView = new VideoPlayView(context);
        // 绘制线程随界面启动，画面在此之前就要有
        mVideoView.mSurfaceView = mView.getSurface();
        // surfaceChanged redraws the current bitmap, so after a resize the last frame is shown
        // again.
        mVideoView.mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                synchronized (mVideoView.mLock) {
                    mVideoView.mDraw = true;
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                mVideoView.drawVideoBitmap();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                synchronized (mVideoView.mLock) {
                    mVideoView.mDraw = false;
                }
            }
        });
    }

    public void setVideoStateListener(VideoStateListener listener) {
        mVideoView.mListener = listener;
    }

    /**
     * 下载录像文件，已存在时直接播放
     */
    public void downloadRec(AlarmFileInfo info) {
        // The path comes from the file's name and id, so the same recording maps to the same path
        // and a second open reuses the file.
        mPath = FileUtil.getDevPath(mContext, info.getFileName(), info.getFileId());
        if (new File(mPath).exists()) {
            doInit();
        } else {
            // The request gets a fresh seq. Playback does not start here: doInit has to be called
            // once the file is present.
            BroadcastManager.fileDownloadRequest(mContext, mView.getRobotId(), mPath, info.getFileId(), FILE_TYPE_REC, getSeq());
        }
    }

    /**
     * 文件已下载时初始化播放控件并开始回放，可重复调用
     */
    public void doInit() {
        // Returns quietly while playing, before downloadRec has set a path, or while the file is
        // absent, so it can be called on every download notice.
        if (mIsPlaying || mPath == null || !new File(mPath).exists()) {
            return;
        }
        mVideoView.mDeviceId = mView.getRobotId();
        mVideoView.mUserId = Constant.UID;
        play();
    }

    private void play() {
        // A nonzero result is an error code. The dialog closes either way.
        int result = NetApi.getInstance().playRecordFile(mPath);
        Log.i(TAG, "play, path=" + mPath + ",result=" + result);
        mView.closeDialog();
        if (result != 0) {
            mView.onFailed(ErrorMsgManager.getString(mContext, result));
            return;
        }
        mIsPlaying = true;
        // A new playback starts unpaused, so the button then shows the stop icon.
        mVideoView.mRecordPlayIsPaused = false;
        mView.showVideoPage();
        switchPlayBtnImage();
    }

    public void startPlayThread() {
        mVideoView.startPlayThread();
    }

    public void setStop() {
        mVideoView.mStop = true;
    }

    public void receiveByteData(int width, byte[] data, int len, int videoWidth, int videoHeight, int timeStamp, int frameType) {
        mVideoView.receiveByteData(width, data, len, videoWidth, videoHeight, timeStamp, frameType);
    }

    public void switchPlayBtnImage() {
        // The play icon shows when playback has finished or is paused, otherwise the stop icon.
        boolean showPlay = mView.isPlayComplete() || mVideoView.mRecordPlayIsPaused;
        mView.getPlayBtn().setImageResource(showPlay ? R.mipmap.icon_play : R.mipmap.icon_stop);
    }

    /**
     * 播放完成时重新播放，否则暂停/继续
     */
    public void switchPlayState() {
        if (!mIsPlaying) {
            return;
        }
        // After completion a tap plays the file again from the start through play. Otherwise
        // pauseRecordPlay switches between paused and running.
        if (mView.isPlayComplete()) {
            mView.setPlayComplete(false);
            play();
        } else {
            mVideoView.pauseRecordPlay();
        }
        switchPlayBtnImage();
    }

    public void switchSlience() {
        mVideoView.mIsSlience = !mVideoView.mIsSlience;
        mView.getSlienceBtn().setImageResource(mVideoView.mIsSlience ? R.mipmap.eye_sound_close : R.mipmap.eye_sound_open);
    }

    public void doCapture() {
        mVideoView.doRecordImage();
    }

    public void pausePlayBack() {
        // Acts only on running, unfinished, unpaused playback, so it never resumes a paused video.
        if (mIsPlaying && !mView.isPlayComplete() && !mVideoView.mRecordPlayIsPaused) {
            mVideoView.pauseRecordPlay();
            switchPlayBtnImage();
        }
    }

    public void stopRecordPlay() {
        // The NetApi stop is sent only while playing; the draw thread is stopped and the presenter
        // closed in every case.
        if (mIsPlaying) {
            NetApi.getInstance().stopPlayRecordFile();
            mIsPlaying = false;
        }
        setStop();
        close();
    }

    /**
     * @param sec 当前帧的时间戳（秒）
     */
    public void updateTimeLayout(int sec) {
        Calendar calendar = mView.getCurrentTime();
        // Multiplying by 1000L does the math in long: sec 3,000,000 gives 3,000,000,000 ms, beyond
        // the int range.
        calendar.setTimeInMillis(sec * 1000L);
        mView.getTimeLayout().setCurrentTime(calendar);
    }
}
