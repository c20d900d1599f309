/*
 * Serves as the view of StrategyEditPresenter. The presenter gets the intent, touches on the
 * intrusion editor, answers arriving as local broadcasts and video frames relayed from QHService.
 * It calls back through IStrategyEditView to show paths, the loading state and the dialog.
 * Playback follows the lifecycle: onResume starts it, while onPause stops it and cancels any
 * pending retry. onDestroy releases the receiver, the service listener and finally the presenter.
 * The direction radio buttons map to modes 1 to 3 on the boundary editor.
 */
package com.selrilia.qlink.app.main.life.safehome.protectstrategy.strategyedit;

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
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.service.QHService;
import com.selrilia.qlink.entity.DefenceCrossBoundaryBean;
import com.selrilia.qlink.entity.DefenceIntrudeBean;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.entity.VideoStateListener;

/**
 * Edits a protect strategy of a robot ("deviceinfo") over its live video: the intrusion area
 * ("strategytype" "type_ruqin") or the boundary line and its crossing direction (any other type).
 * Saving sends it to the robot; once the robot has it, the screen returns RESULT_OK with "type".
 */
public class StrategyEditActivity extends BaseActivity implements IStrategyEditView, View.OnClickListener,
        QHService.VideoDataUpdateListener, VideoStateListener {
    /**
     * Index i holds the radio button for direction mode i + 1; for example, strategy_direction_2
     * is mode 2.
     */
    private static final int[] DIRECTION_IDS = {R.id.strategy_direction_1, R.id.strategy_direction_2, R.id.strategy_direction_3};
    private StrategyEditPresenter mPresenter;
    private SurfaceView mSurfaceView;
    private RuQinEditView mRuQinView;
    private YueJieSettingView mYueJieView;
    private RadioGroup mDirections;
    private View mLoadingLayout;
    private ImageView mLoadingImage;
    private TextView mLoadingText;
    /**
     * True between onPause and onResume; the presenter reads it through isPaused.
     */
    private boolean mPaused;
    private QHService mQHService;
    private Handler mHandler = new Handler();
    /**
     * Retry posted by waitForLoading. It is removed on pause and on destroy so it cannot restart
     * playback on a hidden or closed screen.
     */
    private Runnable mRetry = new Runnable() {
        @Override
        public void run() {
            mPresenter.beginPlayVideo();
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_strategy_edit);
        mSurfaceView = (SurfaceView) findViewById(R.id.strategy_surface);
        mRuQinView = (RuQinEditView) findViewById(R.id.strategy_ruqin);
        mYueJieView = (YueJieSettingView) findViewById(R.id.strategy_yuejie);
        mDirections = (RadioGroup) findViewById(R.id.strategy_directions);
        mLoadingLayout = findViewById(R.id.loading_layout);
        mLoadingImage = (ImageView) findViewById(R.id.loading_image);
        mLoadingText = (TextView) findViewById(R.id.loading_text);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.header_back_iv).setOnClickListener(this);
        findViewById(R.id.strategy_save).setOnClickListener(this);
        mRuQinView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch is consumed and passed to the presenter rather than handled by the
                // editor view itself.
                mPresenter.touchEditView(event);
                return true;
            }
        });
        mDirections.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Finds the index of the checked id. An id not in the array, such as -1 when the
                // group is cleared, leaves the direction unchanged.
                for (int i = 0; i < DIRECTION_IDS.length; i++) {
                    if (DIRECTION_IDS[i] == checkedId) {
                        mYueJieView.setDirection(i + 1);
                    }
                }
            }
        });
    }

    @Override
    protected void initReceiver() {
        // Answers come as local broadcasts on action "26" and are handed to the presenter.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(String.valueOf(26)));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The presenter is created and reads the intent before the play thread starts and the
        // service is bound. Frames therefore only begin reaching it after it exists.
        mPresenter = new StrategyEditPresenter(this, this);
        mPresenter.doInit(getIntent());
        mPresenter.setVideoStateListener(this);
        mPresenter.startPlayThread();
        bindService(new Intent(this, QHService.class), mConnection, BIND_AUTO_CREATE);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JniResponse response = intent.getParcelableExtra("response");
            // Every response goes to the presenter; no seq filtering happens here.
            if (response != null) {
                mPresenter.solveStrategyModeParam(response);
            }
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mQHService = ((QHService.VideoBinder) service).getQhService();
            mQHService.setVideoDataUpdateListener(StrategyEditActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mQHService = null;
        }
    };

    @Override
    public void receiveVideoData(int handle, byte[] data, int len, int width, int height, int sec, int type) {
        // Relays each frame from QHService to the presenter unchanged.
        mPresenter.solveByteDataFromNet(handle, data, len, width, height, sec, type);
    }

    /**
     * The first picture is shown: the loading state goes away.
     */
    @Override
    public void onVideoStart() {
        // View changes are posted to the UI thread, so this callback works from whatever thread
        // calls it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingImage.clearAnimation();
                mLoadingLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onVideoEnd() {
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
    public void onRecordCheck() {
    }

    @Override
    public void onCaptureFinish(boolean isSuccess) {
    }

    @Override
    public void onPlayPosition(int position) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPaused = false;
        // Playback starts again on every resume, including the first one after initData.
        mPresenter.beginPlayVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
        // The pending retry is cancelled before stopping so it cannot restart the video while the
        // screen is paused.
        removeDelayCallBacks();
        mPresenter.setStop();
        mPresenter.stopPlay();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_back_iv) {
            finish();
        } else if (v.getId() == R.id.strategy_save) {
            // Save hands the edited shape to the presenter, which sends it to the robot.
            mPresenter.setModeParam();
        }
    }

    @Override
    public void setTitle(String title) {
        setTitleText(title);
    }

    @Override
    public void setRuQinMode(boolean isRuQinMode) {
        mRuQinView.setVisibility(isRuQinMode ? View.VISIBLE : View.GONE);
        mYueJieView.setVisibility(isRuQinMode ? View.GONE : View.VISIBLE);
        mDirections.setVisibility(isRuQinMode ? View.GONE : View.VISIBLE);
    }

    @Override
    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    @Override
    public void showDialog() {
        super.showDialog();
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }

    @Override
    public void removeDelayCallBacks() {
        mHandler.removeCallbacks(mRetry);
    }

    @Override
    public boolean isPaused() {
        return mPaused;
    }

    /**
     * After a failed open the video is tried again a little later.
     */
    @Override
    public void waitForLoading() {
        // The retry runs 5000 ms later unless removeDelayCallBacks cancels it first.
        mHandler.postDelayed(mRetry, 5000);
    }

    @Override
    public View getLoadingLayout() {
        return mLoadingLayout;
    }

    @Override
    public ImageView getLoadingImage() {
        return mLoadingImage;
    }

    @Override
    public TextView getLoadingText() {
        return mLoadingText;
    }

    @Override
    public RuQinEditor getRuQinEditView() {
        return mRuQinView;
    }

    @Override
    public YueJieEditor getYueJieSetting() {
        return mYueJieView;
    }

    @Override
    public int getYueJieMode() {
        return mYueJieView.getDirection();
    }

    @Override
    public void setModePath(DefenceIntrudeBean pathBean) {
        mRuQinView.setPath(pathBean);
    }

    @Override
    public void setModePath(DefenceCrossBoundaryBean pathBean) {
        mYueJieView.setPath(pathBean);
    }

    @Override
    public void setCurrentDirectionMode(int mode) {
        mYueJieView.setDirection(mode);
        // Modes outside 1 to 3 still reach the editor but check no radio button. For example, mode
        // 3 checks DIRECTION_IDS[2], and its change listener then sets the same mode again.
        if (mode >= 1 && mode <= DIRECTION_IDS.length) {
            mDirections.check(DIRECTION_IDS[mode - 1]);
        }
    }

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The retry is removed and the frame listener detached before unbinding, so nothing calls
        // the presenter after close, which comes last.
        removeDelayCallBacks();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        if (mQHService != null) {
            mQHService.removeVideoDataListener(this);
        }
        unbindService(mConnection);
        mPresenter.close();
    }
}
