package com.veldevel.net;

/**
 * Asks the user or robot uid to become a friend.
 */
public class RequestBeFriend {

    private int uid;
    private String desc;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
