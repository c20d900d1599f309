/*
 * Inflates the month view layout and hands its calendar widget to whoever drives the screen.
 */
package com.selrilia.qlink.app.main.life.calendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.life.calendar.view.MaterialCalendarView;

/**
 * Holds the month view of the calendar screen.
 */
public class CalendarFragment extends Fragment {
    private MaterialCalendarView mCalendarView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar_view, container, false);
        mCalendarView = (MaterialCalendarView) view.findViewById(R.id.calendar_view);
        return view;
    }

    /**
     * Null until onCreateView has run; CalendarPresenter checks for that before using it.
     */
    public MaterialCalendarView getCalendarView() {
        return mCalendarView;
    }
}
