/*
 * Carries a group id, a new text value and a type that chooses which group field the value
 * replaces.
 */
package com.veldevel.net;

/**
 * Changes a group's name (type 1) or announcement (type 2).
 */
public class UpdateGroupInfo {

    private int groupId;
    private String value;
    /**
     * The same value field holds the new name when type is 1 and the new announcement when type is
     * 2.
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
