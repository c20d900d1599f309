/*
 * Records which group grew and who added the members. The field is null until setMembers is
 * called, so getMembers can return null.
 */
package com.veldevel.net;

import java.util.ArrayList;
import java.util.List;

/**
 * Note that operUid added members to a group.
 */
public class GroupAddMemberNote {

    private int groupId;
    private int operUid;
    private ArrayList<GroupMember> members;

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

    public List<GroupMember> getMembers() {
        return members;
    }

    /**
     * Stores the given ArrayList itself; getMembers hands back that same list typed as List.
     */
    public void setMembers(ArrayList<GroupMember> members) {
        this.members = members;
    }
}
