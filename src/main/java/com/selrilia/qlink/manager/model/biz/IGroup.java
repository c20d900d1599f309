/*
 * Declares two group-list requests that each take a msgId, and a query that returns GroupChatInfo
 * entries.
 */
package com.selrilia.qlink.manager.model.biz;

import com.selrilia.qlink.entity.GroupChatInfo;

import java.util.List;

/**
 * The group list; implemented by GroupImp.
 */
public interface IGroup {

    int getGroupListRequest(long msgId);

    int getGroupListVersion(List<Integer> groupIds, long msgId);

    List<GroupChatInfo> query();
}
