/*
 * Reads and updates stored notices and answers friend requests. beFriendResponse copies the
 * requester, device, original message id, type and permission from a notice into a response
 * payload and sends it through the network API.
 */
package com.selrilia.qlink.manager.model;

import android.content.Context;

import com.selrilia.qlink.entity.Notice;
import com.selrilia.qlink.manager.db.NoticeDBManager;
import com.selrilia.qlink.manager.model.biz.INotice;
import com.veldevel.net.ResponseBeFriend;

import java.util.List;

public class NoticeImp extends Base implements INotice {

    private NoticeDBManager mNoticeDBManager;

    public NoticeImp(Context context) {
        mNoticeDBManager = NoticeDBManager.getInstance(context);
    }

    @Override
    public List<Notice> query() {
        return mNoticeDBManager.query();
    }

    @Override
    public int beFriendResponse(Notice notice, long msgId) {
        // A null notice returns -1 and sends nothing.
        if (notice == null) return -1;
        ResponseBeFriend responseBeFriend = new ResponseBeFriend();
        responseBeFriend.setAsk_uid(notice.getFromId());
        responseBeFriend.setDev_uid(notice.getDevId());
        // The payload carries the notice's own message id, while the msgId parameter goes
        // separately to the send call.
        responseBeFriend.setMsg_id(notice.getMsgId());
        responseBeFriend.setType(notice.getType());
        responseBeFriend.setPermission(notice.getPermission());
        return mNetApi.onResponseBeFriend(responseBeFriend, msgId);
    }

    @Override
    public long update(Notice notice) {
        return mNoticeDBManager.update(notice);
    }

    @Override
    public long updateAllRead() {
        return mNoticeDBManager.updateAllRead();
    }
}
