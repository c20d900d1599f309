package com.selrilia.qlink.manager.model.biz;

import com.selrilia.qlink.entity.Notice;

import java.util.List;

/**
 * The friend request notices and the answer to one; implemented by NoticeImp.
 */
public interface INotice {

    List<Notice> query();

    int beFriendResponse(Notice notice, long msgId);

    long update(Notice notice);

    long updateAllRead();
}
