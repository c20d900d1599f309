// Stand-in for com.veldevel.lib.util.StringUtil from the maker's util library (not served).
package com.veldevel.lib.util;

import java.util.regex.Pattern;

public class StringUtil {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern NUMBER = Pattern.compile("^\\d+$");

    public static boolean checkEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /** A non-empty string of digits only. */
    public static boolean checkNumber(String text) {
        return text != null && NUMBER.matcher(text).matches();
    }
}
