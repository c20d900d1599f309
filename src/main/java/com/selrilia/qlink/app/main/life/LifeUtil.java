package com.selrilia.qlink.app.main.life;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.life.util.Statistics;
import com.selrilia.qlink.app.main.life.util.TaskParams;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.db.AppEventDBManager;
import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the life screens: network state, robot names, robot commands, the market
 * address, the Ximalaya request set-up, app event records and robot reply results.
 */
public class LifeUtil {

    public static boolean getNetworkStatus(Context context) {
        return NetworkUtil.isConnected(context);
    }

    /**
     * Display name of a robot: its nickname, or its account when it has none.
     */
    public static String checkName(UserInfo info) {
        if (info == null) {
            return "";
        }
        return TextUtils.isEmpty(info.getNickname()) ? info.getAccount() : info.getNickname();
    }

    public static void StartActivity(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * Sends a setting command of type params.getCmd() with the JSON of map to the robot uid. The
     * reply comes back as broadcast "26" carrying seq. Returns 0 when sent, else an error code.
     */
    public static int sendCmd(TaskParams params, int uid, long seq, Map<String, Object> map) {
        Settings settings = new Settings();
        settings.setParams(new JSONObject(map).toString());
        settings.setUid(uid);
        settings.setType(params.getCmd());
        return NetApi.getInstance().onSendSettingCMD(settings, seq);
    }

    /**
     * Base address of the app market interface.
     */
    public static String getMarketPath(Context context) {
        return "http://appmarket.example:22280/market/";
    }

    /**
     * Sets up the Ximalaya request singleton with the page size of the next requests.
     */
    public static void getCommonRequest(Context context, int pageSize) {
        CommonRequest request = CommonRequest.getInstance();
        // The app secret is not in this code.
        request.init(context.getApplicationContext(), "");
        request.setDefaultPagesize(pageSize);
    }

    public static void recordAppEvent(int fromPage, int eventCode, long time, Context context) {
        Statistics statistics = new Statistics();
        statistics.setFromPage(fromPage);
        statistics.setEventCode(eventCode);
        statistics.setTime(time);
        AppEventDBManager.getInstance(context).insertAppEvent(statistics);
    }

    public static long getCurrTime() {
        return System.currentTimeMillis();
    }

    /**
     * True when the robot reply reports success ("result" == CMD_RET_SUCCESS).
     */
    public static boolean parseBoolResult(SettingParams params) {
        if (params == null || TextUtils.isEmpty(params.getParams())) {
            return false;
        }
        try {
            return new JSONObject(params.getParams()).optInt("result", -1) == LifeConstant.CMD_RET_SUCCESS;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The "error_code" of a robot reply, 0 when it has none.
     */
    public static int getErrorCode(SettingParams params) {
        if (params == null || TextUtils.isEmpty(params.getParams())) {
            return 0;
        }
        try {
            return new JSONObject(params.getParams()).optInt("error_code", 0);
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * A dialog showing content; the caller shows and dismisses it.
     */
    public static Dialog createDialog(Activity activity, View content) {
        Dialog dialog = new Dialog(activity, R.style.alertView);
        dialog.setContentView(content);
        return dialog;
    }
}
