package com.selrilia.qlink.manager.model.biz;

import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.chat.BaseChat;

import java.util.List;

/**
 * Local search of friends and chats; implemented by SearchImp.
 */
public interface ISearch {

    List<UserInfo> getListByFriend(String key, int type);

    List<BaseChat> getListByChat(String key, int type);
}
