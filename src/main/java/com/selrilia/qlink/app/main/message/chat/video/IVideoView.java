/*
 * Defines what the call screen must supply to LivePresenter: the peer's room id, the call type, a
 * layout for local video, read state, and callbacks for status text, the call timer and closing.
 */
package com.selrilia.qlink.app.main.message.chat.video;

import android.widget.FrameLayout;

import com.selrilia.qlink.app.base.IBaseView;
import com.selrilia.qlink.entity.UserInfo;

public interface IVideoView extends IBaseView {

    /**
     * 本地视频显示窗口
     * @return
     */
    FrameLayout getLayout();

    boolean isRead();

    /**
     * LivePresenter treats 10 as a video call and any other value as a non-video call.
     */
    int getType();

    int getRoomId();

    /**
     * 设定对方UserInfo
     * @param userInfo
     */
    void setUserInfo(UserInfo userInfo);

    /**
     * 设置状态
     * @param string
     */
    void setState(String string);

    /**
     * 开始计时
     */
    void startTime();

    /**
     * 关闭通话
     */
    void closeTalk();

    /**
     * 停止计时
     */
    void stopTime();

    /**
     * 当前状态
     * @return
     */
    int getState();

}
