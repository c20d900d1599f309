/*
 * Backs a details view for one chat room, which is identified by a room id together with a room
 * type. Type 1 rooms resolve through the friend store and type 2 rooms through the group-member
 * store. Local changes go through five database singletons. Deleting a room or changing its mute
 * setting sends the notice-update broadcast only when the session row actually changes. The group
 * disturb mode and leaving a group are network requests through the shared API, returning its
 * result.
 */
package com.selrilia.qlink.manager.model;

import android.content.Context;

import com.selrilia.qlink.entity.GroupChatInfo;
import com.selrilia.qlink.entity.Session;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.db.ChatDBManager;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.manager.db.GroupChatInfoDBManager;
import com.selrilia.qlink.manager.db.GroupChatMemberDBManager;
import com.selrilia.qlink.manager.db.SessionDBManager;
import com.selrilia.qlink.manager.model.biz.IChatDetail;
import com.veldevel.lib.util.Log;
import com.veldevel.net.GroupStatus;

import java.util.ArrayList;
import java.util.List;

public class ChatDetailImp extends Base implements IChatDetail {

    private static final String TAG = "ChatDetailImp";
    private FriendDBManager mFriendDBManager;
    private ChatDBManager mChatDBManager;
    private SessionDBManager mSessionDBManager;
    private GroupChatMemberDBManager mGroupChatMemberDBManager;
    private GroupChatInfoDBManager mGroupChatInfoDBManager;

    private Context mContext;

    public ChatDetailImp(Context context) {
        mContext = context;
        mFriendDBManager = FriendDBManager.getInstance(context);
        mChatDBManager = ChatDBManager.getInstance(context);
        mSessionDBManager = SessionDBManager.getInstance(context);
        mGroupChatMemberDBManager = GroupChatMemberDBManager.getInstance(context);
        mGroupChatInfoDBManager = GroupChatInfoDBManager.getInstance(context);
    }

    @Override
    public List<UserInfo> getUserInfoByRoomId(int roomId, int roomType) {
        List<UserInfo> objectList = null;
        if (roomType == 1) {
            objectList = new ArrayList<>();
            UserInfo userInfo = mFriendDBManager.queryAllByUid(roomId);
            if (userInfo != null)
                objectList.add(userInfo);
        } else if (roomType == 2) {
            // The true flag is passed through to the member query unchanged.
            objectList = mGroupChatMemberDBManager.queryByGroupId(roomId, true);
        }
        return objectList;
    }

    @Override
    public Session getSession(int roomId, int roomType) {
        return mSessionDBManager.queryByRoomId(roomId, roomType);
    }

    @Override
    public void clearChatByRoomId(int roomId, int roomType) {
        mChatDBManager.deleteByRoomId(roomId, roomType);
    }

    /**
     * Clears group members, group info, messages and then the session for the room. The group
     * deletes run on the room id whatever the room type is. The broadcast goes out only when the
     * session delete removed at least one row, so deleting a room that has no session sends
     * nothing.
     */
    @Override
    public void delete(int roomId, int roomType) {
        mGroupChatMemberDBManager.deleteByGroupId(roomId);
        mGroupChatInfoDBManager.deleteByGroupId(roomId);
        mChatDBManager.deleteByRoomId(roomId, roomType);
        long result = mSessionDBManager.deleteByRoomId(roomId, roomType);
        if (result > 0) {
            BroadcastManager.sendAction(mContext, "com.selrilia.qlink.notice.update");
        }
    }

    @Override
    public void updateMuteNotification(int roomId, int roomType, boolean globalNoRemind) {
        // Listeners are notified only when the session row changed. The result is logged either
        // way, so a zero result shows up only in the log.
        long result = mSessionDBManager.updateMuteNotification(roomId, roomType, globalNoRemind);
        if (result > 0) {
            BroadcastManager.sendAction(mContext, "com.selrilia.qlink.notice.update");
        }
        Log.i(TAG, "result=" + result);
    }

    @Override
    public int setDisturbMode(int groupId, boolean globalNoRemind, long seq) {
        GroupStatus groupStatus = new GroupStatus();
        // true maps to mode 1 and false to mode 0.
        groupStatus.setMode(globalNoRemind ? 1 : 0);
        groupStatus.setGroupId(groupId);
        return mNetApi.setGroupDisturbMode(groupStatus, seq);
    }

    @Override
    public GroupChatInfo getGroupChatInfo(int groupId) {
        return mGroupChatInfoDBManager.queryByGroupId(groupId);
    }

    @Override
    public UserInfo getUserInfoToGroup(int groupId, int uid) {
        return mGroupChatMemberDBManager.queryByUid(groupId, uid);
    }

    @Override
    public int quitRequest(int groupId, long seq) {
        return mNetApi.leaveGroup(groupId, seq);
    }
}
