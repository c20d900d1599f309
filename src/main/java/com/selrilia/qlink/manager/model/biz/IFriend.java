package com.selrilia.qlink.manager.model.biz;

import com.selrilia.qlink.entity.UserInfo;

import java.util.List;

/**
 * The friend list and the deletion of a friend; implemented by FriendImp.
 */
public interface IFriend {

    List<UserInfo> query();

    List<UserInfo> queryShareRobot();

    boolean hasRobot();

    List<UserInfo> queryRobot();

    UserInfo queryByUid(int uid);

    long update(UserInfo userInfo);

    int deleteFriendRequest(int uid, long seq);

    void deleteFriendResponse(int uid);
}
