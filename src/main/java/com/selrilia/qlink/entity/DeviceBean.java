package com.selrilia.qlink.entity;

/**
 * A smart-home device paired with a robot. The field names are the keys of the robot's JSON.
 */
public class DeviceBean {
    private String device_name;
    private int device_type;
    private int device_sub_type;

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public int getDevice_type() {
        return device_type;
    }

    public int getDevice_sub_type() {
        return device_sub_type;
    }
}
