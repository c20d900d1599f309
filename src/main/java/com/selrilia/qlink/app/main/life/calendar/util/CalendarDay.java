/*
 * An immutable year, 0-based month and day, used as a date key across the calendar screens. equals
 * and hashCode compare the three fields, so equal dates match in sets and maps. from and
 * getCalendar convert it to and from java.util.Calendar.
 */
package com.selrilia.qlink.app.main.life.calendar.util;

import java.util.Calendar;

/**
 * A calendar date; month is 0-based as in java.util.Calendar.
 */
public final class CalendarDay {
    private final int year;
    private final int month;
    private final int day;

    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static CalendarDay today() {
        return from(Calendar.getInstance());
    }

    public static CalendarDay from(Calendar calendar) {
        return new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the time fields, so the result is midnight at the start of that day.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDay)) {
            return false;
        }
        CalendarDay other = (CalendarDay) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        // A month under 12 and a day under 32 give each valid date its own code; for example, year
        // 1, month 2, day 3 gives (12 + 2) * 32 + 3 = 451.
        return (year * 12 + month) * 32 + day;
    }

    @Override
    public String toString() {
        // The month is printed 1-based.
        return "CalendarDay{" + year + "-" + (month + 1) + "-" + day + "}";
    }
}
