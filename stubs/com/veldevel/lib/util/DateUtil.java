// Stand-in for com.veldevel.lib.util.DateUtil from the maker's util library (not served):
// date texts for chat headers and orders.
package com.veldevel.lib.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static final String FORMATYMD = "yyyy-MM-dd";

    /**
     * Chat header text: the time alone for today, else date and time (with the year when
     * showYear is set).
     */
    public static String getTimeText(Context context, long millis, boolean showYear) {
        int flags = DateUtils.FORMAT_SHOW_TIME;
        if (!DateUtils.isToday(millis)) {
            flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE;
            if (showYear) {
                flags |= DateUtils.FORMAT_SHOW_YEAR;
            }
        }
        return DateUtils.formatDateTime(context, millis, flags);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" of a time in ms, or "" for 0 (no time).
     */
    public static String toToDate(long millis) {
        if (millis == 0) {
            return "";
        }
        return formatDate("yyyy-MM-dd HH:mm:ss", new Date(millis));
    }

    public static String formatDate(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
