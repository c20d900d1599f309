/*
 * Parses two kinds of JSON messages: getDuer rebuilds a reply whose result field holds nested JSON
 * as text and maps it with one shared Gson, while jsonP2PServerIP pulls out a single address
 * string. Both return null when the input does not parse.
 */
package com.selrilia.qlink.util;

import com.google.gson.Gson;
import com.selrilia.qlink.app.main.message.chat.DuerMsg;

import org.json.JSONObject;

/**
 * JSON解析工具
 */
public class JsonUtil {
    private static final String TAG = "JsonUtil";
    private static JsonUtil mInstance;
    private Gson mGson;

    private JsonUtil() {
        mGson = new Gson();
    }

    public static JsonUtil getInstance() {
        if (mInstance == null) {
            synchronized (JsonUtil.class) {
                if (mInstance == null) {
                    mInstance = new JsonUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * 解析百度回复：initialData中的"result"是JSON字符串
     *
     * @return 解析失败返回null
     */
    public DuerMsg getDuer(String json) {
        try {
            JSONObject object = new JSONObject(json);
            JSONObject duer = new JSONObject();
            // result arrives as a string containing JSON, so it is parsed and re-wrapped as an
            // object, which lets Gson map it as a nested object; a missing result gives "", which
            // fails to parse and returns null.
            duer.put("result", new JSONObject(object.optString("result")));
            return mGson.fromJson(duer.toString(), DuerMsg.class);
        } catch (Exception e) {
            LogUtils.e(TAG, "getDuer," + e.getMessage());
            return null;
        }
    }

    /**
     * 呼叫方发来的P2P服务器地址 {"P2PSvrAddr":"ip:port"}
     */
    public static String jsonP2PServerIP(String json) {
        try {
            // A missing key gives "" rather than null; only input that is not valid JSON returns
            // null.
            return new JSONObject(json).optString("P2PSvrAddr");
        } catch (Exception e) {
            LogUtils.e(TAG, "jsonP2PServerIP," + e.getMessage());
            return null;
        }
    }
}
