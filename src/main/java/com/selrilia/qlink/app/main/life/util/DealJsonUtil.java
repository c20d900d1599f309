package com.selrilia.qlink.app.main.life.util;

import android.text.TextUtils;

import com.selrilia.qlink.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns market documents and robot replies into lists of string maps.
 */
public class DealJsonUtil {
    private static final String[] APP_TYPE_KEYS = {"appTypeName", "appTypeLogo"};
    private static final String[] APP_KEYS = {"appPackage", "appName", "appLogoUrl", "appSize", "appVersion",
            "appBrief", "downloadCount", "appAverage"};

    /**
     * Reads the app categories ("appTypeList") of the market document at url; empty when it cannot
     * be read.
     */
    public static List<Map<String, String>> getJSONObject(String url) {
        return readList(HttpUtil.getStringByHttp(url), "appTypeList", APP_TYPE_KEYS);
    }

    /**
     * Reads the apps ("appList") of the market document at url; empty when it cannot be read.
     */
    public static List<Map<String, String>> getTopAppList(String url) {
        return readList(HttpUtil.getStringByHttp(url), "appList", APP_KEYS);
    }

    /**
     * Reads the array arrayKey of a robot reply; mode tells which keys each entry holds.
     */
    public static List<Map<String, String>> getJSONObject(String json, String arrayKey, String mode) {
        String[] keys;
        if ("getBasicApps".equals(mode)) {
            keys = new String[]{"package"};
        } else if ("getThirdPartAppDatas".equals(mode)) {
            keys = new String[]{"appPackage", "appName", "appImgUrl"};
        } else if ("getCurrentOpenApps".equals(mode)) {
            keys = new String[]{"appPackage"};
        } else if ("fromCreateNewHornFile".equals(mode)) {
            keys = new String[]{"id", "path", "type", "name"};
        } else {
            return new ArrayList<>();
        }
        return readList(json, arrayKey, keys);
    }

    private static List<Map<String, String>> readList(String json, String arrayKey, String[] keys) {
        List<Map<String, String>> list = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONObject(json).optJSONArray(arrayKey);
            if (array == null) {
                return list;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                Map<String, String> map = new HashMap<>();
                for (String key : keys) {
                    map.put(key, item.optString(key));
                }
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
