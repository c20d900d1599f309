/*
 * Carries a friend's uid and the remark text to set on that friend; both are only stored and
 * returned.
 */
package com.veldevel.net;

/**
 * Sets the remark on one friend.
 */
public class RemarkInfo {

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
