/*
 * Single-method callback through which a screen shows a message string to the user.
 */
package com.selrilia.qlink.view;

/**
 * 界面显示提示信息的接口
 */
public interface ShowToastImpl {

    void show(String msg);
}
