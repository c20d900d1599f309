package com.veldevel.net;

/**
 * Sets the do-not-disturb mode (1 on, 0 off) of a group for the logged-in user.
 */
public class GroupStatus {

    private int mode;
    private int groupId;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
