/*
 * Records a member's remark change in a group: which group, which member, a type and the new text
 * in value. The type field can be set but has no getter here.
 */
package com.veldevel.net;

/**
 * Note that member uid changed their remark in a group.
 */
public class GroupMemberInfoNote {

    private int groupId;
    private int uid;
    private int type;
    private String value;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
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
