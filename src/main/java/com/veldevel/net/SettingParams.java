package com.veldevel.net;

/**
 * The answer of a robot setting command: the command type and its JSON parameters.
 */
public class SettingParams {

    private int type;
    private String params;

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
}
