/*
 * The calls CalendarPresenter makes on its screen: the widgets it shows or hides, the calendar it
 * reads and marks, and the ways it starts other screens.
 */
package com.selrilia.qlink.app.main.life.calendar;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selrilia.qlink.app.main.life.calendar.view.MaterialCalendarView;
import com.selrilia.qlink.entity.UserInfo;

/**
 * What CalendarPresenter asks of the calendar screen.
 */
public interface ICalendarView {
    /**
     * false shows the "no schedule" placeholder, true the schedule title.
     */
    void setLayoutImage(boolean isRequesting);

    MaterialCalendarView getCalendarView();

    Button getCreateScheduleBtn();

    RecyclerView getRecycleView();

    /**
     * After a failed send the presenter posts a message with what set to 0 and no delay.
     */
    void sendDelayHandler(Message message, int delay);

    LinearLayout getCreateScheduleLL();

    View getDividerView();

    /**
     * Passed on as the "deviceinfo" extra when a day of a neighbouring month is opened.
     */
    UserInfo getDeviceInfo();

    void startCreateSchedule(Bundle data);

    /**
     * Used to start the detail screen for a result.
     */
    CalendarActivity getViewACtivity();
}
