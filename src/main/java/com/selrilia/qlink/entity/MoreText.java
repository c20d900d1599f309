package com.selrilia.qlink.entity;

/**
 * One row of the "more" popup menu: what it does and the string it shows.
 */
public class MoreText {
    private int type;
    private int resId;

    public MoreText(int type, int resId) {
        this.type = type;
        this.resId = resId;
    }

    public int getType() {
        return type;
    }

    public int getResId() {
        return resId;
    }
}
