/*
 * Holds the reply to an incoming friend request: the asker's uid, the device uid, the message id,
 * the accept type and a permission value, each set through its own setter.
 */
package com.veldevel.net;

/**
 * The answer to an incoming friend request; type 1 accepts.
 */
public class ResponseBeFriend {

    /**
     * These three fields match the identifying fields of RequestFriend, so a reply can be filled
     * from the request it answers.
     */
    private int ask_uid;
    private int dev_uid;
    private long msg_id;
    private int type;
    private int permission;

    public int getAsk_uid() {
        return ask_uid;
    }

    public void setAsk_uid(int ask_uid) {
        this.ask_uid = ask_uid;
    }

    public void setDev_uid(int dev_uid) {
        this.dev_uid = dev_uid;
    }

    public void setMsg_id(long msg_id) {
        this.msg_id = msg_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }
}
