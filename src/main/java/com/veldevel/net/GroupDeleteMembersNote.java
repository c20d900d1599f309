/*
 * Records which group lost members and who removed them, with the removed members given as uids
 * only.
 */
package com.veldevel.net;

import java.util.ArrayList;
import java.util.List;

/**
 * Note that operUid removed members (uids) from a group.
 */
public class GroupDeleteMembersNote {

    private int groupId;
    private int operUid;
    private ArrayList<Integer> members;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getOperUid() {
        return operUid;
    }

    public void setOperUid(int operUid) {
        this.operUid = operUid;
    }

    public List<Integer> getMembers() {
        return members;
    }

    /**
     * Stores the given list itself, and it is null until set, so getMembers may return null.
     */
    public void setMembers(ArrayList<Integer> members) {
        this.members = members;
    }
}
