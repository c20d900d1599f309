package com.veldevel.net;

/**
 * One friend uid with the versions of its base info and of the owner's remark on it.
 */
public class FriendVersion {

    private int uid;
    private int base_version;
    private int remarks_version;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getBase_version() {
        return base_version;
    }

    public void setBase_version(int base_version) {
        this.base_version = base_version;
    }

    public int getRemarks_version() {
        return remarks_version;
    }

    public void setRemarks_version(int remarks_version) {
        this.remarks_version = remarks_version;
    }
}
