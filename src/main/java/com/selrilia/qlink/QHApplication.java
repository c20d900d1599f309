/*
 * Application subclass that stores itself in a static field during onCreate, then sets up app-wide
 * state. It applies language-dependent flags to Constant, initializes the file downloader, sends
 * push SDK logs to logcat, creates the location service and starts QHService. Activities reach
 * this object through getApplication(), which returns null until onCreate has run. They call
 * onKoChange and checkService again on their own lifecycle events.
 */
package com.selrilia.qlink;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.liulishuo.filedownloader.FileDownloader;
import com.selrilia.qlink.app.service.QHService;
import com.selrilia.qlink.app.service.baidu.LocationService;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.manager.BroadcastManager;
import com.veldevel.lib.util.AndroidUtil;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;

/**
 * Function: application
 */

public class QHApplication extends BaseApplication {

    private static final String TAG = "QHApplication";

    /**
     * Assigned in onCreate and never cleared, so it holds the single running application instance
     * for the life of the process.
     */
    public static QHApplication application;

    private LocationService mLocationService;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        //Apply Korean language settings
        onKoChange();
        //Initialize download management framework
        FileDownloader.init(this);
        setXmPush();
        mLocationService = new LocationService(getApplicationContext());
        startSerivce();
        Log.i(TAG, "onCreate-end");
    }

    /**
     * Rereads the device language on each call. When it is Korean, it sets the Korean flags and
     * country 76. Otherwise it resets the flags to false and the country to 217, but only if a
     * previous call had set isKO. A first call on a non-Korean device therefore leaves the
     * Constant defaults untouched.
     */
    public void onKoChange() {
        if (AndroidUtil.isKoLanguage(this)) {
            Constant.isKO = true;
            Constant.isNanoVersion = true;
            Constant.Configure.DEFAULT_COUNTRY = 76;
        } else if (Constant.isKO) {
            Constant.isKO = false;
            Constant.isNanoVersion = false;
            Constant.Configure.DEFAULT_COUNTRY = 217;
        }
    }

    private void setXmPush() {
        // Sends every push SDK message to logcat at debug level under this class's TAG and drops
        // the SDK's own tag.
        Logger.setLogger(this, new LoggerInterface() {
            @Override
            public void setTag(String tag) {
                // ignore
            }
            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }
            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        });
    }

    private void startSerivce() {
        Intent intent = new Intent(this, QHService.class);
        // On newer Android versions startService throws IllegalStateException when the app may not
        // start a background service. The exception is logged here instead of crashing onCreate or
        // the checking thread.
        try {
            startService(intent);
        } catch (IllegalStateException e) {
            Log.i(TAG, e.getLocalizedMessage());
        }
    }

    public static Boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 running services reported by the system are scanned, so a service
        // past that count would be reported as not running.
        for (ActivityManager.RunningServiceInfo runningService : activityManager.getRunningServices(100)) {
            if (serviceName.equals(runningService.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static QHApplication getApplication() {
        return application;
    }

    public LocationService getLocationService() {
        return mLocationService;
    }

    /**
     * 检测QHService服务
     */
    public void checkService() {
        // Runs on a new thread each time so that querying the running services and the 2000 ms
        // sleep do not block the UI thread. BaseActivity calls this on every onResume. If
        // QHService is not running, it is started, and the relogin update action is broadcast two
        // seconds after the start request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Boolean running = isServiceRunning(QHApplication.getApplication(),
                        "com.selrilia.qlink.app.service.QHService");
                if (!running) {
                    startSerivce();
                    SystemClock.sleep(2000);
                    BroadcastManager.sendAction(QHApplication.getApplication(),
                            "com.veldevel.relogin_update");
                }
            }
        }).start();
    }
}
