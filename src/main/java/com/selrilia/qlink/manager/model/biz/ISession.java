package com.selrilia.qlink.manager.model.biz;

import com.selrilia.qlink.entity.Session;

import java.util.List;

/**
 * The session list, its mute flags and the nearby switch; implemented by SessionImp.
 */
public interface ISession {

    List<Session> query();

    long updateMuteNotification(int roomId, int roomType, boolean muteNotification);

    int enableNearby(int open, long time);

    int queryNearByStatus(long time);
}
