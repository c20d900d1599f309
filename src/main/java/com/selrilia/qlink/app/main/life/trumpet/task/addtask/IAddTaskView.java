/*
 * The calls through which the add-or-edit task screen exposes its state and display. The getters
 * return what the view holds: device info, edit mode, the default task, the selected time, the
 * wheel flag, the play list and a Handler. The setters store values or refresh widgets.
 */
package com.selrilia.qlink.app.main.life.trumpet.task.addtask;

import android.os.Handler;

import com.selrilia.qlink.app.main.life.trumpet.util.HornTaskListBean;
import com.selrilia.qlink.entity.SelectTimeBean;
import com.selrilia.qlink.entity.UserInfo;

import java.util.ArrayList;

/**
 * IAddTaskView中的设置方式只做显示
 */
public interface IAddTaskView {
    boolean showToast();
    void setDeviceInfo(UserInfo deviceInfo);
    UserInfo getDeviceInfo();
    void setEditMode(boolean mode);
    void setDefaultTask(HornTaskListBean.TaskBean task);
    boolean isEditMode();
    HornTaskListBean.TaskBean getDefaultTask();
    void setAddBtnText();
    int getWheelSelectFlag();
    void setWheelSelectFlag(int flag);
    void setSelectTime(SelectTimeBean selectTime);
    SelectTimeBean getSelectedTime();
    Handler getHandler();
    void setRepeatDayText(String content);
    void setPlayModeText(String content);
    void setExecuteDateText();
    /**
     * In AddTaskActivity, a true notify ignores the list argument and only refreshes the display.
     */
    void setPlayList(ArrayList<Object> mHasChoosedList,boolean notify);
    ArrayList<Object> getPlayList();
    void setTouYingYiSwitch();
    void dismissDialog();
    void showDialog();
    void setTouchMode(int touchMode);

}
