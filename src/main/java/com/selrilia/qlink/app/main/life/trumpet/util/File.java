package com.selrilia.qlink.app.main.life.trumpet.util;

/**
 * A file of the robot, by name.
 */
public class File {
    private String name;

    public String getName() {
        return name;
    }
}
