package com.veldevel.net;

/**
 * Note that uid joined a group through its QR code.
 */
public class GroupJoinByQRCodeNote {

    private int groupId;
    private int uid;
    private String remarks;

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

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
