/*
 * Drives a paged list of horn tasks for one day offset. requestList sends a page query on a new
 * thread and reacts on the main thread only to a nonzero return code. Replies pass through
 * handleResult, which routes them by type to handleList, deleteTaskBean or handleTaskBean.
 * handleList switches between the list and the empty layout and hands data to setData, which
 * merges pages into mTaskListBean and refreshes the adapter on the main thread. A tap opens the
 * task detail screen, a long press confirms and sends a delete, and a successful delete reloads
 * the list from the first page.
 */
package com.selrilia.qlink.app.main.life.trumpet.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.main.life.LifeConstant;
import com.selrilia.qlink.app.main.life.LifeUtil;
import com.selrilia.qlink.app.main.life.trumpet.adpter.TaskFragmentAdapter;
import com.selrilia.qlink.app.main.life.trumpet.task.detail.HornTaskDetailActivity;
import com.selrilia.qlink.app.main.life.trumpet.util.HornTaskListBean;
import com.selrilia.qlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.selrilia.qlink.app.main.me.mps.entity.Page;
import com.selrilia.qlink.entity.DACode;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.util.DataStatisticsUtil;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.net.SettingParams;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import rx.Single;
import rx.functions.Action1;

public class TaskPresenter extends BasePresenter {
    private static final String TAG = "TaskPresenter";
    private ITaskFragmentView mITaskFragmentView;
    private TaskFragmentAdapter mTaskFragmentAdapter;
    /**
     * Never assigned in this class, so the adapter starts with null and gets its rows later
     * through setList and setData.
     */
    private List<Map<String, String>> mList;
    private Context mContext;
    private LinearLayoutManager mLinearLayoutManager;
    private XRecyclerView taskListView;
    private SharedPreferencesUtil mSharedPreferencesUtil;
    /**
     * Holds every page loaded so far; the adapter is always handed this combined list, never a
     * single reply.
     */
    HornTaskListBean mTaskListBean = new HornTaskListBean();

    /**
     * doInit runs at once, so the view's list and empty widgets must already be bound when the
     * presenter is built.
     */
    public TaskPresenter(Context context,ITaskFragmentView mITaskFragmentView){
        super(context);
        this.mContext = context;
        this.mITaskFragmentView = mITaskFragmentView;
        mSharedPreferencesUtil = SharedPreferencesUtil.getInstance();
        doInit();
    }

