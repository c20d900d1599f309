package com.selrilia.qlink.entity;

/**
 * Told which entry of the circle menu was chosen.
 */
public interface OnMenuSelectedListener {
    void onMenuSelected(int index);
}
