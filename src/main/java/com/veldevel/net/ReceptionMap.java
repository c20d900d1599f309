package com.veldevel.net;

/**
 * One row of the reception reason list (a title row or an indexed reason).
 */
public class ReceptionMap {

    private String description;
    private int index;
    private boolean isTitle;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean getIsTitle() {
        return isTitle;
    }

    public void setIsTitle(boolean isTitle) {
        this.isTitle = isTitle;
    }
}
