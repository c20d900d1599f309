/*
 * Names the group and the uid of the member who left it.
 */
package com.veldevel.net;

/**
 * Note that leaveUid left a group.
 */
public class GroupMemeberLeaveNote {

    private int groupId;
    private int leaveUid;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getLeaveUid() {
        return leaveUid;
    }

    public void setLeaveUid(int leaveUid) {
        this.leaveUid = leaveUid;
    }
}
