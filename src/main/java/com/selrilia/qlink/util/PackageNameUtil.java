/*
 * Maps an app package name to a drawable resource by searching two package-name arrays in
 * LifeConstant in order. Each array is paired by index with its own icon array, and the default
 * icon is returned when neither array holds the name.
 */
package com.selrilia.qlink.util;

import android.support.annotation.DrawableRes;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.life.LifeConstant;

/**
 * 机器人应用包名对应的图标
 */
public class PackageNameUtil {

    /**
     * @param packageName 发送消息的机器人应用包名
     * @param module      应用内的模块
     * @return 应用图标；未知应用返回默认图标
     */
    @DrawableRes
    public static int getIcon(String packageName, String module) {
        // A match in basicAppList_1 wins over basicAppList_2. Each icon array needs an entry at
        // every index of its package array.
        for (int i = 0; i < LifeConstant.basicAppList_1.length; i++) {
            if (LifeConstant.basicAppList_1[i].equals(packageName)) {
                return LifeConstant.icon[i];
            }
        }
        for (int i = 0; i < LifeConstant.basicAppList_2.length; i++) {
            if (LifeConstant.basicAppList_2[i].equals(packageName)) {
                return LifeConstant.lifeAppsIcon[i];
            }
        }
        return R.mipmap.ic_veldevel_default_icon;
    }
}
