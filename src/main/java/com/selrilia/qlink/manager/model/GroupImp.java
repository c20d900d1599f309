/*
 * Pairs two network requests with one local query. The requests fetch the group list and the list
 * versions for given group ids; the query returns stored group chat info. The network calls take
 * the caller's message id and return the API's int result.
 */
package com.selrilia.qlink.manager.model;

import android.content.Context;

import com.selrilia.qlink.entity.GroupChatInfo;
import com.selrilia.qlink.manager.db.GroupChatInfoDBManager;
import com.selrilia.qlink.manager.model.biz.IGroup;

import java.util.List;

public class GroupImp extends Base implements IGroup {

    private GroupChatInfoDBManager mGroupChatInfoDBManager;

    public GroupImp(Context context) {
        mGroupChatInfoDBManager = GroupChatInfoDBManager.getInstance(context);
    }

    @Override
    public int getGroupListRequest(long msgId) {
        return mNetApi.getGroupList(msgId);
    }

    @Override
    public int getGroupListVersion(List<Integer> groupIds, long msgId) {
        // The id list is handed over as given, with no null or empty check here.
        return mNetApi.getGroupListVersion(groupIds, msgId);
    }

    @Override
    public List<GroupChatInfo> query() {
        return mGroupChatInfoDBManager.query();
    }
}
