/*
 * Callbacks the alarm record presenter uses to read the robot id, row count, shown items and
 * selection, and to replace, extend or clear them.
 */
package com.selrilia.qlink.app.main.message.alarm.record;

import com.selrilia.qlink.app.base.IBaseView;
import com.veldevel.net.AlarmFileInfo;

import java.util.List;

public interface IAlarmSafeRecordView extends IBaseView{

    int getRobotId();


    List<AlarmFileInfo> getList();

    /**
     * 重置选择
     */
    void  resetSelect();

    /**
     * 获取选择列表
     */
    List<Long> getSelectList();

    void setAdapter(List<AlarmFileInfo> list);

    void addAdapter(List<AlarmFileInfo> list);

    int getCount();

}
