/*
 * Backs the video-call flow: it forwards server-info lookups, message sends and greetings to the
 * inherited mNetApi, reads friend records, and records one-to-one text messages as chats with
 * matching sessions. An isRead flag, set by the caller through setRead, decides whether incoming
 * messages recorded by insertChat are stored as read.
 */
package com.selrilia.qlink.manager.model;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.Session;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.chat.BaseChat;
import com.selrilia.qlink.entity.chat.TextChat;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.db.ChatDBManager;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.manager.db.SessionDBManager;
import com.selrilia.qlink.manager.model.biz.IVideo;
import com.veldevel.lib.util.DateUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.net.ServerInfo;

import java.util.Date;

public class VideoImp extends Base implements IVideo {
    private static final String TAG = "VideoImp";
    private boolean isRead = false;
    private Context mContext;
    private ChatDBManager mChatDBManager;
    private SessionDBManager mSessionDBManager;
    private FriendDBManager mFriendDBManager;

    private VideoImp() {
    }

    public VideoImp(Context context) {
        this();

        mContext = context;
        mChatDBManager = ChatDBManager.getInstance(context);
        mSessionDBManager = SessionDBManager.getInstance(context);
        mFriendDBManager = FriendDBManager.getInstance(context);
    }

    @Override
    public ServerInfo getServerInfo() {
        return mNetApi.getServerInfo();
    }

    @Override
    public UserInfo getUserInfoByUid(int uid) {
        return mFriendDBManager.queryAllByUid(uid);
    }

    public boolean isRead() {
        return isRead;
    }

    @Override
    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    @Override
    public int sendMsg(int toUid, byte[] msgBytes, int msgLength, int messageType, long launcher) {
        return mNetApi.onSendMsg(toUid, msgBytes, msgLength, messageType, launcher);
    }

    /**
     * Skips empty messages and messages whose peer uid is the current user. isSso marks a message
     * sent by this user: it is stored from self to uid and is always read. Otherwise it runs from
     * uid to self and takes its read state from the isRead field. The state is always 2.
     */
    @Override
    public void insertChat(int uid, String message, int messageType, boolean isSso) {
         Log.i(TAG, "insertChat, uid=" + uid);

        if (TextUtils.isEmpty(message) || uid == Constant.UID)
            return;

        // This local shadows the field, so the incoming branch calls isRead() to reach the field's
        // value.
        boolean isRead;
        BaseChat chat;

        Date date = new Date();

        chat = new TextChat();
        chat.setRoomId(uid);
        chat.setRoomType(1);
        if (isSso) {
            chat.setFromId(Constant.UID);
            chat.setToId(uid);
            isRead = true;
        } else {
            chat.setFromId(uid);
            chat.setToId(Constant.UID);
            isRead = isRead();
        }
        chat.setRead(isRead);
        chat.setState(2);
        chat.setDate(date.getTime());
        chat.setType(messageType);
        chat.setDateText(DateUtil.getTimeText(mContext, date.getTime(), true));
        ((TextChat) chat).setText(message);
        chat.setData(message);
        chat.setUserInfo(mFriendDBManager.queryByUid(chat.getFromId()));

        // The session row is written before the chat, and each write result drives its own
        // broadcast.
        Session session = new Session();
        session.setRoomId(chat.getRoomId());
        session.setRoomType(chat.getRoomType());
        session.setUpdateDate(date.getTime());
        long l1 = mSessionDBManager.update(session);

        long l2 = mChatDBManager.update(chat);
        // A positive chat row id is copied into the chat before the chat is broadcast as a send
        // response with code 0.
        if (l2 > 0) {
            chat.setId(l2);
            BroadcastManager.sendMsgResponse(mContext, 0, chat);
        }
        // The session-update notice goes out only when the session write returned a positive
        // value.
        if (l1 > 0) {
            BroadcastManager.sendAction(mContext, "com.selrilia.qlink.notice.update");
        }
    }

    @Override
    public void sendVideoTalkGreeting() {
        mNetApi.sendVideoTalkGreeting(0);
    }
}
