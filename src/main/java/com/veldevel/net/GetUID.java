package com.veldevel.net;

/**
 * Answer of an account-to-uid lookup: result 0 and the uid, or an error code and uid 0.
 */
public class GetUID {

    private int result;
    private int uid;

    public int getResult() {
        return result;
    }

    public int getUid() {
        return uid;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
