/*
 * Drives the calendar screen. It asks the robot which days of the shown month hold schedules and
 * which schedules the selected day has, and deletes a schedule after a long press and a
 * confirmation. Every request goes out through send on a new thread; replies come to doHandlerMsg
 * as Messages built by handleAction and keyed by seq, and failed replies come to doFailed. doInit
 * must run first, because it creates the adapter that later replies refresh. The wait flags and
 * the pending counters decide which replies get applied.
 */
package com.selrilia.qlink.app.main.life.calendar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.main.life.LifeConstant;
import com.selrilia.qlink.app.main.life.LifeUtil;
import com.selrilia.qlink.app.main.life.calendar.detail.ScheduleDetailActivity;
import com.selrilia.qlink.app.main.life.calendar.detail.ScheduleOtherDateActivity;
import com.selrilia.qlink.app.main.life.calendar.util.CalendarDay;
import com.selrilia.qlink.app.main.life.calendar.view.MaterialCalendarView;
import com.selrilia.qlink.app.main.life.util.CustomDialogUtil;
import com.selrilia.qlink.app.main.life.util.DateUtil;
import com.selrilia.qlink.app.main.life.util.ScheduleDetailBean;
import com.selrilia.qlink.app.main.life.util.TaskParams;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.SettingParams;

import com.google.gson.Gson;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The robot's schedules by month and day. Requests use fixed seqs: 9001 month query (1050688,
 * {year, month 1-based} → {"result":1,"days":[day,..]}), 9002 day list (1050689, {year, month,
 * day, page, page_size} → {"result":1,"total_count":n,"list":[schedule,..]}), 9005 delete
 * (1050692, {id} → {"result":1}).
 */
public class CalendarPresenter extends BasePresenter {
    /**
     * The seqs are fixed rather than generated, so replies are told apart only by these values and
     * by the wait flags.
     */
    public static final int SEQ_MONTH = 9001;
    public static final int SEQ_DAY_LIST = 9002;
    public static final int SEQ_DELETE = 9005;
    public static final int TYPE_MONTH = 1050688;
    public static final int TYPE_DAY_LIST = 1050689;
    public static final int TYPE_DELETE = 1050692;
    /**
     * Request code of the detail screen opened by a row click.
     */
    private static final int SCHEDULE_DETAIL_REQUEST = 555;

    private ICalendarView mView;
    private ScheduleAdapter mAdapter;
    /**
     * Schedules of the selected day, cleared and refilled by each day list reply that is applied.
     */
    private List<ScheduleDetailBean> mSchedules = new ArrayList<>();
    /**
     * Starts at today and changes only when a day of the shown month is picked. It is the date
     * used by the day query, the detail screen and the create screen.
     */
    private CalendarDay mSelectedDate = CalendarDay.today();
    /**
     * Replies are taken only while this screen waits for them; the other-date screen uses the same
     * seqs while it is on top.
     */
    private boolean mWaitMonth, mWaitList, mWaitDelete;
    /**
     * Month and day list queries sent and not yet answered; only the reply to the last one is shown.
     */
    private int mPendingMonth, mPendingList;

    public CalendarPresenter(Context context, ICalendarView view) {
        super(context);
        mView = view;
    }

