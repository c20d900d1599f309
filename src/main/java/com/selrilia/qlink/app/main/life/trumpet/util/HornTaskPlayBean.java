package com.selrilia.qlink.app.main.life.trumpet.util;

/**
 * Play state of the robot's horn tasks: the current task (id, its horn names, its 1-based play
 * mode offset) and state (1 = playing).
 */
public class HornTaskPlayBean {
    private int id;
    private int state;
    private String name;
    private int offset;

    public int getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public int getOffset() {
        return offset;
    }
}
