package com.selrilia.qlink.manager.model.biz;

import com.selrilia.qlink.entity.UserInfo;

import java.util.List;

/**
 * The members of a group and handing the group to another admin; implemented by GroupMemberImp.
 */
public interface IGroupMember {

    List<UserInfo> getList(int roomId);

    int changeGroupAdmin(int roomId, int uid, long msgId);

    void saveChat(int roomId, int uid);
}
