package com.selrilia.qlink.app.main.life;

/**
 * One cell of a life page app grid: its icon, its name and the mark telling whether the app can be
 * operated (-1 = not operable, otherwise the cell index).
 */
public class LifeAppItem {
    private int imageResId;
    private int textResId;
    private int itemMark = -1;

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public int getTextResId() {
        return textResId;
    }

    public void setTextResId(int textResId) {
        this.textResId = textResId;
    }

    public void setItemMark(int itemMark) {
        this.itemMark = itemMark;
    }
}
