/*
 * Screen for creating or editing a horn task for one device. It binds the form views, forwards
 * each tap to an AddTaskPresenter, and exposes getters and display setters through IAddTaskView so
 * the presenter can read and change its state. createTask and editTask start it with the device
 * info and, when editing, the old task; initData then hands the launching intent to the
 * presenter's doInit. The play list is a single ArrayList shared by reference with
 * ChoosedPlayListAdapter, so setPlayList refills it in place. Network results arrive as local
 * broadcasts and are passed back to the presenter.
 */
package com.selrilia.qlink.app.main.life.trumpet.task.addtask;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.life.trumpet.util.HornTaskListBean;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.DACode;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.entity.SelectTimeBean;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.util.DataStatisticsUtil;
import com.selrilia.qlink.util.LogUtils;

import java.util.ArrayList;

/**
 * 新建或编辑喇叭任务界面
 */
public class AddTaskActivity extends BaseActivity implements IAddTaskView, View.OnClickListener, ChoosedPlayListAdapter.onPlayListClickListener
{
    public static final String NEW_TASK="newtask";
    /**
     * Both launchers pass this request code to startActivityForResult, so the calling activity's
     * onActivityResult can match it.
     */
    public static final int REQUEST_GO_TO_TASK=200;

    /**
     * Static, so every instance of this screen shares one handler. It is built with the
     * no-argument Handler constructor when the class is initialized, so it uses that thread's
     * Looper; getHandler returns it through IAddTaskView.
     */
    public static final InteralHandler INTERAL_HANDLER=new InteralHandler();

    private UserInfo mDeviceInfo;
    //是否是编辑模式
    private boolean mIsEditMode;
    private TextView mPlayModeTv;
    private TextView mRepeatModeTv;
    private TextView mStartTimeTv;
    private TextView mStartDateTv;
    private TextView mEndTimeTv;
    private TextView mEndDateTv;
    //投影仪开关按钮
    private ImageButton mTouYingYi;
    //生成和保存按钮
    private Button mAddBtn;
    //播放列表，列表
    private RecyclerView mChoosedPlayListView;
    //播放列表的适配器
    private ChoosedPlayListAdapter mPlayListAdapter;
    //存放播放列表数据
    private ArrayList<Object> mHasChoosedList;
    //自触发方式布局
    private LinearLayout mSelfModeLayout;
    private TextView mTouchModeTv;
    private ImageView mTouchSelfCheck;
    private ImageView mTouchModeCheck;
    //当前选中的是哪个wheel 0:开始时间选择   1：结束时间选择  2：开始日期选择   3：结束日期选择
    private int mWheelSelectFlag=NONE_SELECT_FLAG;

    /**
     * These are the values stored in mWheelSelectFlag. onClick passes the two time flags to
     * showTimePickDialog and the two date flags to showDatePickDialog.
     */
    public static final int NONE_SELECT_FLAG=-1;
    public static final int START_TIME_SELECT_FLAG=0;
    public static final int END_TIME_SELECT_FLAG=1;
    public static final int START_DATE_SELECT_FLAG=2;
    public static final int END_DATE_SELECT_FLAG=3;

    //当前操作的时间,起始时间将由持有对象赋值
    private SelectTimeBean mSelectTime;

    //进入选择播放对话框方的播放模式布局
    private RelativeLayout mPlayModeLayout;
    //重复日期布局
    private RelativeLayout mRepeatDayLayout;
    //触发方式布局
    private RelativeLayout mTouchModeLayout;

    //任务默认值
    private HornTaskListBean.TaskBean mDefaultTask;

    //逻辑实现者
    private AddTaskPresenter mPresenter;

    @Override
    public boolean showToast() {
        // Returns the base class's isVisible result unchanged.
        return super.isVisible();
    }

