/*
 * Wraps a Baidu LocationClient that is set up with a default option built once and cached.
 * getInstance lazily creates one shared instance from the application context. Listeners are
 * registered straight on the client, and start and stop act only when the client's state would
 * change. setLocationOption stops a running client before swapping the option, so start must be
 * called again afterwards.
 */
package com.selrilia.qlink.app.service.baidu;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Function: 百度定位服务，包装LocationClient，全局一个实例
 */

public class LocationService {

    private static LocationService sInstance;

    private LocationClient mClient;
    private LocationClientOption mDefaultOption;

    public LocationService(Context context) {
        mClient = new LocationClient(context);
        mClient.setLocOption(getDefaultLocationClientOption());
        // The constructor stores the instance itself, so calling it directly replaces what
        // getInstance returns.
        sInstance = this;
    }

    public static synchronized LocationService getInstance(Context context) {
        if (sInstance == null) {
            // The application context means the long-lived client holds no reference to an
            // activity.
            new LocationService(context.getApplicationContext());
        }
        return sInstance;
    }

    public void registerListener(BDAbstractLocationListener listener) {
        if (listener != null) {
            mClient.registerLocationListener(listener);
        }
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        if (listener != null) {
            mClient.unRegisterLocationListener(listener);
        }
    }

    public void setLocationOption(LocationClientOption option) {
        if (option != null) {
            if (mClient.isStarted()) {
                // The client is left stopped after the new option is set, so a caller must call
                // start to locate again.
                mClient.stop();
            }
            mClient.setLocOption(option);
        }
    }

    /**
     * 默认定位参数：高精度，百度经纬度，单次定位，需要地址
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // Built on the first call and returned as the same object afterwards, so any change a
        // caller makes to it affects later uses.
        if (mDefaultOption == null) {
            mDefaultOption = new LocationClientOption();
            mDefaultOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            mDefaultOption.setCoorType("bd09ll");
            mDefaultOption.setScanSpan(0);
            mDefaultOption.setIsNeedAddress(true);
            mDefaultOption.setOpenGps(true);
        }
        return mDefaultOption;
    }

    public void start() {
        if (!mClient.isStarted()) {
            mClient.start();
        }
    }

    public void stop() {
        if (mClient.isStarted()) {
            mClient.stop();
        }
    }
}
