/*
 * Handles changes to a group's name, its announcement and the user's own member remark. A request
 * method sends the change to the server, and a local update writes the value to the group info or
 * member table. saveChat then records a notice line in the group chat and updates its session.
 * Both the request and the local update return -1 on empty data without touching anything.
 */
package com.selrilia.qlink.manager.model;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.qlink.R;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.Session;
import com.selrilia.qlink.entity.chat.TextChat;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.db.ChatDBManager;
import com.selrilia.qlink.manager.db.GroupChatInfoDBManager;
import com.selrilia.qlink.manager.db.GroupChatMemberDBManager;
import com.selrilia.qlink.manager.db.SessionDBManager;
import com.selrilia.qlink.manager.model.biz.IGroupInfoUpdate;
import com.veldevel.lib.util.DateUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.net.UpdateGroupInfo;
import com.veldevel.net.UpdateGroupMemberInfo;

import java.util.Date;
import java.util.Locale;

public class GroupInfoUpdateImp extends Base implements IGroupInfoUpdate {

    private static final String TAG = "GroupInfoUpdateImp";

    private Context mContext;
    private ChatDBManager mChatDBManager;
    private SessionDBManager mSessionDBManager;
    private GroupChatInfoDBManager mGroupChatInfoDBManager;
    private GroupChatMemberDBManager mGroupChatMemberDBManager;

    public GroupInfoUpdateImp(Context mContext) {
        this.mContext = mContext;
        mChatDBManager = ChatDBManager.getInstance(mContext);
        mSessionDBManager = SessionDBManager.getInstance(mContext);
        mGroupChatInfoDBManager = GroupChatInfoDBManager.getInstance(mContext);
        mGroupChatMemberDBManager = GroupChatMemberDBManager.getInstance(mContext);
    }

    @Override
    public int updateGroupInfo(int roomId, String data, int type, long msgId) {

        // Null or empty data returns -1, so no request is sent.
        if (TextUtils.isEmpty(data)) return -1;
        UpdateGroupInfo updateGroupInfo = new UpdateGroupInfo();
        updateGroupInfo.setGroupId(roomId);
        updateGroupInfo.setValue(data);
        updateGroupInfo.setType(type);
        return mNetApi.updateGroupInfo(updateGroupInfo, msgId);
    }

    @Override
    public int updateGroupMemberInfo(int groupId, String remark, long msgId) {
        if (TextUtils.isEmpty(remark)) return -1;
        UpdateGroupMemberInfo updateGroupMemberInfo = new UpdateGroupMemberInfo();
        updateGroupMemberInfo.setGroupId(groupId);
        updateGroupMemberInfo.setValue(remark);
        // The member update is always sent with type 1; only the group id and the remark vary.
        updateGroupMemberInfo.setType(1);
        return mNetApi.updateGroupMemberInfo(updateGroupMemberInfo, msgId);
    }

    @Override
    public long updateGroupInfo(int roomId, String data, int type) {

        // A room id of zero or below, or empty data, returns -1 before any table is touched.
        if (roomId <= 0 || TextUtils.isEmpty(data)) return -1;

        long result = -1;
        // Type picks the target: 2 writes the announcement, 1 the group name, and 3 the current
        // user's remark in the member table. Any other type leaves the result at -1.
        if (type == 2) {
            result = mGroupChatInfoDBManager.updateAnnouncement(roomId, data);
        } else if (type == 1) {
            result = mGroupChatInfoDBManager.updateName(roomId, data);
        } else if (type == 3) {
            result = mGroupChatMemberDBManager.updateRemark(roomId, Constant.UID, data);
        }
        return result;
    }

    @Override
    public void saveChat(int roomId, String data, int type) {

        if (roomId <= 0 || TextUtils.isEmpty(data)) return;
        Date date = new Date();
        TextChat chat = new TextChat();
        chat.setRoomId(roomId);
        chat.setRoomType(2);
        chat.setFromId(Constant.UID);
        // The notice is sent from the current user to the room itself and is stored already marked
        // read.
        chat.setToId(roomId);
        chat.setDate(date.getTime());
        chat.setDateText(DateUtil.getTimeText(mContext, date.getTime(), true));
        chat.setType(100);
        chat.setState(2);
        chat.setRead(true);
        String content = "";
        // Only types 1 and 2 have a template. Type 3 or any other type leaves content empty, so
        // the method returns below without writing a chat or session.
        switch (type) {
            case 1:
                content = mContext.getString(R.string.qh_update_group_name);
                break;
            case 2:
                content = mContext.getString(R.string.qh_update_group_announcement);
                break;
        }
        Log.i(TAG, "content=" + content);
        if (TextUtils.isEmpty(content)) return;
        // The template receives the localized word for "you" and the new value in double quotes;
        // data Team becomes "Team" with its quotes.
        content = String.format(Locale.getDefault(), content, mContext.getString(R.string.qh_you), "\"" + data + "\"");
        chat.setText(content);
        chat.setData(content);

        Session session = new Session();
        session.setUpdateDate(date.getTime());
        session.setRoomId(roomId);
        session.setRoomType(2);

        // Both writes always run, chat first. The new chat and the notice update are broadcast
        // only when each write returns a value above zero.
        long chatResult = mChatDBManager.update(chat);
        long sessionResult = mSessionDBManager.update(session);
        if (chatResult > 0 && sessionResult > 0) {
            BroadcastManager.sendMsgResponse(mContext, 0, chat);
            BroadcastManager.sendAction(mContext, "com.selrilia.qlink.notice.update");
        }
    }
}
