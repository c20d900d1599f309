/*
 * Sends four reception setting commands for a uid, each built the same way. The fields go into a
 * map, and the map becomes a JSON string set as the params of a Settings object along with the uid
 * and a fixed command type. That object goes to the NetApi singleton with the caller's message id.
 * The commands differ only in type and params: a paged list request, a selection by index with a
 * description, and two that carry only a description.
 */
package com.selrilia.qlink.manager.model;

import com.selrilia.qlink.manager.model.biz.IReceptionReason;
import com.veldevel.net.NetApi;
import com.veldevel.net.Settings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReceptionReasonImp extends Base implements IReceptionReason {

    @Override
    public int receptionMapListRequest(int uid, long msgId) {
        Map<String, Object> map = new HashMap<>();
        // The list request always asks for page 1 with 20 entries, since the method takes no
        // paging arguments.
        map.put("page", 1);
        map.put("page_size", 20);
        String params = new JSONObject(map).toString();
        Settings settings = new Settings();
        settings.setParams(params);
        settings.setUid(uid);
        settings.setType(1050717);
        return NetApi.getInstance().onSendSettingCMD(settings, msgId);
    }

    @Override
    public int receptionMapSelecetRequest(int uid, int index, String description, long msgId) {
        Map<String, Object> map = new HashMap<>();
        map.put("index", index);
        map.put("description", description);
        String params = new JSONObject(map).toString();
        Settings settings = new Settings();
        settings.setParams(params);
        settings.setUid(uid);
        settings.setType(1050718);
        return NetApi.getInstance().onSendSettingCMD(settings, msgId);
    }

    @Override
    public int receptionRefuseRequest(int uid, String description, long msgId) {
        Map<String, Object> map = new HashMap<>();
        map.put("description", description);
        String params = new JSONObject(map).toString();
        Settings settings = new Settings();
        settings.setParams(params);
        settings.setUid(uid);
        settings.setType(1050719);
        return NetApi.getInstance().onSendSettingCMD(settings, msgId);
    }

    @Override
    public int receptionWaitRequest(int uid, String description, long msgId) {
        Map<String, Object> map = new HashMap<>();
        map.put("description", description);
        String params = new JSONObject(map).toString();
        Settings settings = new Settings();
        settings.setParams(params);
        settings.setUid(uid);
        settings.setType(1050720);
        return NetApi.getInstance().onSendSettingCMD(settings, msgId);
    }
}
