/*
 * Builds and stores the chats of a question-and-answer room whose replies come from a remote
 * lookup through ZhiyinManager. getTextChat makes a plain text chat for either side. getZhiyinChat
 * wraps the lookup results, together with the question, into a JSON-backed answer chat, and update
 * writes a chat and refreshes its session. The remaining methods pass queries and draft and read
 * updates straight to the chat and session database managers, while zhiyinRequest starts the
 * lookup keyed by Constant.UID.
 */
package com.selrilia.qlink.manager.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selrilia.qlink.R;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.HttpResponse;
import com.selrilia.qlink.entity.ResponseListener;
import com.selrilia.qlink.entity.Session;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.Zhiyin;
import com.selrilia.qlink.entity.ZhiyinResult;
import com.selrilia.qlink.entity.chat.BaseChat;
import com.selrilia.qlink.entity.chat.TextChat;
import com.selrilia.qlink.entity.chat.ZhiyinChat;
import com.selrilia.qlink.manager.ZhiyinManager;
import com.selrilia.qlink.manager.db.ChatDBManager;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.manager.db.SessionDBManager;
import com.selrilia.qlink.manager.model.biz.IZhiyin;
import com.veldevel.lib.util.DateUtil;
import com.veldevel.lib.util.Log;

import java.util.Date;
import java.util.List;

public class ZhiyinImp implements IZhiyin {
    private static final String TAG = "ChatImp";
    private Context mContext;
    private ChatDBManager mChatDBManager;
    private SessionDBManager mSessionDBManager;
    private FriendDBManager mFriendDBManager;
    private ZhiyinManager mZhiyinManager;

    public ZhiyinImp(Context context) {
        mContext = context;
        mChatDBManager = ChatDBManager.getInstance(context);
        mSessionDBManager = SessionDBManager.getInstance(context);
        mFriendDBManager = FriendDBManager.getInstance(context);
        mZhiyinManager = ZhiyinManager.getInstance();
    }

    @Override
    public Session getSession(int roomId, int roomType) {
        return mSessionDBManager.queryByRoomId(roomId, roomType);
    }

    @Override
    public TextChat getTextChat(int roomId, int roomType, String text, boolean isSso) {
        TextChat textChat = new TextChat();

        Date date = new Date();

        textChat.setRoomId(roomId);
        textChat.setRoomType(roomType);
        if (isSso) {
            textChat.setFromId(Constant.UID);
            textChat.setToId(roomId);
        } else {
            textChat.setFromId(roomId);
            textChat.setToId(Constant.UID);
        }
        textChat.setData(text);
        textChat.setText(text);
        textChat.setDate(date.getTime());
        textChat.setDateText(DateUtil.getTimeText(mContext, date.getTime(), true));
        textChat.setRead(true);
        textChat.setState(isSso ? 1 : 4);
        textChat.setType(0);

        if (isSso) {
            textChat.setUserInfo(mFriendDBManager.queryByUid(Constant.UID));
        } else {
            UserInfo userInfo = new UserInfo();
            userInfo.setUid(-3);
            userInfo.setLetter("知音");
            userInfo.setNickname(mContext.getResources().getString(R.string.qh_zhiyin));
            userInfo.setAccount("zhiyin");

            textChat.setUserInfo(userInfo);
        }

        return textChat;
    }

    @Override
    public ZhiyinChat getZhiyinChat(int roomId, int roomType, List<ZhiyinResult> list, String question) {
        if (list == null || list.isEmpty() || TextUtils.isEmpty(question))
            return null;

        ZhiyinChat chat = new ZhiyinChat();

        Date date = new Date();

        chat.setRoomId(roomId);
        chat.setRoomType(roomType);
        chat.setFromId(roomId);
        chat.setToId(Constant.UID);
        chat.setDate(date.getTime());
        chat.setDateText(DateUtil.getTimeText(mContext, date.getTime(), true));
        chat.setRead(true);
        chat.setState(4);
        if (list.size() == 1) {
            chat.setType(99);
        } else {
            chat.setType(98);
        }

        // The same synthetic sender as the incoming branch of getTextChat.
        UserInfo userInfo = new UserInfo();
        userInfo.setUid(-3);
        userInfo.setLetter("知音");
        userInfo.setNickname(mContext.getResources().getString(R.string.qh_zhiyin));
        userInfo.setAccount("zhiyin");
        chat.setUserInfo(userInfo);

        Zhiyin zhiyin = new Zhiyin(question, list);
        String text = new Gson().toJson(zhiyin);
        Log.i(TAG, "text=" + text);
        chat.setData(text);
        chat.setZhiyin(zhiyin);

        return chat;
    }

    @Override
    public long update(BaseChat baseChat) {
        if (baseChat == null)
            return -1;

        long l = mChatDBManager.update(baseChat);
        if (l > 0) {
            Session session = new Session();
            session.setRoomId(baseChat.getRoomId());
            session.setRoomType(baseChat.getRoomType());
            session.setUpdateDate(new Date().getTime());
            mSessionDBManager.update(session);
        }

        return l;
    }

    @Override
    public List<BaseChat> queryByRoomId(int roomId, int roomType, int size) {
        return mChatDBManager.queryByRoomId(roomId, roomType, size);
    }

    @Override
    public List<BaseChat> queryById(int roomId, int roomType, long id, boolean getNext) {
        return mChatDBManager.queryById(roomId, roomType, id, getNext);
    }

    @Override
    public List<BaseChat> queryChatByType(int roomId, int roomType, int chatType) {
        return mChatDBManager.queryChatByType(roomId, roomType, chatType);
    }

    @Override
    public boolean updateDrafts(int roomId, int roomType, String text) {
        // Both boolean helpers here report true only when the manager returns a positive count.
        return mSessionDBManager.updateDrafts(roomId, roomType, text) > 0;
    }

    @Override
    public boolean updateAllRead(int roomId, int roomType) {
        return mChatDBManager.updateAllRead(roomId, roomType) > 0;
    }

    @Override
    public void zhiyinRequest(TextChat question, ResponseListener<HttpResponse<List<ZhiyinResult>>> listener) {
        int uid = Constant.UID;
        if (question == null) {
            mZhiyinManager.getZhiyin(String.valueOf(uid), listener);
        } else {
            mZhiyinManager.getZhiyin(question.getText(), String.valueOf(uid), listener);
        }
    }
}
