package com.selrilia.qlink.entity;

/**
 * Told when the circle menu starts and ends opening and when it closes.
 */
public interface OnMenuStatusChangeListener {
    void onMenuOpenedStart();

    void onMenuOpenedEnd();

    void onMenuClosed();
}
