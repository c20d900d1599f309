// Stand-in for com.veldevel.lib.entity.Size from the maker's util library (not served).
package com.veldevel.lib.entity;

public class Size {

    private int mWidth;
    private int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
