package com.selrilia.qlink.app.main.life.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Conversions between millisecond time stamps and dates.
 */
public class DateUtil {

    /**
     * The clock time of a time stamp in ms, e.g. "08:30".
     */
    public static String timeStamp2Date(long timeStamp) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(timeStamp));
    }

    /**
     * The time stamp in ms of a local date and time; month is 1-based.
     */
    public static long date2TimeStamp(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, 0);
        return calendar.getTimeInMillis();
    }
}
