/*
 * Thin wrappers over android.util.Log at error, info and debug level; String.valueOf turns a null
 * message into the text "null" instead of passing null on.
 */
package com.selrilia.qlink.util;

import android.util.Log;

/**
 * 日志工具，tag为null时使用默认tag
 */
public class LogUtils {
    private static final String TAG = "qlink";

    public static void e(String tag, String msg) {
        Log.e(tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag == null ? TAG : tag, String.valueOf(msg));
    }
}
