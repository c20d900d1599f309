// Stand-in for com.veldevel.lib.manager.LiveManager, the maker's wrapper around the Peergine
// video SDK (not served). It keeps the call's settings and state but opens no media connection
// and fires no SDK events; the call's signalling runs through the app's own messages.
package com.veldevel.lib.manager;

import android.content.Context;
import android.widget.FrameLayout;

import com.peergine.android.livemulti.pgLibLive;

public class LiveManager {

    private final Context mContext;
    private final String mSelfUid;
    private final String mPeerUid;
    private final String mServer;
    private final boolean mIsVideo;
    private final boolean mIsRobot;

    private pgLibLive.OnEventListener mCaptureListener;
    private pgLibLive.OnEventListener mRenderListener;
    private boolean mRequest;
    private FrameLayout mLayout;
    private volatile String mRender;

    public LiveManager(Context context, String selfUid, String peerUid, String server, boolean isVideo, boolean isRobot) {
        mContext = context;
        mSelfUid = selfUid;
        mPeerUid = peerUid;
        mServer = server;
        mIsVideo = isVideo;
        mIsRobot = isRobot;
    }

    public void setCaptureListener(pgLibLive.OnEventListener listener) {
        mCaptureListener = listener;
    }

    public void setRenderListener(pgLibLive.OnEventListener listener) {
        mRenderListener = listener;
    }

    /** true when this side places the call. */
    public void setRequest(boolean request) {
        mRequest = request;
    }

    /** The view group the video is shown in. */
    public void setLayout(FrameLayout layout) {
        mLayout = layout;
    }

    public void initCapture() {
    }

    public void startCapture() {
    }

    public void initRender() {
    }

    public void startRender() {
    }

    public void onSendHeartBeat() {
    }

    /** The peer's render name, empty until one has joined. */
    public String getRender() {
        return mRender;
    }

    public void setRender(String render) {
        mRender = render;
    }

    public void close() {
        mLayout = null;
    }

    public void stop() {
        mRender = null;
    }
}
