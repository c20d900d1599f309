/*
 * Wraps friend settings in request and response halves: request methods build a payload and pass
 * it with the caller's message id to the shared network API. Response methods then apply the
 * server's outcome to the local friend, chat and session tables, and broadcast a friend update
 * action so listeners can reload.
 */
package com.selrilia.qlink.manager.model;

import android.content.Context;

import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.db.ChatDBManager;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.manager.db.SessionDBManager;
import com.selrilia.qlink.manager.model.biz.IFriendSetting;
import com.veldevel.net.RemarkInfo;

public class FriendSettingImp extends Base implements IFriendSetting {

    private Context mContext;
    private ChatDBManager mChatDBManager;
    private SessionDBManager mSessionDBManager;
    private FriendDBManager mFriendDBManager;

    public FriendSettingImp(Context context) {
        mContext = context;
        mSessionDBManager = SessionDBManager.getInstance(context);
        mFriendDBManager = FriendDBManager.getInstance(context);
        mChatDBManager = ChatDBManager.getInstance(context);
    }

    @Override
    public int setRemark(int roomId, String remark, long msgId) {
        // The room id is set as the uid of the remark payload.
        RemarkInfo remarkInfo = new RemarkInfo();
        remarkInfo.setUid(roomId);
        remarkInfo.setRemark(remark);
        return mNetApi.onSetRemark(remarkInfo, msgId);
    }

    @Override
    public void setRemarkResponse(int uid, String remark, boolean result) {
        long updateResult = mFriendDBManager.updateRemark(uid, remark, result);
        // The friend update broadcast goes out only when the first update returns a value above
        // zero; zero or a negative result sends nothing.
        if (updateResult > 0) {
            mFriendDBManager.updateRemark(uid, remark, !result);
            BroadcastManager.sendAction(mContext, "com.selrilia.qlink.friend.update");
        }
    }

    @Override
    public int deleteFriend(int uid, long msgId) {
        return mNetApi.onDeleteFriend(uid, msgId);
    }

    @Override
    public void deleteFriendResponse(int uid) {
        // Chat rows and the session for room type 1 are removed by the friend's uid before the
        // friend row itself. The broadcast is sent only after all three deletes have run.
        mChatDBManager.deleteByRoomId(uid, 1);
        mSessionDBManager.deleteByRoomId(uid, 1);
        mFriendDBManager.deleteByUid(uid);
        BroadcastManager.sendAction(mContext, "com.selrilia.qlink.friend.update");
    }
}
