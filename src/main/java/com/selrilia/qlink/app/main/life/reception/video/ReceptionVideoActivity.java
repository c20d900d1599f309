/*
 * Shows the visitor text from the ReceptionChat, starts playback into the surface and opens the
 * robot's video stream on a new thread. Frames from QHService are fed to VideoPlayView once the
 * service is bound. The open thread and onDestroy share the stream handle through mVideoView,
 * reading and writing mStop and mVideoHandle under this activity's lock. A handle that arrives
 * after the screen stopped is closed by the open thread, and one stored before that is closed in
 * onDestroy. Constant.IS_RECEPTION_VIDEO_LIVE stays true from initData until onDestroy.
 */
package com.selrilia.qlink.app.main.life.reception.video;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.life.reception.reason.ReceptionReasonActivity;
import com.selrilia.qlink.app.service.QHService;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.chat.ReceptionChat;
import com.selrilia.qlink.util.CommonUtil;
import com.selrilia.qlink.view.VideoPlayView;
import com.veldevel.net.NetApi;
import com.veldevel.net.VideoHandle;
import com.veldevel.net.VideoInfo;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * A visitor at the robot: the robot's live video and the choice to receive the visitor or to
 * refuse, each with a reason (ReceptionReasonActivity). Only one such screen is open at a time;
 * started again (e.g. after a reason was sent) it comes back to the front. Closes on
 * "com.selrilia.chat.reception.finish".
 */
public class ReceptionVideoActivity extends BaseActivity implements View.OnClickListener, QHService.VideoDataUpdateListener {
    private SurfaceView mSurfaceView;
    private TextView mVisitorTv;
    private Button mAcceptBtn;
    private Button mRefuseBtn;
    private ImageView mBackImg;
    /**
     * Visitor request from the "chat" extra. Its from id is both the video device and the id
     * handed to the reason screen.
     */
    private ReceptionChat mChat;
    private VideoPlayView mVideoView;
    /**
     * Null until the binding connects and again after a disconnect; onDestroy checks it before
     * removing the listener.
     */
    private QHService mQHService;
    private CompositeDisposable mDisposable = new CompositeDisposable();

    public static void startActivity(Context context, ReceptionChat chat) {
        Intent intent = new Intent(context, ReceptionVideoActivity.class);
        intent.putExtra("chat", chat);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_reception_video);
        mSurfaceView = (SurfaceView) findViewById(R.id.reception_surface);
        mVisitorTv = (TextView) findViewById(R.id.reception_visitor);
        mAcceptBtn = (Button) findViewById(R.id.reception_accept);
        mRefuseBtn = (Button) findViewById(R.id.reception_refuse);
        mBackImg = (ImageView) findViewById(R.id.header_back_iv);
    }

    @Override
    protected void initListener() {
        mAcceptBtn.setOnClickListener(this);
        mRefuseBtn.setOnClickListener(this);
        mBackImg.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mFinishReceiver,
                new IntentFilter("com.selrilia.chat.reception.finish"));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // This is set before the null-chat check, so it is true even for a screen that finishes at
        // once; onDestroy clears it again.
        Constant.IS_RECEPTION_VIDEO_LIVE = true;
        setTitleText(R.string.reception);
        mChat = getIntent().getParcelableExtra("chat");
        // Without a chat nothing is started or bound, which is why onDestroy returns early while
        // mVideoView is null.
        if (mChat == null) {
            finish();
            return;
        }
        mVisitorTv.setText(mChat.getText());
        mVideoView = new VideoPlayView(this);
        mVideoView.mDeviceId = mChat.getFromId();
        mVideoView.mUserId = CommonUtil.getUid(this);
        mVideoView.mSurfaceView = mSurfaceView;
        // The play thread starts before the stream is opened, so it is running when frames begin
        // to arrive.
        mVideoView.startPlayThread();
        bindService(new Intent(this, QHService.class), mConnection, BIND_AUTO_CREATE);
        openVideo();
    }

    private void openVideo() {
        // Asks NetApi for channel 0 of the chat sender's video on a new thread, away from the main
        // thread.
        mDisposable.add(Flowable.just(mChat.getFromId()).map(new Function<Integer, VideoHandle>() {
            @Override
            public VideoHandle apply(Integer devUid) throws Exception {
                VideoInfo info = new VideoInfo();
                info.setChannel(0);
                info.setType(1);
                info.setStreamContents(1);
                info.setDev_id(devUid);
                VideoHandle handle = NetApi.getInstance().onOpenVideo(info);
                // A null handle becomes one with reason code Integer.MIN_VALUE, so later checks
                // see a non-zero code and never try to close it.
                if (handle == null) {
                    handle = new VideoHandle();
                    handle.setReasonCode(Integer.MIN_VALUE);
                }
                // Under the lock shared with onDestroy: while the screen has not stopped, the
                // handle is stored for onDestroy to close. Otherwise onDestroy has already read
                // the old value, so an opened handle is closed right here.
                synchronized (ReceptionVideoActivity.this) {
                    if (!mVideoView.mStop) {
                        mVideoView.mVideoHandle = handle;
                        return handle;
                    }
                }
                if (handle.getReasonCode() == 0) {
                    NetApi.getInstance().onCloseVideo(handle.getHandle());
                }
                return handle;
            }
        }).subscribeOn(Schedulers.newThread()).subscribe(new Consumer<VideoHandle>() {
            @Override
            public void accept(VideoHandle handle) throws Exception {
                mVideoView.mVideoHandle = handle;
            }
        }));
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mQHService = ((QHService.VideoBinder) service).getQhService();
            // This activity becomes the frame listener of the bound service.
            mQHService.setVideoDataUpdateListener(ReceptionVideoActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mQHService = null;
        }
    };

    @Override
    public void receiveVideoData(int handle, byte[] data, int len, int width, int height, int sec, int type) {
        // Frame data from QHService goes on unchanged to VideoPlayView.
        mVideoView.receiveByteData(handle, data, len, width, height, sec, type);
    }

    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast on the finish action closes the screen, whatever extras it carries.
            finish();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reception_accept:
                // Accept and refuse both open the reason screen; they differ only in the refuse
                // flag.
                ReceptionReasonActivity.startActivity(this, false, mChat.getFromId(), mChat);
                break;
            case R.id.reception_refuse:
                ReceptionReasonActivity.startActivity(this, true, mChat.getFromId(), mChat);
                break;
            case R.id.header_back_iv:
                finish();
                break;
        }
    }

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is cleared first, so it is false even when initData finished early.
        Constant.IS_RECEPTION_VIDEO_LIVE = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFinishReceiver);
        mDisposable.clear();
        // No video was set up and no service was bound when the chat was missing, so there is
        // nothing left to release.
        if (mVideoView == null) {
            return;
        }
        synchronized (this) {
            // Once mStop is set under the lock, a handle that arrives later is closed by the open
            // thread instead of being stored.
            mVideoView.mStop = true;
        }
        if (mQHService != null) {
            mQHService.removeVideoDataListener(this);
        }
        unbindService(mConnection);
        final VideoHandle handle;
        // The handle is read under the same lock after mStop is set, so it is closed either here
        // or by the open thread.
        synchronized (this) {
            handle = mVideoView.mVideoHandle;
        }
        // Only a handle with reason code 0 was opened. It is closed on a new thread, off the main
        // thread.
        if (handle != null && handle.getReasonCode() == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NetApi.getInstance().onCloseVideo(handle.getHandle());
                }
            }).start();
        }
    }
}
