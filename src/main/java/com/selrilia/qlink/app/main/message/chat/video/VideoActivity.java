/*
 * Runs one audio or video call screen, either as caller (STATE_REQUEST) or as callee
 * (STATE_RESPONSE), with a LivePresenter handling the signalling and rendering while the activity
 * implements IVideoView to show the state. initData reads the launch extras and requests camera
 * and audio permission; on grant the presenter starts the call and a 40-second timeout is armed. A
 * local broadcast receiver turns heartbeat, close and chat-message broadcasts into presenter calls
 * and UI changes. Two Timers work alongside the UI thread: one counts the call duration into
 * mSecond and the other ends the call on timeout, and both post their work to the UI thread.
 * Leaving the screen puts up a floating bubble and a notification, which onNewIntent, initData and
 * onDestroy remove again.
 */
package com.selrilia.qlink.app.main.message.chat.video;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.NewBitmapManager;
import com.selrilia.qlink.manager.NotificationManager;
import com.selrilia.qlink.util.CommonUtil;
import com.selrilia.qlink.util.MatchUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.net.ChatMessage;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity，视频通话界面
 */
public class VideoActivity extends BaseActivity implements IVideoView, View.OnClickListener {
    private static final String TAG = "VideoActivity";

    /**
     * initData passes mState == 1 to the presenter, so this value decides which side the presenter
     * treats as the request.
     */
    public static final int STATE_REQUEST = 1;// 主动请求
    public static final int STATE_RESPONSE = 2;// 被动响应

    /**
     * Must match the case that VideoActivity$$PermissionProxy switches on, or the grant and deny
     * callbacks will not reach this activity.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 1;// 请求权限

    private FrameLayout mLayout;
    private ImageView mAvatarView;
    private TextView mNameView;
    private TextView mStateView;
    private TextView mDateView;
    private ImageView mCancelView;
    private ImageView mConnectView;

    private LivePresenter mPresenter;

    private int mUid;// 用户ID
    private int mType;// 来电类型
    private int mState;// 通话状态

    /**
     * Seq of the call message this screen was launched for; a type 10 or 11 message carrying the
     * same seq is ignored as this side's own request. It stays 0 on the caller side, whose launch
     * adds no seq.
     */
    private long mSEQ;// 当前视频通话的seq值
    /**
     * Set only when answering, and handed to onCallResponse once permission is granted; it is null
     * on the caller side.
     */
    private String mJson;

    /**
     * Becomes true once the user taps cancel or connect, and is exposed to the presenter through
     * isRead().
     */
    private boolean isRead = false;

