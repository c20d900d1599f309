package com.selrilia.qlink.app.main.me.mps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.selrilia.qlink.util.Util;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.net.NetApi;
import com.veldevel.net.ServerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the MPS server: its address, the JSON requests of the MPS screens and the saved token.
 */
public class MPSManager {
    private static final String TAG = "MPSManager";

    /**
     * Answer types of getJsonData.
     */
    private static final int TYPE_TOKEN = 8;
    private static final int TYPE_ROBOT_GROUP = 9;
    private static final int TYPE_ROBOT_PAGE = 10;

    private static MPSManager mInstance;
    private Context mContext;

    private MPSManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized MPSManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MPSManager(context);
        }
        return mInstance;
    }

    /**
     * "http://host:port" of the MPS server: the one the login server gave, else the one of this
     * app store.
     */
    public String getMPSServerIP() {
        String ret = "http://10.10.19.201:85";
        try {
            if (AndroidUtil.getAppStore(mContext) == 151388416) {
                ret = "http://203.0.113.10:29285";
            }
            ServerInfo info = NetApi.getInstance().getServerInfo();
            if (info != null) {
                String mpsServerIp = info.getMpsServer();
                int mpsServerPort = info.getMpsServerPort();
                if (!TextUtils.isEmpty(mpsServerIp) && mpsServerPort != 0) {
                    ret = String.format(Locale.US, "http://%s:%d", mpsServerIp, mpsServerPort);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "getMPSServerIP: " + ret);
        return ret;
    }

    /**
     * Posts the JSON body to the url and turns the answer into maps; null when there is no answer.
     * TYPE_TOKEN: one map, "token" or "errorCode". TYPE_ROBOT_GROUP: one map per entry of "data".
     * TYPE_ROBOT_PAGE: first a map with "page_index" and "total_page", then one map per robot of
     * "data".
     */
    public List<Map<String, Object>> getJsonData(String url, String json, int type) {
        Util.HttpResult result = Util.httpPost2(url, json);
        if (TextUtils.isEmpty(result.getResult())) {
            Log.i(TAG, "getJsonData: no answer, status " + result.getStatusCode());
            return null;
        }
        try {
            JSONObject object = new JSONObject(result.getResult());
            List<Map<String, Object>> list = new ArrayList<>();
            switch (type) {
                case TYPE_TOKEN:
                    list.add(toMap(object));
                    break;
                case TYPE_ROBOT_PAGE:
                    Map<String, Object> page = new HashMap<>();
                    page.put("page_index", object.optInt("page_index"));
                    page.put("total_page", object.optInt("total_page"));
                    list.add(page);
                    addData(object, list);
                    break;
                case TYPE_ROBOT_GROUP:
                default:
                    addData(object, list);
                    break;
            }
            return list;
        } catch (JSONException e) {
            Log.i(TAG, "getJsonData: " + e.getMessage());
            return null;
        }
    }

    private void addData(JSONObject object, List<Map<String, Object>> list) throws JSONException {
        JSONArray data = object.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            list.add(toMap(data.getJSONObject(i)));
        }
    }

    private Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!object.isNull(key)) {
                map.put(key, object.get(key));
            }
        }
        return map;
    }

    /**
     * Keeps the token under "mps_token", where the MPS requests read it.
     */
    public void saveMpsToken(String token) {
        SharedPreferencesUtil preference = SharedPreferencesUtil.getInstance();
        preference.writeSharedPreferences(mContext);
        preference.putValue("mps_token", token);
        preference.commit();
    }
}
