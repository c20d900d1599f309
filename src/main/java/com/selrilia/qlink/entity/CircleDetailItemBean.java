package com.selrilia.qlink.entity;

/**
 * One row of the robot detail list: a title, a value and whether the row opens something.
 */
public class CircleDetailItemBean {
    private String contentTitle;
    private String contentValue;
    private boolean hasArrow;

    public CircleDetailItemBean(String contentTitle, String contentValue, boolean hasArrow) {
        this.contentTitle = contentTitle;
        this.contentValue = contentValue;
        this.hasArrow = hasArrow;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getContentValue() {
        return contentValue;
    }

    public boolean isHasArrow() {
        return hasArrow;
    }
}
