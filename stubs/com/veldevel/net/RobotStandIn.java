/*
 * Stand-in for the robot device's side of the setting commands (NetApi.onSendSettingCMD): a plain
 * robot that keeps its state per robot uid and answers each command type with the reply that the
 * app's reader of that type parses, computed from the command sent and that state. A type it
 * doesn't know is answered with the command's own parameters and "result":1.
 */
package com.veldevel.net;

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

    private JSONObject reply(int type, JSONObject sent, JSONObject state) throws JSONException {
        switch (type) {
            // circle and robot screen commands

            // life commands

            default:
                return sent;
        }
    }
}
