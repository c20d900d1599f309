/*
 * Drives the add or edit task screen. doInit loads the task from the intent or builds a new one,
 * and the date and time dialogs write into the shared mTime, which the view displays.
 * showContentDialog opens a single-choice list for repeat, trigger or play mode; for the play list
 * it first fetches the robot's horns and then opens a multi-choice list, whose picks are inserted
 * into the view's play list. send tags every request with a sequence number from getSeq.
 * solveTaskAddNetResult handles only replies whose seq containKey still finds, for both the horn
 * list and the save. The play list ends with ADD_ITEM, and mHornIds gives each real entry its
 * robot horn id.
 */
package com.selrilia.qlink.app.main.life.trumpet.task.addtask;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.main.life.LifeConstant;
import com.selrilia.qlink.app.main.life.LifeUtil;
import com.selrilia.qlink.app.main.life.trumpet.util.HornTaskListBean;
import com.selrilia.qlink.app.main.life.trumpet.util.HornTaskNameListBean;
import com.selrilia.qlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.selrilia.qlink.app.main.life.util.DateUtil;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.entity.SelectTimeBean;
import com.selrilia.qlink.entity.TaskContentChooseBean;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.SettingParams;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a horn task (new, or the "oldtask" of the intent to change): date and start/end time,
 * play mode, repeat, trigger, projector switch and the play list of horns picked from the robot's
 * horn library; sends it as 1050703 (add) or 1050704 (edit) and returns RESULT_OK once the robot
 * has it.
 */
public class AddTaskPresenter extends BasePresenter {
    /**
     * Index i holds the label for touch value i + 1; touch 0 (the task starts by itself) has no
     * entry here.
     */
    private static final int[] TOUCH_MODES = {R.string.touch_mode_head, R.string.touch_mode_hand};
    /**
     * Marker kept as the last play list element. onChosen inserts before it, and the index checks
     * in movePlayListItem and deletePlayListItem leave it in place.
     */
    private static final String ADD_ITEM = "add";
    private IAddTaskView mView;
    private HornTaskListBean.TaskBean mTask;
    private SelectTimeBean mTime = new SelectTimeBean();
    private DatePickerDialog mDateDialog;
    /**
     * Robot horn id of each chosen play list entry.
     */
    private Map<TaskContentChooseBean, Integer> mHornIds = new IdentityHashMap<>();

    public AddTaskPresenter(Context context, IAddTaskView view) {
        super(context);
        mView = view;
    }

    public void doInit(Intent intent) {
        UserInfo device = intent.getParcelableExtra("deviceinfo");
        Parcelable old = intent.getParcelableExtra("oldtask");
        mView.setDeviceInfo(device);
        // The presence of "oldtask" alone decides edit mode, and later both the "id" parameter and
        // the add or edit command.
        mView.setEditMode(old != null);
        if (old != null) {
            mTask = (HornTaskListBean.TaskBean) old;
        } else {
            mTask = new HornTaskListBean.TaskBean();
            // A new task starts at the next whole hour and lasts 30 minutes. The calendar moves
            // one hour ahead and then zeroes minutes, seconds and milliseconds, so at 14:37 the
            // task runs from 15:00 to 15:30.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            mTask.setStart_time(calendar.getTimeInMillis());
            mTask.setEnd_time(calendar.getTimeInMillis() + 30 * 60 * 1000);
        }
        mView.setDefaultTask(mTask);
        mView.setTouYingYiSwitch();
        ArrayList<Object> playList = new ArrayList<>();
        // getHornTaskNameListBean never returns null, so a task without horn names gives a list
        // holding only ADD_ITEM.
        for (HornTaskNameListBean.HornBean horn : mTask.getHornTaskNameListBean().getList()) {
            playList.add(chooseBean(horn.getName(), horn.getId()));
        }
        playList.add(ADD_ITEM);
        mView.setPlayList(playList, false);
    }

    private TaskContentChooseBean chooseBean(String name, int hornId) {
        TaskContentChooseBean bean = new TaskContentChooseBean();
        bean.mContent = name;
        // Every bean made here is registered with its horn id, so onClickCreateBtn can later turn
        // play list entries back into ids.
        mHornIds.put(bean, hornId);
        return bean;
    }

