/*
 * Returns the device brand string from Android's Build class.
 */
package com.selrilia.qlink.util;

import android.os.Build;

/**
 * 系统信息
 */
public class SystemUtil {

    /**
     * 手机品牌
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
