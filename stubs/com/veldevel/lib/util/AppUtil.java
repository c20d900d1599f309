// Stand-in for com.veldevel.lib.util.AppUtil from the maker's util library (not served):
// number parsing that never throws.
package com.veldevel.lib.util;

public class AppUtil {

    /** The number in text, or 0 when text is null, empty or not a number. */
    public static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The number in text, or 0 when text is null, empty or not a number. */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
