package com.veldevel.net;

/**
 * An incoming friend request: who asks, the device it is about (0 for none), its message id and text.
 */
public class RequestFriend {

    private int ask_uid;
    private int dev_uid;
    private long msg_id;
    private String dsc;

    public int getAsk_uid() {
        return ask_uid;
    }

    public void setAsk_uid(int ask_uid) {
        this.ask_uid = ask_uid;
    }

    public int getDev_uid() {
        return dev_uid;
    }

    public long getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(long msg_id) {
        this.msg_id = msg_id;
    }

    public String getDsc() {
        return dsc;
    }

    public void setDsc(String dsc) {
        this.dsc = dsc;
    }
}
