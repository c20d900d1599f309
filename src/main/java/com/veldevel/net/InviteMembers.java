/*
 * Holds the members to invite into one group. The list starts empty, grows through addMember, and
 * getMembers returns that live list, which is never null.
 */
package com.veldevel.net;

import java.util.ArrayList;
import java.util.List;

/**
 * Members to add to a group.
 */
public class InviteMembers {

    private int groupId;
    private List<GroupMember> members = new ArrayList<GroupMember>();

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void addMember(GroupMember member) {
        members.add(member);
    }

    public List<GroupMember> getMembers() {
        return members;
    }
}
