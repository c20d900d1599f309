/*
 * Contract between ChatDetailPresenter and its screen. The view reports the room id and type and
 * receives the grid items, member count, group texts, mute state and admin uid to render.
 */
package com.selrilia.qlink.app.main.message.chat.detail;

import com.selrilia.qlink.app.base.IBaseView;

import java.util.List;

/**
 * 聊天信息界面
 */
public interface IChatDetailView extends IBaseView {

    /**
     * @param uid 群主uid，等于自己时显示群管理
     */
    void showLayout(int uid);

    String getGroupName();

    void setGroupName(String groupName);

    String getGroupAnnouncement();

    void setGroupAnnouncement(String groupAnnouncement);

    String getGroupNickname();

    void setGroupNickname(String groupNickname);

    void setCount(int count);

    void setMuteNotification(boolean muteNotification);

    boolean getMuteNotification();

    int getRoomId();

    /**
     * The presenter treats 2 as a group room.
     */
    int getRoomType();

    /**
     * @param list 成员(UserInfo)以及"add"、"del"操作项
     */
    void setAdapter(List<Object> list);
}