    @Override
    protected void initView() {
        // Every field looked up here is used by initListener and initData without a null check, so
        // a view id missing from this layout fails there.
        setContentView(R.layout.activity_create_task);

        mChoosedPlayListView=(RecyclerView)findViewById(R.id.play_list_view);
        mAddBtn=(Button)findViewById(R.id.add_btn);

        mStartTimeTv=(TextView)findViewById(R.id.excute_start_time_text);
        mStartDateTv=(TextView)findViewById(R.id.excute_start_day_text);

        mEndTimeTv=(TextView)findViewById(R.id.excute_end_time_text);
        mEndDateTv=(TextView)findViewById(R.id.excute_end_day_text);

        mTouYingYi=(ImageButton)findViewById(R.id.touyingyi_check_btn);
        mRepeatDayLayout=(RelativeLayout)findViewById(R.id.repeat_day_layout);
        mSelfModeLayout=(LinearLayout)findViewById(R.id.self_mode_layout);
        mTouchModeLayout=(RelativeLayout)findViewById(R.id.touch_mode_layout);
        mPlayModeLayout=(RelativeLayout)findViewById(R.id.play_mode_layout);

        mPlayModeTv=(TextView) findViewById(R.id.play_mode);
        mRepeatModeTv=(TextView) findViewById(R.id.repeat_days_text);

        mTouchModeTv=(TextView)findViewById(R.id.trigger_touch);
        mTouchSelfCheck=(ImageView)findViewById(R.id.trigger_self_check);
        mTouchModeCheck=(ImageView)findViewById(R.id.trigger_touch_check);
    }

    @Override
    protected void initListener() {
        mAddBtn.setOnClickListener(this);

        mStartTimeTv.setOnClickListener(this);
        mStartDateTv.setOnClickListener(this);

        mEndTimeTv.setOnClickListener(this);
        mEndDateTv.setOnClickListener(this);

        mTouYingYi.setOnClickListener(this);
        mRepeatDayLayout.setOnClickListener(this);
        mSelfModeLayout.setOnClickListener(this);
        mTouchModeLayout.setOnClickListener(this);
        mPlayModeLayout.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter=new IntentFilter();
        // The action is the string "26", and mReceiver compares against the same string, so the
        // two must change together.
        filter.addAction(String.valueOf(26));
        // Registered with LocalBroadcastManager, so only broadcasts sent within this app process
        // reach it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mHasChoosedList=new ArrayList<Object>();
        // The adapter keeps a reference to mHasChoosedList itself, which is why setPlayList clears
        // and refills this list rather than assigning a new one.
        mPlayListAdapter=new ChoosedPlayListAdapter(this,mHasChoosedList);
        mPlayListAdapter.setPlayListClickListener(this);
        mChoosedPlayListView.setLayoutManager(new LinearLayoutManager(this));
        mChoosedPlayListView.setAdapter(mPlayListAdapter);

        // Assigned before doInit runs, because setDefaultTask and setTouchMode call into
        // mPresenter and would fail on a null field.
        mPresenter=new AddTaskPresenter(this,this);
        mPresenter.doInit(getIntent());

        // The title is chosen after doInit, so it follows whatever edit mode was set during
        // initialization.
        setTitleText(getString(mIsEditMode?R.string.title_activity_edit_horn_task:R.string.add_task));
    }

    /**
     * 添加任务
     * @param device 设备信息
     */
    public static void createTask(Activity activity, UserInfo device){
        Intent mIntent = new Intent(activity, AddTaskActivity.class);
        Bundle mBundle = new Bundle();
        // Only the device goes in, under "deviceinfo"; no "oldtask" extra is added, unlike
        // editTask.
        mBundle.putParcelable("deviceinfo", device);
        mIntent.putExtras(mBundle);
        activity.startActivityForResult(mIntent, REQUEST_GO_TO_TASK);
    }

