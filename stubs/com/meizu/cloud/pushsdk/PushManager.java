// Stand-in for the Meizu push SDK's com.meizu.cloud.pushsdk.PushManager (not served):
// registration is a no-op and no push id is ever issued.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {

    /** null: not registered. */
    public static String getPushId(Context context) {
        return null;
    }

    public static void register(Context context, String appId, String appKey) {
    }

    public static void unRegister(Context context, String appId, String appKey) {
    }
}
