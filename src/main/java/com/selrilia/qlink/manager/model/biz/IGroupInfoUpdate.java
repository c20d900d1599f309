package com.selrilia.qlink.manager.model.biz;

/**
 * Renames a group, changes its announcement or the own remark in it; implemented by
 * GroupInfoUpdateImp.
 */
public interface IGroupInfoUpdate {

    int updateGroupInfo(int roomId, String data, int type, long msgId);

    int updateGroupMemberInfo(int groupId, String remark, long msgId);

    long updateGroupInfo(int roomId, String data, int type);

    void saveChat(int roomId, String data, int type);
}
