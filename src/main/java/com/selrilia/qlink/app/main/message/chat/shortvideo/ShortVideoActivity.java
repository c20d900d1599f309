/*
 * Plays a chat video, downloading it first when no local file exists. initData picks the path,
 * then either plays at once or shows a progress dialog and broadcasts a download request tagged
 * with a fresh sequence number. The receiver registered in initReceiver matches replies by that
 * number, plays the file on success and shows the mapped error otherwise. When looping is
 * requested, each completion restarts playback.
 */
package com.selrilia.qlink.app.main.message.chat.shortvideo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.entity.chat.VideoChat;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.util.FileUtil;
import com.veldevel.lib.util.AndroidUtil;

import java.io.File;

/**
 * 播放小视频，本地没有时先下载
 */
public class ShortVideoActivity extends BaseActivity {
    private static final String TAG = "ShortVideoActivity";

    /**
     * 视频文件下载类型
     */
    private static final int FILE_TYPE = 2;

    private VideoView mVideoView;
    /**
     * Local video path, either the chat's own or one built from the video name; it is also where
     * the download is asked to write the file.
     */
    private String mPath;
    /**
     * Sequence number of the pending download; replies carrying any other number belong to other
     * requests.
     */
    private long mSeq;

    /**
     * @param loop 是否循环播放
     */
    public static void startPlayActivity(Activity activity, VideoChat videoChat, boolean loop) {
        Intent intent = new Intent(activity, ShortVideoActivity.class);
        intent.putExtra("video_chat", videoChat);
        intent.putExtra("loop", loop);
        activity.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_short_video);
        mVideoView = (VideoView) findViewById(R.id.short_video_vv);
    }

    @Override
    protected void initListener() {
        mVideoView.setMediaController(new MediaController(this));
        // Without the loop flag no completion listener is set and playback stops at the end.
        if (getIntent().getBooleanExtra("loop", false)) {
            mVideoView.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(android.media.MediaPlayer mp) {
                    mVideoView.start();
                }
            });
        }
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter("com.selrilia.qlink.file.download.response");
        LocalBroadcastManager.getInstance(this).registerReceiver(mDownloadReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        VideoChat videoChat = getIntent().getParcelableExtra("video_chat");
        if (videoChat == null) {
            finish();
            return;
        }
        mPath = videoChat.getVideoPath();
        // An empty video path falls back to a path derived from the video name.
        if (TextUtils.isEmpty(mPath)) {
            mPath = FileUtil.getVideoFilePath(this, videoChat.getVideoName());
        }
        if (new File(mPath).exists()) {
            play();
        } else {
            showDialog();
            mSeq = AndroidUtil.getSEQ();
            // Asks for the file to be written to mPath; the reply comes back as a local broadcast
            // handled by mDownloadReceiver.
            BroadcastManager.fileDownloadRequest(this, mPath, videoChat.getVideoId(), FILE_TYPE, mSeq);
        }
    }

    private void play() {
        mVideoView.setVideoPath(mPath);
        mVideoView.start();
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the reply carrying this screen's sequence number is handled.
            if (intent.getLongExtra("seq", -1) != mSeq) {
                return;
            }
            int result = intent.getIntExtra("result", -1);
            // Result 0 means the file is ready; any other code is turned into a message.
            if (result == 0) {
                dismissDialog();
                play();
            } else {
                onFailed(ErrorMsgManager.getString(ShortVideoActivity.this, result));
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Receiver removed and playback stopped before the base class finishes destroying the
        // screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownloadReceiver);
        mVideoView.stopPlayback();
        super.onDestroy();
    }
}
