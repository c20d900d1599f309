/*
 * Detects whether the device runs a Huawei, Xiaomi or Meizu ROM and uses the result to set up a
 * vendor push SDK, alongside JPush, which is always started. Each detector checks the device brand
 * first, then Build.MANUFACTURER and system properties read through BuildProperties, which it
 * closes in finally. onInitPush and unPush test EMUI, then Flyme, then MIUI, and act on the first
 * match only. The MIUI token is passed to onSaveAPNToken, which stores it, broadcasts it and, in
 * login state 2, uploads it. The class also opens Huawei system-manager screens and builds a
 * device id from ANDROID_ID, falling back to a stored random UUID.
 */
package com.selrilia.qlink.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.huawei.android.pushagent.api.PushManager;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.manager.BroadcastManager;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.NetApi;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.util.UUID;

/**
 *
 * android 系统rom工具类
 */
public class AndroidRomUtil {
    private static final String KEY_EMUI_VERSION_CODE = "ro.build.version.emui";

    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    private static final String KEY_FLYME_ID = "ro.build.display.id";

    /**
     * 判断是否是华为系统
     *
     * @return true：是华为系统   false：不是华为系统
     */
    public static boolean isEMUI() {
        BuildProperties prop = null;
        try {
            String deviceBrand = SystemUtil.getDeviceBrand();
            // The brand check needs no properties and returns early. matches with a plain
            // lowercase pattern compares the whole string, so "huawei" matches but "huawei-x" does
            // not.
            if (deviceBrand != null
                    && deviceBrand.toLowerCase().matches("huawei")) {
                return true;
            }
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            prop = BuildProperties.newInstance();
            // Returns true if the EMUI version property exists at all, whatever its value, or if
            // the manufacturer is exactly huawei. An IOException while loading the properties
            // makes the answer false.
            return (prop.getProperty(KEY_EMUI_VERSION_CODE, null) != null
                    || "huawei".equals(manufacturer));
        } catch (final IOException e) {
            return false;
        } finally {
            if (prop != null) {
                prop.close();
            }
        }
    }

    /**
     * 判断是否是小米系统
     *
     * @return true：是小米系统   false：不是小米系统
     */
    public static boolean isMIUI() {
        BuildProperties prop = null;
        try {
            String deviceBrand = SystemUtil.getDeviceBrand();
            if (deviceBrand != null
                    && deviceBrand.toLowerCase().matches("xiaomi")) {
                return true;
            }
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            prop = BuildProperties.newInstance();
            // Any one of the three MIUI properties being present is enough, as is an exact xiaomi
            // manufacturer.
            return (prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                    || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                    || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null
                    || "xiaomi".equals(manufacturer));
        } catch (final IOException e) {
            return false;
        } finally {
            if (prop != null) {
                prop.close();
            }
        }

    }

    /**
     * 判断是否是魅族系统
     *
     * @return true：是魅族系统   false：不是魅族系统
     */
    public static boolean isFlyme() {
        BuildProperties prop = null;
        try {
            String deviceBrand = SystemUtil.getDeviceBrand();
            if (deviceBrand != null
                    && deviceBrand.toLowerCase().matches("meizu")) {
                return true;
            }
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            prop = BuildProperties.newInstance();
            // The empty default keeps startsWith from being called on null when the display id is
            // missing. This detector catches any Exception, not just IOException, and then returns
            // false.
            return ("meizu".equals(manufacturer) ||
                    prop.getProperty(KEY_FLYME_ID, "").toLowerCase().startsWith("flyme"));
        } catch (final Exception e) {
            return false;
        } finally {
            if (prop != null) {
                prop.close();
            }
        }
    }

