/*
 * Shows one task read from the launching extras and, when the "edit" extra is true, lets it be
 * changed through AddTaskActivity. initData fills every view once. Stored 1-based indexes are
 * mapped into the Constant arrays, and values outside them leave that text view as the layout had
 * it. When the edit screen returns RESULT_OK, this screen passes RESULT_OK to its own caller and
 * closes.
 */
package com.selrilia.qlink.app.main.life.trumpet.task.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.life.trumpet.adpter.DeviceListRecycleViewAdapter;
import com.selrilia.qlink.app.main.life.trumpet.task.addtask.AddTaskActivity;
import com.selrilia.qlink.app.main.life.trumpet.util.HornTaskListBean;
import com.selrilia.qlink.app.main.life.util.DateUtil;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One horn task (extra TASK_BEAN): its date and time, repeat, play mode, trigger, projector and
 * play list; with "edit" it can be changed (AddTaskActivity), after which this screen closes.
 */
public class HornTaskDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackImg;
    private TextView mTimeTv;
    private TextView mRepeatTv;
    private TextView mPlayModeTv;
    private TextView mTriggerTv;
    private TextView mProjectorTv;
    private RecyclerView mPlayList;
    private Button mEditBtn;
    private HornTaskListBean.TaskBean mTask;
    private UserInfo mDeviceInfo;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_horn_task_detail);
        mBackImg = (ImageView) findViewById(R.id.header_back_iv);
        mTimeTv = (TextView) findViewById(R.id.task_detail_time);
        mRepeatTv = (TextView) findViewById(R.id.task_detail_repeat);
        mPlayModeTv = (TextView) findViewById(R.id.task_detail_play_mode);
        mTriggerTv = (TextView) findViewById(R.id.task_detail_trigger);
        mProjectorTv = (TextView) findViewById(R.id.task_detail_projector);
        mPlayList = (RecyclerView) findViewById(R.id.task_detail_play_list);
        mEditBtn = (Button) findViewById(R.id.task_detail_edit);
    }

    @Override
    protected void initListener() {
        mBackImg.setOnClickListener(this);
        mEditBtn.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.task_detail);
        Bundle b = getIntent().getExtras();
        // Without a task there is nothing to show. The screen closes and returns before any field
        // is read, so mTask is never used while null.
        if (b == null || b.getParcelable("TASK_BEAN") == null) {
            finish();
            return;
        }
        mTask = b.getParcelable("TASK_BEAN");
        // May be absent; it is handed to editTask as it is.
        mDeviceInfo = b.getParcelable("deviceinfo");
        mEditBtn.setVisibility(b.getBoolean("edit", false) ? View.VISIBLE : View.GONE);
        // The date part comes only from start_time, because start and end share one date. DateUtil
        // then adds the start and end clock times joined by "-".
        mTimeTv.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(mTask.getStart_time()))
                + " " + DateUtil.timeStamp2Date(mTask.getStart_time()) + "-" + DateUtil.timeStamp2Date(mTask.getEnd_time()));
        // repeat is 1-based, so 1 selects the first entry of TASK_REPEAT_DAYS; 0 or a value past
        // the end sets no text.
        if (mTask.getRepeat() >= 1 && mTask.getRepeat() <= Constant.TASK_REPEAT_DAYS.length) {
            mRepeatTv.setText(Constant.TASK_REPEAT_DAYS[mTask.getRepeat() - 1]);
        }
        if (mTask.getOffset() >= 1 && mTask.getOffset() <= Constant.TASK_PLAY_MODE.length) {
            mPlayModeTv.setText(Constant.TASK_PLAY_MODE[mTask.getOffset() - 1]);
        }
        // Touch 0 starts the task by itself and 1 is the head. Every other value, not only 2, is
        // shown as the hand.
        mTriggerTv.setText(mTask.getTouch() == 0 ? R.string.task_trigger_self
                : mTask.getTouch() == 1 ? R.string.touch_mode_head : R.string.touch_mode_hand);
        // Only state 1 shows the projector as on; every other value shows it as off.
        mProjectorTv.setText(mTask.getState() == 1 ? R.string.task_projector_on : R.string.task_projector_off);
        DeviceListRecycleViewAdapter adapter = new DeviceListRecycleViewAdapter();
        mPlayList.setLayoutManager(new LinearLayoutManager(this));
        mPlayList.setAdapter(adapter);
        adapter.setDataList(mTask);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_iv:
                finish();
                break;
            case R.id.task_detail_edit:
                // The edit result comes back through onActivityResult under
                // AddTaskActivity.REQUEST_GO_TO_TASK.
                AddTaskActivity.editTask(this, mDeviceInfo, mTask);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AddTaskActivity.REQUEST_GO_TO_TASK && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void saveData(Bundle outState) {
    }
}
