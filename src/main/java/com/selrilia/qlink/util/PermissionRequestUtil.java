/*
 * Handles runtime permissions in two steps tied together by requestCode. judgePermissionOver23
 * checks the permissions and requests only the missing ones. The caller's
 * onRequestPermissionsResult then passes the grant array to solvePermissionRequest, which reports
 * a single all-or-nothing boolean to the listener.
 */
package com.selrilia.qlink.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限（6.0及以上）
 */
public class PermissionRequestUtil {

    /**
     * 判断权限是否都已授予，未授予的向用户申请
     *
     * @param context     发起申请的Activity
     * @param permissions 权限列表
     * @param requestCode 请求码，结果在onRequestPermissionsResult中返回
     * @return true 已全部授予
     */
    public static boolean judgePermissionOver23(Context context, String[] permissions, int requestCode) {
        // Below API 23 permissions are granted at install time, so success is reported without
        // asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        List<String> deniedList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permission);
            }
        }
        if (deniedList.isEmpty()) {
            return true;
        }
        // context must be an Activity for this cast. Only the denied subset is requested, and
        // false tells the caller to wait for the result callback.
        ActivityCompat.requestPermissions((Activity) context, deniedList.toArray(new String[deniedList.size()]), requestCode);
        return false;
    }

    /**
     * 处理权限申请结果，全部授予才算成功
     */
    public static void solvePermissionRequest(PermissionRequestListener listener, int requestCode, int[] grantResults) {
        // A null or empty result array counts as not granted. For example, {GRANTED, DENIED} also
        // gives false, because the loop stops at the first refusal.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        listener.onPermissionReqResult(requestCode, granted);
    }

    public interface PermissionRequestListener {
        void onPermissionReqResult(int requestCode, boolean granted);
    }
}
