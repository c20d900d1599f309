/*
 * Holds one group. The member list starts as an empty ArrayList, so getMembers does not return
 * null and addMember works straight away. No setter replaces the list, so it only grows through
 * addMember or through the list that getMembers returns.
 */
package com.veldevel.net;

import java.util.ArrayList;
import java.util.List;

/**
 * A group: its id (set in the answer to a group-info request), members, name, announcement and
 * owner.
 */
public class GroupInfo {

    private int groupId;
    private List<GroupMember> members = new ArrayList<GroupMember>();
    private String groupName;
    private String announcement;
    private int groupOwner;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * Appends without checking for duplicates, so adding the same member twice leaves two entries.
     */
    public void addMember(GroupMember member) {
        members.add(member);
    }

    /**
     * Returns the live list, so changes made through it alter this group directly.
     */
    public List<GroupMember> getMembers() {
        return members;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public int getGroupOwner() {
        return groupOwner;
    }

    public void setGroupOwner(int groupOwner) {
        this.groupOwner = groupOwner;
    }
}
