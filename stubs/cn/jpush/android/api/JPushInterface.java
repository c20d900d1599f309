// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (not served): push
// registration is a no-op here, so no push connection is made.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
