/*
 * Carries one system note: its kind, target uid, answer type, device uid, time and message id. The
 * note type decides which of the other fields apply.
 */
package com.veldevel.net;

/**
 * A system note. note_type 2 = friend answer, 3 = "you are the device admin", 6 = a friend removed me;
 * note_time is in seconds.
 */
public class SystemMessage {

    private int note_type;
    private int dst_uid;
    /**
     * Read-only through this class's methods: it has a getter and no setter.
     */
    private int answer_type;
    private int dev_uid;
    /**
     * Seconds held in an int; convert with 1000L for millisecond APIs, for example 60 becomes
     * 60000 ms.
     */
    private int note_time;
    private long msg_id;

    public int getNote_type() {
        return note_type;
    }

    public void setNote_type(int note_type) {
        this.note_type = note_type;
    }

    public int getDst_uid() {
        return dst_uid;
    }

    public void setDst_uid(int dst_uid) {
        this.dst_uid = dst_uid;
    }

    public int getAnswer_type() {
        return answer_type;
    }

    public int getDev_uid() {
        return dev_uid;
    }

    public void setDev_uid(int dev_uid) {
        this.dev_uid = dev_uid;
    }

    public int getNote_time() {
        return note_time;
    }

    public void setNote_time(int note_time) {
        this.note_time = note_time;
    }

    public long getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(long msg_id) {
        this.msg_id = msg_id;
    }
}
