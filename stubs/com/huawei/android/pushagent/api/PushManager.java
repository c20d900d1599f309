// Stand-in for the Huawei push SDK's com.huawei.android.pushagent.api.PushManager (not served):
// every call is a no-op, so no token is ever delivered.
package com.huawei.android.pushagent.api;

import android.content.Context;

public class PushManager {

    public static void requestToken(Context context) {
    }

    public static void requestPushState(Context context) {
    }

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
    }

    public static void enableReceiveNotifyMsg(Context context, boolean enable) {
    }
}
