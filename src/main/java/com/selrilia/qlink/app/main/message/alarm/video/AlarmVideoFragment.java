/*
 * Plays back an alarm video for one robot. The arguments carry the device id and the alarm file
 * list. initData builds the presenter, binds QHService and asks the presenter to download the
 * first file behind a progress dialog, and a local broadcast for the download reply then triggers
 * the presenter's doInit. Once bound, the service delivers frames to receiveVideoData, which
 * forwards them to the presenter. Presenter callbacks for start, end, capture and position are
 * posted to a shared handler to update the surface, buttons and timeline, and lifecycle methods
 * start, stop, pause and release playback, the receiver and the binding.
 */
package com.selrilia.qlink.app.main.message.alarm.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseFragment;
import com.selrilia.qlink.app.service.QHService;
import com.selrilia.qlink.entity.VideoStateListener;
import com.selrilia.qlink.view.TimelineLayout;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.AlarmFileInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmVideoFragment extends BaseFragment implements IAlarmVideoView, View.OnClickListener,
        VideoStateListener,QHService.VideoDataUpdateListener{

    private RelativeLayout mVideoAlarmPage;
    private SurfaceView mSurfaceView;
    private ImageButton mCaptuteBtn;
    private ImageButton mPlayBtn;
    private ImageButton mSlienceBtn;
    private TimelineLayout mTimeLayout; //进度条
    private QHService mQHService;

    /**
     * Holds the alarm files from the arguments; it is null when they were missing or empty.
     */
    private List<AlarmFileInfo> mList;

    private AlarmVideoPresenter mPresenter;
    private int mDevId;
    /**
     * getCurrentTime hands out this same instance, so changes made through it are seen here.
     */
    private Calendar mCurrentTime = Calendar.getInstance();
    /**
     * Set true when playback ends and false when it starts, and setPlayComplete can also change
     * it; it holds whichever came last.
     */
    private boolean mIsPlayComplete;
    private static final String TAG = "AlarmVideoFragment";

    /**
     * Built with the no-argument Handler constructor during class initialisation, so it posts to
     * the looper of the thread that first loads this class. One instance is shared by every
     * fragment of this type.
     */
    public static final InteralHandler INTERAL_HANDLER =new InteralHandler();

    /**
     * Builds the arguments that initData reads, so the keys must match there. list must be an
     * ArrayList, or the cast throws ClassCastException.
     */
    public static Bundle getNewBundle(int devId, List<AlarmFileInfo> list) {
        Bundle bundle = new Bundle();
        bundle.putInt("dev_id", devId);
        bundle.putParcelableArrayList("list", (ArrayList<AlarmFileInfo>) list);
        return bundle;
    }

    /**
     * Connection for the QHService binding made in initData and released in onDestroy.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            QHService.VideoBinder binder = (QHService.VideoBinder)service;
            mQHService = binder.getQhService();
            // Because the listener is registered here, frames reach receiveVideoData only after
            // the service is bound.
            mQHService.setVideoDataUpdateListener(AlarmVideoFragment.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that onDestroy skips removing the listener from a service that is gone.
            mQHService = null;
        }
    };


    private BroadcastReceiver mAlarmVideoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action string must match the one registered in initReceiver; other actions are
            // ignored.
            if (String.valueOf("com.selrilia.qlink.file.download.response").equals(action)) {
                mPresenter.doInit();
            }
        }
    };

    private long mLastUpdateTime = 0;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.fragment_alarm_video, container, false);
        mVideoAlarmPage = (RelativeLayout) root.findViewById(R.id.video_alarm_page);
        mSurfaceView = (SurfaceView) root.findViewById(R.id.video_surface);
        mCaptuteBtn= (ImageButton) root.findViewById(R.id.capture_btn);
        mPlayBtn = (ImageButton) root.findViewById(R.id.play_btn);
        mSlienceBtn = (ImageButton) root.findViewById(R.id.slience_btn);
        mTimeLayout = (TimelineLayout) root.findViewById(R.id.playback_timebar_control);
        return root;
    }

    @Override
    protected void initListener() {
        mCaptuteBtn.setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);
        mSlienceBtn.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Registered with LocalBroadcastManager, so only broadcasts sent through it inside this
        // app arrive; onDestroy unregisters it.
        intentFilter.addAction(String.valueOf("com.selrilia.qlink.file.download.response"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mAlarmVideoReceiver, intentFilter);
    }

    @Override
    protected void readData(Bundle savedInstanceState) {

    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initData() {
        mPresenter = new AlarmVideoPresenter(this, getContext());
        // The presenter is created first because the receiver, click handler and lifecycle methods
        // all call it.
        mPresenter.setVideoStateListener(this);

        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, QHService.class);
            // Bound before the arguments are checked, so the binding exists even when no video is
            // shown, and onDestroy unbinds it in both cases.
            activity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            mDevId = bundle.getInt("dev_id");
            // An absent or empty list shows the no-video message and returns before any download
            // starts, leaving mList null.
            if (((ArrayList) bundle.getParcelableArrayList("list")) == null || bundle.getParcelableArrayList("list").size() == 0) {
                showMsg(getResources().getString(R.string.not_alarm_video));
                return;
            } else {
                mList = bundle.getParcelableArrayList("list");
            }
        }

        if(mList != null && !mList.isEmpty()){
            AlarmFileInfo info = mList.get(0);
            // Only the first alarm file is downloaded, and the dialog stays up until closeDialog
            // is called.
            showDialog();
            mPresenter.downloadRec(info);
        }
    }

    @Override
    public void showVideoPage() {
        mVideoAlarmPage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.capture_btn:
                mPresenter.doCapture();
                break;
            case R.id.play_btn:
                mPresenter.switchPlayState();
                break;
            case R.id.slience_btn:
                mPresenter.switchSlience();
                break;
            default:
                break;
        }
    }

    @Override
    public int getRobotId() {
        return mDevId;
    }

    @Override
    public ImageButton getCaptureBtn() {
        return mCaptuteBtn;
    }

    @Override
    public ImageButton getPlayBtn() {
        return mPlayBtn;
    }

    @Override
    public ImageButton getSlienceBtn() {
        return mSlienceBtn;
    }

    @Override
    public SurfaceView getSurface() {
        return mSurfaceView;
    }

    @Override
    public TimelineLayout getTimeLayout() {
        return mTimeLayout;
    }

    @Override
    public Calendar getCurrentTime() {
        return mCurrentTime;
    }

    @Override
    public void onVideoStart() {
        // The flag is set at once on the calling thread, while the surface and button changes wait
        // for the handler. The flag therefore already holds the new state when switchPlayBtnImage
        // runs.
        mIsPlayComplete = false;
        INTERAL_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // A transparent background lets the surface's content show through, and keeping
                // the screen on stops it dimming during playback.
                mSurfaceView.setBackgroundResource(R.color.colorTransparent);
                if (!mSurfaceView.getKeepScreenOn()) {
                    mSurfaceView.setKeepScreenOn(true);
                }
                mPresenter.switchPlayBtnImage();
            }
        });
    }

    @Override
    public void onVideoEnd() {
        mIsPlayComplete = true;
        INTERAL_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // After playback, the background goes back to black and the screen may time out
                // again.
                mSurfaceView.setBackgroundResource(R.color.colorBlack);
                if (mSurfaceView.getKeepScreenOn()) {
                    mSurfaceView.setKeepScreenOn(false);
                }
                mPresenter.switchPlayBtnImage();
            }
        });
    }

    @Override
    public void onRecordCheck() {
    }

    @Override
    public void onVideoPlayError() {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoRestart() {

    }

    @Override
    public void onCaptureFinish(final boolean isSuccess) {
        INTERAL_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(getActivity(), isSuccess ? getString(R.string.capture_success) : getString(R.string.capture_fail));
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused whenever the fragment leaves the foreground, and the surface is
        // covered by a black background.
        mPresenter.pausePlayBack();
        mSurfaceView.setBackgroundResource(R.color.colorBlack);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases in the reverse order of setup: the receiver, then playback, then the service
        // listener if still bound, then the binding.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAlarmVideoReceiver);
        mPresenter.stopRecordPlay();
        if(mQHService != null){
            mQHService.removeVideoDataListener(this);
        }

        Activity activity = getActivity();
        if (activity != null) {
            activity.unbindService(mConnection);
        }
    }

    @Override
    public void receiveVideoData(int width, byte[] data, int timeStamp, int length, int bigVideo, int videoWidth, int VideoHeight) {
        mPresenter.receiveByteData(width, data, timeStamp, length, bigVideo, videoWidth, VideoHeight);
    }

    @Override
    public void onPlayPosition(final int sec) {
        // Limits timeline updates to one per second, and positions that arrive sooner are dropped,
        // not queued. Example: after an update at time T, calls at T+400 and T+999 are dropped and
        // one at T+1000 passes. Math.abs makes a clock set back by over a second count as elapsed
        // time, instead of blocking updates until the clock catches up.
        if (Math.abs(System.currentTimeMillis() - mLastUpdateTime) < 1000) {
            return;
        }
        mLastUpdateTime = System.currentTimeMillis();
        INTERAL_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                mPresenter.updateTimeLayout(sec);
            }
        });
    }

    @Override
    public boolean isPlayComplete() {
        return mIsPlayComplete;
    }

    @Override
    public void setPlayComplete(boolean isPlayComplete) {
            mIsPlayComplete = isPlayComplete;
    }



    /**
     * Adds nothing to Handler; it only gives the shared static handler its own type.
     */
    private static class InteralHandler extends Handler{

    }

    @Override
    public void closeDialog() {
        dismissDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the fragment becomes visible the presenter is asked to start its play thread,
        // and onStop tells it to stop through setStop.
        mPresenter.startPlayThread();
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.setStop();
    }
}
