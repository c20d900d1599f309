package com.selrilia.qlink.app.main.life.trumpet.util;

/**
 * A horn mode: its name and id.
 */
public class ModelInfo {
    private String name;
    private int uid;

    public String getName() {
        return name;
    }

    public int getUid() {
        return uid;
    }
}
