/*
 * Stand-in for the robot device's side of the setting commands (NetApi.onSendSettingCMD): a plain
 * robot that keeps its state per robot uid and answers each command type with the reply that the
 * app's reader of that type parses, computed from the command sent and that state. A type it
 * doesn't know is answered with the command's own parameters and "result":1.
 */
package com.veldevel.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

class RobotStandIn {

    /** Each robot's state, by its uid. */
    private final Map<Integer, JSONObject> mStates = new HashMap<>();

    /** The reply's params for a command of this type sent to this robot. */
    synchronized String answer(int robotUid, int type, String params) {
        try {
            JSONObject sent = new JSONObject(params == null || params.isEmpty() ? "{}" : params);
            JSONObject state = mStates.get(robotUid);
            if (state == null) {
                state = new JSONObject();
                mStates.put(robotUid, state);
            }
            JSONObject reply = reply(type, sent, state);
            reply.put("result", 1);
            return reply.toString();
        } catch (JSONException e) {
            return "{\"result\":1}";
        }
    }

    /** The robot's kept state, for a test that acts as the robot. */
    synchronized JSONObject state(int robotUid) {
        JSONObject state = mStates.get(robotUid);
        if (state == null) {
            state = new JSONObject();
            mStates.put(robotUid, state);
        }
        return state;
    }

    private JSONObject reply(int type, JSONObject sent, JSONObject state) throws JSONException {
        switch (type) {
            // circle and robot screen commands
            // The volume and light of the robot screen (VeldevelEyePresenter), the text it says
            // (VoiceCmdFragment, SmartVoiceFragment) and its smart devices (CircleDetailPresenter):
            // state "volume" (8) of "max_volume" (15), "light", "said", "smart_devices" (none).
            case 0x100810: // the volume
                return new JSONObject().put("volume", state.optInt("volume", 8)).put("max_volume", state.optInt("max_volume", 15));
            case 0x100812: // set it
                state.put("volume", Math.max(0, Math.min(state.optInt("max_volume", 15), sent.optInt("volume"))));
                return new JSONObject().put("volume", state.getInt("volume"));
            case 0x200004: // light on
            case 0x200005: // light off
                state.put("light", type == 0x200004);
                return new JSONObject();
            case 0x100820: // say a text
                state.put("said", sent.optString("text"));
                return new JSONObject();
            case 0x100840: // the smart devices
            case 0x100841: // add the one of a QR code "<device_type>:<device_sub_type>:<name>"
            case 0x100842: // delete the one at "index"
            case 0x100843: // rename it to "device_name"
                JSONArray devices = state.optJSONArray("smart_devices");
                if (devices == null) {
                    devices = new JSONArray();
                    state.put("smart_devices", devices);
                }
                String[] code = sent.optString("qrcode").split(":", 3);
                if (type == 0x100841) {
                    devices.put(new JSONObject().put("device_type", code.length == 3 ? code[0] : "2")
                            .put("device_sub_type", code.length == 3 ? code[1] : "0").put("device_name", code[code.length - 1]));
                } else if (type == 0x100842) {
                    devices.remove(sent.optInt("index"));
                } else if (type == 0x100843) {
                    devices.getJSONObject(sent.optInt("index")).put("device_name", sent.optString("device_name"));
                }
                return new JSONObject().put("list", new JSONArray(devices.toString()));

            // life commands

            default:
                return sent;
        }
    }
}
