/*
 * Plain record of one chat room in the session list: the room it points to, its type, its
 * notification and reminder flags, any unsent draft text and its last update time. A new Session
 * has roomType 0, which matches none of the listed types, until setRoomType is called.
 */
package com.selrilia.qlink.entity;

/**
 * One row of the session table: a chat room shown in the session list. desc is only kept in memory.
 */
public class Session {
    private long id;
    /**
     * roomId alone does not identify a room; it is read together with roomType, since the same
     * number can be a friend uid in one type and a group id in another.
     */
    private int roomId;
    /**
     * 1 private, 2 group, 4 friend notices, 5 xiaodu, 6 zhiyin, 7 nearby.
     */
    private int roomType;
    private boolean muteNotification;
    /**
     * drafts keeps whatever text was left unsent in the room, null until set.
     */
    private String drafts;
    private boolean remind;
    private long updateDate;
    private String desc;

    public Session() {
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public boolean isMuteNotification() {
        return muteNotification;
    }

    public void setMuteNotification(boolean muteNotification) {
        this.muteNotification = muteNotification;
    }

    public String getDrafts() {
        return drafts;
    }

    public void setDrafts(String drafts) {
        this.drafts = drafts;
    }

    public boolean isRemind() {
        return remind;
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
