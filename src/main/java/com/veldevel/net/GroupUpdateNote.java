/*
 * Records a change to a group made by operUid; type picks the field that changed and value holds
 * its new text.
 */
package com.veldevel.net;

/**
 * Note that operUid changed a group's name (type 1) or announcement (type 2) to value.
 */
public class GroupUpdateNote {

    private int groupId;
    private int operUid;
    /**
     * Decides how value is read: 1 means the new name and 2 the new announcement.
     */
    private int type;
    private String value;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
