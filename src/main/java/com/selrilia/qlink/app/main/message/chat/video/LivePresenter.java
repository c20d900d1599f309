/*
 * Runs one call session with the peer whose uid is the view's room id: it sends signalling
 * messages through IVideo, builds a LiveManager for capture and render, plays a ring while
 * waiting, and writes the outcome as a chat entry. On the calling side, onCallRequest sends the
 * P2P address, and msgResponse runs initLive when that send is confirmed. On the answering side,
 * onCallResponse picks the address and calls initLive directly. A confirmed "connect" message
 * makes msgResponse call startRender, which stops the ring and, on the caller side, starts a 5 s
 * heartbeat timer. mIP, isRequest and mLiveManager are shared across these paths, so initLive must
 * run before openLocalVideo, startTimer or sendHeartBeat. update and close tear the session down.
 */
package com.selrilia.qlink.app.main.message.chat.video;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.peergine.android.livemulti.pgLibLive;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.PlayerManager;
import com.selrilia.qlink.manager.model.VideoImp;
import com.selrilia.qlink.manager.model.biz.IVideo;
import com.selrilia.qlink.util.JsonUtil;
import com.selrilia.qlink.util.MatchUtil;
import com.veldevel.lib.manager.LiveManager;
import com.veldevel.lib.util.Log;
import com.veldevel.net.ServerInfo;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.reactivestreams.Subscription;

/**
 * 视频/语音
 */
public class LivePresenter extends BasePresenter {
    private static final String TAG = "LivePresenter";

    private IVideo mIVideo;
    private IVideoView mIVideoView;
    private LiveManager mLiveManager;

    /**
     * Holds the P2P server as "host:port". onCallRequest or onCallResponse replaces it before
     * initLive reads it, and msgResponse compares against it to recognise the call-request reply.
     */
    private String mIP = "203.0.113.10:7781";

    /**
     * Timer for the caller's heartbeats; startTimer replaces it and cancelTimer clears it.
     */
    private Timer mTimer;

    /** 是否进行更新操作 */
    private boolean isUpdate = false;
    /**
     * 是否为呼叫
     */
    private boolean isRequest = false;
    private PlayerManager mPlayerManager;
    private UserInfo userInfo;
    /**
     * Starts at construction time, so isTimeout counts from creation until the first sendHeartBeat
     * or capture "Message" event.
     */
    private long lastAccessTime = System.currentTimeMillis();