    public void doInit(){

        // If the list view is null, the adapter is still created and given its listeners but is
        // never attached.
        taskListView = mITaskFragmentView.getHornList();
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mTaskFragmentAdapter = new TaskFragmentAdapter(mList, mContext);
        if (taskListView != null) {
            taskListView.setLayoutManager(mLinearLayoutManager);
            taskListView.setAdapter(mTaskFragmentAdapter);

        }
        if(mTaskFragmentAdapter != null){
            mTaskFragmentAdapter.setOnItemClickListener(mOnItemClickListener);
            mTaskFragmentAdapter.setOnLongItemClickListener(mOnLongItemClickListener);

        }
        //初始时显示无数据布局
        if (mITaskFragmentView.getHornList() != null
                && mITaskFragmentView.getNullImg() != null
                && mITaskFragmentView.getNullLayout() != null) {
            mITaskFragmentView.getHornList().setVisibility(View.GONE);
            mITaskFragmentView.getNullLayout().setVisibility(View.VISIBLE);
            mITaskFragmentView.getNullImg()
                    .setImageResource(SmallHornOperationUtil
                            .getRobotDataIconWhenIsNull(2, LifeConstant.CURRENT_ROBOT_TYPE));
        }
    }
    /**
     * offSet moves today's date by that many days. For example, offSet 1 queries tomorrow's year,
     * month and day, with Calendar's zero-based month made 1-based by adding 1, and tags the
     * request and the view's seq with 2018.
     */
    public void requestList(final int offSet, final Page page){

        // Even offline it calls onFinishRequest, so a pull gesture's spinner and any open dialog
        // stop.
        if(!LifeUtil.getNetworkStatus(mContext)){
            ToastUtil.show(mContext,mContext.getString(R.string.network_error));
            mITaskFragmentView.onFinishRequest();
            return;
        }
       mDisposable.add(Flowable.just(1)
               .map(new Function<Integer, Integer>() {
                   @Override
                   public Integer apply(Integer integer) throws Exception {
                       // Runs on a fresh worker thread, so the date is taken when the request is
                       // actually built.
                       Calendar calendar = Calendar.getInstance();
                       calendar.add(Calendar.DATE, offSet);
                       mITaskFragmentView.setSEQ(2017+offSet);
                       Log.i(TAG, "apply: 查询任务，任务标识为:" + (2017 + offSet));
                       // The call returns only a status code; the records themselves are handled
                       // separately in handleList.
                       return SmallHornOperationUtil.getHornTaskRecord(getRobotUid(),
                               page.getCurrentPage(),
                               page.getPageSize(),
                               calendar.get(Calendar.YEAR),
                               calendar.get(Calendar.MONTH) + 1,
                               calendar.get(Calendar.DATE),
                               2017 +offSet);
                   }
               })
               .subscribeOn(Schedulers.newThread())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(new Consumer<Integer>() {
                   @Override
                   public void accept(Integer integer) throws Exception {
                       // Zero leaves the loading state open until the reply is handled; any other
                       // code shows its message from ErrorMsgManager and ends loading at once.
                       if (integer != 0) {
                           mITaskFragmentView.onFailed(ErrorMsgManager.getString(mContext, integer));
                           /*
                         *关闭loading框
                         */
                           mITaskFragmentView.onFinishRequest();
                       }
                   }
               }));

    }
    /**
     * Parses a list reply. A non-empty list shows the list view and goes to setData; a null bean,
     * a null list or an empty list shows the empty icon and the data_is_null text instead.
     */
    public void handleList(Object data){
        SettingParams settingParams = (SettingParams) data;

        Log.i(TAG, "handleList: " + settingParams);
        Log.i(TAG, "handleList:getOffSet:" + mITaskFragmentView.getOffSet());
        Log.i(TAG, "handleList:seq:" + mITaskFragmentView.getSEQ());

        HornTaskListBean listBean = SmallHornOperationUtil.parseGetHornTaskRecord(settingParams);

        if (listBean != null && listBean.getList() != null && listBean.getList().size() > 0) {
              /*
                * 若列表不为空，则显示列表，隐藏无数据布局
                */
            if (mITaskFragmentView.getNullLayout() != null && mITaskFragmentView.getHornList() != null) {
              mITaskFragmentView.getHornList().setVisibility(View.VISIBLE);
              mITaskFragmentView.getNullLayout().setVisibility(View.GONE);
            }
            setData(listBean);
        } else {
            if (mITaskFragmentView.getNullImg() != null && mITaskFragmentView.getNullTv() != null) {
                mITaskFragmentView.getHornList().setVisibility(View.GONE);
                mITaskFragmentView.getNullLayout().setVisibility(View.VISIBLE);
                mITaskFragmentView.getNullImg()
                        .setImageResource(SmallHornOperationUtil
                                .getRobotDataIconWhenIsNull(2, LifeConstant.CURRENT_ROBOT_TYPE));
                mITaskFragmentView.getNullTv().setText(mContext.getString(R.string.data_is_null));
            }
        }
    }
    /**
     * Does its work on the main thread through an RxJava 1 Single, because it changes the adapter
     * and the shared Page.
     */
    public void setData(final HornTaskListBean taskListBean){
        Single.just(1)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        //获取分页数据，包括每页的条目数，第几页，总共多少页等
                        Page page = mITaskFragmentView.getPage();
                        if (taskListBean == null || taskListBean.getList() == null) {
                            return;
                        }
                        if (taskListBean != null) {
                            int total_count = taskListBean.getTotal_count();
                            // The page count rounds up: 45 records at page size 20 give ceil(2.25)
                            // = 3 pages, and 0 records give 0 pages.
                            int temp = (int) Math.ceil(1.0 * total_count / page.getPageSize());
                            page.setTotalCount(total_count);
                            page.setTotalPage(temp);
                        }
                        //当前页码为第一页
                        if (page.getCurrentPage() == 1) {
                            // Page 1 replaces the combined list, so a refresh or a reload after a
                            // delete drops the pages loaded before it.
                            mTaskListBean.getList().clear();
                            mTaskListBean.getList().addAll(taskListBean.getList());
                        } else {
                            // A page past the last one is pulled back to the last page and nothing
                            // is appended; for example, current page 4 with 3 total pages becomes
                            // 3.
                            if (page.getCurrentPage() > page.getTotalPage()) {
                                page.setCurrentPage(page.getTotalPage());
                                mITaskFragmentView.setPage(page);
                            } else {
                                // A page is appended only while the adapter holds fewer items than
                                // the reported total; once it reaches that total, later pages are
                                // ignored.
                                if (mTaskFragmentAdapter.getCount() < page.getTotalCount()) {
                                    mTaskListBean.getList().addAll(taskListBean.getList());
                                }
                            }
                        }

                        if (mTaskFragmentAdapter != null) {
                            // Both adapter setters get the same combined list before the redraw.
                            mTaskFragmentAdapter.setList(mTaskListBean.getList());
                            mTaskFragmentAdapter.setData(mTaskListBean.getList());
                            mTaskFragmentAdapter.notifyDataSetChanged();
                            /*
                            * 关闭加载刷下布局
                            */
                            mITaskFragmentView.onFinishRequest();
                            Log.i(TAG, "call: 刷新列表");
                        }

                    }
                });

    }
    /**
     * Only logs this reply type; the screen does not change.
     */
    public void handleTaskBean(Object data) {
        SettingParams params = (SettingParams) data;
        Log.i(TAG, "handleTaskBean: " + params);
    }
    /**
     * Resetting the shared Page to page 1 makes setData replace the list instead of appending to
     * it.
     */
    public void doRefresh() {
        mITaskFragmentView.getPage().setCurrentPage(1);
        requestList(mITaskFragmentView.getOffSet(), mITaskFragmentView.getPage());
    }

    /**
     * 执行加载更多操作
     */
    public void doLoadMore() {
        // It moves on only when a next page is known. At page 2 of 3 it requests page 3. At page 3
        // of 3, or before any reply has set totalPage (still 0), it shows no_more.
        if (mITaskFragmentView.getPage().getCurrentPage() + 1 <= mITaskFragmentView.getPage().getTotalPage()) {
            mITaskFragmentView.getPage().setCurrentPage(mITaskFragmentView.getPage().getCurrentPage() + 1);
            requestList(mITaskFragmentView.getOffSet(), mITaskFragmentView.getPage());
        } else {
            mITaskFragmentView.showMsg(mContext.getString(R.string.no_more));
            mITaskFragmentView.onFinishRequest();
        }
    }
    /**
     * A null reply returns without ending the loading state; every other reply, including an
     * unknown type, ends it after dispatch.
     */
    public void handleResult(Object data){
        SettingParams settingParams = (SettingParams) data;
        if (settingParams == null) {
            return;
        }
        switch (settingParams.getType()) {
            case SmallHornOperationUtil.TYPE_TASK_BEAN:
                handleTaskBean(data);
                break;
            case 1050702:
                handleList(data);
                break;
            case 1050705:
                deleteTaskBean(data);
                break;
        }
        mITaskFragmentView.onFinishRequest();
    }
    /**
     * Marks which task the adapter shows as playing and redraws every row.
     */
    public void setCurrPlayId(int id) {
        if (mTaskFragmentAdapter != null) {
            mTaskFragmentAdapter.setCurrentPlayId(id);
            mTaskFragmentAdapter.notifyDataSetChanged();
        }
    }
    private void deleteTaskBean(Object data){
        SettingParams params = (SettingParams) data;
        // On success it resets Page to page 1 and requests it again, so the combined list is
        // replaced and the deleted task drops out. On failure it passes the error code and the
        // fragment's visibility to the toast helper.
        if (LifeUtil.parseBoolResult(params)) {
            /**
             * 删除任务成功
             */
            Page p = mITaskFragmentView.getPage();
            p.setCurrentPage(1);
            requestList(mITaskFragmentView.getOffSet(),p);
        } else {
            //通知
            SmallHornOperationUtil.showToastFromNoUIThread(mContext,
                    LifeUtil.getErrorCode(params), 19004,mITaskFragmentView.showToast());
        }
    }
    /**
     * Reads the preferences before each lookup of choosen_robot_uid and returns -9999 when nothing
     * is stored.
     */
    public int getRobotUid() {
        mSharedPreferencesUtil.readSharedPreferences(mContext);
        return mSharedPreferencesUtil.getValue("choosen_robot_uid", -9999);
    }
    /**
     * item点击事件
     */
    private BaseAdapter.OnItemClickListener mOnItemClickListener = new BaseAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position, Object data) {
            // The detail screen receives the tapped task, the device info from setUserInfo (null
            // if it was never set), the stored robot uid and edit set to true.
            HornTaskListBean.TaskBean bean = (HornTaskListBean.TaskBean) data;
            //跳转至任务编辑界面
            Intent intent = new Intent(mContext, HornTaskDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("TASK_BEAN", bean);
            bundle.putParcelable("deviceinfo", mITaskFragmentView.getDeviceInfo());
            //传递打开编辑界面的当前机器人uid
            bundle.putInt("UID", getRobotUid());
            //标志当前是编辑
            bundle.putBoolean("edit", true);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
            //数据统计
            DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_RENWU, DACode.FUNCTION_RENWU_CHAKANRENWUXIANGQING, mContext);
        }
    };
    /**
     * item的长点击事件，弹出删除该任务的确认框
     */
    private BaseAdapter.OnLongItemClickListener mOnLongItemClickListener = new BaseAdapter.OnLongItemClickListener() {
        @Override
        public boolean onLongItemClick(View view, int position, Object data) {
            confirmDeleteTask(getRobotUid(), (HornTaskListBean.TaskBean) data);
            return false;
        }
    };
    /**
     * The casts need mContext to be an Activity, because the dialog is inflated and created
     * through it.
     */
    private void confirmDeleteTask(final int currentUid, final HornTaskListBean.TaskBean mTaskBean){
        LinearLayout layout = (LinearLayout) ((Activity) mContext).getLayoutInflater().
                inflate(R.layout.ll_confirm_abort_task, null);
        Button cancel = (Button) layout.findViewById(R.id.cancel);
        Button ok = (Button) layout.findViewById(R.id.ok);
        TextView title = (TextView) layout.findViewById(R.id.title);
        TextView content = (TextView) layout.findViewById(R.id.content);
        title.setText(mContext.getString(R.string.ConfirmDelete));
        content.setVisibility(View.GONE);
        final Dialog dialog = LifeUtil.createDialog((Activity) mContext,layout);
        dialog.setCancelable(true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the network check, so an offline confirm only shows
                // network_error and sends nothing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if(!LifeUtil.getNetworkStatus(mContext)){
                    ToastUtil.show(mContext,mContext.getString(R.string.network_error));
                    return;
                }
                // The loading dialog opened here is closed by onFinishRequest in the subscriber,
                // whatever code comes back.
                mITaskFragmentView.openDialog();
               mDisposable.add(Flowable.just(1)
                       .map(new Function<Integer, Integer>() {
                           @Override
                           public Integer apply(Integer integer) throws Exception {
                               AndroidUtil.getSEQ();
                               // Uses the same sequence as a list request for this offset; for
                               // example, offset 0 gives 2017.
                               mITaskFragmentView.setSEQ(2017 + mITaskFragmentView.getOffSet());
                               return SmallHornOperationUtil.deleteHornTaskRecord(currentUid,mTaskBean,2017 + mITaskFragmentView.getOffSet());
                           }
                       })
                       .subscribeOn(Schedulers.newThread())
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribe(new Consumer<Integer>() {
                           @Override
                           public void accept(Integer integer) throws Exception {
                               if (integer != 0) {
                                   mITaskFragmentView.onFailed(ErrorMsgManager.getString(mContext, integer));
                               }
                               mITaskFragmentView.onFinishRequest();

                           }
                       }));
            }
        });
        dialog.show();
    }
}
