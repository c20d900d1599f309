package com.selrilia.qlink.manager.model.biz;

import com.selrilia.qlink.entity.UserInfo;

/**
 * Saves a user met through a friend request, in the friend or group member table; implemented by
 * AddFriendImp.
 */
public interface IAddFriend {

    UserInfo getUserInfo(int account, boolean share);

    long saveUserInfo(UserInfo userInfo, int groupId, boolean share);
}
