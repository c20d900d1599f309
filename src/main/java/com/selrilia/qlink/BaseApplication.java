/*
 * Tracks which activity is in the foreground so other code can reach it through
 * getCurrentActivity. A lifecycle callback registered in onCreate sets the field on resume and
 * clears it on pause or destroy, so the value is null whenever no activity is resumed.
 */
package com.selrilia.qlink;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Function: 基础application，记录当前显示的Activity
 */

public class BaseApplication extends Application {

    /**
     * Written only by the lifecycle callback; null between a pause and the next resume.
     */
    private Activity mCurrentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Clears only when the paused activity is the one stored, leaving any other value
                // alone.
                if (mCurrentActivity == activity) {
                    mCurrentActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // A finishing activity is usually destroyed after the next one has resumed, so
                // comparing references keeps that newer value instead of wiping it.
                if (mCurrentActivity == activity) {
                    mCurrentActivity = null;
                }
            }
        });
    }

    /**
     * 获取当前显示的Activity，没有时返回null
     */
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }
}
