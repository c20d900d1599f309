package com.selrilia.qlink.app.main;

/**
 * Function: 主界面View层接口
 */

public interface IMainActivityView {
    /**
     * 显示加载动画
     */
    void showDialog();

    /**
     * 取消加载动画
     */
    void dismissDialog();
}