    /**
     * 视频通话相关广播
     */
    private BroadcastReceiver mVideoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Heartbeat and close carry no payload and return early; every other action must carry
            // a JniResponse under "response" or it is dropped.
            String action = intent.getAction();
            if ("com.selrilia.video.heartbeat".equalsIgnoreCase(action)) {
                mPresenter.sendHeartBeat();
                return;
            } else if ("com.selrilia.video.close".equalsIgnoreCase(action)) {
                closeTalk();
                return;
            }
            final JniResponse root = intent.getParcelableExtra("response");
            if (root == null) {
                return;
            }
            // 视频数据
            if (String.valueOf(22).equals(action)) {
                // The response's result and seq go straight to the presenter, and no UI changes
                // here.
                mPresenter.msgResponse(root.getResult(), root.getSeq());
            } else if (String.valueOf(23).equals(action)) {
                // 聊天数据
                if (!(root.getObj() instanceof ChatMessage)) {
                    return;
                }
                ChatMessage msg = (ChatMessage) root.getObj();
                if (msg == null) {
                    return;
                }
                // Any chat message, whatever its type, cancels the timeout Timer for good; a
                // cancelled Timer cannot schedule again, which is why requestCameraSuccess catches
                // IllegalStateException.
                mTimeoutTimer.cancel();
                switch (msg.getType()) {
                    case 10:// 0x0A 视频通话请求
                    case 11:// 0x0B 音频通话请求
                        // 本端发出的请求无需理会
                        if (mSEQ != msg.getSeq()) {
                            // A request whose seq differs from mSEQ came from the peer while this
                            // screen is open, and it is passed on with the sender and the call
                            // type.
                            mPresenter.talking(msg.getFromId(), msg.getType());
                        }
                        break;
                    case 12:// 0x0C 视频通话响应
                        mPresenter.startRender();
                        // For video (type 10) the avatar, name and state text are hidden so they
                        // do not cover the rendered stream; audio calls keep them.
                        if (mType == 10) {
                            mAvatarView.setVisibility(View.GONE);
                            mNameView.setVisibility(View.GONE);
                            mStateView.setVisibility(View.GONE);
                        }
                        mStateView.setText(R.string.qh_talking);
                        mDateView.setVisibility(View.VISIBLE);
                        break;
                    case 13:// 0x0D 拒绝视频通话
                        // Refusals and cancels count only when they come from the user this screen
                        // is talking to (mUid).
                        if (mUid == msg.getFromId()) {
                            String text = getString(R.string.qh_he_refuse);
                            mPresenter.update(text);
                        }
                        break;
                    case 14:// 0x0E 取消视频通话
                        if (mUid == msg.getFromId()) {
                            String text = getString(R.string.qh_he_cancel);
                            // If the call has already run (mSecond > 0), the update text is the
                            // elapsed time shown, for example "01:15", instead of the cancel
                            // message; the same choice recurs in onClick, closeTalk and
                            // onFailed(String).
                            mPresenter.update(mSecond > 0 ? mDateView.getText().toString() : text);
                        }
                        break;
                    case 15:// 0x0F 关闭视频通话
                        // Unlike types 13 and 14, a close is acted on whoever sent it.
                        showMsg(R.string.qh_close_talking);
                        String text = getString(R.string.qh_close_talking);
                        mPresenter.update(text);
                        break;
                }
            }
        }
    };

    public static void startActivity(Context context) {
        // Carries no extras, so a fresh instance reads uid 0 in initData and finishes;
        // VideoManager's bubble launches the screen this way.
        context.startActivity(getNewIntent(context));
    }

    public static Intent getNewIntent(Context context) {
        Intent intent = new Intent(context, VideoActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a caller that is not an activity, such as the application
        // context VideoManager holds, start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * 跳转至视频通话界面，主动发起通话
     *
     * @param context 上下文
     * @param uid     对象Uid
     * @param type    视频通话还是语音通话 10为视频通话，11为语音通话
     */
    public static void startActivity(Context context, int uid, int type) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("type", type);
        // No json or seq is added, so on the caller side mJson stays null and mSEQ stays 0.
        intent.putExtra("state", STATE_REQUEST);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 跳转至视频通话界面，于消息接收
     *
     * @param context 上下文
     * @param uid     对象uid
     * @param json    消息号json字符串
     * @param type    视频通话还是语音通话 10为视频通话，11为语音通话
     * @param seq     视频通话的消息SEQ，用于判断是否为本地所发
     */
    public static void startActivity(Context context, int uid, String json, int type, long seq) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("json", json);
        intent.putExtra("type", type);
        intent.putExtra("seq", seq);
        intent.putExtra("state", STATE_RESPONSE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When the screen comes back with a new intent, the bubble and notification that onStop
        // put up are removed.
        super.onNewIntent(intent);
        // 隐藏浮窗
        VideoManager.getInstance(this).hide();
        // 隐藏通知栏
        NotificationManager.dismissNotification(this, -1);
    }

    @Override
    protected void initView() {
        Log.i(TAG, "initView");
        // 去除actionbar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 点亮屏幕
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // Window features are requested before setContentView, because requestWindowFeature must
        // run before any content is added.
        setContentView(R.layout.activity_video);
        mLayout = (FrameLayout) findViewById(R.id.video_layout);
        mAvatarView = (ImageView) findViewById(R.id.video_avatar_iv);
        mNameView = (TextView) findViewById(R.id.video_name_tv);
        mStateView = (TextView) findViewById(R.id.video_state_tv);
        mDateView = (TextView) findViewById(R.id.video_date_tv);
        mCancelView = (ImageView) findViewById(R.id.video_cancel_iv);
        mConnectView = (ImageView) findViewById(R.id.video_connect_iv);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setCanCancelToast(false);
    }

    @Override
    protected void initListener() {
        mCancelView.setOnClickListener(this);
        mConnectView.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The actions are the decimal strings "22" and "23", which the receiver compares with
        // String.valueOf.
        intentFilter.addAction(String.valueOf(22));
        intentFilter.addAction(String.valueOf(23));
        intentFilter.addAction("com.selrilia.video.heartbeat");
        intentFilter.addAction("com.selrilia.video.close");
        // Registered with LocalBroadcastManager, so only in-process broadcasts arrive; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mVideoReceiver, intentFilter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Global flag marking a call screen as live; onDestroy clears it.
        Constant.IS_VIDEO_LIVE = true;
        // 隐藏浮窗
        VideoManager.getInstance(this).hide();
        // 隐藏通知栏
        NotificationManager.dismissNotification(this, -1);
        Intent intent = getIntent();
        mUid = intent.getIntExtra("uid", 0);
        mType = intent.getIntExtra("type", 0);
        mState = intent.getIntExtra("state", 0);
        mJson = intent.getStringExtra("json");
        mSEQ = intent.getLongExtra("seq", 0);
        // A missing or non-positive uid, as with the launch that carries no extras, ends the
        // screen before a presenter exists, which leaves mPresenter null.
        if (mUid <= 0) {
            finish();
            return;
        }
        // The caller sees an empty state line and no answer button; the callee sees an invitation
        // chosen by mType (10 for video, otherwise audio) and both buttons.
        if (mState == STATE_REQUEST) {
            setState("");
            mConnectView.setVisibility(View.GONE);
        } else {
            if (mType == 10) {
                String text = getString(R.string.qh_invite_you_for_video_chat);
                setState(text);
            } else {
                String text = getString(R.string.qh_invite_you_for_audio_chat);
                setState(text);
            }
            mCancelView.setVisibility(View.VISIBLE);
            mConnectView.setVisibility(View.VISIBLE);
        }
        mDateView.setVisibility(View.GONE);
        // The presenter must exist before the permission request, because requestCameraSuccess
        // calls into it, whether it is reached from the callback or directly below API 23.
        mPresenter = new LivePresenter(this, this, mState == 1);
        // Below API 23 permissions are granted at install time, so the grant path runs at once.
        if (Build.VERSION.SDK_INT >= 23) {
            MPermissions.requestPermissions(this, REQUEST_PERMISSION_CAMERA, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        } else {
            requestCameraSuccess();
        }
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop," + isFinishing());
        // Every stop, even while finishing, adds the floating bubble if overlay permission is held
        // and otherwise shows a toast; a notification with the peer's name is posted either way.
        if (VideoManager.getInstance(this).checkAlertWindowsPermission()) {
            VideoManager.getInstance(this).show(mType);
        } else {
            showMsg(R.string.qh_no_alert_window_permission);
        }
        NotificationManager.showVideoNotification(this, mNameView.getText().toString(), getResources().getString(mType == 11 ? R.string.qh_audio_chatting : R.string.qh_video_chatting));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_cancel_iv:
                // Disabling the button stops a second tap from sending a second refuse or cancel.
                mCancelView.setEnabled(false);
                mTimeoutTimer.cancel();
                isRead = true;

                // The connect button shows only for a callee who has not yet answered, so its
                // visibility picks refuse for that case and cancel for the caller or for a call in
                // progress.
                if (mConnectView.isShown()) {
                    mPresenter.refuseConnect();
                    mPresenter.update(getString(R.string.qh_refuse));
                } else {
                    mPresenter.cancelConnect();
                    mPresenter.update(mSecond > 0 ? mDateView.getText().toString() : getString(R.string.qh_cancel));
                }
                break;
            case R.id.video_connect_iv:
                // Only the callee opens local video here before connecting.
                if (!mPresenter.isRequest()) {
                    mPresenter.openLocalVideo();
                }
                mTimeoutTimer.cancel();
                mPresenter.startConnect();
                isRead = true;
                if (mType == 10) {
                    mAvatarView.setVisibility(View.GONE);
                    mNameView.setVisibility(View.GONE);
                    mStateView.setVisibility(View.GONE);
                }
                mStateView.setText(R.string.qh_talking);
                mConnectView.setVisibility(View.GONE);
                mDateView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void setUserInfo(UserInfo user) {
        // A null user counts as a failure, and onFailed(int) then sends a refuse update.
        if (user == null) {
            onFailed(R.string.qh_not_empty);
            return;
        }
        String letter = user.getLetter();
        mAvatarView.setTag(R.id.image_cache_key, VideoActivity.class.getName());
        // Users whose letter contains the robot string get a fixed icon for their type, and others
        // load their avatar with a default fallback; the tag holds the same key that onDestroy
        // passes to CommonUtil.removeCache.
        if (letter != null && letter.contains(getString(R.string.qh_robot))) {
            NewBitmapManager.loadBitmap(this, MatchUtil.getRobotIcon(user.getType()), mAvatarView);
        } else {
            NewBitmapManager.loadBitmapForAvatar(this, user.getUid(), user.getAvatarId(), R.mipmap.icon_default_avatar, mAvatarView);
        }
        String remark = user.getRemark();
        String name;
        // A non-empty remark is shown in place of the nickname.
        if (TextUtils.isEmpty(remark)) {
            name = user.getNickname();
        } else {
            name = remark;
        }
        mNameView.setText(name);
    }

    @Override
    public int getRoomId() {
        // The room id is the peer's uid.
        return mUid;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public void setState(String text) {
        mStateView.setText(text);
    }

    @Override
    public FrameLayout getLayout() {
        return mLayout;
    }

    @Override
    public void startTime() {
        // A running tick task is cancelled first, so repeated calls never run two tickers; mSecond
        // is not reset, so counting goes on from its current value.
        if (mCountDownTask != null) {
            mCountDownTask.cancel();
            mCountDownTask = null;
        }
        mCountDownTask = new CountDownTask();
        // First tick after one second and then every second, on mTimer's background thread.
        mTimer.schedule(mCountDownTask, 1000, 1000);
    }

    @Override
    public void stopTime() {
        if (mCountDownTask != null) {
            mCountDownTask.cancel();
            mCountDownTask = null;
        }
        // Also drops the timeout task, so a later requestCameraSuccess does not schedule it.
        if (mTimerTimoutTask != null) {
            mTimerTimoutTask.cancel();
            mTimerTimoutTask = null;
        }
    }

    @Override
    public boolean isRead() {
        return isRead;
    }

    @Override
    public void closeTalk() {
        Log.i(TAG, "closeTalk");
        // Reached from the close broadcast, the timeout task and the tick's isTimeout check; it
        // always sends a cancel, reporting the elapsed time if there is any.
        mPresenter.cancelConnect();
        mPresenter.update(mSecond > 0 ? mDateView.getText().toString() : getString(R.string.qh_cancel));
    }

    @PermissionGrant(REQUEST_PERMISSION_CAMERA)
    public void requestCameraSuccess() {
        // Starts the call in the presenter, as a request for the caller or as an answer with mJson
        // for the callee, then arms a one-shot 40-second timeout that calls closeTalk.
        if (mState == STATE_REQUEST) {
            mPresenter.onCallRequest();
        } else {
            mPresenter.onCallResponse(mJson);
        }
        if (mTimerTimoutTask != null) {
            try {
                mTimeoutTimer.schedule(mTimerTimoutTask, 40000);
            } catch (IllegalStateException e) {
                // The timer was already cancelled, so no timeout is needed.
                Log.i(TAG, "timeout timer already cancelled");
            }
        }
    }

    @PermissionDenied(REQUEST_PERMISSION_CAMERA)
    public void requestCameraFailed() {
        // A denial only shows a message: the call is not started, no timeout is armed and the
        // screen stays open.
        showMsg(R.string.qh_no_camera_permission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MPermissions dispatches the result through VideoActivity$$PermissionProxy to the
        // annotated grant or deny method.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        // A success reported by the presenter closes the screen.
        finish();
    }

    @Override
    public void onFailed(@StringRes int failedId) {
        super.onFailed(failedId);
        // A failure given as a resource id is reported to the presenter as a refusal, while a
        // failure given as a string reports the elapsed time or cancel.
        mPresenter.update(getString(R.string.qh_refuse));
    }

    @Override
    public void onFailed(String str) {
        super.onFailed(str);
        mPresenter.update(mSecond > 0 ? mDateView.getText().toString() : getString(R.string.qh_cancel));
    }

    @Override
    public void onBackPressed() {
        // Back keeps the call going by moving the task to the background instead of finishing,
        // which reaches onStop and so puts up the bubble.
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        // Teardown undoes initData and onStop: the flag is cleared, the bubble and notification
        // are removed, the receiver is unregistered, the presenter is closed if it was created,
        // and both timers are cancelled so no task posts to a destroyed screen.
        Constant.IS_VIDEO_LIVE = false;
        VideoManager.getInstance(getApplicationContext()).hide();
        NotificationManager.dismissNotification(this, -1);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mVideoReceiver);
        if (mPresenter != null) {
            mPresenter.close();
        }
        mTimer.cancel();
        mTimeoutTimer.cancel();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CommonUtil.removeCache(VideoActivity.class.getName());
        super.onDestroy();
    }

    /**
     * 通话时间计时器
     */
    private volatile int mSecond = 0;
    /**
     * Drives the duration ticks; a Timer cannot restart after cancel, and this one is cancelled
     * only in onDestroy.
     */
    private Timer mTimer = new Timer();
    /**
     * Runs the one-shot call timeout; a button tap, any incoming chat message or onDestroy cancels
     * it.
     */
    private Timer mTimeoutTimer = new Timer();
    private CountDownTask mCountDownTask;

    /**
     * Runs on mTimer's thread but moves all its work to the UI thread, which is where mSecond is
     * incremented and read.
     */
    private class CountDownTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSecond++;
                    String time;
                    // Examples: 45 gives "00:45", 75 gives "01:15", and 3725 gives "01:02:05"
                    // (3725 / 3600 = 1 hour, 3725 / 60 % 60 = 2 minutes, 3725 % 60 = 5 seconds).
                    if (mSecond < 60) {
                        time = String.format(Locale.getDefault(), "00:%02d", mSecond);
                    } else if (mSecond < 60 * 60) {
                        time = String.format(Locale.getDefault(), "%02d:%02d", (mSecond / 60),
                                (mSecond % 60));
                    } else {
                        time = String.format(Locale.getDefault(), "%02d:%02d:%02d", (mSecond / 3600), (mSecond / 60 % 60), (mSecond % 60));
                    }
                    mDateView.setText(time);
                    // Each tick also asks the presenter about a timeout and ends the call when it
                    // reports one.
                    if (mPresenter.isTimeout()) {
                        closeTalk();
                    }
                }
            });
        }
    }

    /**
     * Scheduled only in requestCameraSuccess; a TimerTask runs at most once, and stopTime
     * cancelling it stops it from running.
     */
    TimerTask mTimerTimoutTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeTalk();
                }
            });
        }
    };
}
