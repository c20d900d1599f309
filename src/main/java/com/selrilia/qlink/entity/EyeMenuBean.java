package com.selrilia.qlink.entity;

/**
 * One entry of the robot eye menu. menuName is the string id of its name.
 */
public class EyeMenuBean {
    public boolean isChecked;
    public int menuName;
}
