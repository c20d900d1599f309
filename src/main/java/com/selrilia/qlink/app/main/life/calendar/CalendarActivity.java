/*
 * Runs a calendar screen that acts as the view for a CalendarPresenter. It embeds a
 * CalendarFragment, exposes widgets through ICalendarView getters, and forwards month changes,
 * date picks and schedule creation to the presenter. Replies arrive as local broadcasts with
 * action "26" carrying a JniResponse. Replies with the presenter's month, day-list or delete
 * sequence numbers are turned by the presenter into Messages for the Handler, which calls the
 * presenter back. onStart posts the fragment creation and sends INIT 200 ms later, and the first
 * onResume sends RESUME after the same delay; getCalendarView finishes the activity if the
 * fragment is not found.
 */
package com.selrilia.qlink.app.main.life.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.life.LifeUtil;
import com.selrilia.qlink.app.main.life.calendar.createschedule.CreateScheduleActivity;
import com.selrilia.qlink.app.main.life.calendar.listener.OnDateSelectedListener;
import com.selrilia.qlink.app.main.life.calendar.listener.OnMonthChangedListener;
import com.selrilia.qlink.app.main.life.calendar.util.CalendarDay;
import com.selrilia.qlink.app.main.life.calendar.view.MaterialCalendarView;
import com.selrilia.qlink.entity.DACode;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.util.DataStatisticsUtil;
import com.selrilia.qlink.util.LogUtils;
import com.veldevel.lib.util.ToastUtil;