    /**
     * 华为系统的话，开启自动启动
     *
     * @param context 上下文
     */
    public static void openHuaweiStartupPermission(Context context) {
        try {
            // The explicit component, not the action string, decides which activity opens, and
            // NEW_TASK lets a non-Activity context start it. If the screen is absent or not
            // permitted, the exceptions are swallowed and nothing happens.
            Intent intent = new Intent("com.example.activity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
            intent.setComponent(componentName);
            context.startActivity(intent);
        } catch (SecurityException e) {
        } catch (ActivityNotFoundException e) {
        }

    }

    public static void openHuaweiPermission(Context context) {
        try {
            Intent intent = new Intent("com.example.activity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(componentName);
            context.startActivity(intent);
        } catch (SecurityException e) {
        } catch (ActivityNotFoundException e) {
        }
    }

    private static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    /**
     * 初始化推送
     *
     * @param context 上下文
     */
    public static void onInitPush(Context context) {
        // JPush is started on every ROM with debug mode on; at most one vendor SDK below is set up
        // in addition.
        JPushInterface.setDebugMode(true);
        //初始化极光SDK
        JPushInterface.init(context.getApplicationContext());

        // Order matters: a device that passes several detectors gets Huawei push first, then
        // Meizu, then Xiaomi. Each detector loads the properties again.
        if (AndroidRomUtil.isEMUI()) { // 初始化华为推送
            PushManager.requestToken(context);
            PushManager.requestPushState(context);
            PushManager.enableReceiveNormalMsg(context, true);
            PushManager.enableReceiveNotifyMsg(context, true);
            Log.i("PhonePush", "onInitPush: is huawei rom");
        } else if (AndroidRomUtil.isFlyme()) { //初始化魅族推送
            // Registers only when no Meizu push id exists yet, so repeated calls do not register
            // again.
            if (com.meizu.cloud.pushsdk.PushManager.getPushId(context) == null) {
                com.meizu.cloud.pushsdk.PushManager.register(context,
                        "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
            }
            Log.i("PhonePush", "onInitPush: is flyme rom token:" + com.meizu.cloud.pushsdk.PushManager.getPushId(context));

        } else if (AndroidRomUtil.isMIUI()) { //初始化小米推送
            // The id is read right after registering and passed to onSaveAPNToken with type 3,
            // which drops it if it is empty.
            MiPushClient.registerPush(context, APP_ID, APP_KEY);
            String token = MiPushClient.getRegId(context);
            onSaveAPNToken(context, 3, token);
            Log.i("PhonePush", "onInitPush: is miui rom token:" + token);
        }
    }

    //3为魅族 2为华为
    public final static int PUASH_FLYME = 3;
    /**
     * Push type codes that are sent in the broadcast's type extra.
     */
    public final static int PUASH_HUAWEI = 2;
    public final static int PUASH_XIAOMI = 4;

    /**
     * 保存APNToken  发送给服务器
     */
    public static void onSaveAPNToken(Context context, int type, String token) {
        // Empty tokens and the literal text null are dropped, so nothing is stored, broadcast or
        // sent for them.
        if (!TextUtils.isEmpty(token) && !"null".equals(token)) {
            SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
            sp.writeSharedPreferences(context);
            // Overwrites the single push_token entry, so only the latest token is kept.
            sp.putValue("push_token", token);
            sp.commit();
            Intent intent = new Intent();
            intent.setAction("action.updateUI");
            intent.putExtra("type", type);
            intent.putExtra("token", token);
            context.sendBroadcast(intent);
            Log.i("PhonePush", "onSaveAPNToken: token:" + token + " Constant.LOGIN_STATE:" + Constant.LOGIN_STATE);
            // The token goes to the server only in login state 2. A nonzero result code is passed
            // to BroadcastManager.setAPNSResponse; zero is ignored.
            if (Constant.LOGIN_STATE == 2) {
                int ret = NetApi.getInstance().setAPNS(token, AndroidUtil.getSEQ());
                if (ret != 0) {
                    BroadcastManager.setAPNSResponse(context, ret);
                }
            }
        }
    }

    public static void unPush(Context context) {
        // Uses the same detector order as onInitPush, so the SDK set up there is the one turned
        // off. For Huawei it only disables message receipt rather than unregistering.
        if (AndroidRomUtil.isEMUI()) { // 反注册华为推送
            Log.i("Push", "onInitPush: is huawei rom");
            PushManager.enableReceiveNormalMsg(context, false);
            PushManager.enableReceiveNotifyMsg(context, false);
        } else if (AndroidRomUtil.isFlyme()) { //反注册魅族推送
            Log.i("Push", "onInitPush: is flyme rom");

            com.meizu.cloud.pushsdk.PushManager.unRegister(context, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
        } else if (AndroidRomUtil.isMIUI()) { //反注册小米推送
            Log.i("Push", "onInitPush: is miui rom");
            MiPushClient.unregisterPush(context);
        }
    }

    /**
     * 获取统一识别码
     */
    public static String getDeviceId(Context context) {
        // ANDROID_ID is preferred. If it is null or empty, or if reading it throws, the stored
        // UUID from getUUID is used instead.
        StringBuilder deviceId = new StringBuilder();
        try {

            String AndroidID = android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (AndroidID != null && !AndroidID.isEmpty()) {
                deviceId.append(AndroidID);
            } else {
                String androidId = getUUID(context);
                if (!TextUtils.isEmpty(androidId)) {
                    deviceId.append(androidId);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            String androidId = getUUID(context);
            if (!TextUtils.isEmpty(androidId)) {
                deviceId.append(androidId);
            }
        }
        return deviceId.toString();
    }

    /**
     * 如果以上方法获取不到，就用一个UUID保存至文件，并读取该UUID，作为设备ID
     */
    public static String getUUID(Context context) {
        // The UUID is created once and saved under client_uid, so later calls return the same
        // value until that preference is cleared. An empty stored value counts as missing.
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
        sp.writeSharedPreferences(context);
        String androidId = sp.getValue("client_uid", "");
        Log.i("UUID", androidId);
        if (TextUtils.isEmpty(androidId)) {
            androidId = UUID.randomUUID().toString();
            sp.putValue("client_uid", androidId);
            sp.commit();
            Log.i("UUID", androidId);
        }
        return androidId;
    }

}
