// Stand-in for the Ximalaya open SDK's XmPlayerManager (not served): the app plays albums on
// the robot, so the phone-side player has nothing to play and its calls do nothing.
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;

public class XmPlayerManager {

    private static XmPlayerManager sInstance;

    public static synchronized XmPlayerManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new XmPlayerManager();
        }
        return sInstance;
    }

    public void seekToByPercent(float percent) {
    }

    public void stop() {
    }

    public void release() {
    }
}
