package com.selrilia.qlink.manager.model.biz;

import com.selrilia.qlink.entity.chat.BaseChat;

import java.util.List;

/**
 * People nearby: own location, the list and the last chats with them; implemented by NearImp.
 */
public interface INear {

    int uploadGPSInfo(double longitude, double latitude, long msgId);

    int queryNearbyList(long msgId);

    BaseChat getLastChat(int roomId, int roomType);

    boolean isApply2Add(int uid);

    int getUnReadCountFromChat(int uid, int type);

    List<BaseChat> getUidListFromNear();

    long delete(int uid, int type);
}
