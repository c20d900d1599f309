/*
 * Shows one album's track list and a player bar, and hands every user action to
 * XimalayaDetailPresenter. The robot's answers reach the screen as SettingParams through
 * setResult, while broadcasts of JniResponse go to the presenter's handleResponse. The presenter
 * reads and drives the views through the XimalayaDetailView getters, and its timer runs only
 * between onResume and onPause. mFlag, shared with the presenter through getFlag and setFlag,
 * holds whether playing is paused and picks the play button's icon.
 */
package com.selrilia.qlink.app.main.life.ximalaya.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.life.view.RefreshListView;
import com.selrilia.qlink.app.main.robot.sanboteye.VeldevelEyePresenter;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.manager.GlideApp;
import com.veldevel.net.SettingParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An album's tracks, played on the robot: a tap plays a track there (or pauses/resumes the one
 * playing); the player bar has previous, play/pause, next, stop, the position and the robot's
 * volume. The robot's player state ({"result":1,"index","pageSize","currPos" 0..100,"state" 1
 * playing}) and volume ({"volume","max_volume"}) are asked every 3 s while the screen is shown.
 */
public class XimalayaDetailActivity extends BaseActivity implements XimalayaDetailView, View.OnClickListener {
    private RefreshListView mListView;
    private View mPlayLayout;
    private SeekBar mPlaySeek;
    private SeekBar mVolumeSeek;
    private ImageView mPlayBtn;
    private String mAlbumName, mAlbumTag, mAlbumInfo, mAlbumId;
    /**
     * True while playing is paused; taps and accepted state answers set it, and the presenter
     * reads it through getFlag.
     */
    private boolean mFlag;
    private XimalayaDetailPresenter mPresenter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_ximalaya_detail);
        mListView = (RefreshListView) findViewById(R.id.album_track_list);
        mPlayLayout = findViewById(R.id.play_layout);
        mPlaySeek = (SeekBar) findViewById(R.id.play_seek);
        mVolumeSeek = (SeekBar) findViewById(R.id.volume_seek);
        mPlayBtn = (ImageView) findViewById(R.id.play_btn);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.header_back_iv).setOnClickListener(this);
        findViewById(R.id.album_info_btn).setOnClickListener(this);
        findViewById(R.id.play_pre).setOnClickListener(this);
        findViewById(R.id.play_next).setOnClickListener(this);
        findViewById(R.id.play_stop).setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);
        // The listeners reach mPresenter only when they fire, so they rely on initData having
        // created it.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPresenter.OnItemClick(position);
            }
        });
        mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.doRefresh();
            }

            @Override
            public void onLoadMore() {
                mPresenter.doLoadMore();
            }
        });
        // A drag sends one position, when the thumb is let go, not one per step.
        mPlaySeek.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mPresenter.playProgressChange(seekBar);
            }
        });
        mVolumeSeek.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mPresenter.onUpdateVolumeValue(seekBar.getProgress());
            }
        });
    }

    /**
     * Empty callbacks, so each seek bar overrides only onStopTrackingTouch.
     */
    private abstract static class SeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
    }

    @Override
    protected void initReceiver() {
        // Registered here and unregistered in onDestroy; LocalBroadcastManager only delivers
        // broadcasts sent inside this app.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(String.valueOf(26)));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mAlbumName = intent.getStringExtra("albumName");
        mAlbumTag = intent.getStringExtra("albumTag");
        mAlbumInfo = intent.getStringExtra("albumInfo");
        // A missing albumId becomes "", so getAlbumId and getData never get null.
        mAlbumId = intent.getStringExtra("albumId") == null ? "" : intent.getStringExtra("albumId");
        // The categoryName extra carries a string resource id; 0, which is also the value when the
        // extra is missing, falls back to the default title.
        int category = intent.getIntExtra("categoryName", 0);
        setTitleText(category == 0 ? getString(R.string.ximalaya) : getString(category));
        ((TextView) findViewById(R.id.album_name)).setText(mAlbumName);
        ((TextView) findViewById(R.id.album_tag)).setText(mAlbumTag);
        String image = intent.getStringExtra("albumImg");
        // The cover is loaded only for a non-empty URL; otherwise the layout's own image stays.
        if (!TextUtils.isEmpty(image)) {
            GlideApp.with(this).load(image).placeholder(R.mipmap.ic_launcher).into((ImageView) findViewById(R.id.album_img));
        }
        // currPos from the robot is 0..100, so the bar's max matches it.
        mPlaySeek.setMax(100);
        mPresenter = new XimalayaDetailPresenter(this, this);
        mPresenter.getData(mAlbumId, 1);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The response is passed on unchecked; the receiver's action filter is what selects
            // these broadcasts.
            mPresenter.handleResponse((JniResponse) intent.getParcelableExtra("response"));
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_iv:
                finish();
                break;
            case R.id.album_info_btn:
                // The presenter builds the Intent for the album info screen.
                startActivity(mPresenter.putExtra());
                break;
            case R.id.play_pre:
                mPresenter.handPreClick();
                break;
            case R.id.play_next:
                mPresenter.handNextClick();
                break;
            case R.id.play_stop:
                mPresenter.stopPlay();
                break;
            case R.id.play_btn:
                // mFlag true = paused: resume; else pause
                mPresenter.sendPauseCmd(mFlag);
                // The flag and the icon flip at once, before the robot answers, and the next
                // accepted state answer overwrites them; true shows icon_play and false shows
                // icon_stop.
                setFlag(!mFlag);
                mPlayBtn.setImageResource(mFlag ? R.mipmap.icon_play : R.mipmap.icon_stop);
                break;
        }
    }

    @Override
    public void setResult(Object obj) {
        // Answers that aren't SettingParams are ignored, and so are ones whose params aren't JSON.
        if (!(obj instanceof SettingParams)) {
            return;
        }
        SettingParams params = (SettingParams) obj;
        JSONObject json;
        try {
            json = new JSONObject(params.getParams());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        switch (params.getType()) {
            case 1049602:
                // Only a successful answer with a track index of 0 or more updates the bar; for
                // example, result 0 or index -1 leaves it as it is.
                if (json.optInt("result", -1) != 1 || json.optInt("index", -1) < 0) {
                    break;
                }
                mPresenter.handPlay(json);
                mPlayLayout.setVisibility(View.VISIBLE);
                // A missing currPos reads as 0, which puts the bar at its start.
                mPlaySeek.setProgress(json.optInt("currPos"));
                // State 1 is playing, so any other value, or a missing one read as 0, counts as
                // paused.
                setFlag(json.optInt("state") != 1);
                mPlayBtn.setImageResource(mFlag ? R.mipmap.icon_play : R.mipmap.icon_stop);
                break;
            case 1049604:
            case 1049605:
                mPresenter.handNext(params);
                break;
            case 1049601:
                mPresenter.handPosSet();
                break;
            case VeldevelEyePresenter.VELDEVEL_VOLUME_GET_REQUEST_CMD:
                // The volume bar changes only when the answer has max_volume. The max is set
                // before the progress because SeekBar clamps the progress to the current max.
                if (json.has("max_volume")) {
                    mVolumeSeek.setMax(json.optInt("max_volume"));
                    mVolumeSeek.setProgress(json.optInt("volume"));
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter polls only while the screen is in front; onPause stops it again.
        mPresenter.startTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.stopTimer();
    }

    @Override
    public void showViewDialog() {
        showDialog();
    }

    @Override
    public void closeViewDialog() {
        dismissDialog();
    }

    @Override
    public String getAlbumName() {
        return mAlbumName;
    }

    @Override
    public String getAlbumTag() {
        return mAlbumTag;
    }

    @Override
    public String getAlbumInfo() {
        return mAlbumInfo;
    }

    @Override
    public String getAlbumId() {
        return mAlbumId;
    }

    @Override
    public RefreshListView getRefreshView() {
        return mListView;
    }

    @Override
    public SeekBar getPlaySeekView() {
        return mPlaySeek;
    }

    @Override
    public ImageView getPlayBtn() {
        return mPlayBtn;
    }

    @Override
    public View getPlayLayout() {
        return mPlayLayout;
    }

    @Override
    public boolean getFlag() {
        return mFlag;
    }

    @Override
    public void setFlag(boolean flag) {
        mFlag = flag;
    }

    /**
     * Playing ended: the player bar goes away.
     */
    @Override
    public void release() {
        mPlaySeek.setProgress(0);
        mPlayLayout.setVisibility(View.GONE);
    }

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        // mPresenter exists only once initData has run.
        if (mPresenter != null) {
            // The timer is stopped before the presenter is closed.
            mPresenter.stopTimer();
            mPresenter.close();
        }
    }
}
