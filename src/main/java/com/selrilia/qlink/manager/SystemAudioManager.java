/*
 * Switches voice playback between earpiece and loudspeaker from the proximity sensor. While the
 * listener is registered, each reading turns the speaker on when the distance reaches the sensor's
 * maximum range, and off otherwise. One shared instance holds the audio and sensor services of the
 * application context. Callers pair registerListener with unregisterListener, and unregistering
 * puts playback back on the loudspeaker.
 */
package com.selrilia.qlink.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;

import com.veldevel.lib.util.Log;

/**
 * 语音播放时根据距离传感器切换听筒/扬声器：贴近耳朵用听筒，离开用扬声器
 */
public class SystemAudioManager implements SensorEventListener {
    private static final String TAG = "SystemAudioManager";
    private static SystemAudioManager mInstance;
    private AudioManager mAudioManager;
    private SensorManager mSensorManager;
    private Sensor mProximitySensor;
    private boolean mRegistered;

    private SystemAudioManager(Context context) {
        // The application context keeps the long-lived instance from holding an activity.
        Context appContext = context.getApplicationContext();
        mAudioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            // This is null on devices without a proximity sensor, and then registerListener does
            // nothing.
            mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
    }

    public static SystemAudioManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (SystemAudioManager.class) {
                if (mInstance == null) {
                    mInstance = new SystemAudioManager(context);
                }
            }
        }
        return mInstance;
    }

    public synchronized void registerListener() {
        if (mRegistered || mProximitySensor == null) {
            return;
        }
        // mRegistered takes the result of the registration, so a failed registration leaves it
        // false and a later call tries again.
        mRegistered = mSensorManager.registerListener(this, mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public synchronized void unregisterListener() {
        if (!mRegistered) {
            return;
        }
        mSensorManager.unregisterListener(this);
        mRegistered = false;
        setSpeakerphoneOn(true);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
        Log.i(TAG, "onSensorChanged,distance=" + distance);
        // With a maximum range of 5.0, a reading of 0.0 gives false (earpiece) and a reading of
        // 5.0 gives true (loudspeaker).
        setSpeakerphoneOn(distance >= mProximitySensor.getMaximumRange());
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void setSpeakerphoneOn(boolean on) {
        if (mAudioManager == null) {
            return;
        }
        mAudioManager.setSpeakerphoneOn(on);
        // The loudspeaker pairs with MODE_NORMAL and the earpiece with MODE_IN_COMMUNICATION.
        mAudioManager.setMode(on ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
    }
}
