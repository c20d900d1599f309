package com.selrilia.qlink.entity;

/**
 * Told when the list footer asks to load the next page.
 */
public interface ReloadMoreListener {
    void onReloadMore();
}
