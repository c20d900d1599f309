package com.selrilia.qlink.manager.model.biz;

/**
 * Remark and deletion of a friend; implemented by FriendSettingImp.
 */
public interface IFriendSetting {

    int setRemark(int roomId, String remark, long msgId);

    void setRemarkResponse(int uid, String remark, boolean result);

    int deleteFriend(int uid, long msgId);

    void deleteFriendResponse(int uid);
}
