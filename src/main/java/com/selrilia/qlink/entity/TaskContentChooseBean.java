package com.selrilia.qlink.entity;

/**
 * One choice of a horn task dialog and whether it is checked.
 */
public class TaskContentChooseBean {
    public String mContent;
    public boolean mIsChecked;
}
