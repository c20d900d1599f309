/*
 * Lists the schedules of one date in a pull-to-refresh list, 20 per page, and lets the user open,
 * delete or create one. doInit reads the date and wires the adapter. After that, doRefresh and
 * doLoad send a list command through send, which only reacts to a failed send; the reply itself
 * comes back through doAction or doFailed. The mWaitList and mWaitDelete flags mark a request of
 * that kind as pending, so replies arriving when none is pending are ignored. mPage is moved back
 * whenever a page cannot be fetched.
 */
package com.selrilia.qlink.app.main.life.calendar.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.main.life.LifeConstant;
import com.selrilia.qlink.app.main.life.LifeUtil;
import com.selrilia.qlink.app.main.life.calendar.CalendarPresenter;
import com.selrilia.qlink.app.main.life.calendar.createschedule.CreateScheduleActivity;
import com.selrilia.qlink.app.main.life.calendar.util.CalendarDay;
import com.selrilia.qlink.app.main.life.util.ScheduleDetailBean;
import com.selrilia.qlink.app.main.life.util.TaskParams;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.net.SettingParams;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schedules of one date given by the intent (selected_year, 0-based selected_month,
 * selected_day), page by page, with the same commands and seqs as the calendar (9002 list,
 * 9005 delete).
 */
public class ScheduleOtherPresenter extends BasePresenter {
    private static final int PAGE_SIZE = 20;
    private IScheduleOtherView mView;
    /**
     * Stays today unless the intent carries selected_year.
     */
    private CalendarDay mDate = CalendarDay.today();
    private CalendarPresenter.ScheduleAdapter mAdapter;
    /**
     * Filled in place and never replaced: this is the list handed to the adapter in doInit, and
     * each change is followed by notifyDataSetChanged.
     */
    private List<ScheduleDetailBean> mSchedules = new ArrayList<>();
    /**
     * 1-based page of the last list request; it is moved back by one when a load-more page fails,
     * so the next load asks for the same page again.
     */
    private int mPage = 1;
    /**
     * total_count from the last successful list reply; it is 0 until then, so a load before the
     * first reply only reports no_more.
     */
    private int mTotal;
    /**
     * Each flag is set when its request is sent and cleared by the matching reply, so doAction and
     * doFailed act only while a request of that kind is pending.
     */
    private boolean mWaitList, mWaitDelete;

    public ScheduleOtherPresenter(Context context, IScheduleOtherView view) {
        super(context);
        mView = view;
    }

