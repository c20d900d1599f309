/*
 * Carries a four-cornered zone and an enabled flag between the app and the robot as JSON through
 * Gson. Each corner is an x and y pair, named top-left, top-right, bottom-right and bottom-left.
 * Nothing here checks the shape of the zone or the range of the values.
 */
package com.selrilia.qlink.entity;

/**
 * Intrusion zone of the robot guard: the four corners in percent of the video.
 * Read and written with Gson, so the field names are the robot's JSON keys.
 */
public class DefenceIntrudeBean {
    private float left_top_x;
    private float left_top_y;
    private float right_top_x;
    private float right_top_y;
    private float right_bottom_x;
    private float right_bottom_y;
    private float left_bottom_x;
    private float left_bottom_y;
    /**
     * This field has a setter but no getter, so the app writes it through the setter and Gson
     * reads it by reflection.
     */
    private int invasion_enabled;

    /**
     * Gson and callers that fill the fields through the setters both rely on this no-argument
     * constructor.
     */
    public DefenceIntrudeBean() {
    }

    public float getLeft_top_x() {
        return left_top_x;
    }

    public void setLeft_top_x(float left_top_x) {
        this.left_top_x = left_top_x;
    }

    public float getLeft_top_y() {
        return left_top_y;
    }

    public void setLeft_top_y(float left_top_y) {
        this.left_top_y = left_top_y;
    }

    public float getRight_top_x() {
        return right_top_x;
    }

    public void setRight_top_x(float right_top_x) {
        this.right_top_x = right_top_x;
    }

    public float getRight_top_y() {
        return right_top_y;
    }

    public void setRight_top_y(float right_top_y) {
        this.right_top_y = right_top_y;
    }

    public float getRight_bottom_x() {
        return right_bottom_x;
    }

    public void setRight_bottom_x(float right_bottom_x) {
        this.right_bottom_x = right_bottom_x;
    }

    public float getRight_bottom_y() {
        return right_bottom_y;
    }

    public void setRight_bottom_y(float right_bottom_y) {
        this.right_bottom_y = right_bottom_y;
    }

    public float getLeft_bottom_x() {
        return left_bottom_x;
    }

    public void setLeft_bottom_x(float left_bottom_x) {
        this.left_bottom_x = left_bottom_x;
    }

    public float getLeft_bottom_y() {
        return left_bottom_y;
    }

    public void setLeft_bottom_y(float left_bottom_y) {
        this.left_bottom_y = left_bottom_y;
    }

    public void setInvasion_enabled(int invasion_enabled) {
        this.invasion_enabled = invasion_enabled;
    }
}
