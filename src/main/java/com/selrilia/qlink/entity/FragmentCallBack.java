package com.selrilia.qlink.entity;

/**
 * What the robot screen offers the fragments and presenters it hosts: the user, the robot shown
 * and the command version that robot speaks.
 */
public interface FragmentCallBack {
    UserInfo getDeviceInfo();

    UserInfo getUserInfo();

    int getCmdVersion();
}
