/*
 * Declares what a call screen uses: server info, a user looked up by uid, a read flag, sending raw
 * message bytes with length and type, and inserting a chat entry.
 */
package com.selrilia.qlink.manager.model.biz;

import com.selrilia.qlink.entity.UserInfo;
import com.veldevel.net.ServerInfo;

/**
 * Video and audio calls; implemented by VideoImp.
 */
public interface IVideo {

    ServerInfo getServerInfo();

    UserInfo getUserInfoByUid(int uid);

    void setRead(boolean isRead);

    int sendMsg(int toUid, byte[] msgBytes, int msgLength, int messageType, long launcher);

    void insertChat(int uid, String message, int messageType, boolean isSso);

    void sendVideoTalkGreeting();
}
