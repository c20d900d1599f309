/*
 * Formats epoch-millisecond timestamps with the pattern constants below, and turns a count of
 * seconds into an HH:mm:ss string.
 */
package com.selrilia.qlink.util;

import java.text.SimpleDateFormat;
import java.util.Locale;


public final class TimeUtils {

    public static final String FORMAT_ALL = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_HMS_CHN = "HH:mm:ss";
    public static final String FORMAT_MD = "MM-dd";
    public static final String FORMAT_YM = "yyyy-MM";
    public static final String FORMAT_YMD = "yyyy-MM-dd";
    public static final String FORMAT_YMD_CHN = "yyyy年MM月dd日";

    private TimeUtils() {
    }


    /**
     * A fresh SimpleDateFormat per call avoids sharing one instance between threads; an invalid
     * pattern returns an empty string instead of throwing.
     */
    public static String formatDate(String formatter, long date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(formatter, Locale.getDefault());
            return format.format(date);
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * totleTime is in seconds: 3725 gives 1 hour, then 125 % 3600 / 60 = 2 minutes and 5 seconds,
     * so "01:02:05". Hours are not wrapped, so 360000 gives "100:00:00".
     */
    public static String getTimeTotalLenthString(long totleTime) {
        StringBuffer buffer = new StringBuffer();
        long houre = totleTime / 3600;
        long min = (totleTime % 3600) / 60;
        long sec = (totleTime % 3600) % 60;
        buffer.append("");
        if (houre < 10) {
            buffer.append("0" + houre);
        } else {
            buffer.append(houre);
        }
        buffer.append(":");
        if (min < 10) {
            buffer.append("0" + min);
        } else {
            buffer.append(min);
        }
        buffer.append(":");
        if (sec < 10) {
            buffer.append("0" + sec);
        } else {
            buffer.append(sec);
        }
        return buffer.toString();
    }
}
