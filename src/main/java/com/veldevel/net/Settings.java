package com.veldevel.net;

/**
 * A setting command for a robot: the robot's uid, the command type and its JSON parameters.
 */
public class Settings {

    private int uid;
    private int type;
    private String params;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "Settings{uid=" + uid + ", type=" + type + ", params=" + params + "}";
    }
}
