/*
 * Supports nearby lookups: it uploads the user's position and requests the nearby list from the
 * server. It also reads local chat and friend tables for the last chat, unread counts, stored
 * nearby chats and whether a uid is already in the friend table. No state is kept beyond the two
 * database managers.
 */
package com.selrilia.qlink.manager.model;

import android.content.Context;

import com.selrilia.qlink.entity.chat.BaseChat;
import com.selrilia.qlink.manager.db.ChatDBManager;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.selrilia.qlink.manager.model.biz.INear;
import com.veldevel.net.GPSInfo;

import java.util.List;

public class NearImp extends Base implements INear {

    private static final String TAG = "NearImp";
    private ChatDBManager mChatDBManager;
    private FriendDBManager mFriendDBManager;

    public NearImp(Context context) {
        mChatDBManager = ChatDBManager.getInstance(context);
        mFriendDBManager = FriendDBManager.getInstance(context);
    }

    @Override
    public int uploadGPSInfo(double longitude, double latitude, long msgId) {
        // Longitude comes first in the parameters and latitude second. Each is set on its own
        // named field, so the order difference does not swap them.
        GPSInfo gpsInfo = new GPSInfo();
        gpsInfo.setLatitude(latitude);
        gpsInfo.setLongitude(longitude);
        return mNetApi.uploadGPSInfo(gpsInfo, msgId);
    }

    @Override
    public int queryNearbyList(long msgId) {
        return mNetApi.queryNearbyList(msgId);
    }

    @Override
    public BaseChat getLastChat(int roomId, int roomType) {
        return mChatDBManager.queryLastChat(roomId, roomType);
    }

    @Override
    public boolean isApply2Add(int uid) {
        // Returns true when the friend table already holds this uid.
        return mFriendDBManager.has(uid);
    }

    @Override
    public int getUnReadCountFromChat(int uid, int type) {
        return mChatDBManager.queryUnreadCount(uid, type);
    }

    @Override
    public List<BaseChat> getUidListFromNear() {
        return mChatDBManager.querySessionByChat(7);
    }

    @Override
    public long delete(int uid, int type) {
        return mChatDBManager.deleteByRoomId(uid, type);
    }
}
