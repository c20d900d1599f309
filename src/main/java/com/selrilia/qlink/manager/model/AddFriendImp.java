/*
 * Reads and writes contact records through the friend and group-member database singletons taken
 * from the given context. Lookups go to the friend store, while saves go to the friend store, or
 * to the group-member store when a positive group id is given.
 */
package com.selrilia.qlink.manager.model;

import android.content.Context;

import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.manager.db.GroupChatMemberDBManager;
import com.selrilia.qlink.manager.model.biz.IAddFriend;
import com.veldevel.lib.util.Log;

public class AddFriendImp extends Base implements IAddFriend {
    private static final String TAG = "AddFriendImp";
    private FriendDBManager mFriendDBManager;
    private GroupChatMemberDBManager mGroupChatMemberDBManager;

    public AddFriendImp(Context context) {
        mFriendDBManager = FriendDBManager.getInstance(context);
        mGroupChatMemberDBManager = GroupChatMemberDBManager.getInstance(context);
    }

    @Override
    public UserInfo getUserInfo(int account, boolean share) {
        return mFriendDBManager.queryByUid(account, share);
    }

    @Override
    public long saveUserInfo(UserInfo userInfo, int groupId, boolean share) {
        Log.i(TAG, "isShare=" + share);
        // A null record is rejected with -1 before either store is touched.
        if (userInfo == null)
            return -1;
        // A group id of zero or below writes to the friend store with the caller's share flag.
        // Otherwise the record is tagged with the group and written as a group member, with share
        // always false.
        if (groupId <= 0)
            return mFriendDBManager.update(userInfo, share);
        userInfo.setGroupId(groupId);
        return mGroupChatMemberDBManager.update(userInfo, false);
    }

}
