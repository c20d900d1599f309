// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (not served). There is
// no location service here: after start() it reports the fix written in the data file
// stubs/baidu/location.json ({"locType", "latitude", "longitude"}; directory set by the system
// property "stubs.dir", default "stubs") to the registered listeners on the main thread, once,
// or every scan span while started when the option asks for repeated fixes. Without the file it
// reports TypeServerError.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> mListeners = new CopyOnWriteArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            BDLocation location = readLocation();
            for (BDAbstractLocationListener listener : mListeners) {
                listener.onReceiveLocation(location);
            }
            if (mStarted && mOption.getScanSpan() >= 1000) {
                mHandler.postDelayed(this, mOption.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        mListeners.remove(listener);
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        mStarted = true;
        mHandler.post(mReport);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mReport);
    }

    private static BDLocation readLocation() {
        File file = new File(System.getProperty("stubs.dir", "stubs"), "baidu/location.json");
        try {
            Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
            try {
                JsonObject fix = JsonParser.parseReader(reader).getAsJsonObject();
                return new BDLocation(fix.get("locType").getAsInt(), fix.get("latitude").getAsDouble(),
                        fix.get("longitude").getAsDouble());
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return new BDLocation(BDLocation.TypeServerError, 0, 0);
        }
    }
}
