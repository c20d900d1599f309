package com.veldevel.net;

/**
 * The result of opening a robot's video: the stream handle, reasonCode 0 on success (else the
 * error code) and the connection type.
 */
public class VideoHandle {

    private int handle;
    private int reasonCode;
    private int type;

    public int getHandle() {
        return handle;
    }

    public void setHandle(int handle) {
        this.handle = handle;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(int reasonCode) {
        this.reasonCode = reasonCode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "VideoHandle{handle=" + handle + ", reasonCode=" + reasonCode + ", type=" + type + "}";
    }
}
