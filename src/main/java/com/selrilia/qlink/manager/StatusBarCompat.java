/*
 * Colours an activity's status bar on Android 5.0 and later; on older versions both methods do
 * nothing.
 */
package com.selrilia.qlink.manager;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.selrilia.qlink.R;

/**
 * 状态栏着色（5.0及以上）
 */
public class StatusBarCompat {

    /**
     * 默认使用标题栏的颜色
     */
    public static void compat(Activity activity) {
        // The default colour is the app's activity_actionbar_color resource.
        compat(activity, activity.getResources().getColor(R.color.activity_actionbar_color));
    }

    public static void compat(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The window must draw system bar backgrounds, or the colour set next does not show.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