    /**
     * 修改任务
     * @param deviceInfo 设备信息
     * @param oldTask 旧任务
     */
    public static void editTask(Activity activity, UserInfo deviceInfo, HornTaskListBean.TaskBean oldTask){
        Intent mIntent = new Intent(activity, AddTaskActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putParcelable("deviceinfo", deviceInfo);
        // Adds the task being edited under "oldtask", next to the same "deviceinfo" extra that
        // createTask uses.
        mBundle.putParcelable("oldtask", oldTask);
        mIntent.putExtras(mBundle);
        activity.startActivityForResult(mIntent, REQUEST_GO_TO_TASK);
    }

    @Override
    public void setDeviceInfo(UserInfo deviceInfo) {
        this.mDeviceInfo=deviceInfo;
    }

    @Override
    public UserInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    @Override
    public void setEditMode(boolean mode) {
        this.mIsEditMode=mode;
        // The button label is refreshed immediately, so the mode and the label text stay in step.
        setAddBtnText();
    }

    @Override
    public void setDefaultTask(HornTaskListBean.TaskBean defaultTask) {
        this.mDefaultTask=defaultTask;
        //设置默认的起始时间
        mPresenter.initSelectTime(defaultTask.getStart_time(),defaultTask.getEnd_time());
        mPresenter.initDatePickDialog();

        // Offset and repeat are 1-based indices into the label arrays. For example, offset 1 and
        // repeat 2 show TASK_PLAY_MODE[0] and TASK_REPEAT_DAYS[1]. If either value is 0 or less,
        // neither label is changed.
        if(defaultTask.getOffset()-1>=0&&defaultTask.getRepeat()-1>=0) {
            setPlayModeText(getString(Constant.TASK_PLAY_MODE[defaultTask.getOffset()-1]));
            setRepeatDayText(getString(Constant.TASK_REPEAT_DAYS[defaultTask.getRepeat()-1]));
        }
        //触发方式
        setTouchMode(mDefaultTask.getTouch());
    }

    @Override
    public boolean isEditMode() {
        return mIsEditMode;
    }

    @Override
    public HornTaskListBean.TaskBean getDefaultTask() {
        return mDefaultTask;
    }


    @Override
    public void setAddBtnText() {
        mAddBtn.setText(getString(mIsEditMode ? R.string.save_horn_text : R.string.create));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //生成或保存任务
            case R.id.add_btn:
                mPresenter.onClickCreateBtn();
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_RENWU, DACode.FUNCTION_RENWU_BAOCUN_X, AddTaskActivity.this);
                break;
            //选择结束日期
            case R.id.excute_end_day_text:
                mPresenter.showDatePickDialog(END_DATE_SELECT_FLAG,true);
                break;
            case R.id.excute_end_time_text:
                mPresenter.showTimePickDialog(END_TIME_SELECT_FLAG,true);
                break;
            case R.id.excute_start_day_text:
                mPresenter.showDatePickDialog(START_DATE_SELECT_FLAG,true);
                break;
            //选择起始时间
            case R.id.excute_start_time_text:
                mPresenter.showTimePickDialog(START_TIME_SELECT_FLAG,true);
                break;
            //播放模式
            case R.id.play_mode_layout:
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_RENWU, DACode.FUNCTION_RENWU_BOBAOMOSHI, AddTaskActivity.this);
                // Each content dialog is opened with a code: 3 here for play mode, 0 for repeat
                // days, 2 for touch mode, and onClickAdd uses 1 for the play list.
                mPresenter.showContentDialog(3);
                break;
            case R.id.repeat_day_layout:
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_RENWU, DACode.FUNCTION_RENWU_ZHONGFUTIANSHU, AddTaskActivity.this);
                mPresenter.showContentDialog(0);
                break;
            case R.id.self_mode_layout:
                // The self-trigger tap goes straight to the presenter, and unlike the other
                // layouts no statistics event is written for it.
                mPresenter.onClickSelfTouch();
                break;
            case R.id.touch_mode_layout:
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_RENWU, DACode.FUNCTION_RENWU_CHUFAMOSHI, AddTaskActivity.this);
                mPresenter.showContentDialog(2);
                break;
            case R.id.touyingyi_check_btn:
                DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_RENWU, DACode.FUNCTION_RENWU_TOUYINGYI, AddTaskActivity.this);
                mPresenter.switchTouYingYi();
                break;
        }
    }

    /**
     * 获取当前选中的是哪一个wheelview
     * @return 0:起始时间  1:结束时间 2:起始日期  3:结束日期
     */
    @Override
    public int getWheelSelectFlag() {
        return mWheelSelectFlag;
    }

    /**
     * 设置当前选中的是哪一个wheelview
     * @param flag 0:起始时间  1:结束时间 2:起始日期  3:结束日期
     */
    @Override
    public void setWheelSelectFlag(int flag) {
        this.mWheelSelectFlag=flag;
    }

    /**
     * 设置选择对象
     * @param time
     */
    @Override
    public void setSelectTime(SelectTimeBean time) {
        this.mSelectTime=time;
        setExecuteDateText();
    }

    @Override
    public SelectTimeBean getSelectedTime() {
        return mSelectTime;
    }


    @Override
    public void setExecuteDateText() {
        // Both date fields are built from the same mYear, mMonth and mDay, joined with the
        // localized year, month and day suffixes. mSelectTime must be non-null here.
        mStartDateTv.setText(mSelectTime.mYear + getString(R.string.year) + mSelectTime.mMonth + getString(R.string.month) + mSelectTime.mDay + getString(R.string.day));
        // Hours and minutes are each passed through the presenter's getZeroString and then joined
        // with a colon.
        mStartTimeTv.setText(mPresenter.getZeroString(mSelectTime.mStartHour) + ":" + mPresenter.getZeroString(mSelectTime.mStartMinute));

        mEndDateTv.setText(mSelectTime.mYear + getString(R.string.year) + mSelectTime.mMonth + getString(R.string.month) + mSelectTime.mDay + getString(R.string.day));
        mEndTimeTv.setText(mPresenter.getZeroString(mSelectTime.mEndHour) + ":" + mPresenter.getZeroString(mSelectTime.mEndMinute));
    }

    @Override
    public void setTouYingYiSwitch() {
        // A state of 1 shows the "on" image and any other value shows the "off" image. This reads
        // mDefaultTask, so setDefaultTask must have run first.
        mTouYingYi.setImageResource(mDefaultTask.getState()==1? R.mipmap.switch_on_controls:R.mipmap.switch_off_controls);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        mPresenter.destoryHandler();
        // Clears every queued message and callback on the static handler, which all instances of
        // this screen share.
        INTERAL_HANDLER.removeCallbacksAndMessages(null);
        if(mPresenter!=null)
            mPresenter.close();
    }

    @Override
    public void setRepeatDayText(String content){
        mRepeatModeTv.setText(content);
    }

    @Override
    public void  setPlayModeText(String content){
        mPlayModeTv.setText(content);
    }




    /**
     * Empty subclass: posted Runnables still run, but messages reach Handler's default
     * handleMessage, which does nothing.
     */
    private static class InteralHandler extends Handler{

    }

    @Override
    public Handler getHandler(){
        return INTERAL_HANDLER;
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without a "response" Parcelable extra are dropped before the action is
            // checked. Only action "26" is passed on to solveTaskAddNetResult.
            JniResponse response = intent.getParcelableExtra("response");
            if (response == null) {
                return;
            }

            if(String.valueOf(26).equals(intent.getAction())){
                mPresenter.solveTaskAddNetResult(response);
            }
        }
    };

    @Override
    public void setPlayList(ArrayList<Object> playList,boolean notifyDataSetChanged) {
        // When notifyDataSetChanged is true, playList is ignored and only the adapter is
        // refreshed. This suits callers that already edited the list returned by getPlayList.
        if(notifyDataSetChanged){
            mPlayListAdapter.notifyDataSetChanged();
            return;
        }
        // A null list is ignored. Otherwise its contents are copied into the shared list, so the
        // adapter's reference stays valid.
        if(playList==null)
            return;
        mHasChoosedList.clear();
        mHasChoosedList.addAll(playList);
        mPlayListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickAdd() {
        DataStatisticsUtil.writeFunctionToDB(DACode.PAGE_RENWU, DACode.FUNCTION_RENWU_BOFANGLIEBIAO, AddTaskActivity.this);
        mPresenter.showContentDialog(1);
    }

    @Override
    public void onClickMove(int position) {
        // The position comes from ChoosedPlayListAdapter and indexes mHasChoosedList, which may
        // also hold String entries that display as the add button.
        mPresenter.movePlayListItem(position);
    }

    @Override
    public void onClickDelete(int position) {
        mPresenter.deletePlayListItem(position);
    }

    @Override
    public ArrayList<Object> getPlayList(){
        // Returns the live list, not a copy; changes to it appear only after a notify, for example
        // setPlayList(list, true).
        return mHasChoosedList;
    }

    @Override
    public void setTouchMode(int touchMode) {
        LogUtils.e(null,"modeValue="+touchMode);
        // A touch mode of 0 checks the self-trigger image and clears the touch label. Any other
        // value checks the touch image and shows the text from the presenter's getTouchModeString.
        mTouchSelfCheck.setImageResource(touchMode==0?R.mipmap.permission_checked:R.mipmap.permission_not_checked);
        mTouchModeCheck.setImageResource(touchMode==0?R.mipmap.permission_not_checked:R.mipmap.permission_checked);
        if(touchMode==0)
            mTouchModeTv.setText("");
        else
            mTouchModeTv.setText(mPresenter.getTouchModeString());
    }

    @Override
    public void showDialog() {
        // Forwards unchanged to the base class; it is declared here as IAddTaskView's showDialog.
        super.showDialog();
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }
}
