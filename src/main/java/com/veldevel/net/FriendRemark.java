/*
 * Pairs one friend uid with the owner's remark text; the remark stays null until set.
 */
package com.veldevel.net;

/**
 * The owner's remark on one friend.
 */
public class FriendRemark {

    private int uid;
    private String remark;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
