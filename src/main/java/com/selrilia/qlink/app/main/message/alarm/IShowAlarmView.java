/*
 * View contract for the alarm presenter: it supplies the request inputs and receives the no-record
 * state, the split file lists and the page to open.
 */
package com.selrilia.qlink.app.main.message.alarm;

import com.selrilia.qlink.app.base.IBaseView;
import com.veldevel.net.AlarmFileInfo;

import java.util.List;

/**
 * 显示安防报警视图接口
 */

public interface IShowAlarmView extends IBaseView {

    int getRobotId();

    int getAlarmType();

    long getAlarmTime();

    void noRecord();

    void initFragment(List<AlarmFileInfo> pictureList, List<AlarmFileInfo> videoList);

    void openFragment(int index);
}
