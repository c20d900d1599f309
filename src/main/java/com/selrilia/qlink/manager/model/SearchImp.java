/*
 * Searches local data by keyword: friends through the friend table and chats through the chat
 * table. The key and a type are passed unchanged to each manager's query. No filtering or checks
 * are added, so empty keys and results come back exactly as the managers return them.
 */
package com.selrilia.qlink.manager.model;

import android.content.Context;

import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.chat.BaseChat;
import com.selrilia.qlink.manager.db.ChatDBManager;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.manager.model.biz.ISearch;

import java.util.List;

public class SearchImp extends Base implements ISearch {

    private FriendDBManager mFriendDBManager;
    private ChatDBManager mChatDBManager;

    public SearchImp(Context context) {
        mFriendDBManager = FriendDBManager.getInstance(context);
        mChatDBManager = ChatDBManager.getInstance(context);
    }

    @Override
    public List<UserInfo> getListByFriend(String key, int type) {
        return mFriendDBManager.queryByKey(key, type);
    }

    @Override
    public List<BaseChat> getListByChat(String key, int type) {
        return mChatDBManager.queryByKey(key, type);
    }
}
