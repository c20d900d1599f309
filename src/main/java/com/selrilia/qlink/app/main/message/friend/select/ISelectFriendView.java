/*
 * Contract SelectFriendPresenter uses to read the room and mode, show the candidate list, show or
 * hide the progress dialog, and close the screen.
 */
package com.selrilia.qlink.app.main.message.friend.select;

import com.selrilia.qlink.app.base.IBaseView;
import com.selrilia.qlink.entity.UserInfo;

import java.util.List;

public interface ISelectFriendView extends IBaseView {

    int getRoomId();

    /**
     * @return 1 用单聊好友或"+"创建群聊，2 邀请好友入群，3 移出群成员
     */
    int getMode();

    void setList(List<UserInfo> list);

    void showDialog();

    void dismissDialog();

    void finish();
}
