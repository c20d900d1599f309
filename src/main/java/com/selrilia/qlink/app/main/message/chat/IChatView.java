/*
 * Declares the screen side of the chat module. Callers use it to push message lists into the view
 * and refresh them, to read and set the typed text, and to query the room and user being shown.
 * The screen owns the adapter and the list it returns.
 */
package com.selrilia.qlink.app.main.message.chat;

import com.selrilia.qlink.app.base.IBaseView;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.chat.BaseChat;

import java.util.List;

/**
 * Operations the chat screen offers.
 */
public interface IChatView extends IBaseView {

    void setAdapter(List<BaseChat> list, boolean moveToLast, boolean checkIsLast);

    void addAdapter(List<BaseChat> list, boolean atTop);

    void notifyData();

    void notifyDataByPosition(int position);

    String getContent();

    void setContent(String content);

    NewChatAdapter getAdapter();

    UserInfo getUserInfo();

    void setUsedrInfo(UserInfo userInfo);

    List<BaseChat> getList();

    int getRoomType();

    int getRoomId();

    int getCount();

    void setShowLive(boolean isShow);

    void setName(String name, int num);

    void showChatDetail(boolean flag);

    void showLoadding();

    void hideLoadding();
}
