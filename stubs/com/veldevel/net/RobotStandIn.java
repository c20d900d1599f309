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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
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
            if (!reply.has("result")) {
                reply.put("result", 1);
            }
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
            // The light of the robot screen (VeldevelEyePresenter; its volume is the life
            // section's 0x100810-0x100812), the text it says (VoiceCmdFragment,
            // SmartVoiceFragment) and its smart devices (CircleDetailPresenter): state "light",
            // "said", "smart_devices" (none).
            case 0x200004: // light on
            case 0x200005: // light off
                state.put("light", type == 0x200004);
                return new JSONObject();
            case 0x100820: // say a text
                state.put("said", sent.optString("text"));
                return new JSONObject();
            case 0x100830: // the smart devices
            case 0x100831: // add the one of a QR code "<device_type>:<device_sub_type>:<name>"
            case 0x100832: // delete the one at "index"
            case 0x100833: // rename it to "device_name"
                JSONArray devices = state.optJSONArray("smart_devices");
                if (devices == null) {
                    devices = new JSONArray();
                    state.put("smart_devices", devices);
                }
                String[] code = sent.optString("qrcode").split(":", 3);
                if (type == 0x100831) {
                    devices.put(new JSONObject().put("device_type", code.length == 3 ? code[0] : "2")
                            .put("device_sub_type", code.length == 3 ? code[1] : "0").put("device_name", code[code.length - 1]));
                } else if (type == 0x100832) {
                    devices.remove(sent.optInt("index"));
                } else if (type == 0x100833) {
                    devices.getJSONObject(sent.optInt("index")).put("device_name", sent.optString("device_name"));
                }
                return new JSONObject().put("list", new JSONArray(devices.toString()));

            // life commands
            case 1050694: case 1050695: case 1050696: case 1050697: case 1050698: case 1050699: case 1050721:
            case 1049600: case 1049601: case 1049602: case 1049603: case 1049604: case 1049605: case 1049606:
            case 1050640: case 1050641: case 1050642: case 1050684: case 1050685: case 1050686: case 1050687:
            case 1050714: case 1050715: case 1050716: case 1050717: case 1050718: case 1050719: case 1050720:
            case 1050688: case 1050689: case 1050690: case 1050691: case 1050692:
            case 1050660: case 1050661: case 1050662: case 1050663: case 1050664: case 1050665: case 1050666:
            case 1050702: case 1050703: case 1050704: case 1050705: case 1050706: case 1050707: case 1050708:
            case 1050709: case 1050710: case 1050711: case 1050712:
                return life(type, sent, lifeState(state));

            default:
                return sent;
        }
    }

    // ------------------------------------------------------------------------- life commands
    // Types as the life screens name them: apps 1050694-1050699 and 1050721, the Ximalaya player
    // 1049600-1049606 and volume 1050640-1050642, protect strategy 1050684-1050687, charge
    // 1050714-1050716, reception 1050717-1050720, schedules 1050688-1050692, horns 1050660-1050666
    // and horn tasks 1050702-1050712.

    /** A robot's life state as it starts (what a test set before stays): all its apps installed, no
     * schedule, horn or task. */
    private static JSONObject lifeState(JSONObject state) throws JSONException {
        String[][] start = {
                {"apps", "[\"com.veldevel.schedule\",\"com.veldevel.notepad\",\"com.veldevel.horn\",\"com.veldevel.film\","
                        + "\"com.veldevel.music\",\"com.veldevel.dance\",\"com.veldevel.projector\",\"com.veldevel.undercover\","
                        + "\"com.veldevel.cruise\",\"com.veldevel.charge\",\"com.veldevel.contact\",\"com.veldevel.reception\"]"},
                {"third_apps", "[{\"appPackage\":\"com.ximalaya.ting.android\",\"appName\":\"Ximalaya\"},"
                        + "{\"appPackage\":\"com.example.weather\",\"appName\":\"Weather\"},"
                        + "{\"appPackage\":\"com.example.story\",\"appName\":\"Story time\"}]"},
                {"map_points", "[{\"index\":0,\"name\":\"Front door\"},{\"index\":1,\"name\":\"Living room\"}]"},
                {"files", "[{\"id\":501,\"path\":\"/sdcard/horn/welcome.mp3\",\"type\":1,\"name\":\"welcome.mp3\"},"
                        + "{\"id\":502,\"path\":\"/sdcard/horn/closing.mp3\",\"type\":1,\"name\":\"closing.mp3\"},"
                        + "{\"id\":503,\"path\":\"/sdcard/horn/notice.wav\",\"type\":1,\"name\":\"notice.wav\"}]"},
                {"schedules", "[]"}, {"horns", "[]"}, {"tasks", "[]"}};
        for (String[] item : start) {
            if (!state.has(item[0])) {
                state.put(item[0], new JSONArray(item[1]));
            }
        }
        Object[] values = {"open", "", "volume", 8, "max_volume", 15, "battery", 60, "charge_status", 0, "pile", 1,
                "play", new JSONObject().put("id", 0).put("state", 0), "next_id", 1};
        for (int i = 0; i < values.length; i += 2) {
            if (!state.has((String) values[i])) {
                state.put((String) values[i], values[i + 1]);
            }
        }
        return state;
    }

    private static JSONObject life(int type, JSONObject sent, JSONObject state) throws JSONException {
        JSONObject out = new JSONObject();
        JSONObject xm = state.optJSONObject("xm");
        JSONObject play = state.getJSONObject("play");
        switch (type) {
            case 1050694: // base apps installed and controllable
                JSONArray apps = new JSONArray();
                for (int i = 0; i < state.getJSONArray("apps").length(); i++) {
                    apps.put(new JSONObject().put("package", state.getJSONArray("apps").getString(i)));
                }
                return out.put("list", apps);
            case 1050695: // third-party apps, a page of them
                return page(state.getJSONArray("third_apps"), sent, out);
            case 1050696: // open an app
                state.put("open", sent.optString("package"));
                return out;
            case 1050697: // close it
                if (state.optString("open").equals(sent.optString("package"))) {
                    state.put("open", "");
                }
                return out;
            case 1050698: // the app open now (the launcher when none)
                String now = state.optString("open").isEmpty() ? "com.veldevel.launcher" : state.optString("open");
                return out.put("list", new JSONArray().put(new JSONObject().put("appPackage", now)));
            case 1050699: // app init params
                return out.put("did", "did" + state.hashCode()).put("account", "robot").put("type", "robot")
                        .put("token", "token").put("dev_type", "robot").put("subtype", "a");
            case 1050721: // the app in front
                String front = state.optString("open");
                JSONObject app = find(state.getJSONArray("third_apps"), "appPackage", front);
                return front.isEmpty() ? out.put("package", "com.veldevel.launcher").put("name", "Launcher")
                        : out.put("package", front).put("name", app != null ? app.optString("appName") : front);
            case 1049600: // play an album from a position (1-based: the list's header row comes first)
                state.put("xm", new JSONObject().put("albumId", sent.opt("albumId")).put("pageSize", sent.optInt("pageSize"))
                        .put("index", Math.max(0, sent.optInt("currentPosition") - 1)).put("currPos", 0).put("state", 1));
                return out;
            case 1049601: // seek
                if (xm != null) {
                    xm.put("currPos", sent.optInt("currPos"));
                }
                return out;
            case 1049602: // player state
                return xm == null ? out.put("index", -1) : out.put("index", xm.getInt("index"))
                        .put("pageSize", xm.getInt("pageSize")).put("currPos", xm.getInt("currPos")).put("state", xm.getInt("state"));
            case 1049603: // flag true plays, false pauses
                if (xm != null) {
                    xm.put("state", sent.optBoolean("flag") ? 1 : 0);
                }
                return out;
            case 1049604: // previous
            case 1049605: // next
                if (xm == null) {
                    return out.put("result", 0);
                }
                xm.put("index", Math.max(0, xm.getInt("index") + (type == 1049604 ? -1 : 1))).put("currPos", 0).put("state", 1);
                return out.put("index", xm.getInt("index"));
            case 1049606: // stop
                state.remove("xm");
                return out;
            case 1050642: // set the volume
                state.put("volume", Math.min(state.getInt("max_volume"), sent.optInt("volume")));
                return out.put("volume", state.getInt("volume")).put("max_volume", state.getInt("max_volume"));
            case 1050640: // the volume
            case 1050641:
                return out.put("volume", state.getInt("volume")).put("max_volume", state.getInt("max_volume"));
            case 1050684: // intrusion area
            case 1050686: // boundary line
                JSONObject zone = state.optJSONObject(type == 1050684 ? "ruqin" : "yuejie");
                return zone == null ? out : new JSONObject(zone.toString());
            case 1050685:
            case 1050687:
                state.put(type == 1050685 ? "ruqin" : "yuejie", sent);
                return out;
            case 1050716: // charge state; going to the charger takes one poll, charging adds 1% a poll
                int status = state.getInt("charge_status");
                if (status == 1) {
                    status = 2;
                } else if (status == 2) {
                    state.put("battery", Math.min(100, state.getInt("battery") + 1));
                    status = state.getInt("battery") == 100 ? 3 : 2;
                }
                state.put("charge_status", status);
                return out.put("battery", state.getInt("battery")).put("status", status).put("pile", state.getInt("pile"));
            case 1050714: // go and charge
                if (state.getInt("pile") != 1) {
                    return out.put("result", 0);
                }
                state.put("charge_status", state.getInt("battery") == 100 ? 3 : 1);
                return out;
            case 1050715: // stop charging
                state.put("charge_status", 0);
                return out;
            case 1050717: // reception: the map points
                return page(state.getJSONArray("map_points"), sent, out);
            case 1050718: // go to a map point
            case 1050719: // refuse
            case 1050720: // ask to wait
                state.put("reception", new JSONObject(sent.toString()).put("type", type));
                return out;
            case 1050688: // the days of a month with schedules
                JSONArray days = new JSONArray();
                for (int d = 1; d <= 31; d++) {
                    if (!onDay(state.getJSONArray("schedules"), sent.optInt("year"), sent.optInt("month"), d).isEmpty()) {
                        days.put(d);
                    }
                }
                return out.put("days", days);
            case 1050689: // the schedules of a day
                return page(new JSONArray(onDay(state.getJSONArray("schedules"), sent.optInt("year"), sent.optInt("month"),
                        sent.optInt("day"))), sent, out);
            case 1050690: // create or change a schedule
            case 1050691:
                return save(state, "schedules", sent, type == 1050690);
            case 1050692: // delete one
                return remove(state.getJSONArray("schedules"), sent.optInt("id"), out);
            case 1050660: // the horns
                return page(state.getJSONArray("horns"), sent, out);
            case 1050661: // create or change a file horn
            case 1050662:
                return save(state, "horns", sent.put("state", 0), type == 1050661);
            case 1050663:
                return remove(state.getJSONArray("horns"), sent.optInt("id"), out);
            case 1050664: // the robot's files
                return page(state.getJSONArray("files"), sent, out);
            case 1050665: // play a horn, or pause it
            case 1050666:
                for (int i = 0; i < state.getJSONArray("horns").length(); i++) {
                    JSONObject horn = state.getJSONArray("horns").getJSONObject(i);
                    horn.put("state", type == 1050665 && horn.getInt("id") == sent.optInt("id") ? 1 : 0);
                }
                return out;
            case 1050702: // the tasks of a day
                List<JSONObject> today = new ArrayList<>();
                for (JSONObject task : list(state.getJSONArray("tasks"))) {
                    long day = at(sent.optInt("year"), sent.optInt("month"), sent.optInt("day"));
                    if (at(task.getLong("start_time")) <= day && day <= at(task.getLong("end_time"))) {
                        today.add(task);
                    }
                }
                return page(new JSONArray(today), sent, out);
            case 1050703: // add or change a task: the horns of its content get their names
            case 1050704:
                JSONArray names = new JSONArray();
                for (String id : sent.optString("content").split("\\|")) {
                    JSONObject horn = find(state.getJSONArray("horns"), "id", id);
                    if (horn != null) {
                        names.put(new JSONObject().put("id", horn.getInt("id")).put("name", horn.getString("name")));
                    }
                }
                return save(state, "tasks", sent.put("horn_names", new JSONObject().put("list", names)), type == 1050703);
            case 1050705:
                if (play.getInt("id") == sent.optInt("id")) {
                    state.put("play", new JSONObject().put("id", 0).put("state", 0));
                }
                return remove(state.getJSONArray("tasks"), sent.optInt("id"), out);
            case 1050706: // play a task, pause it
            case 1050707:
                JSONObject task = find(state.getJSONArray("tasks"), "id", sent.optString("id"));
                if (task == null) {
                    return out.put("result", 0);
                }
                state.put("play", playing(task, type == 1050706 ? 1 : 0));
                return out;
            case 1050708: // the task playing
                return new JSONObject(play.toString());
            case 1050709: // the task before or after the one playing
            case 1050710:
                List<JSONObject> tasks = list(state.getJSONArray("tasks"));
                for (int i = 0; i < tasks.size(); i++) {
                    if (tasks.get(i).getInt("id") == sent.optInt("id")) {
                        int to = (i + (type == 1050709 ? tasks.size() - 1 : 1)) % tasks.size();
                        state.put("play", playing(tasks.get(to), 1));
                        return out;
                    }
                }
                return out.put("result", 0);
            case 1050711: // one task
                JSONObject one = find(state.getJSONArray("tasks"), "id", sent.optString("id"));
                return one == null ? out.put("result", 0) : new JSONObject(one.toString());
            case 1050712: // play mode
                JSONObject moded = find(state.getJSONArray("tasks"), "id", sent.optString("id"));
                if (moded == null) {
                    return out.put("result", 0);
                }
                moded.put("offset", sent.optInt("offset"));
                play.put("offset", sent.optInt("offset"));
                return out;
            default:
                return sent;
        }
    }

    private static JSONObject playing(JSONObject task, int state) throws JSONException {
        JSONArray horns = task.getJSONObject("horn_names").getJSONArray("list");
        return new JSONObject().put("id", task.getInt("id")).put("state", state).put("offset", task.optInt("offset"))
                .put("name", horns.length() > 0 ? horns.getJSONObject(0).getString("name") : "");
    }

    /** The page of items that {page, page_size} asks for, with "total_count". */
    private static JSONObject page(JSONArray items, JSONObject sent, JSONObject out) throws JSONException {
        int size = sent.optInt("page_size", 20);
        int from = (Math.max(1, sent.optInt("page", 1)) - 1) * size;
        JSONArray list = new JSONArray();
        for (int i = from; i < items.length() && i < from + size; i++) {
            list.put(items.get(i));
        }
        return out.put("total_count", items.length()).put("list", list);
    }

    /** Adds the item with a new id, or replaces the one with its id. */
    private static JSONObject save(JSONObject state, String key, JSONObject item, boolean create) throws JSONException {
        JSONArray items = state.getJSONArray(key);
        if (create) {
            item.put("id", state.getInt("next_id"));
            state.put("next_id", state.getInt("next_id") + 1);
            items.put(item);
            return new JSONObject().put("id", item.getInt("id"));
        }
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == item.optInt("id")) {
                items.put(i, item);
                return new JSONObject().put("id", item.getInt("id"));
            }
        }
        return new JSONObject().put("result", 0);
    }

    private static JSONObject remove(JSONArray items, int id, JSONObject out) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == id) {
                items.remove(i);
                return out;
            }
        }
        return out.put("result", 0);
    }

    private static JSONObject find(JSONArray items, String key, String value) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static List<JSONObject> list(JSONArray items) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            list.add(items.getJSONObject(i));
        }
        return list;
    }

    /** Schedules on a day (month 1-based): once on its date, daily from it, weekly on the days of its
     * content (bit 6 = Monday .. bit 0 = Sunday) from it, yearly on its month and day. */
    private static List<JSONObject> onDay(JSONArray schedules, int year, int month, int day) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month - 1, day);
        if (date.get(Calendar.DAY_OF_MONTH) != day) {
            return list;
        }
        for (JSONObject s : list(schedules)) {
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(at(s.getLong("start_time")));
            boolean from = !date.before(start);
            int weekBit = 1 << ((8 - date.get(Calendar.DAY_OF_WEEK)) % 7);
            switch (s.optInt("repeat", 1)) {
                case 2:
                    break;
                case 3:
                    from &= (s.optInt("content") & weekBit) != 0;
                    break;
                case 4:
                    from &= start.get(Calendar.MONTH) == date.get(Calendar.MONTH) && start.get(Calendar.DAY_OF_MONTH) == day;
                    break;
                default:
                    from &= date.equals(start);
                    break;
            }
            if (from) {
                list.add(s);
            }
        }
        return list;
    }

    /** The start of the day of a time, or of a date (month 1-based). */
    private static long at(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return at(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    private static long at(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }
}
