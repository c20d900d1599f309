/*
 * Plain holder for one error record. level, message and time can be both set and read.
 */
package com.selrilia.qlink.entity;

/**
 * One row of the error_record table. time is in seconds.
 */
public class ErrorBean {
    /**
     * id and uid have setters only, so this class never returns them.
     */
    private int id;
    private int uid;
    private int level;
    private String message;
    private int time;

    public ErrorBean() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
