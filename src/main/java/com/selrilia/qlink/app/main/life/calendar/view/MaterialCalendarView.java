/*
 * Builds its whole month grid in code: a header with previous and next buttons around a title, a
 * row of weekday names, and six rows of seven day cells. mDays holds the date of each cell under
 * the same index as mDayViews. showMonth fills mDays from mCurrentMonth, and refreshDays repaints
 * every cell from mDays, the selected date and the event dates. Arrow taps go through changeMonth,
 * which redraws and then tells the month listener; cell taps set the selection and then tell the
 * date listener.
 */
package com.selrilia.qlink.app.main.life.calendar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.life.calendar.listener.OnDateSelectedListener;
import com.selrilia.qlink.app.main.life.calendar.listener.OnMonthChangedListener;
import com.selrilia.qlink.app.main.life.calendar.util.CalendarDay;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * A month view: arrows to change the month, the week day names and six weeks of days. Days of the
 * neighbour months are shown grey and can be tapped too; days with events are shown blue and the
 * selected day is highlighted.
 */
public class MaterialCalendarView extends LinearLayout {
    private final TextView mTitle;
    /**
     * 42 cells, six weeks of seven, so any month fits together with its neighbour days; mDays uses
     * the same index.
     */
    private final TextView[] mDayViews = new TextView[42];
    private final CalendarDay[] mDays = new CalendarDay[42];
    /**
     * Lookups rely on CalendarDay equals and hashCode, so a date built as another instance still
     * matches.
     */
    private final Set<CalendarDay> mEventDates = new HashSet<>();
    /**
     * Always the first day of the shown month: it is set to day 1 here and is only ever moved by
     * whole months.
     */
    private CalendarDay mCurrentMonth;
    private CalendarDay mSelectedDate;
    private OnDateSelectedListener mDateListener;
    private OnMonthChangedListener mMonthListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        Button pre = new Button(context);
        pre.setText("<");
        pre.setId(R.id.calendar_previous);
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextSize(16);
        Button next = new Button(context);
        next.setText(">");
        next.setId(R.id.calendar_next);
        top.addView(pre);
        top.addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        top.addView(next);
        addView(top);
        pre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });

        // getShortWeekdays has an empty entry at 0 and Sunday at 1, which is why row reads names[i
        // + 1]; the header runs Sunday to Saturday.
        String[] weekDays = new DateFormatSymbols().getShortWeekdays();
        addView(row(context, weekDays, null));
        for (int week = 0; week < 6; week++) {
            addView(row(context, null, week));
        }
        CalendarDay today = CalendarDay.today();
        // Starts with today selected and today's month shown.
        mSelectedDate = today;
        mCurrentMonth = new CalendarDay(today.getYear(), today.getMonth(), 1);
        showMonth();
    }

    /**
     * With names, the row is the weekday header and week is unused. Without names, week must be
     * non-null, and the row's cells take indexes week * 7 to week * 7 + 6.
     */
    private LinearLayout row(Context context, String[] names, Integer week) {
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 12, 0, 12);
            if (names != null) {
                cell.setText(names[i + 1]);
            } else {
                // Example: week 2, cell 3 gives index 17.
                final int index = week * 7 + i;
                mDayViews[index] = cell;
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mDays is read at tap time, so the cell reports the date it shows now. A
                        // grey day of a neighbour month is selected without changing the month.
                        setSelectedDate(mDays[index]);
                        if (mDateListener != null) {
                            mDateListener.onDateSelected(MaterialCalendarView.this, mDays[index], true);
                        }
                    }
                });
            }
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }

    private void changeMonth(int delta) {
        Calendar calendar = mCurrentMonth.getCalendar();
        // Calendar.add carries the year, so month 0 minus 1 becomes month 11 of the year before.
        calendar.add(Calendar.MONTH, delta);
        mCurrentMonth = CalendarDay.from(calendar);
        showMonth();
        // The listener runs only after the grid has been redrawn.
        if (mMonthListener != null) {
            mMonthListener.onMonthChanged(this, mCurrentMonth);
        }
    }

    private void showMonth() {
        Calendar calendar = mCurrentMonth.getCalendar();
        mTitle.setText(mCurrentMonth.getYear() + " - " + (mCurrentMonth.getMonth() + 1));
        // DAY_OF_WEEK runs from 1 (Sunday) to 7. If the 1st is a Wednesday (4), this adds 1 - 4 =
        // -3 and the grid starts on the Sunday before; if the 1st is a Sunday, the grid starts on
        // the 1st.
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        // 42 days from that Sunday always reach past the month's end, since at most 6 + 31 = 37
        // cells are needed.
        for (int i = 0; i < 42; i++) {
            mDays[i] = CalendarDay.from(calendar);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        refreshDays();
    }

    private void refreshDays() {
        CalendarDay today = CalendarDay.today();
        for (int i = 0; i < 42; i++) {
            CalendarDay day = mDays[i];
            TextView cell = mDayViews[i];
            cell.setText(String.valueOf(day.getDay()));
            // Only the month is compared; 42 days cannot reach the same month of another year.
            boolean inMonth = day.getMonth() == mCurrentMonth.getMonth();
            int color = inMonth ? ContextCompat.getColor(getContext(), R.color.text_color)
                    : ContextCompat.getColor(getContext(), R.color.colorTextHint);
            // Later checks win: event blue replaces the grey or normal text, and the selected day
            // turns white on the highlight whatever else applies.
            if (mEventDates.contains(day)) {
                color = ContextCompat.getColor(getContext(), R.color.blueText);
            }
            if (day.equals(mSelectedDate)) {
                cell.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_67a5ef));
                color = Color.WHITE;
            } else {
                cell.setBackgroundColor(Color.TRANSPARENT);
            }
            cell.setTextColor(color);
            // Today is bold in any grid it appears in, including as a neighbour day.
            cell.setTypeface(null, day.equals(today) ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        mDateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        mMonthListener = listener;
    }

    /**
     * The first day of the month shown.
     */
    public CalendarDay getCurrentDate() {
        return mCurrentMonth;
    }

    public CalendarDay getSelectedDate() {
        return mSelectedDate;
    }

    /**
     * Does not change the shown month or call the date listener.
     */
    public void setSelectedDate(CalendarDay date) {
        mSelectedDate = date;
        refreshDays();
    }

    /**
     * Marks the days that have events.
     */
    public void setEventDates(Collection<CalendarDay> dates) {
        // Replaces all marks rather than adding to them.
        mEventDates.clear();
        mEventDates.addAll(dates);
        refreshDays();
    }
}
