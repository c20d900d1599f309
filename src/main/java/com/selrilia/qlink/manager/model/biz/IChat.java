/*
 * Gathers what one room needs behind one contract: lookups of the session, users, group and member
 * count, chat writes, reads by page, id or type, draft and read marks, and the earliest and latest
 * date of a list of chats.
 */
package com.selrilia.qlink.manager.model.biz;

import com.selrilia.qlink.entity.GroupChatInfo;
import com.selrilia.qlink.entity.Session;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.chat.BaseChat;

import java.util.List;

/**
 * Reads and writes the chats of one room for the chat screen; implemented by ChatImp.
 */
public interface IChat {

    Session getSession(int roomId, int roomType);

    UserInfo getUserInfo(int uid);

    UserInfo getUserInfoByGroup(int groupId, int uid);

    GroupChatInfo getGroupChatInfo(int groupId);

    int getGroupChatMemberCount(int groupId);

    long update(BaseChat chat);

    long updateData(int roomId, int roomType, long date, String data);

    /**
     * mPage selects a page of the room's chats; how many chats a page holds is left to the
     * implementation.
     */
    List<BaseChat> queryByRoomId(int roomId, int roomType, int mPage);

    List<BaseChat> queryById(int roomId, int roomType, long id, boolean flag);

    List<BaseChat> queryChatByType(int roomId, int roomType, int type);

    boolean updateDrafts(int roomId, int roomType, String drafts);

    boolean updateAllRead(int roomId, int roomType);

    void updateReadByRecord(int roomId, int roomType, long id);

    long getMinDate(List<BaseChat> list);

    long getMaxDate(List<BaseChat> list);
}
