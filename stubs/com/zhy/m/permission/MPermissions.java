// Stand-in for the MPermissions library (com.zhy:mpermission-api), which is not served.
// Asks for runtime permissions through ActivityCompat and hands the outcome to the activity's
// "<class>$$PermissionProxy" (checked in beside the activity), loaded by name.
package com.zhy.m.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class MPermissions {

    private static final String SUFFIX = "$$PermissionProxy";

    /**
     * Grants at once when every permission is already held, otherwise asks the user; the answer
     * comes back through the activity's onRequestPermissionsResult.
     */
    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        findProxy(activity).grant(activity, requestCode);
    }

    /**
     * All results granted: proxy.grant, else proxy.denied.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        PermissionProxy<Activity> proxy = findProxy(activity);
        if (granted) {
            proxy.grant(activity, requestCode);
        } else {
            proxy.denied(activity, requestCode);
        }
    }

    @SuppressWarnings("unchecked")
    private static PermissionProxy<Activity> findProxy(Activity activity) {
        try {
            Class<?> clazz = Class.forName(activity.getClass().getName() + SUFFIX);
            return (PermissionProxy<Activity>) clazz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("No permission proxy for " + activity.getClass().getName(), e);
        }
    }
}