    public void doInit(Intent intent) {
        Bundle b = intent.getExtras();
        if (b != null && b.containsKey("selected_year")) {
            // Only selected_year is checked. The month is 0-based, so selected_month 0 is shown
            // below as month 1.
            mDate = new CalendarDay(b.getInt("selected_year"), b.getInt("selected_month"), b.getInt("selected_day"));
        }
        mView.getTvTime().setText(mDate.getYear() + mContext.getString(R.string.year) + (mDate.getMonth() + 1)
                + mContext.getString(R.string.month) + mDate.getDay() + mContext.getString(R.string.day));
        mAdapter = new CalendarPresenter.ScheduleAdapter(mSchedules);
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<ScheduleDetailBean>() {
            @Override
            public void onItemClick(View view, int position, ScheduleDetailBean data) {
                Intent detail = new Intent(mContext, ScheduleDetailActivity.class);
                // The detail screen gets the same date bundle as the create screen, plus the
                // tapped schedule under parcel.
                detail.putExtras(CalendarPresenter.getDateBundle(mDate));
                detail.putExtra("parcel", data);
                mContext.startActivity(detail);
            }
        });
        mAdapter.setOnLongItemClickListener(new BaseAdapter.OnLongItemClickListener<ScheduleDetailBean>() {
            @Override
            public boolean onLongItemClick(View view, int position, ScheduleDetailBean data) {
                // The id is copied into a final local so the confirm Runnable can still use it
                // after this listener has returned.
                final int id = data.getId();
                // Nothing is sent here; the delete request is built only inside the Runnable
                // handed to confirmDelete.
                CalendarPresenter.confirmDelete(mContext, data, new Runnable() {
                    @Override
                    public void run() {
                        mWaitDelete = true;
                        Map<String, Object> params = new HashMap<>();
                        params.put("id", id);
                        send(CalendarPresenter.TYPE_DELETE, CalendarPresenter.SEQ_DELETE, params);
                    }
                });
                // Returning true consumes the long click.
                return true;
            }
        });
        mView.getRecycleView().setLayoutManager(new LinearLayoutManager(mContext));
        mView.getRecycleView().setAdapter(mAdapter);
    }

    public void doRefresh() {
        // Page 1 makes doAction clear the list before adding rows, so a refresh replaces the rows
        // instead of appending to them.
        mPage = 1;
        requestList();
    }

    public void doLoad() {
        // Example: with a total of 45 and 20 per page, pages 2 and 3 are fetched. Once 45 rows are
        // held, the next load only shows no_more and stops the spinner.
        if (mSchedules.size() >= mTotal) {
            mView.showMsg(mContext.getString(R.string.no_more));
            mView.getRefreshView().stopRefreshAndLoad();
            return;
        }
        // Incremented before sending; doFailed, doAction and send each move it back if the page
        // does not arrive.
        mPage++;
        requestList();
    }

    public void doCreateSchedule() {
        Intent intent = new Intent(mContext, CreateScheduleActivity.class);
        intent.putExtras(CalendarPresenter.getDateBundle(mDate));
        mContext.startActivity(intent);
    }

    /**
     * A list reply with a failing result moves the page that a load-more moved on back.
     */
    public void doFailed(JniResponse response) {
        // Matched by seq, while doAction matches by the type inside the reply.
        if (response.getSeq() == CalendarPresenter.SEQ_DAY_LIST && mWaitList) {
            mWaitList = false;
            // Page 1 is never moved below 1.
            if (mPage > 1) {
                mPage--;
            }
        }
    }

    public void doAction(JniResponse response) {
        // Replies without SettingParams are ignored. A body that is not JSON is dropped with the
        // pending flag still set.
        if (!(response.getObj() instanceof SettingParams)) {
            return;
        }
        SettingParams params = (SettingParams) response.getObj();
        JSONObject json;
        try {
            json = new JSONObject(params.getParams());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // A missing result reads as -1 and counts as failure.
        boolean success = json.optInt("result", -1) == LifeConstant.CMD_RET_SUCCESS;
        if (params.getType() == CalendarPresenter.TYPE_DAY_LIST && mWaitList) {
            mWaitList = false;
            // The list is cleared for page 1 even when the reply failed, so a failed refresh
            // leaves it empty.
            if (mPage == 1) {
                mSchedules.clear();
            }
            if (success) {
                // The total is only updated on success; a failed load-more keeps the old count.
                mTotal = json.optInt("total_count");
                mSchedules.addAll(CalendarPresenter.parseSchedules(json));
            } else if (mPage > 1) {
                mPage--;
            }
            mAdapter.notifyDataSetChanged();
            // The background switches on whether any rows are left.
            mView.setBackground(!mSchedules.isEmpty());
        } else if (params.getType() == CalendarPresenter.TYPE_DELETE && mWaitDelete) {
            mWaitDelete = false;
            if (success) {
                // A successful delete reloads from page 1, so the removed row goes away and the
                // total is fetched again.
                doRefresh();
            } else {
                ToastUtil.show(mContext, mContext.getString(R.string.schedule_delete_failed));
            }
        }
    }

    private void requestList() {
        // Set before the command is sent, so its reply is accepted by doAction or doFailed.
        mWaitList = true;
        send(CalendarPresenter.TYPE_DAY_LIST, CalendarPresenter.SEQ_DAY_LIST, CalendarPresenter.getDayParams(mDate, mPage, PAGE_SIZE));
    }

    private void send(final int type, final long seq, final Map<String, Object> params) {
        // The command runs on a new thread and its return code is handled on the main thread; the
        // subscription is kept in mDisposable.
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
                        // A nonzero return code counts as failure: a list page is rolled back, the
                        // error text from ErrorMsgManager is shown, and the refresh and load
                        // spinner stops. A zero return does nothing here.
                        if (ret != 0) {
                            if (type == CalendarPresenter.TYPE_DAY_LIST && mPage > 1) {
                                mPage--;
                            }
                            mView.onFailed(ErrorMsgManager.getString(mContext, ret));
                            mView.getRefreshView().stopRefreshAndLoad();
                        }
                    }
                }));
    }
}
