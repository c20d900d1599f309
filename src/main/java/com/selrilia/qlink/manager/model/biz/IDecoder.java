package com.selrilia.qlink.manager.model.biz;

import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.entity.chat.DumiChat;

/**
 * Acts on a scanned QR code: joins a group, asks xiaodu or finds a friend; implemented by
 * DecoderImp.
 */
public interface IDecoder {

    void saveJoinGroupInfo(int groupId);

    String xiaoduInfoRequest(String url);

    UserInfo getFriendUserInfo(String value);

    DumiChat xiaoduInfoResponse(String result);
}
