/*
 * Lists a group's members from local storage, asks the server to hand group ownership to another
 * member, and records that change as a notice in the group chat. saveChat looks the member up
 * first and builds a read text chat naming them. It then updates the chat and the group session;
 * listeners hear of it only when both writes succeed.
 */
package com.selrilia.qlink.manager.model;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.qlink.R;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.Session;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.chat.TextChat;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.db.ChatDBManager;
import com.selrilia.qlink.manager.db.GroupChatMemberDBManager;
import com.selrilia.qlink.manager.db.SessionDBManager;
import com.selrilia.qlink.manager.model.biz.IGroupMember;
import com.veldevel.lib.util.DateUtil;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GroupMemberImp extends Base implements IGroupMember {

    private Context mContext;
    /**
     * This is the only public field in the class, so it can be reached from outside the object.
     */
    public GroupChatMemberDBManager mGroupChatMemberDBManager;
    private SessionDBManager mSessionDBManager;
    private ChatDBManager mChatDBManager;

    public GroupMemberImp(Context context) {
        mContext = context;
        mChatDBManager = ChatDBManager.getInstance(context);
        mSessionDBManager = SessionDBManager.getInstance(context);
        mGroupChatMemberDBManager = GroupChatMemberDBManager.getInstance(context);
    }

    @Override
    public List<UserInfo> getList(int roomId) {
        return mGroupChatMemberDBManager.queryByGroupId(roomId, false);
    }

    @Override
    public int changeGroupAdmin(int roomId, int uid, long msgId) {
        return mNetApi.changeGroupOwner(roomId, uid, msgId);
    }

    @Override
    public void saveChat(int roomId, int uid) {

        UserInfo userInfo = mGroupChatMemberDBManager.queryByUid(roomId, uid);
        // A member not found in the room ends the call with nothing written or broadcast.
        if (userInfo == null) return;

        Date date = new Date();
        TextChat chat = new TextChat();
        chat.setRoomId(roomId);
        chat.setRoomType(2);
        // The sender is the member named in the notice, not the current user.
        chat.setFromId(uid);
        chat.setToId(roomId);
        chat.setDate(date.getTime());
        chat.setDateText(DateUtil.getTimeText(mContext, date.getTime(), true));
        chat.setType(100);
        chat.setState(2);
        chat.setRead(true);
        String content = mContext.getString(R.string.qh_change_group_admin);
        // The remark is used as is when present; otherwise the nickname is wrapped in double
        // quotes. The current user's own uid overrides both with the localized word for "you". A
        // member with no remark and the nickname Ann shows as "Ann", with the quotes.
        String name = userInfo.getRemark();
        if (TextUtils.isEmpty(name))
            name = "\"" + userInfo.getNickname() + "\"";
        if (Constant.UID == userInfo.getUid())
            name = mContext.getString(R.string.qh_you);
        content = String.format(Locale.getDefault(), content, name);
        chat.setText(content);
        chat.setData(content);
        chat.setUserInfo(userInfo);

        Session session = new Session();
        session.setUpdateDate(date.getTime());
        session.setRoomId(roomId);
        session.setRoomType(2);

        long chatResult = mChatDBManager.update(chat);
        long sessionResult = mSessionDBManager.update(session);
        // Both broadcasts require the chat and the session update each to return a value above
        // zero.
        if (chatResult > 0 && sessionResult > 0) {
            BroadcastManager.sendMsgResponse(mContext, 0, chat);
            BroadcastManager.sendAction(mContext, "com.selrilia.qlink.notice.update");
        }
    }
}
