/*
 * Records an owner change for one group. oldOwner can be set but has no getter, so only groupId
 * and newOwner can be read back.
 */
package com.veldevel.net;

/**
 * Note that a group's owner changed.
 */
public class GroupOwnerTransferNote {

    private int groupId;
    private int newOwner;
    private int oldOwner;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getNewOwner() {
        return newOwner;
    }

    public void setNewOwner(int newOwner) {
        this.newOwner = newOwner;
    }

    public void setOldOwner(int oldOwner) {
        this.oldOwner = oldOwner;
    }
}
