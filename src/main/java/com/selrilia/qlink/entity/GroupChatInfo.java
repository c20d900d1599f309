/*
 * Plain holder for one group chat: its ids, display texts and two version counters, filled and
 * read field by field through getters and setters. No setter checks its input, and a new instance
 * has ints at 0 and strings null.
 */
package com.selrilia.qlink.entity;

/**
 * One row of the group_chat_info table. tempName is shown while the group has no name.
 */
public class GroupChatInfo {
    private int groupId;
    /**
     * adminId is kept as a bare int; linking it to a member's UserInfo is left to callers.
     */
    private int adminId;
    private String name;
    private String tempName;
    private String announcement;
    private String avatar;
    /**
     * baseVersion and memberVersion are independent counters: setting one leaves the other
     * untouched, and nothing here compares or increments them.
     */
    private int baseVersion;
    private int memberVersion;

    public GroupChatInfo() {
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getAdminId() {
        return adminId;
    }

    public void setAdminId(int adminId) {
        this.adminId = adminId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTempName() {
        return tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getBaseVersion() {
        return baseVersion;
    }

    public void setBaseVersion(int baseVersion) {
        this.baseVersion = baseVersion;
    }

    public int getMemberVersion() {
        return memberVersion;
    }

    public void setMemberVersion(int memberVersion) {
        this.memberVersion = memberVersion;
    }
}