    /**
     * Cancels any earlier timer first so two never run at once. The first tick comes after 5 s and
     * then every 5 s on the Timer thread; mLiveManager must already exist.
     */
    public void startTimer() {
        cancelTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mLiveManager.onSendHeartBeat();
                mIVideo.sendVideoTalkGreeting();
            }
        }, 5000L, 5000L);
    }

    public void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public LivePresenter(Context context) {
        super(context);
    }

    /**
     * Looks up the peer by room id and hands it to the view right away, before any signalling;
     * isRequest marks this side as the caller.
     */
    public LivePresenter(Context context, IVideoView iVideoView, boolean isRequest) {
        this(context);
        mIVideoView = iVideoView;
        mIVideo = new VideoImp(context);
        this.isRequest = isRequest;
        mPlayerManager = new PlayerManager();

        int uid = mIVideoView.getRoomId();
        userInfo = mIVideo.getUserInfoByUid(uid);
        mIVideoView.setUserInfo(userInfo);
    }

    /** 初始化视频/语音 */
    private void initLive() {
        Log.i(TAG, "initLive");

        String sUid = String.valueOf(Constant.UID);
        String sPeer = String.valueOf(mIVideoView.getRoomId());
        // If any part of the connection identity is empty, the call fails and no LiveManager is
        // created.
        if (TextUtils.isEmpty(sUid) || TextUtils.isEmpty(sPeer) || TextUtils.isEmpty(mIP)) {
            mIVideoView.onFailed(R.string.network_error);
            return;
        }

        // 提示音
        mPlayerManager.setAssertData(mContext, "ring.mp3");
        // The ring keeps playing until startRender, startConnect, cancelConnect, refuseConnect or
        // close stops the player.
        mPlayerManager.start();

        boolean isVideo = (mIVideoView.getType() == 10);

        // Null-safe: an unknown peer is treated as not a robot.
        boolean isRobot = userInfo != null && MatchUtil.isRobotE(userInfo.getType());

        mLiveManager = new LiveManager(mContext, sUid, sPeer, mIP, isVideo, isRobot);

        // Listeners are attached before capture starts so that no early events are missed.
        mLiveManager.setCaptureListener(mCaptureListener);
        mLiveManager.setRenderListener(mRenderListener);
        mLiveManager.setRequest(isRequest);

        // Only the caller opens capture here; initLive gives the answering side none.
        if (isRequest) {
            openLocalVideo();
        }

    }

    /**
     * 本地视频
     */
    public void openLocalVideo() {
        // Captures for a video call or for the caller, so a callee in a non-video call never
        // captures. Needs mLiveManager from initLive.
        boolean isVideo = (mIVideoView.getType() == 10);

        if (isVideo || isRequest) {
            mLiveManager.setLayout(mIVideoView.getLayout());
            mLiveManager.initCapture();
            mLiveManager.startCapture();
        }

    }

    /** 请求视频 */
    public void onCallRequest() {
        Log.i(TAG, "onCallRequest");

        mIVideoView.setState(mContext.getString(R.string.qh_dialing));

        // 发起端
        ServerInfo serverInfo = mIVideo.getServerInfo();
        if (serverInfo == null) {
            mIVideoView.onFailed(R.string.network_error);
            return;
        }
        String server = serverInfo.getP2pServer();
        int port = serverInfo.getP2pServerPort();

        // Port 0 is accepted; only negative ports and empty hosts fail. For example, host "h" and
        // port 9000 give mIP "h:9000" and the message {"P2PSvrAddr":"h:9000"}, whose seq is tied
        // to "h:9000".
        if (TextUtils.isEmpty(server) || port < 0) {
            mIVideoView.onFailed(R.string.network_error);
            return;
        }
        mIP = server + ":" + port;
        sendMsg(String.format(Locale.getDefault(), "{\"P2PSvrAddr\":\"%s\"}", mIP), mIVideoView.getType(), getSeq(mIP));

        isRequest = true;
    }

    public boolean isRequest() {
        return isRequest;
    }

    /**
     * 被叫方得到ip后接听
     * @param json
     */
    public void onCallResponse(String json) {
        Log.i(TAG, "onCallResponse, json=" + json);
        // Ignores responses that arrive after the screen has started finishing.
        if (isFinishing()) {
            return;
        }

        // A JSON body carries the caller's P2P address. Anything else, including null or empty,
        // falls back to this side's own server info.
        if (!TextUtils.isEmpty(json) && json.startsWith("{")) {
            // 从呼叫得到的IP
            mIP = JsonUtil.jsonP2PServerIP(json);

        } else {
            // 接收端
            ServerInfo serverInfo = mIVideo.getServerInfo();
            if (serverInfo == null) {
                mIVideoView.onFailed(R.string.network_error);
                return;
            }
            String server = serverInfo.getP2pServer();
            int port = serverInfo.getP2pServerPort();

            if (TextUtils.isEmpty(server) || port < 0) {
                mIVideoView.onFailed(R.string.network_error);
                return;
            }

            mIP = server + ":" + port;
        }

        // 初始化视频/语音
        initLive();
    }

    public void startRender() {
        Log.i(TAG, "startRender");

        // Does nothing if initLive never ran or returned early.
        if (mLiveManager == null) {
            return;
        }

        mPlayerManager.stop();

        // Only the caller sends heartbeats on the timer.
        if (isRequest) {
            startTimer();
        }

        boolean isVideo = (mIVideoView.getType() == 10);

        // The callee always renders; the caller renders only for video. So a caller in a non-video
        // call gets no render.
        if (!isRequest || isVideo) {
            mLiveManager.initRender();
            mLiveManager.startRender();
        }

        mIVideoView.startTime();
    }

    /** 开始连接 */
    public void startConnect() {
        Log.i(TAG, "startConnect");
        mPlayerManager.stop();
        // Type 12. Its confirmation in msgResponse is what starts rendering.
        sendMsg("connect", 12, getSeq("connect"));
    }

    /**
     * 消息回调
     *
     * @param result 结果
     * @param seq 消息唯一标识
     */
    public void msgResponse(int result, long seq) {
        Log.i(TAG, "msgResponse, result=" + result + ",seq=" + seq);
        // Every private message result arrives as cmd 22, so only this call's own seqs count.
        if (isFinishing() || !containKey(seq)) {
            return;
        }

        // On a non-zero result the seq is left registered and the view gets the mapped error text.
        if (result != 0) {
            mIVideoView.onFailed(ErrorMsgManager.getString(mContext, result));
            return;
        }

        Object object = getObject(seq);
        // Removing the seq makes a duplicate result fail the containKey check above.
        removeKey(seq);

        if (object instanceof String) {
            String json = (String) object;

            // The stored object is compared with the strings the senders passed to getSeq.
            // "connect" starts rendering, and a match with mIP means the call request went
            // through. Other values ("cancel", "refuse", "talking") are just dropped.
            if ("connect".equals(json)) {
                startRender();

            } else if (mIP != null && mIP.equals(json)) {
                // 呼叫回调
                mIVideoView.setState(mContext.getString(R.string.qh_waiting));

                // 初始化视频/语音
                initLive();
            }
        }
    }

    /** 取消连接 */
    public void cancelConnect() {
        Log.i(TAG, "cancelConnect");
        mPlayerManager.stop();
        // Type 14 tells the peer that the caller gave up.
        sendMsg("cancel", 14, getSeq("cancel"));
    }

    /** 拒绝连接 */
    public void refuseConnect() {
        Log.i(TAG, "refuseConnect");
        mPlayerManager.stop();
        // Type 13 tells the peer that the call was declined.
        sendMsg("refuse", 13, getSeq("refuse"));
    }

    public void sendHeartBeat() {
        // Resets the timeout clock; mLiveManager must exist.
        lastAccessTime = System.currentTimeMillis();
        mLiveManager.onSendHeartBeat();
        mIVideo.sendVideoTalkGreeting();
    }

    public boolean isTimeout() {
        // Integer seconds: 40,999 ms gives 40 and is not a timeout, while 41,000 ms gives 41 and
        // is.
        return ((System.currentTimeMillis() - lastAccessTime) / 1000L > 40L);
    }

    /**
     * 本方挂断的话，要告诉对方结束当前的状态
     *
     * @param uid
     */
    public void talking(int uid, int type) {
        Log.i(TAG, "talking,uid=" + uid);
        // Sent to an explicit uid rather than the room id. The local chat entry is written as
        // unread.
        sendMsg(uid, "talking", 15, getSeq("talking"));
        mIVideo.insertChat(uid, mContext.getString(R.string.qh_he_cancel), type, false);
    }

    private void sendMsg(int uid, String msg, int type, long seq) {
        Log.i(TAG, "sendMsg,uid=" + uid + ",text=" + msg + ",type=" + type + ",seq=" + seq);
        // A null or empty message is rejected before any bytes are built.
        if (TextUtils.isEmpty(msg)) {
            mIVideoView.onFailed(R.string.qh_not_empty);
            return;
        }

        // Android's default charset is UTF-8, so the length is in UTF-8 bytes.
        byte[] bytes = msg.getBytes();
        int result = mIVideo.sendMsg(uid, bytes, bytes.length, type,  seq);
        Log.i(TAG, "sendMsg,result=" + result + ",uid=" + uid);

        if (result != 0) {
            // 发送失败
            mIVideoView.onFailed(ErrorMsgManager.getString(mContext, result));
            return;
        }
    }

    private void sendMsg(String msg, int type, long seq) {
        Log.i(TAG, "sendMsg,text=" + msg + ",type=" + type + ",seq=" + seq);
        // Sends to the current call's peer.
        sendMsg(mIVideoView.getRoomId(), msg, type, seq);
    }

    /**
     * 将 挂断/未接听/已接听 插入 到数据库
     * @param text 显示内容
     */
    public synchronized void update(final String text) {
        Log.i(TAG, "update,text=" + text);
        // Method-level synchronization plus isUpdate make only the first caller run. isUpdate is
        // cleared only when the main-thread completion runs.
        if (isUpdate || isFinishing()) {
            return;
        }
        isUpdate = true;
        final int uid = mIVideoView.getRoomId();
        // State is read before teardown, since it decides whether the saved entry counts as read.
        final int state = mIVideoView.getState();

        // 设定为之前已读状态
        if (mIVideoView.isRead()) {
            mIVideo.setRead(mIVideoView.isRead());
        }

        if (mLiveManager != null) {
            // LiveManager.close runs on the calling thread, while stop runs later on the io thread
            // after the insert.
            mLiveManager.close();
        }

        mIVideoView.stopTime();

        // Flowable.empty with subscribeOn(io) moves the database insert off the main thread, and
        // completion comes back on the main thread.
        Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        // 持久化到数据库 T:已读
                        mIVideo.insertChat(uid, text, mIVideoView.getType(), state == 1);
                        if (mLiveManager != null) {
                            mLiveManager.stop();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        mIVideoView.onSuccess();
                        isUpdate = false;
                    }
                })
                .subscribe();
    }

    @Override
    public void close() {
        Log.i(TAG, "close");
        // Teardown order: heartbeat timer, ring player, then close and stop on the LiveManager,
        // and finally the base class.
        cancelTimer();

        mPlayerManager.close();

        if (mLiveManager != null) {
            mLiveManager.close();

            mLiveManager.stop();

        }

        super.close();
    }

    /**
     * Handles capture-side events. The first non-empty render id seen is adopted. "Connect" resets
     * this listener's own offline counter, and "Message" refreshes the timeout clock. Two
     * "Offline" events without a "Connect" between them broadcast the close action, and every
     * further one broadcasts it again. For example, Offline, Offline broadcasts, but Offline,
     * Connect, Offline does not.
     */
    private pgLibLive.OnEventListener mCaptureListener = new pgLibLive.OnEventListener() {
        private int offlineCount = 0;

        @Override
        public void event(String sAct, String sData, String sRender) {
            Log.i(TAG, "22222222222222 capture,sAct=" + sAct + ",sData=" + sData + ",sRender=" + sRender);
            if (!TextUtils.isEmpty(sRender) && TextUtils.isEmpty(mLiveManager.getRender())) {
                mLiveManager.setRender(sRender);
            }

            switch (sAct) {
                case "Login" :
                    break;
                case "Logout" :
                    break;
                case "Connect" :
                    offlineCount = 0;
                    break;
                case "Disconnect" :
                    break;
                case "Message" :
                    lastAccessTime = System.currentTimeMillis();
                    break;
                case "Offline" :
                    offlineCount++;
                    if (offlineCount >= 2) {
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.selrilia.video.close"));

                    }
                    break;

                case "RenderJoin" :
                    mLiveManager.setRender(sRender);
                    break;
            }
        }
    };

    /**
     * Handles render-side events. A "Login" whose data is not "0" counts as a miss, and a second
     * miss broadcasts the close action. "Offline" adds to the same counter, so one Offline
     * followed by one failed Login also reaches 2. "Message" events are forwarded as a heartbeat
     * broadcast.
     */
    private pgLibLive.OnEventListener mRenderListener = new pgLibLive.OnEventListener() {
        private int offlineCount = 0;

        @Override
        public void event(String sAct, String sData, String sRender) {
            Log.i(TAG, "render, sAct=" + sAct + ",sData=" + sData + ",sRender=" + sRender);
            switch (sAct) {
                case "Login":
                    if (!"0".equals(sData)) {
                        // 离线次数加1
                        offlineCount++;

                        // 2次发现不在线
                        if (offlineCount >= 2) {
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.selrilia.video.close"));
                        }
                    }
                    break;
                case "Logout" :
                    break;
                case "Connect" :
                    // The render id is adopted only if none is set yet, and a connect clears the
                    // miss count.
                    if (!TextUtils.isEmpty(sRender) && TextUtils.isEmpty(mLiveManager.getRender())) {
                        mLiveManager.setRender(sRender);
                    }
                    offlineCount = 0;
                    break;
                case "Message" :
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.selrilia.video.heartbeat"));
                    break;
                case "Disconnect" :
                    break;
                case "Offline" :
                    offlineCount++;
                    if (offlineCount >= 2) {

                    }
                    break;
            }
        }
    };
}
