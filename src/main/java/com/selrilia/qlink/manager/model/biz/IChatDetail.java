/*
 * Pairs reads of a room's members, session and group with calls that clear, delete or mute the
 * room, and with setDisturbMode and quitRequest, which take a seq and return an int.
 */
package com.selrilia.qlink.manager.model.biz;

import com.selrilia.qlink.entity.GroupChatInfo;
import com.selrilia.qlink.entity.Session;
import com.selrilia.qlink.entity.UserInfo;

import java.util.List;

/**
 * Data of the chat detail screen: members, session, clearing, muting and leaving; implemented by
 * ChatDetailImp.
 */
public interface IChatDetail {

    List<UserInfo> getUserInfoByRoomId(int roomId, int roomType);

    Session getSession(int roomId, int roomType);

    void clearChatByRoomId(int roomId, int roomType);

    void delete(int roomId, int roomType);

    void updateMuteNotification(int roomId, int roomType, boolean globalNoRemind);

    int setDisturbMode(int groupId, boolean globalNoRemind, long seq);

    GroupChatInfo getGroupChatInfo(int groupId);

    UserInfo getUserInfoToGroup(int groupId, int uid);

    int quitRequest(int groupId, long seq);
}
