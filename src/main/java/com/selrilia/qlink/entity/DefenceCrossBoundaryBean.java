package com.selrilia.qlink.entity;

/**
 * Boundary line of the robot guard: both ends in percent of the video and the crossing direction.
 * Read and written with Gson, so the field names are the robot's JSON keys.
 */
public class DefenceCrossBoundaryBean {
    private float start_x;
    private float start_y;
    private float end_x;
    private float end_y;
    private int type;
    private int broder_enabled;

    public DefenceCrossBoundaryBean() {
    }

    public float getStart_x() {
        return start_x;
    }

    public void setStart_x(float start_x) {
        this.start_x = start_x;
    }

    public float getStart_y() {
        return start_y;
    }

    public void setStart_y(float start_y) {
        this.start_y = start_y;
    }

    public float getEnd_x() {
        return end_x;
    }

    public void setEnd_x(float end_x) {
        this.end_x = end_x;
    }

    public float getEnd_y() {
        return end_y;
    }

    public void setEnd_y(float end_y) {
        this.end_y = end_y;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setBroder_enabled(int broder_enabled) {
        this.broder_enabled = broder_enabled;
    }
}
