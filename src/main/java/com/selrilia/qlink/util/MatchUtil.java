/*
 * Small string checks: stripping one leading zero from a phone number, and classifying robot model
 * strings by their suffix to choose an icon or report the E flag.
 */
package com.selrilia.qlink.util;

import android.support.annotation.DrawableRes;
import android.text.TextUtils;

import com.selrilia.qlink.R;

/**
 * 匹配工具：手机号、机器人型号
 */
public class MatchUtil {

    /**
     * 去掉手机号开头的0
     */
    public static String replaceFirstZero(String phone) {
        // Only one zero is removed, so "0012" becomes "012"; null passes through unchanged.
        if (phone != null && phone.startsWith("0")) {
            return phone.substring(1);
        }
        return phone;
    }

    /**
     * 机器人型号对应的头像：_b、_be、_d、_de结尾的型号用b款图标，其它用a款
     */
    @DrawableRes
    public static int getRobotIcon(String type) {
        // For example, "x_be" gets the b icon while "x_e" gets the a icon; null or empty also
        // gives the a icon.
        if (!TextUtils.isEmpty(type) && (type.endsWith("_b") || type.endsWith("_be")
                || type.endsWith("_d") || type.endsWith("_de"))) {
            return R.mipmap.b_robot_icon;
        }
        return R.mipmap.a_robot_icon;
    }

    /**
     * 是否为E款机器人（型号以e结尾：_e、_be、_de）
     */
    public static boolean isRobotE(String type) {
        // The two checks overlap: "x_be" is E and uses the b icon, while "x_d" uses the b icon but
        // is not E.
        return !TextUtils.isEmpty(type) && (type.endsWith("_e") || type.endsWith("_be") || type.endsWith("_de"));
    }
}
