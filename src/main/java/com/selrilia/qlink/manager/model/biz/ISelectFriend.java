/*
 * Declares lookups of friends, of all friends and of one group's members, plus requests that
 * create a group or add or remove members from a UserInfo list and a time value.
 */
package com.selrilia.qlink.manager.model.biz;

import com.selrilia.qlink.entity.UserInfo;

import java.util.List;

/**
 * Chooses friends for a group and changes its members; implemented by SelectFriendImp.
 */
public interface ISelectFriend {

    UserInfo queryByUid(int uid);

    List<UserInfo> queryFriend();

    List<UserInfo> queryAllFriend();

    List<UserInfo> queryGroupMember(int groupId);

    int createGroupRequest(List<UserInfo> list, long time);

    boolean updateGroupResponse(List<UserInfo> list, int roomId, int type);

    int addMemberToGroupRequest(int groupId, List<UserInfo> list, long time);

    int delMemberToGroupRequest(int groupId, List<UserInfo> list, long time);
}