    public void initSelectTime(long start, long end) {
        // The date comes from start only, because the task's start and end share one date. The
        // month is stored 1-based, so Calendar's 0-based month gets one added.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start);
        mTime.mYear = calendar.get(Calendar.YEAR);
        mTime.mMonth = calendar.get(Calendar.MONTH) + 1;
        mTime.mDay = calendar.get(Calendar.DAY_OF_MONTH);
        mTime.mStartHour = calendar.get(Calendar.HOUR_OF_DAY);
        mTime.mStartMinute = calendar.get(Calendar.MINUTE);
        calendar.setTimeInMillis(end);
        mTime.mEndHour = calendar.get(Calendar.HOUR_OF_DAY);
        mTime.mEndMinute = calendar.get(Calendar.MINUTE);
        mView.setSelectTime(mTime);
    }

    public void initDatePickDialog() {
        // The dialog reads mTime when it is created, so initSelectTime should run first. This
        // method must also run before showDatePickDialog, which uses mDateDialog.
        mDateDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                mTime.mYear = year;
                // DatePickerDialog reports a 0-based month; it is stored 1-based, like
                // initSelectTime does.
                mTime.mMonth = month + 1;
                mTime.mDay = dayOfMonth;
                mView.setSelectTime(mTime);
            }
        }, mTime.mYear, mTime.mMonth - 1, mTime.mDay);
    }

    /**
     * Start and end share one date, so both date flags pick the same date.
     */
    public void showDatePickDialog(int flag, boolean show) {
        mView.setWheelSelectFlag(flag);
        // Converts the stored 1-based month back to the 0-based month the dialog expects.
        mDateDialog.updateDate(mTime.mYear, mTime.mMonth - 1, mTime.mDay);
        if (show) {
            mDateDialog.show();
        }
    }

    public void showTimePickDialog(final int flag, boolean show) {
        mView.setWheelSelectFlag(flag);
        boolean start = flag == AddTaskActivity.START_TIME_SELECT_FLAG;
        // A new dialog is built on each call, in 24-hour mode, and preset to the start or end time
        // according to flag.
        TimePickerDialog dialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (flag == AddTaskActivity.START_TIME_SELECT_FLAG) {
                    mTime.mStartHour = hourOfDay;
                    mTime.mStartMinute = minute;
                } else {
                    mTime.mEndHour = hourOfDay;
                    mTime.mEndMinute = minute;
                }
                mView.setSelectTime(mTime);
            }
        }, start ? mTime.mStartHour : mTime.mEndHour, start ? mTime.mStartMinute : mTime.mEndMinute, true);
        if (show) {
            dialog.show();
        }
    }

    /**
     * type 0 repeat days, 1 horns to add to the play list (asks the robot for its horns first),
     * 2 trigger touch, 3 play mode.
     */
    public void showContentDialog(int type) {
        ArrayList<TaskContentChooseBean> list = new ArrayList<>();
        int[] names;
        int checked;
        switch (type) {
            case 0:
                names = Constant.TASK_REPEAT_DAYS;
                // Stored values are 1-based, so subtracting one gives the row to pre-check. A
                // value outside the list, such as touch 0 for type 2, matches no row, so nothing
                // is checked.
                checked = mTask.getRepeat() - 1;
                break;
            case 2:
                names = TOUCH_MODES;
                checked = mTask.getTouch() - 1;
                break;
            case 3:
                names = Constant.TASK_PLAY_MODE;
                checked = mTask.getOffset() - 1;
                break;
            // Type 1, and any type not listed above, shows nothing yet; the horn list is fetched
            // first.
            default:
                requestHorns();
                return;
        }
        for (int i = 0; i < names.length; i++) {
            TaskContentChooseBean bean = new TaskContentChooseBean();
            bean.mContent = mContext.getString(names[i]);
            bean.mIsChecked = i == checked;
            list.add(bean);
        }
        showChooseDialog(type, list);
    }

    private void requestHorns() {
        if (!LifeUtil.getNetworkStatus(mContext)) {
            ToastUtil.show(mContext, mContext.getString(R.string.network_error));
            return;
        }
        mView.showDialog();
        Map<String, Object> params = new HashMap<>();
        // Only the first page, with at most 100 horns, is requested.
        params.put("page", 1);
        params.put("page_size", 100);
        // The reply reaches solveTaskAddNetResult, which calls showHorns to open the multi-choice
        // dialog.
        send(SmallHornOperationUtil.TYPE_HORN_LIST, params);
    }

    private void showChooseDialog(final int type, final ArrayList<TaskContentChooseBean> list) {
        View content = LayoutInflater.from(mContext).inflate(R.layout.dialog_task_content_choose, null);
        RecyclerView listView = (RecyclerView) content.findViewById(R.id.dialog_list);
        final TaskContentChooseAdapter adapter = new TaskContentChooseAdapter(list, mContext);
        adapter.setmContentType(type);
        adapter.setOnItemClickListener(new TaskContentChooseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                for (int i = 0; i < list.size(); i++) {
                    // For the play list, a tap toggles only the tapped row, so several horns can
                    // be picked. For other types, a tap checks only that row and unchecks the
                    // rest.
                    if (type == 1) {
                        list.get(i).mIsChecked = i == position ? !list.get(i).mIsChecked : list.get(i).mIsChecked;
                    } else {
                        list.get(i).mIsChecked = i == position;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        listView.setLayoutManager(new LinearLayoutManager(mContext));
        listView.setAdapter(adapter);
        ((TextView) content.findViewById(R.id.dialog_title)).setText(type == 0 ? R.string.task_repeat
                : type == 1 ? R.string.task_play_list : type == 2 ? R.string.task_trigger : R.string.task_play_mode);
        // mContext must be an Activity here, or this cast throws.
        final Dialog dialog = LifeUtil.createDialog((Activity) mContext, content);
        content.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        content.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onChosen(type, list);
            }
        });
        dialog.show();
    }

    private void onChosen(int type, ArrayList<TaskContentChooseBean> list) {
        int chosen = -1;
        // For type 1, each checked bean is unchecked and inserted just before ADD_ITEM, in list
        // order. For other types, chosen ends as the last checked index, which in single-choice
        // mode is the only one.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).mIsChecked) {
                chosen = i;
                if (type == 1) {
                    ArrayList<Object> playList = mView.getPlayList();
                    list.get(i).mIsChecked = false;
                    // For example, with the play list [A, add] (size 2), inserting at index 1
                    // gives [A, B, add].
                    playList.add(playList.size() - 1, list.get(i));
                }
            }
        }
        if (type == 1) {
            // The view's own list was changed in place, so no new list is passed.
            mView.setPlayList(null, true);
        } else if (chosen >= 0) {
            switch (type) {
                case 0:
                    // The row index is stored 1-based, matching the subtraction in
                    // showContentDialog.
                    mTask.setRepeat(chosen + 1);
                    mView.setRepeatDayText(list.get(chosen).mContent);
                    break;
                case 2:
                    mTask.setTouch(chosen + 1);
                    mView.setTouchMode(mTask.getTouch());
                    break;
                case 3:
                    mTask.setOffset(chosen + 1);
                    mView.setPlayModeText(list.get(chosen).mContent);
                    break;
            }
        }
    }

    public void onClickSelfTouch() {
        // Touch 0 means the task starts by itself at its time; getTouchModeString gives "" for it.
        mTask.setTouch(0);
        mView.setTouchMode(0);
    }

    public void switchTouYingYi() {
        // Flips the projector flag between 1 (on) and 0 (off); any other stored value becomes 1.
        mTask.setState(mTask.getState() == 1 ? 0 : 1);
        mView.setTouYingYiSwitch();
    }

    public String getZeroString(int value) {
        // Pads to two digits: 7 gives "07" and 12 gives "12". Negative values also get a "0"
        // prefix.
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public String getTouchModeString() {
        int touch = mTask.getTouch();
        // Touch values outside 1..TOUCH_MODES.length, including 0, give an empty string.
        return touch >= 1 && touch <= TOUCH_MODES.length ? mContext.getString(TOUCH_MODES[touch - 1]) : "";
    }

    public void movePlayListItem(int position) {
        ArrayList<Object> playList = mView.getPlayList();
        // Moves an entry one place up. Index 0 cannot move up and the last index is ADD_ITEM, so
        // both are ignored. For example, in [A, B, add] only position 1 moves, giving [B, A, add].
        if (position <= 0 || position >= playList.size() - 1) {
            return;
        }
        playList.add(position - 1, playList.remove(position));
        mView.setPlayList(null, true);
    }

    public void deletePlayListItem(int position) {
        ArrayList<Object> playList = mView.getPlayList();
        if (position < 0 || position >= playList.size() - 1) {
            return;
        }
        // The horn id is removed together with the entry, so the map holds only entries still in
        // the list.
        mHornIds.remove(playList.remove(position));
        mView.setPlayList(null, true);
    }

    public void onClickCreateBtn() {
        StringBuilder content = new StringBuilder();
        for (Object item : mView.getPlayList()) {
            if (item instanceof TaskContentChooseBean) {
                // Joins the horn ids with "|"; for example, entries with ids 5 and 9 give "5|9".
                // ADD_ITEM is a String, so it is skipped.
                content.append(content.length() == 0 ? "" : "|").append(mHornIds.get(item));
            }
        }
        if (content.length() == 0) {
            ToastUtil.show(mContext, mContext.getString(R.string.task_play_list_empty));
            return;
        }
        // Both timestamps use the one chosen date, so an end time earlier in the day than the
        // start is refused below, not moved to the next day.
        long start = DateUtil.date2TimeStamp(mTime.mYear, mTime.mMonth, mTime.mDay, mTime.mStartHour, mTime.mStartMinute);
        long end = DateUtil.date2TimeStamp(mTime.mYear, mTime.mMonth, mTime.mDay, mTime.mEndHour, mTime.mEndMinute);
        if (end <= start) {
            ToastUtil.show(mContext, mContext.getString(R.string.schedule_time_error));
            return;
        }
        if (!LifeUtil.getNetworkStatus(mContext)) {
            ToastUtil.show(mContext, mContext.getString(R.string.network_error));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        if (mView.isEditMode()) {
            params.put("id", mTask.getId());
        }
        params.put("content", content.toString());
        params.put("start_time", start);
        params.put("end_time", end);
        params.put("offset", mTask.getOffset());
        params.put("repeat", mTask.getRepeat());
        params.put("touch", mTask.getTouch());
        params.put("state", mTask.getState());
        mView.showDialog();
        send(mView.isEditMode() ? SmallHornOperationUtil.TYPE_TASK_EDIT : SmallHornOperationUtil.TYPE_TASK_ADD, params);
    }

    private void send(final int type, final Map<String, Object> params) {
        // Each request gets its own seq. The lambda below captures it, so concurrent requests do
        // not overwrite each other's number.
        final long seq = getSeq(type);
        mDisposable.add(Flowable.just(type).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer cmd) throws Exception {
                return SmallHornOperationUtil.sendHornCmd(cmd, LifeConstant.CURRENT_UID, seq, params);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer ret) throws Exception {
                        // On a send failure the seq is released, so a later reply to it is
                        // ignored, and the waiting dialog is closed.
                        if (ret != 0) {
                            removeKey(seq);
                            mView.dismissDialog();
                            ToastUtil.show(mContext, ErrorMsgManager.getString(mContext, ret));
                        }
                    }
                }));
    }

    public void solveTaskAddNetResult(JniResponse response) {
        // Only replies whose seq is still pending are handled. Removing the seq right away means a
        // duplicate reply is handled at most once.
        if (!containKey(response.getSeq())) {
            return;
        }
        removeKey(response.getSeq());
        mView.dismissDialog();
        if (response.getResult() != 0) {
            ToastUtil.show(mContext, ErrorMsgManager.getString(mContext, response.getResult()));
            return;
        }
        SettingParams params = (SettingParams) response.getObj();
        // The horn list fetch and the save share this path; the command type in the payload tells
        // them apart.
        boolean hornList = params.getType() == SmallHornOperationUtil.TYPE_HORN_LIST;
        if (!LifeUtil.parseBoolResult(params)) {
            ToastUtil.show(mContext, mContext.getString(hornList ? R.string.get_data_error : R.string.task_save_failed));
        } else if (hornList) {
            showHorns(params.getParams());
        } else {
            // Only a successful save reaches this branch. RESULT_OK tells the caller, such as
            // HornTaskDetailActivity, that the task changed.
            ToastUtil.show(mContext, mContext.getString(R.string.task_save_success));
            ((Activity) mContext).setResult(Activity.RESULT_OK);
            ((Activity) mContext).finish();
        }
    }

    private void showHorns(String json) {
        ArrayList<TaskContentChooseBean> list = new ArrayList<>();
        try {
            // optJSONArray gives null when "list" is missing, and the loop condition then stops
            // before the first step.
            JSONArray horns = new JSONObject(json).optJSONArray("list");
            for (int i = 0; horns != null && i < horns.length(); i++) {
                JSONObject horn = horns.optJSONObject(i);
                list.add(chooseBean(horn.optString("name"), horn.optInt("id")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (list.isEmpty()) {
            ToastUtil.show(mContext, mContext.getString(R.string.no_horn));
            return;
        }
        showChooseDialog(1, list);
    }

    public void destoryHandler() {
        // Passing null removes every pending callback and message on the view's handler.
        mView.getHandler().removeCallbacksAndMessages(null);
    }
}
