package com.selrilia.qlink.app.main.life.trumpet.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.main.life.LifeUtil;
import com.selrilia.qlink.app.main.life.util.TaskParams;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.SettingParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Robot commands of the small horn. Horn tasks: 1050702 list of a day ({page, page_size, year,
 * month, day} → {"result":1,"total_count":n,"list":[task,..]}), 1050703 add and 1050704 edit a
 * task (task fields), 1050705 delete ({id}), 1050706 play and 1050707 pause ({id}), 1050708 play
 * state ({"result":1,"id","state","name","offset"}), 1050709 previous and 1050710 next ({id}),
 * 1050711 one task ({id} → {"result":1, task fields}), 1050712 play mode ({id, offset}). Horns:
 * 1050660 list ({page, page_size} → {"result":1,"total_count":n,"list":[{id,name,type,state}]}),
 * 1050661 create and 1050662 edit a file horn ({id, name, path, type, file_id}), 1050663 delete
 * ({id}), 1050665 play and 1050666 pause ({id}); 1050664 the robot's files (seq 11003). Every
 * answer carries "result":1 on success.
 */
public class SmallHornOperationUtil {
    public static final int TYPE_HORN_LIST = 1050660;
    public static final int TYPE_HORN_CREATE = 1050661;
    public static final int TYPE_HORN_EDIT = 1050662;
    public static final int TYPE_HORN_DELETE = 1050663;
    public static final int TYPE_HORN_PLAY = 1050665;
    public static final int TYPE_HORN_PAUSE = 1050666;
    public static final int TYPE_TASK_ADD = 1050703;
    public static final int TYPE_TASK_EDIT = 1050704;
    public static final int TYPE_TASK_PREVIOUS = 1050709;
    public static final int TYPE_TASK_NEXT = 1050710;
    public static final int TYPE_TASK_BEAN = 1050711;
    public static final int TYPE_TASK_MODE = 1050712;

    /**
     * Sends a horn command; returns 0 when sent, else an error code.
     */
    public static int sendHornCmd(int type, int uid, long seq, Map<String, Object> params) {
        TaskParams taskParams = new TaskParams();
        taskParams.setCmd(type);
        return LifeUtil.sendCmd(taskParams, uid, seq, params);
    }

    private static Map<String, Object> idParams(int id) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        return params;
    }

    public static int getPlayStateHornTask(int uid) {
        return sendHornCmd(1050708, uid, AndroidUtil.getSEQ(), new HashMap<String, Object>());
    }

    public static HornTaskPlayBean parsePlayStateHornTask(SettingParams params) {
        HornTaskPlayBean bean = null;
        if (params != null && !TextUtils.isEmpty(params.getParams())) {
            try {
                bean = new Gson().fromJson(params.getParams(), HornTaskPlayBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bean == null ? new HornTaskPlayBean() : bean;
    }

    public static int playHornTask(int uid, int taskId) {
        return sendHornCmd(1050706, uid, AndroidUtil.getSEQ(), idParams(taskId));
    }

    public static int pauseHornTask(int uid, int taskId) {
        return sendHornCmd(1050707, uid, AndroidUtil.getSEQ(), idParams(taskId));
    }

    /**
     * Shows the error of a failed horn command on the main thread, when show allows it: the
     * robot's error code, or the fallback code when the robot gives none.
     */
    public static void showToastFromNoUIThread(final Context context, int code, int fallbackCode, boolean show) {
        if (!show) {
            return;
        }
        final int shown = code > 1 ? code : fallbackCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(context, ErrorMsgManager.getString(context, shown));
            }
        });
    }

    /**
     * The "no data" picture of a robot type (types ending in _b, _be, _d, _de use the b set); kind
     * 1 is the schedule picture, any other kind the horn picture.
     */
    public static int getRobotDataIconWhenIsNull(int kind, String robotType) {
        boolean b = !TextUtils.isEmpty(robotType) && (robotType.endsWith("_b") || robotType.endsWith("_be")
                || robotType.endsWith("_d") || robotType.endsWith("_de"));
        if (kind == 1) {
            return b ? R.mipmap.b_no_schedule : R.mipmap.a_no_schedule;
        }
        return b ? R.mipmap.b_no_horn : R.mipmap.a_no_horn;
    }

    /**
     * Asks for a page of the tasks of a day; month is 1-based.
     */
    public static int getHornTaskRecord(int uid, int page, int pageSize, int year, int month, int day, long seq) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("page_size", pageSize);
        params.put("year", year);
        params.put("month", month);
        params.put("day", day);
        return sendHornCmd(1050702, uid, seq, params);
    }

    public static HornTaskListBean parseGetHornTaskRecord(SettingParams params) {
        if (params == null || !LifeUtil.parseBoolResult(params)) {
            return null;
        }
        try {
            return new Gson().fromJson(params.getParams(), HornTaskListBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int deleteHornTaskRecord(int uid, HornTaskListBean.TaskBean task, long seq) {
        return sendHornCmd(1050705, uid, seq, idParams(task.getId()));
    }

    /**
     * Asks for a page of the robot's files; the answer comes with seq 11003.
     */
    public static int getFileListFromDevice(Context context, int uid, int page, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("page_size", pageSize);
        return sendHornCmd(1050664, uid, 11003, params);
    }
}