    /**
     * Must run before doResume or any reply, since it creates mAdapter, which doHandlerMsg
     * notifies. It sends row clicks to the detail screen and long presses to a confirmed delete,
     * and marks the selected date on the calendar if the fragment view exists.
     */
    public void doInit() {
        mAdapter = new ScheduleAdapter(mSchedules);
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<ScheduleDetailBean>() {
            @Override
            public void onItemClick(View view, int position, ScheduleDetailBean data) {
                Intent intent = new Intent(mContext, ScheduleDetailActivity.class);
                intent.putExtras(getDateBundle(mSelectedDate));
                intent.putExtra("parcel", data);
                // Started for result with request code 555 through the screen's activity, with the
                // selected date and the tapped schedule as extras.
                mView.getViewACtivity().startActivityForResult(intent, SCHEDULE_DETAIL_REQUEST);
            }
        });
        mAdapter.setOnLongItemClickListener(new BaseAdapter.OnLongItemClickListener<ScheduleDetailBean>() {
            @Override
            public boolean onLongItemClick(View view, int position, final ScheduleDetailBean data) {
                confirmDelete(mContext, data, new Runnable() {
                    @Override
                    public void run() {
                        // Set only once the user confirms, so a delete reply that arrives without
                        // a confirmed delete is dropped.
                        mWaitDelete = true;
                        Map<String, Object> params = new HashMap<>();
                        params.put("id", data.getId());
                        send(TYPE_DELETE, SEQ_DELETE, params);
                    }
                });
                // Returning true consumes the long press, so it is not also handled as a click.
                return true;
            }
        });
        mView.getRecycleView().setLayoutManager(new LinearLayoutManager(mContext));
        mView.getRecycleView().setAdapter(mAdapter);
        MaterialCalendarView calendarView = mView.getCalendarView();
        // The calendar view is null until the fragment has created its view.
        if (calendarView != null) {
            calendarView.setSelectedDate(mSelectedDate);
        }
    }

    /**
     * Loads the month shown and the schedules of the selected day.
     */
    public void doResume(boolean firstTime) {
        // Nothing is queried before the calendar view exists.
        MaterialCalendarView calendarView = mView.getCalendarView();
        if (calendarView == null) {
            return;
        }
        // Month marks come from the month on display and the list from the selected day; each
        // query raises its own pending counter.
        queryMonth(calendarView.getCurrentDate());
        queryDay(mSelectedDate);
    }

    /**
     * Wraps a reply for the handler: what is the seq cast to int, so 9001 stays 9001, and obj is
     * the payload that doHandlerMsg expects to be a SettingParams.
     */
    public Message handleAction(long seq, Object obj) {
        Message message = new Message();
        message.what = (int) seq;
        message.obj = obj;
        return message;
    }

    public void doHandlerMsg(Message msg) {
        // Any other payload, null included, is dropped without touching the wait flags or the
        // counters.
        if (!(msg.obj instanceof SettingParams)) {
            return;
        }
        SettingParams params = (SettingParams) msg.obj;
        JSONObject json;
        try {
            json = new JSONObject(params.getParams());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // A missing result reads as -1 and so counts as a failure.
        boolean success = json.optInt("result", -1) == LifeConstant.CMD_RET_SUCCESS;
        switch (msg.what) {
            case SEQ_MONTH:
                if (!mWaitMonth) {
                    return;
                }
                // Each reply uses up one pending query, and only the reply that brings the count
                // to zero is shown. For example, two quick month changes send two queries and
                // leave pending at 2; the first reply drops it to 1 and is ignored, and the second
                // drops it to 0 and its days are drawn.
                if (--mPendingMonth > 0) {
                    return;
                }
                // Resetting to zero keeps a count that went below zero from carrying into the next
                // query.
                mPendingMonth = 0;
                mWaitMonth = false;
                List<CalendarDay> days = new ArrayList<>();
                JSONArray array = json.optJSONArray("days");
                // Day numbers are paired with the year and month on display, so days [3, 17] give
                // two dates in that month. A missing days array leaves no marked dates.
                CalendarDay month = mView.getCalendarView().getCurrentDate();
                for (int i = 0; array != null && i < array.length(); i++) {
                    days.add(new CalendarDay(month.getYear(), month.getMonth(), array.optInt(i)));
                }
                mView.getCalendarView().setEventDates(days);
                break;
            case SEQ_DAY_LIST:
                if (!mWaitList) {
                    return;
                }
                if (--mPendingList > 0) {
                    return;
                }
                mPendingList = 0;
                mWaitList = false;
                // The list is emptied even on failure, so a failed reply shows the empty state.
                mSchedules.clear();
                if (success) {
                    mSchedules.addAll(parseSchedules(json));
                }
                mAdapter.notifyDataSetChanged();
                // Switches between showing the list and showing the create button.
                showList(!mSchedules.isEmpty());
                break;
            case SEQ_DELETE:
                if (!mWaitDelete) {
                    return;
                }
                mWaitDelete = false;
                if (success) {
                    // A successful delete reloads both the month marks and the day list.
                    doResume(false);
                } else {
                    ToastUtil.show(mContext, mContext.getString(R.string.schedule_delete_failed));
                }
                break;
        }
    }

    /**
     * A failed reply, or one without payload, still answers one pending query.
     */
    public void doFailed(long seq) {
        // Only the two queries are counted here, and never below zero; a failed delete changes
        // nothing, and the wait flags are left as they are.
        if (seq == SEQ_MONTH && mPendingMonth > 0) {
            mPendingMonth--;
        } else if (seq == SEQ_DAY_LIST && mPendingList > 0) {
            mPendingList--;
        }
    }

    public void doCreateSchedule() {
        // Passes the selected date so the new schedule is placed on that day.
        mView.startCreateSchedule(getDateBundle(mSelectedDate));
    }

    public void doOnMonthChange(CalendarDay date) {
        // Only the month marks are reloaded; the selected day and its list stay as they were.
        queryMonth(date);
    }

    /**
     * A day of the month shown lists its schedules here; a day of a neighbour month opens the
     * other-date screen.
     */
    public void doOnDateSelect(CalendarDay date) {
        CalendarDay month = mView.getCalendarView().getCurrentDate();
        // The year is compared too, so December of one year and December of the next count as
        // different months.
        if (date.getMonth() != month.getMonth() || date.getYear() != month.getYear()) {
            Intent intent = new Intent(mContext, ScheduleOtherDateActivity.class);
            intent.putExtras(getDateBundle(date));
            intent.putExtra("deviceinfo", mView.getDeviceInfo());
            mContext.startActivity(intent);
            // Puts the calendar's selection back on the previous day, because mSelectedDate is not
            // changed on this path.
            mView.getCalendarView().setSelectedDate(mSelectedDate);
            return;
        }
        mSelectedDate = date;
        queryDay(date);
    }

    /**
     * With schedules, the list, the divider and the small create row show and the large create
     * button is hidden; with none, the reverse.
     */
    private void showList(boolean hasSchedule) {
        mView.setLayoutImage(hasSchedule);
        mView.getRecycleView().setVisibility(hasSchedule ? View.VISIBLE : View.GONE);
        mView.getDividerView().setVisibility(hasSchedule ? View.VISIBLE : View.GONE);
        mView.getCreateScheduleLL().setVisibility(hasSchedule ? View.VISIBLE : View.GONE);
        mView.getCreateScheduleBtn().setVisibility(hasSchedule ? View.GONE : View.VISIBLE);
    }

    private void queryMonth(CalendarDay month) {
        // Sets the wait flag and counts one more reply that must arrive before the newest one is
        // shown.
        mWaitMonth = true;
        mPendingMonth++;
        Map<String, Object> params = new HashMap<>();
        params.put("year", month.getYear());
        // CalendarDay months are 0-based and the robot's are 1-based, so month 0 is sent as 1.
        params.put("month", month.getMonth() + 1);
        send(TYPE_MONTH, SEQ_MONTH, params);
    }

    private void queryDay(CalendarDay day) {
        mWaitList = true;
        mPendingList++;
        // Asks only for page 1, with at most 50 schedules.
        send(TYPE_DAY_LIST, SEQ_DAY_LIST, getDayParams(day, 1, 50));
    }

    /**
     * sendCmd runs on a new thread and its return code is handled on the main thread; the reply
     * itself is handled by doHandlerMsg.
     */
    private void send(final int type, final long seq, final Map<String, Object> params) {
        mDisposable.add(Flowable.just(type).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer cmd) throws Exception {
                TaskParams taskParams = new TaskParams();
                taskParams.setCmd(cmd);
                return LifeUtil.sendCmd(taskParams, LifeConstant.CURRENT_UID, seq, params);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer ret) throws Exception {
                        // A nonzero code is treated as a send failure. The pending count of a
                        // month or day query is given back so that later replies are not held
                        // back, the view gets a message with what set to 0, and the error text is
                        // shown.
                        if (ret != 0) {
                            if (seq == SEQ_MONTH) {
                                mPendingMonth--;
                            } else if (seq == SEQ_DAY_LIST) {
                                mPendingList--;
                            }
                            Message message = new Message();
                            message.what = 0;
                            mView.sendDelayHandler(message, 0);
                            ToastUtil.show(mContext, ErrorMsgManager.getString(mContext, ret));
                        }
                    }
                }));
    }

    /**
     * Params of a day list query: year, 1-based month, day, page and page size.
     */
    public static Map<String, Object> getDayParams(CalendarDay day, int page, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("year", day.getYear());
        params.put("month", day.getMonth() + 1);
        params.put("day", day.getDay());
        params.put("page", page);
        params.put("page_size", pageSize);
        return params;
    }

    /**
     * The date extras of the schedule screens; the month is 0-based.
     */
    public static Bundle getDateBundle(CalendarDay day) {
        Bundle bundle = new Bundle();
        bundle.putInt("selected_year", day.getYear());
        bundle.putInt("selected_month", day.getMonth());
        bundle.putInt("selected_day", day.getDay());
        return bundle;
    }

    public static List<ScheduleDetailBean> parseSchedules(JSONObject json) {
        // Each element of "list" becomes a ScheduleDetailBean through Gson; a missing list gives
        // an empty result.
        List<ScheduleDetailBean> list = new ArrayList<>();
        JSONArray array = json.optJSONArray("list");
        Gson gson = new Gson();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(gson.fromJson(array.optJSONObject(i).toString(), ScheduleDetailBean.class));
        }
        return list;
    }

    public static void confirmDelete(Context context, ScheduleDetailBean schedule, final Runnable delete) {
        // Only the OK button runs delete; cancel does nothing, so no request is sent.
        CustomDialogUtil.showAlertView(context, 0, context.getString(R.string.Hint),
                context.getString(R.string.ConfirmDelete) + "?", context.getString(R.string.Cancel),
                new String[]{context.getString(R.string.OK)}, new CustomDialogUtil.OnAlertViewClickListener() {
                    @Override
                    public void confirm(String text) {
                        delete.run();
                    }

                    @Override
                    public void cancel() {
                    }
                });
    }

    /**
     * Schedule rows: time span, job and description.
     */
    public static class ScheduleAdapter extends BaseAdapter<ScheduleDetailBean> {
        /**
         * Indexed by mode minus one, in the same order as MODES in CreateScheduleActivity.
         */
        private static final int[] JOBS = {R.string.audio_warn, R.string.sing, R.string.voice_order_text_014,
                R.string.recent_use_freewalk, R.string.recent_use_horn};

        public ScheduleAdapter(List<ScheduleDetailBean> list) {
            super(list);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(createView(parent, R.layout.schedule_list_item)) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final ScheduleDetailBean bean = mList.get(position);
            View item = holder.itemView;
            ((TextView) item.findViewById(R.id.schedule_time)).setText(DateUtil.timeStamp2Date(bean.getStart_time())
                    + "-" + DateUtil.timeStamp2Date(bean.getEnd_time()));
            // Modes 1 to 5 pick JOBS[mode - 1], so mode 2 gives the sing text; any other mode
            // leaves the job blank.
            int mode = bean.getMode();
            ((TextView) item.findViewById(R.id.schedule_job)).setText(mode >= 1 && mode <= JOBS.length
                    ? item.getContext().getString(JOBS[mode - 1]) : "");
            ((TextView) item.findViewById(R.id.schedule_des)).setText(bean.getDes());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The position is read at click time, so a row that has moved since
                        // binding still reports its current item.
                        mListener.onItemClick(v, holder.getLayoutPosition(), mList.get(holder.getLayoutPosition()));
                    }
                }
            });
            item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Without a long-press listener the press is not consumed.
                    return mLongListener != null && mLongListener.onLongItemClick(v, holder.getLayoutPosition(),
                            mList.get(holder.getLayoutPosition()));
                }
            });
        }
    }
}
