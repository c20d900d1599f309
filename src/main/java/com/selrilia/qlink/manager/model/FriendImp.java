/*
 * Reads and edits the local contact list through the friend store, and handles friend deletion in
 * two separate calls. deleteFriendRequest only sends the network request and returns its result.
 * deleteFriendResponse removes the friend's messages and session, which are keyed by room type 1
 * with the uid as room id, then the friend row, and always sends the friend-update broadcast.
 */
package com.selrilia.qlink.manager.model;

import android.content.Context;

import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.db.ChatDBManager;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.manager.db.SessionDBManager;
import com.selrilia.qlink.manager.model.biz.IFriend;

import java.util.List;

public class FriendImp extends Base implements IFriend {
    private static final String TAG = "FriendImp";
    private FriendDBManager mFriendDBManager;
    private ChatDBManager mChatDBManager;
    private SessionDBManager mSessionDBManager;
    private Context mContext;

    public FriendImp(Context context) {
        mContext = context;
        mSessionDBManager = SessionDBManager.getInstance(context);
        mFriendDBManager = FriendDBManager.getInstance(context);
        mChatDBManager = ChatDBManager.getInstance(context);
    }

    @Override
    public List<UserInfo> query() {
        return mFriendDBManager.query();
    }

    @Override
    public List<UserInfo> queryShareRobot() {
        return mFriendDBManager.queryShareRobot();
    }

    @Override
    public boolean hasRobot() {
        // true when getCount(false) reports at least one row.
        return mFriendDBManager.getCount(false) > 0;
    }

    @Override
    public List<UserInfo> queryRobot() {
        return mFriendDBManager.queryRobot();
    }

    @Override
    public UserInfo queryByUid(int uid) {
        return mFriendDBManager.queryByUid(uid);
    }

    @Override
    public long update(UserInfo userInfo) {
        return mFriendDBManager.update(userInfo);
    }

    @Override
    public int deleteFriendRequest(int uid, long seq) {
        return mNetApi.onDeleteFriend(uid, seq);
    }

    @Override
    public void deleteFriendResponse(int uid) {
        // Messages and the session are removed before the friend row. The broadcast is sent even
        // when nothing was deleted.
        mChatDBManager.deleteByRoomId(uid, 1);
        mSessionDBManager.deleteByRoomId(uid, 1);
        mFriendDBManager.deleteByUid(uid);
        BroadcastManager.sendAction(mContext, "com.selrilia.qlink.friend.update");
    }
}
