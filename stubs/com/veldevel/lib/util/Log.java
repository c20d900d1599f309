// Stand-in for com.veldevel.lib.util.Log from the maker's util library (not served): logging
// over android.util.Log that takes a null tag or message.
package com.veldevel.lib.util;

public class Log {

    private static final String DEFAULT_TAG = "qlink";

    public static void i(String tag, String msg) {
        android.util.Log.i(tag(tag), String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag(tag), String.valueOf(msg));
    }

    private static String tag(String tag) {
        return tag == null ? DEFAULT_TAG : tag;
    }
}
