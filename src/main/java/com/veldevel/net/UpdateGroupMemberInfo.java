/*
 * Carries a group id, the new text and a type, for changing the user's own entry in that group.
 */
package com.veldevel.net;

/**
 * Changes the logged-in user's own remark in a group (type 1).
 */
public class UpdateGroupMemberInfo {

    private int groupId;
    private String value;
    /**
     * Only a setter is provided; with type 1, value becomes the user's remark in the group.
     */
    private int type;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(int type) {
        this.type = type;
    }
}
