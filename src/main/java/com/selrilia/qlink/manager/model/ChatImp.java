/*
 * Serves a chat screen. Room, friend and group lookups read the session, friend and group stores,
 * and messages are read and written through ChatDBManager. Draft and read-state changes turn store
 * row counts into booleans. Two helpers find the earliest and latest dates in a loaded page of
 * messages. All stores are obtained from the context in the public constructor.
 */
package com.selrilia.qlink.manager.model;

import android.content.Context;

import com.selrilia.qlink.entity.GroupChatInfo;
import com.selrilia.qlink.entity.Session;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.chat.BaseChat;
import com.selrilia.qlink.manager.db.ChatDBManager;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.manager.db.GroupChatInfoDBManager;
import com.selrilia.qlink.manager.db.GroupChatMemberDBManager;
import com.selrilia.qlink.manager.db.SessionDBManager;
import com.selrilia.qlink.manager.model.biz.IChat;
import com.veldevel.lib.util.Log;

import java.util.List;

public class ChatImp extends Base implements IChat {
    private static final String TAG = "ChatImp";
    private ChatDBManager mChatDBManager;
    private SessionDBManager mSessionDBManager;
    private FriendDBManager mFriendDBManager;
    private GroupChatMemberDBManager mGroupChatMemberDBManager;
    private GroupChatInfoDBManager mGroupChatInfoDBManager;

    /**
     * Being private, this constructor can be called only from inside the class, so outside code
     * cannot build an instance without the context that fills the store fields.
     */
    private ChatImp() {
    }

    public ChatImp(Context context) {
        this();
        mChatDBManager = ChatDBManager.getInstance(context);
        mSessionDBManager = SessionDBManager.getInstance(context);
        mFriendDBManager = FriendDBManager.getInstance(context);
        mGroupChatMemberDBManager = GroupChatMemberDBManager.getInstance(context);
        mGroupChatInfoDBManager = GroupChatInfoDBManager.getInstance(context);
    }

    @Override
    public Session getSession(int roomId, int roomType) {
        return mSessionDBManager.queryByRoomId(roomId, roomType);
    }

    @Override
    public UserInfo getUserInfo(int uid) {
        return mFriendDBManager.queryAllByUid(uid);
    }


    @Override
    public UserInfo getUserInfoByGroup(int groupId, int uid) {
        return mGroupChatMemberDBManager.queryByUid(groupId, uid);
    }

    @Override
    public GroupChatInfo getGroupChatInfo(int groupId) {
        return mGroupChatInfoDBManager.queryByGroupId(groupId);
    }

    @Override
    public int getGroupChatMemberCount(int groupId) {
        return mGroupChatMemberDBManager.getCountByGroupId(groupId);
    }

    @Override
    public long update(BaseChat chat) {
        return mChatDBManager.update(chat);
    }

    @Override
    public long updateData(int roomId, int roomType, long date, String data) {
        return mChatDBManager.updateData(roomId, roomType, date, data);
    }

    @Override
    public List<BaseChat> queryByRoomId(int roomId, int roomType, int mPage) {
        // mPage is handed straight to the store, which decides what one page covers.
        return mChatDBManager.queryByRoomId(roomId, roomType, mPage);
    }

    @Override
    public List<BaseChat> queryById(int roomId, int roomType, long id, boolean flag) {
        return mChatDBManager.queryById(roomId, roomType, id, flag);
    }

    @Override
    public List<BaseChat> queryChatByType(int roomId, int roomType, int type) {
        return mChatDBManager.queryChatByType(roomId, roomType, type);
    }

    @Override
    public boolean updateDrafts(int roomId, int roomType, String drafts) {
        // The session's remind flag is cleared before the draft is saved. The returned boolean
        // reflects only the draft write, and is true when at least one row changed.
        mSessionDBManager.updateRemind(roomId, roomType, false);
        long result = mSessionDBManager.updateDrafts(roomId, roomType, drafts);
        return result > 0;
    }

    @Override
    public boolean updateAllRead(int roomId, int roomType) {
        // true when at least one message row was marked read.
        long result = mChatDBManager.updateAllRead(roomId, roomType);
        return result > 0;
    }

    @Override
    public void updateReadByRecord(int roomId, int roomType, long id) {
        // Sets the state of the record with this id to 5. The result is only logged, so the caller
        // is never told whether a row matched.
        long result = mChatDBManager.updateState(roomId, roomType, id, 5);
        Log.i(TAG, "result=" + result);
    }

    @Override
    public long getMinDate(List<BaseChat> list) {
        // Null entries are skipped, and an empty, null or all-null list yields Long.MAX_VALUE. For
        // example, dates 30, 10 and 20 give 10.
        long minDate = Long.MAX_VALUE;
        if (list == null || list.isEmpty()) return Long.MAX_VALUE;
        for (BaseChat chat : list) {
            if (chat == null) continue;
            long date = chat.getDate();
            if (minDate > date) {
                minDate = date;
            }
        }
        return minDate;
    }

    @Override
    public long getMaxDate(List<BaseChat> list) {
        // This mirrors getMinDate: null entries are skipped, and an empty, null or all-null list
        // yields Long.MIN_VALUE. Dates 30, 10 and 20 give 30.
        long maxDate = Long.MIN_VALUE;
        if (list == null || list.isEmpty()) return Long.MIN_VALUE;
        for (BaseChat chat : list) {
            if (chat == null) continue;
            long date = chat.getDate();
            if (maxDate < date) {
                maxDate = date;
            }
        }
        return maxDate;
    }

}
