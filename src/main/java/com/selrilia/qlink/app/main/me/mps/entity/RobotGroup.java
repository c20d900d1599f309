/*
 * Holds a group's name and id: MPSMainActivity shows the name on its group button and passes the
 * id when asking for a page of robots.
 */
package com.selrilia.qlink.app.main.me.mps.entity;

/**
 * A robot group of the MPS service.
 */
public class RobotGroup {
    private String groupName;
    private int groupId;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
