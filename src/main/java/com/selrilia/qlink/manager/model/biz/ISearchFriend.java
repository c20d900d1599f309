package com.selrilia.qlink.manager.model.biz;

import com.selrilia.qlink.entity.UserInfo;
import com.veldevel.net.GetUID;

/**
 * Finds a user by his account; implemented by SearchFriendImp.
 */
public interface ISearchFriend {

    GetUID getUidByAccount(String account, String accountType);

    UserInfo queryByUid(int uid);
}
