/*
 * A single holder for every kind of offline group note. messageType says which kind it is, and so
 * which of the other fields are worth reading. Fields a note does not fill keep their defaults of
 * 0 or null.
 */
package com.veldevel.net;

import java.util.List;

/**
 * A group note kept while the user was offline. messageType: 2 group info, 3 owner, 4 member remark,
 * 5 QR join, 6 invite, 7 kick, 8 leave.
 */
public class GroupNoteOfflineMessage {

    /**
     * Check this first, before reading the other fields.
     */
    private int messageType;
    private int groupId;
    private int operUid;
    private int operType;
    private int newAdmin;
    private String operValue;
    private List<GroupMember> members;

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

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

    public int getOperType() {
        return operType;
    }

    public void setOperType(int operType) {
        this.operType = operType;
    }

    public int getNewAdmin() {
        return newAdmin;
    }

    public void setNewAdmin(int newAdmin) {
        this.newAdmin = newAdmin;
    }

    public String getOperValue() {
        return operValue;
    }

    public void setOperValue(String operValue) {
        this.operValue = operValue;
    }

    public List<GroupMember> getMembers() {
        return members;
    }

    /**
     * Stores the list as given, and it is null until set, so getMembers can return null.
     */
    public void setMembers(List<GroupMember> members) {
        this.members = members;
    }
}
