package com.selrilia.qlink.entity;

/**
 * Date and start/end time picked for a horn task.
 */
public class SelectTimeBean {
    public int mYear;
    public int mMonth;
    public int mDay;
    public int mStartHour;
    public int mStartMinute;
    public int mEndHour;
    public int mEndMinute;
}
