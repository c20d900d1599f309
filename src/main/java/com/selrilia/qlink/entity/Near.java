/*
 * Row model of the nearby list. It joins the user found (uid, type, distance, service state and
 * his UserInfo) with a preview of the last chat with him (unread count, date, text and state), so
 * one object feeds one list item. All values are set field by field after construction, with no
 * checks. The no-argument constructor leaves ints at 0, distance at 0.0, apply false and
 * references null.
 */
package com.selrilia.qlink.entity;

/**
 * One user of the "people nearby" list with the last chat with him.
 */
public class Near {
    private int uid;
    private int type;
    private double distance;
    private int serviceState;
    /**
     * userInfo stays null until setUserInfo is called, so readers of getUserInfo must allow for
     * null.
     */
    private UserInfo userInfo;
    /**
     * True when he is already a friend.
     */
    private boolean apply;
    private int unReadCount;
    /**
     * contentDate stays 0 until a last chat is set.
     */
    private long contentDate;
    private String content;
    /**
     * State of the last chat, 3 = failed.
     */
    private int chatState;
    private int position;

    public Near() {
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

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setServiceState(int serviceState) {
        this.serviceState = serviceState;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public boolean isApply() {
        return apply;
    }

    public void setApply(boolean apply) {
        this.apply = apply;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public long getContentDate() {
        return contentDate;
    }

    public void setContentDate(long contentDate) {
        this.contentDate = contentDate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getChatState() {
        return chatState;
    }

    public void setChatState(int chatState) {
        this.chatState = chatState;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
