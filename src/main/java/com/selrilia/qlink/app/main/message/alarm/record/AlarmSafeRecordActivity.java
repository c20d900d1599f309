/*
 * Lists the alarm records of one robot with pull-to-refresh and load-more, and lets the user
 * select records and delete them. User actions go to AlarmSafeRecordPresenter (onRefresh, onLoad,
 * alarmRobotRemoveRequest). Replies arrive as local broadcasts whose actions are the strings
 * "101", "97" and "90", each carrying a JniResponse, and the receiver passes them on to the
 * matching presenter method. The presenter answers through the IAlarmSafeRecordView callbacks
 * setAdapter, addAdapter, onFailed and resetSelect. The adapter is only created on the first
 * result, so most callbacks first check it for null.
 */
package com.selrilia.qlink.app.main.message.alarm.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.selrilia.qlink.app.main.message.alarm.ShowAlarmActivity;
import com.selrilia.qlink.entity.JniResponse;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.net.AlarmFileInfo;

import java.util.List;
import java.util.Locale;

public class AlarmSafeRecordActivity extends BaseActivity
        implements View.OnClickListener ,IAlarmSafeRecordView {
    private static final String TAG = AlarmSafeRecordActivity.class.getSimpleName();

    TextView mEditBtn;
    PullRefreshLayout mAlarmRecordRefreshLayout;
    XRecyclerView mSaferecord;
    RelativeLayout mDeleteRecord;
    TextView mChooseTotal;
    TextView mDelete;

    private AlarmSafeRecordAdapter mAdapter;
    /**
     * Stays -1 when the intent carries no "robot_uid" extra.
     */
    private int mRobotUid=-1;
    private AlarmSafeRecordPresenter mPresenter;
    @Override
    protected void saveData(Bundle outState) {
    }

    public static void startActivity(Context context,int robotUid){
        Intent intent=new Intent(context,AlarmSafeRecordActivity.class);
        intent.putExtra("robot_uid",robotUid);
        context.startActivity(intent);
    }
    @Override
    protected void initView() {
        setContentView(R.layout.activity_alarm_record);
        mEditBtn = (TextView) findViewById(R.id.edit_record);
        mAlarmRecordRefreshLayout = (PullRefreshLayout) findViewById(R.id.alarm_record_refresh_layout);
        mSaferecord = (XRecyclerView) findViewById(R.id.alarm_record_recycler);
        mDeleteRecord = (RelativeLayout) findViewById(R.id.deleterecord);
        mChooseTotal = (TextView) findViewById(R.id.choosetotal);
        mDelete = (TextView) findViewById(R.id.deletebtn);
    }

    @Override
    protected void initListener() {
        mEditBtn.setOnClickListener(this);
        mDeleteRecord.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mAlarmRecordRefreshLayout.setOnClickListener(this);
        mAlarmRecordRefreshLayout.setOnRefreshListener(mRefreshListener);
        mAlarmRecordRefreshLayout.setOnLoadListener(mLoadListener);
    }

    /**
     * Both pull gestures are handled by the presenter, which initData creates before the first
     * request.
     */
    public PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mPresenter.onRefresh();
        }
    };

    public PullRefreshLayout.OnLoadListener mLoadListener = new PullRefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            mPresenter.onLoad();
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(getResources().getString(R.string.saferecord));
        // -1 is used when the caller gave no robot uid.
        mRobotUid = getIntent().getIntExtra("robot_uid",-1);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mSaferecord.setLayoutManager(manager);
        // The presenter must exist before onRefresh here and before any broadcast reply is passed
        // on to it.
        mPresenter=new AlarmSafeRecordPresenter(this,this);
        //请求该机器人下面的录影记录
        mPresenter.onRefresh();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.edit_record:
                // If the button does not show "cancel" yet, this enters edit mode: the text
                // becomes "cancel", the delete bar appears and checkboxes show. A second press
                // reverses all three. The selection is cleared either way.
                String text=mEditBtn.getText().toString();
                boolean isCancel=!getResources().getString(R.string.cancel).equals(text);
                mEditBtn.setText(isCancel?getResources().getString(R.string.cancel):
                        getResources().getString(R.string.alarm_edit));
                mDeleteRecord.setVisibility(isCancel?View.VISIBLE:View.GONE);
                if (mAdapter!=null)
                    mAdapter.setEdit(isCancel);
                resetSelect();
                break;

            case R.id.deletebtn:
                if (mAdapter==null)
                    return;
                // Refuses to delete when the presenter reports no records.
                if (mPresenter.isNoRecrod()){
                    showMsg(getString(R.string.now_no_alarm_record_exist));
                    return;
                }
                // The adapter rebuilds the list from its selected file ids on each call, so an
                // empty selection shows a prompt instead of sending a request.
                if (mAdapter.getDeleteList()==null
                        ||mAdapter.getDeleteList().isEmpty()
                        ||mAdapter.getDeleteList().size()==0){
                    showMsg(getString(R.string.alarm_record_please_choose));
                    return;
                }
                // The progress dialog stays up until the "90" broadcast reply arrives in
                // mAlarmSafeRecordReceiver.
                showDialog();
                mPresenter.alarmRobotRemoveRequest(mAdapter.getDeleteList());
                break;
        }
    }

    @Override
    protected void initReceiver() {
        // One receiver is registered for three actions, and onDestroy unregisters it. "101" goes
        // to alarmRobotRecordResponse, "97" to alarmRobotRecordFileInfoResponse and "90" to
        // alarmRobotRemoveResponse.
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(String.valueOf(101));
        intentFilter.addAction(String.valueOf(97));
        intentFilter.addAction(String.valueOf(90));
        LocalBroadcastManager.getInstance(this).registerReceiver(mAlarmSafeRecordReceiver,intentFilter);
    }

    private BroadcastReceiver mAlarmSafeRecordReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            // Broadcasts without a "response" extra are ignored for every action.
            final JniResponse response= intent.getParcelableExtra("response");
            if (String.valueOf(101).equals(action)&&response!=null){
                mPresenter.alarmRobotRecordResponse(response.getResult(),response.getObj(),response.getSeq());
            }else if (String.valueOf(97).equals(action)&&response!=null){
                mPresenter.alarmRobotRecordFileInfoResponse(response.getResult(),response.getObj(),response.getSeq());
            }else if (String.valueOf(90).equals(action)&&response!=null){
                mPresenter.alarmRobotRemoveResponse(response.getResult(),response.getObj(),response.getSeq());
                // The dialog is closed after any remove reply, whatever its result.
                dismissDialog();
            }
        }
    };

    @Override
    public int getRobotId() {
        return mRobotUid;
    }

    @Override
    public int getCount() {
        return mAdapter!=null?mAdapter.getCount():0;
    }

    @Override
    public void setAdapter(List<AlarmFileInfo> list) {
        // Ends any refresh or load spinner before the list is shown.
        mAlarmRecordRefreshLayout.stopRefreshAndLoad();
        // The first result creates the adapter and wires its listeners. Later refreshes only
        // replace its list.
        if (mAdapter==null){
            mAdapter=new AlarmSafeRecordAdapter(list);
            mAdapter.setOnStateListener(mStateListener);
            mAdapter.setOnItemClickListener(mItemListener);
            mSaferecord.setAdapter(mAdapter);
        }else{
            mAdapter.setList(list);
        }
    }

    @Override
    public List<Long> getSelectList() {
        return mAdapter.getDeleteList();
    }

    @Override
    public List<AlarmFileInfo> getList() {
        return mAdapter.getList();
    }

    @Override
    public void resetSelect() {
        if (mAdapter==null)
            return;
        mAdapter.resetSelect();
        // Resets the counter to "(0)" to match the cleared selection.
        mChooseTotal.setText(String.format(Locale.getDefault(),"(%d)",0));
    }

    @Override
    public void addAdapter(List<AlarmFileInfo> list) {
        // An empty page marks the layout as having no more data. A non-empty page clears that flag
        // and is appended, or becomes the first list if no adapter exists yet.
        if (list==null||list.isEmpty()){
            mAlarmRecordRefreshLayout.setNoMore(true);
        }else{
            mAlarmRecordRefreshLayout.setNoMore(false);
            if (mAdapter==null)
                setAdapter(list);
            else
                mAdapter.addList(list);
        }
        mAlarmRecordRefreshLayout.stopRefreshAndLoad();
    }

    @Override
    public void onFailed(String errorInfo) {
        mAlarmRecordRefreshLayout.stopRefreshAndLoad();
        // Stops the spinners so a failed request does not leave them running.
        super.onFailed(errorInfo);
    }

    public AlarmSafeRecordAdapter.OnStateListener mStateListener=new AlarmSafeRecordAdapter.OnStateListener() {
        @Override
        public void onState(View view, int position, AlarmFileInfo data) {
            if (mAdapter==null)
                return;
            // Shows the adapter's selected-id count, so two checked rows show "(2)".
            mChooseTotal.setText(String.format(Locale.getDefault(),"(%d)",mAdapter.getDeleteSize()));
        }
    };

    /**
     * 查看这条记录的图片和录像
     */
    private BaseAdapter.OnItemClickListener<AlarmFileInfo> mItemListener = new BaseAdapter.OnItemClickListener<AlarmFileInfo>() {
        @Override
        public void onItemClick(View view, int position, AlarmFileInfo data) {
            // Passes the type label (null for an unknown type), robot uid, raw alarm type and
            // start time of the tapped record.
            ShowAlarmActivity.startActivity(AlarmSafeRecordActivity.this, mAdapter.getAlarmType(data.getAlarmType()),
                    mRobotUid, data.getAlarmType(), data.getStartTime());
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters the local receiver so replies arriving after destruction no longer reach
        // this activity or its presenter.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAlarmSafeRecordReceiver);
        super.onDestroy();
    }
}
