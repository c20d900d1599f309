/*
 * Lists the schedules for the device or user passed in as "deviceinfo", and leaves loading, paging
 * and creating to ScheduleOtherPresenter, which reaches the views through the IScheduleOtherView
 * getters. Results arrive as local broadcasts carrying a JniResponse. The receiver filters them by
 * sequence number and hands each success or failure back to the presenter. Pulling to refresh and
 * returning to the screen both trigger doRefresh. setBackground switches between the list and a
 * placeholder whose icon depends on the device type.
 */
package com.selrilia.qlink.app.main.life.calendar.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.life.LifeUtil;
import com.selrilia.qlink.app.main.life.calendar.CalendarPresenter;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;

public class ScheduleOtherDateActivity extends BaseActivity implements IScheduleOtherView,
        View.OnClickListener{

    private Button addBtn;
    private TextView tvName;
    private PullRefreshLayout pullRefreshLayout;
    private XRecyclerView xRecyclerView;
    private ImageButton imgLeft;
    private TextView tvTime;
    private TextView tvNull;
    private Context context;
    /**
     * Held as an Object and cast to UserInfo where used; when it is null, setBackground does
     * nothing.
     */
    private Object deviceInfo;

    private ScheduleOtherPresenter mPresenter;
    private RelativeLayout layoutNull;
    private ImageView imgNull;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_schedule_other);
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.refresh_other_list);
        xRecyclerView = (XRecyclerView) findViewById(R.id.recycler_other);
        layoutNull = (RelativeLayout)findViewById(R.id.null_schedule);
        imgNull = (ImageView)findViewById(R.id.no_image);
        tvNull = (TextView)findViewById(R.id.text_null);
        addBtn = (Button)findViewById(R.id.create_btn);

        tvName = (TextView)findViewById(R.id.actionbar_title);
        tvTime = (TextView)findViewById(R.id.tv_title_robot);
        imgLeft = (ImageButton)findViewById(R.id.left_imbt);
        imgLeft.setImageResource(R.mipmap.actionbar_back);
        // Kept for registering and unregistering the receiver and for building the presenter.
        context = this;

    }

    @Override
    protected void initListener() {
        IntentFilter intentFilter = new IntentFilter();
        // Registers for the local action "26", the same string the receiver compares against; the
        // receiver is unregistered in onDestroy.
        intentFilter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(context).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void initReceiver() {
        pullRefreshLayout.setOnLoadListener(mLoadListener);
        pullRefreshLayout.setOnRefreshListener(mRefreshListener);
        addBtn.setOnClickListener(this);
        imgLeft.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        // The extras must be present, and "deviceinfo" must be a UserInfo, because it is cast
        // below and in setBackground.
        deviceInfo = bundle.getParcelable("deviceinfo");
        tvName.setText(LifeUtil.checkName((UserInfo)deviceInfo));
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        // Shows the empty placeholder until data arrives; this call also stops any refresh or load
        // indicator.
        setBackground(false);
        mPresenter = new ScheduleOtherPresenter(context, this);
        // The progress dialog stays up until the receiver gets a day-list or delete response.
        showDialog();
        mPresenter.doInit(getIntent());
    }


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            // Accepts day-list responses, and delete responses regardless of the action check;
            // because the filter only admits "26", in practice both come on that action. Other
            // sequence numbers are ignored.
            if ((String.valueOf(26).equals(action) && (response.getSeq() == CalendarPresenter.SEQ_DAY_LIST))
                    || response.getSeq() == CalendarPresenter.SEQ_DELETE ) {
                // Result 0 means success. Any other code is reported to the presenter and shown as
                // a toast, with the text looked up by ErrorMsgManager.
                if (response.getResult() == 0) {
                    dismissDialog();
                    mPresenter.doAction(response);
                } else {
                    dismissDialog();
                    mPresenter.doFailed(response);
                    showToast(ErrorMsgManager.getString(context, response.getResult()));
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes back to the foreground, for example after a schedule
        // was created elsewhere.
        mPresenter.doRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in initListener; this is skipped when no presenter was
        // created.
        if (mPresenter != null){
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    protected void saveData(Bundle saveBundle) {

    }

    @Override
    public XRecyclerView getRecycleView() {
        return xRecyclerView;
    }

    @Override
    public PullRefreshLayout getRefreshView() {
        return pullRefreshLayout;
    }


    @Override
    public TextView getTvTime() {
        return tvTime;
    }


    /**
     * Pull gestures go straight to the presenter, and setBackground stops both indicators once the
     * view is updated.
     */
    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mPresenter.doRefresh();
        }
    };

    private PullRefreshLayout.OnLoadListener mLoadListener = new PullRefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            mPresenter.doLoad();
        }
    };

    @Override
    public Button getBtnCreate() {
        return addBtn;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.create_btn:
                // Creating a schedule needs the network; when offline, a toast is shown and the
                // presenter is not called.
                if(!LifeUtil.getNetworkStatus(this))
                {
                    ToastUtil.show(this, getString(R.string.network_error));
                    return;
                }
                mPresenter.doCreateSchedule();
                break;
            case R.id.left_imbt:
                finish();
                break;
        }
    }


    @Override
    public void setBackground(boolean isCalendarEmpty) {
        if (deviceInfo == null)
            return;
        if(!isCalendarEmpty){
            UserInfo mUserInfo = (UserInfo)deviceInfo;
            layoutNull.setVisibility(View.VISIBLE);
            imgNull.setImageResource(getScheduleIcon(mUserInfo.getType()));
            tvNull.setText(R.string.no_schedule);
        }else{
            layoutNull.setVisibility(View.GONE);
        }
        pullRefreshLayout.stopRefreshAndLoad();
    }

    private int getScheduleIcon(String type) {
        // Types ending in "_b", "_be", "_d" or "_de" get the b icon, for example "x_de". A null,
        // empty or any other type gets the a icon.
        if(TextUtils.isEmpty(type) || ! (type.endsWith("_b") || type.endsWith("_be") || type.endsWith("_d") || type.endsWith("_de")))
        {
            return R.mipmap.a_no_schedule;
        }
        else
        {
            return R.mipmap.b_no_schedule;
        }
    }
}