public class CalendarActivity extends BaseActivity implements ICalendarView ,View.OnClickListener,
        OnDateSelectedListener ,OnMonthChangedListener {

    private static final String TAG = "-->CalendarActivity";
    private MaterialCalendarView mCalendarView;
    private RecyclerView mRecyclerView;
    private View divider;
    private LinearLayout createScheduleLL;
    private RelativeLayout listLayout;
    private ImageView imgNull;
    private TextView tvNull;
    private Button createScheduleBtn;
    /**
     * Set once the first onResume has scheduled RESUME, so later resumes do not send it again.
     */
    private boolean isFrist = false;
    private CalendarPresenter mPresenter;
    private ProgressBar mProgressBar;
    private Context mContext;
    /**
     * INIT and RESUME start the presenter. Any other what value is a presenter message from
     * handleAction or sendDelayHandler, so the loading dialog is dismissed and the message is
     * handed back to doHandlerMsg.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT:
                    mPresenter.doInit();
                    break;
                case RESUME:
                    mPresenter.doResume(true);
                    break;
                default:
                    dismissDialog();
                    mPresenter.doHandlerMsg(msg);
                    break;
            }
        }
    };
    private ImageButton leftBtn;
    private ImageButton rightBtn;
    private TextView titleName;
    private TextView tvSchedule;
    private TextView mRobotNameTv;
    /**
     * Request code used by startCreateSchedule and matched again in onActivityResult.
     */
    public static final int CREATE_SCHEDULE_REQUEST = 555;
    /**
     * Comes from the "deviceinfo" extra. getDeviceInfo and setLayoutImage cast it to UserInfo, so
     * the extra must hold a UserInfo or be absent.
     */
    private Object object;

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_calendar);

        mRecyclerView = (RecyclerView) findViewById(R.id.schedule_rv);
        divider = findViewById(R.id.divider);
        createScheduleLL = (LinearLayout) findViewById(R.id.createSchedule);
        listLayout = (RelativeLayout) findViewById(R.id.schedule_list);
        imgNull = (ImageView) findViewById(R.id.no_image);
        tvNull = (TextView) findViewById(R.id.text_null);
        createScheduleBtn = (Button) findViewById(R.id.createScheduleBtn);
        mRobotNameTv = (TextView) findViewById(R.id.tv_title_robot);
        titleName = (TextView) findViewById(R.id.actionbar_title);
        tvSchedule = (TextView) findViewById(R.id.schedule_title);
        leftBtn = (ImageButton) findViewById(R.id.left_imbt);
        rightBtn = (ImageButton) findViewById(R.id.right_imbt);
        leftBtn.setImageResource(R.mipmap.actionbar_back);


        // mContext is set here and later used to build the presenter, register clicks and
        // unregister the receiver.
        mContext  = this;
    }

    @Override
    protected void initListener() {
        leftBtn.setOnClickListener(this);
        createScheduleBtn.setOnClickListener(this);
        createScheduleLL.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The action is the text "26", compared again inside the receiver.
        intentFilter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The dialog stays up until a broadcast reply or a presenter message reaches the handler's
        // default branch.
        showDialog();

        mPresenter = new CalendarPresenter(mContext,this);
        titleName.setText(getString(R.string.recent_use_schedule));
        Bundle extras = getIntent().getExtras();
        if (extras!=null){
            String robotName = extras.getString("robot_name");
            object = extras.getParcelable("deviceinfo");
            mRobotNameTv.setText(robotName);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs only while no fragment exists, so returning to the activity neither adds a second
        // fragment nor repeats INIT.
        if(fragment == null){
            mBaseView.getRootView().post(new Runnable() {
                @Override
                public void run() {
                    fragment = new CalendarFragment();
                    showFragment(fragment);
                }
            });
            handler.sendEmptyMessageDelayed(INIT,200);
        }
    }
    private static final String SINGLE = "fragment";
    private Fragment fragment;
    /**
     * 显示Fragment
     * @param fragment
     */
    private void showFragment(Fragment fragment){
        if(fragment == null) {
            return;
        }

        // The fragment is added once under tag SINGLE, which getCalendarView uses to find it
        // again.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if(!fragment.isAdded()) {
            transaction.add(R.id.fragment_calendar, fragment,SINGLE);
        }
        transaction.show(fragment).commit();
    }
    private static final int INIT = 100;
    private static final int RESUME = 101;
    @Override
    protected void onResume() {
        super.onResume();
        // Later refreshes come from onActivityResult rather than from onResume.
        if(!isFrist){
            handler.sendEmptyMessageDelayed(RESUME,200);
            isFrist = true;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver and all queued messages are removed before the handler is set to null,
        // because both would otherwise reach it.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if(mPresenter !=null){
            mPresenter.close();
        }
    }


    private BroadcastReceiver mBroadcastReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packetName = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            // By operator grouping the action check applies only to the month sequence; day-list
            // and delete replies are accepted on their seq alone.
            if ((String.valueOf(26).equals(packetName) && response.getSeq() == CalendarPresenter.SEQ_MONTH)
                    ||(response.getSeq() == CalendarPresenter.SEQ_DAY_LIST)
                    ||(response.getSeq() == CalendarPresenter.SEQ_DELETE)) {

                //关闭加载动画
                int nResult = response.getResult();
                // Result 0 with an object becomes a handler message. Result 0 with a null object,
                // or any nonzero result, calls doFailed with the seq.
                if(nResult == 0){
                    dismissDialog();
                    if (response.getObj() == null) {
                        mPresenter.doFailed(response.getSeq());
                        return;
                    }
                    Message message = mPresenter.handleAction(response.getSeq(),response.getObj());
                    handler.sendMessage(message);
                }else{
                    dismissDialog();
                    mPresenter.doFailed(response.getSeq());
                    // Results 1 and -1 fail without a toast; other codes show the text from
                    // ErrorMsgManager.
                    if (nResult != 1 && nResult != -1) {
                        showToast(ErrorMsgManager.getString(mContext,nResult));
                    }
                    LogUtils.i(null, "reponse: " + nResult);
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.left_imbt:
                finish();
                break;
            // The button and the row share one path: log the statistic, require network, then ask
            // the presenter to start creation.
            case R.id.createScheduleBtn:
            case R.id.createSchedule:
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_RICHENG, DACode.FUNCTION_RICHENG_XINJIANRICHENG, mContext);
                if (!LifeUtil.getNetworkStatus(mContext)) {
                    ToastUtil.show(mContext,getString(R.string.network_error));
                    return;
                }
                mPresenter.doCreateSchedule();
                break;
            default:
                break;
        }
    }

    @Override
    public void setLayoutImage(boolean isRequesting) {
        // Not requesting with device info: show the empty-list image chosen by robot type plus the
        // "no schedule" text. Without device info nothing changes. Requesting: show the schedule
        // title and hide the empty layout.
        if (!isRequesting){
            if (object==null)return;
            tvSchedule.setVisibility(View.INVISIBLE);
            UserInfo info =(UserInfo) object;
            listLayout.setVisibility(View.VISIBLE);
            imgNull.setImageResource(getScheduleIcon(info.getType()));
            tvNull.setText(R.string.no_schedule);
        }else{
            tvSchedule.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Types ending in _b, _be, _d or _de get b_no_schedule; empty or any other suffix gets
     * a_no_schedule. For example "x_de" gives b and "x_e" gives a.
     */
    private int getScheduleIcon(String robot) {
        int id = R.mipmap.a_no_schedule;
        if (TextUtils.isEmpty(robot) || (!robot.endsWith("_b") && !robot.endsWith("_be")
                && !robot.endsWith("_d") && !robot.endsWith("_de"))) {
            id = R.mipmap.a_no_schedule;
        } else {
            id = R.mipmap.b_no_schedule;
        }
        return id;
    }

    @Override
    public MaterialCalendarView getCalendarView() {
        // Re-registers this activity as date and month listener on each call. If the fragment or
        // its view is missing it finishes, yet still returns the possibly null view.
        CalendarFragment calendarFragment =(CalendarFragment) getSupportFragmentManager().findFragmentByTag(SINGLE);
        if(calendarFragment !=null){
            mCalendarView = calendarFragment.getCalendarView();
        }else{
            finish();
        }
        if(mCalendarView !=null){
            mCalendarView.setOnDateChangedListener(this);
            mCalendarView.setOnMonthChangedListener(this);
        }else{
            finish();
        }
        return mCalendarView;
    }

    @Override
    public Button getCreateScheduleBtn() {
        return createScheduleBtn;
    }

    @Override
    public RecyclerView getRecycleView() {
        return mRecyclerView;
    }

    @Override
    public  void sendDelayHandler(Message message,int delay){
        handler.sendMessageDelayed(message,delay);
    }

    @Override
    public LinearLayout getCreateScheduleLL() {
        return createScheduleLL;
    }

    @Override
    public View getDividerView() {
        return divider;
    }

    @Override
    public UserInfo getDeviceInfo() {
        return (UserInfo)object;
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        mPresenter.doOnMonthChange(date);
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        mPresenter.doOnDateSelect(date);
    }

    @Override
    public void startCreateSchedule(Bundle data) {
        // A null bundle starts nothing.
        if(data ==null){
            return;
        }
        Intent intent = new Intent(mContext,CreateScheduleActivity.class);
        intent.putExtras(data);
        startActivityForResult(intent,CREATE_SCHEDULE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from CreateScheduleActivity refreshes, using doResume(false); the
        // first RESUME message uses doResume(true).
        if(requestCode == CREATE_SCHEDULE_REQUEST && resultCode == RESULT_OK){
            mPresenter.doResume(false);
        }
    }

    @Override
    public CalendarActivity getViewACtivity() {
        return this;
    }
}
