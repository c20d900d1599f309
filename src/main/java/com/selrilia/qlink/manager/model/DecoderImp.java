/*
 * Writes locally generated chat events into the session and chat stores. One is a notice that the
 * current user joined a group. The other is a reply fetched over HTTP, which is stored in the
 * fixed room -2 of type 5 and then parsed back into a DumiChat. Each event writes a session row
 * and a chat row stamped with the same current time. The notice-update broadcast is sent only if
 * both writes return a positive result. The friend lookup by account is a plain pass-through.
 */
package com.selrilia.qlink.manager.model;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.message.chat.ChatManager;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.Session;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.chat.BaseChat;
import com.selrilia.qlink.entity.chat.DumiChat;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.db.ChatDBManager;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.manager.db.SessionDBManager;
import com.selrilia.qlink.manager.model.biz.IDecoder;
import com.selrilia.qlink.util.HttpUtil;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DecoderImp extends Base implements IDecoder {

    private Context mContext;
    private SessionDBManager mSessionDBManager;
    private ChatDBManager mChatDBManager;
    private FriendDBManager mFriendDBManager;

    public DecoderImp(Context context) {
        mContext = context;
        mSessionDBManager = SessionDBManager.getInstance(context);
        mChatDBManager = ChatDBManager.getInstance(context);
        mFriendDBManager = FriendDBManager.getInstance(mContext);
    }

    @Override
    public void saveJoinGroupInfo(int groupId) {
        // A single Date is used so that the session and the chat row carry identical timestamps.
        Date date = new Date();
        Session session = new Session();
        session.setRoomId(groupId);
        session.setRoomType(2);
        session.setUpdateDate(date.getTime());
        BaseChat chat = new BaseChat();
        chat.setRoomId(groupId);
        chat.setRoomType(2);
        // The notice is sent from the current user to the group, marked read, with state 2 and
        // type 100.
        chat.setFromId(Constant.UID);
        chat.setToId(groupId);
        chat.setRead(true);
        chat.setState(2);
        chat.setDate(date.getTime());
        chat.setType(100);
        // The resource format string is filled with the localized word for "you", using the
        // default locale.
        String data = String.format(Locale.getDefault(), mContext.getString(R.string.qh_join_group_by_qrcode), mContext.getString(R.string.qh_you));
        chat.setData(data);
        long result1 = mSessionDBManager.update(session);
        long result2 = mChatDBManager.update(chat);
        if (result1 > 0 && result2 > 0)
            BroadcastManager.sendAction(mContext, "com.selrilia.qlink.notice.update");
    }

    @Override
    public String xiaoduInfoRequest(String url) {
        // An empty or null URL returns null without any HTTP call.
        if (TextUtils.isEmpty(url)) return null;
        return HttpUtil.getStringByHttp(url);
    }

    @Override
    public UserInfo getFriendUserInfo(String value) {
        return mFriendDBManager.queryByAccount(value);
    }

    @Override
    public DumiChat xiaoduInfoResponse(String result) {
        // Returns null for empty input, a missing or non-zero "result" (optInt defaults to -1), a
        // missing or non-object "content", or JSON that fails to parse.
        if (TextUtils.isEmpty(result)) return null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            int resultCode = jsonObject.optInt("result", -1);
            if (resultCode != 0) return null;
            JSONObject msg = jsonObject.optJSONObject("content");
            if (msg == null) return null;
            // The whole content object is stored as JSON text in the chat's data.
            String content = msg.toString();
            if (TextUtils.isEmpty(content)) return null;
            Date date = new Date();
            Session session = new Session();
            session.setRoomId(-2);
            session.setRoomType(5);
            session.setUpdateDate(date.getTime());
            BaseChat chat = new BaseChat();
            chat.setRoomId(-2);
            chat.setRoomType(5);
            chat.setType(6);
            chat.setDate(date.getTime());
            chat.setState(2);
            chat.setRead(true);
            // The reply is sent from id -1 to the current user.
            chat.setFromId(-1);
            chat.setToId(Constant.UID);
            chat.setData(content);
            long result1 = mSessionDBManager.update(session);
            long result2 = mChatDBManager.update(chat);
            // The chat is stored, and possibly broadcast, before parsing. A reply that does not
            // parse as a DumiChat is still saved, even though this method then returns null.
            if (result1 > 0 && result2 > 0)
                BroadcastManager.sendAction(mContext, "com.selrilia.qlink.notice.update");
            // ChatManager.parseChat chooses the subtype, and any result other than a DumiChat
            // falls through to return null.
            BaseChat tempChat = ChatManager.parseChat(chat);
            if (tempChat instanceof DumiChat) {
                return (DumiChat) tempChat;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
