/*
 * Callback MaterialCalendarView makes after an arrow moves the shown month, passing that month's
 * first day.
 */
package com.selrilia.qlink.app.main.life.calendar.listener;

import com.selrilia.qlink.app.main.life.calendar.util.CalendarDay;
import com.selrilia.qlink.app.main.life.calendar.view.MaterialCalendarView;

public interface OnMonthChangedListener {
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
