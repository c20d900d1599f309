// Stand-in for the Ximalaya open SDK's XmPlayListControl (not served): only the play mode names
// are used (sent to the robot as text).
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayListControl {

    public enum PlayMode {
        PLAY_MODEL_LIST_LOOP
    }
}
