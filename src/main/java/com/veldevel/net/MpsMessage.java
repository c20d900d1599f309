/*
 * Holds one broadcast message. Every field has a getter, but only type has a setter and the class
 * declares no constructor taking values, so the other fields stay 0 or null unless something fills
 * them directly.
 */
package com.veldevel.net;

/**
 * A broadcast message from the MPS server.
 */
public class MpsMessage {

    private int type;
    private int srcUid;
    private int usec;
    private int date;
    private int dstUid;
    private int encrypt;
    private int srcGroupId;
    private int dstGroupId;
    private int version;
    /**
     * The payload is held as a String, unlike the byte array that ChatMessage carries.
     */
    private String data;
    /**
     * A long, so sequence numbers past the int range still fit.
     */
    private long seq;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSrcUid() {
        return srcUid;
    }

    public int getUsec() {
        return usec;
    }

    public int getDate() {
        return date;
    }

    public int getDstUid() {
        return dstUid;
    }

    public int getEncrypt() {
        return encrypt;
    }

    public int getSrcGroupId() {
        return srcGroupId;
    }

    public int getDstGroupId() {
        return dstGroupId;
    }

    public int getVersion() {
        return version;
    }

    public String getData() {
        return data;
    }

    public long getSeq() {
        return seq;
    }
}
