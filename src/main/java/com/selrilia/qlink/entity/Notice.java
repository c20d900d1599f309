/*
 * Flat record of one friend request: who sent it to whom and for which device, the message and
 * avatar ids, the texts shown, creation and update times, and the request's type, answer state,
 * permission and read flag. Each field has a getter and a setter, and none of them check input, so
 * a negative id or a null text is stored as given. A new Notice starts with numbers at 0, texts
 * null and read false. This means state starts at 0, not -1, so code that builds an unanswered
 * request must set -1 itself.
 */
package com.selrilia.qlink.entity;

/**
 * One row of the notice table: a friend request sent or received.
 */
public class Notice {
    /**
     * id is a long row key, while the user and device ids beside it are ints.
     */
    private long id;
    private int fromId;
    private int toId;
    private int devId;
    private long msgId;
    private long avatarId;
    private String title;
    private String desc;
    /**
     * createDate and updateDate are plain longs; nothing here keeps updateDate at or after
     * createDate.
     */
    private long createDate;
    private long updateDate;
    private String userType;
    private int type;
    /**
     * The answer to the request, -1 while there is none.
     */
    private int state;
    private int permission;
    /**
     * read is independent of state: a request can be read and still unanswered.
     */
    private boolean read;

    public Notice() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getFromId() {
        return fromId;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public int getToId() {
        return toId;
    }

    public void setToId(int toId) {
        this.toId = toId;
    }

    public int getDevId() {
        return devId;
    }

    public void setDevId(int devId) {
        this.devId = devId;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(long avatarId) {
        this.avatarId = avatarId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
