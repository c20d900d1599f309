/*
 * Shows the pictures and videos recorded for one alarm of one robot, switched by two radio
 * buttons. startActivity packs the robot name, id, alarm type and time into extras, and initData
 * reads them back, builds both fragments and asks the presenter for the alarm record. Replies
 * arrive as local broadcasts, which the receiver passes to the presenter. The presenter fills the
 * fragment arguments through initFragment and then calls openFragment. showFragment keeps a single
 * fragment visible inside fl_content and tracks it in mContentFragment.
 */
package com.selrilia.qlink.app.main.message.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.message.alarm.picture.AlarmPictureFragment;
import com.selrilia.qlink.app.main.message.alarm.record.AlarmSafeRecordActivity;
import com.selrilia.qlink.app.main.message.alarm.video.AlarmVideoFragment;
import com.selrilia.qlink.entity.JniResponse;
import com.veldevel.net.AlarmFileInfo;

import java.util.List;

/**
 * 显示安防报警内容
 */

public class ShowAlarmActivity extends BaseActivity implements View.OnClickListener, IShowAlarmView {

    private static final String TAG = "ShowAlarmActivity";

    private ImageView rightImbt;
    private RadioButton videoBtn;
    private RadioButton pictureBtn;
    private RadioGroup rGroup;
    private RelativeLayout mShowNoRecord;
    private TextView mShowNoRecordText;

    private ShowAlarmPresenter mPresenter;

    /**
     * Index 0 is the video page and index 1 the picture page; openFragment indexes this array
     * directly.
     */
    private Fragment[] mFragments = new Fragment[2];
    /**
     * The fragment currently shown; it is null until the first showFragment call.
     */
    private Fragment mContentFragment;

    /**
     * Holds the fl_content container, which hosts both fragments and gets the placeholder
     * background in noRecord.
     */
    private FrameLayout mNoRecord;

    /**
     * These three fields are -1 when the matching extra is missing, and the presenter reads them
     * through the getters.
     */
    private int mRobotId;
    private int mAlarmType;
    private long mAlarmTime;

    /**
     * 启动Activity
     *
     * @param context   上下文
     * @param robotName 机器人名字
     * @param robotId   机器人ID
     * @param alarmType 报警类型
     * @param alarmTime 报警时间
     */
    public static void startActivity(Context context, String robotName, int robotId, int alarmType, long alarmTime) {
        // These extra keys must match the ones initData reads back.
        Intent intent = new Intent(context, ShowAlarmActivity.class);
        intent.putExtra("name", robotName);
        intent.putExtra("uid", robotId);
        intent.putExtra("type", alarmType);
        intent.putExtra("alarm_time", alarmTime);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_safehome_record_video_image);
        rightImbt = (ImageView) findViewById(R.id.right_imbt);
        videoBtn = (RadioButton) findViewById(R.id.rb_1);
        pictureBtn = (RadioButton) findViewById(R.id.rb_2);
        rGroup = (RadioGroup) findViewById(R.id.rg);
        mNoRecord = (FrameLayout) findViewById(R.id.fl_content);
        mShowNoRecord = (RelativeLayout) findViewById(R.id.show_no_record);
        mShowNoRecordText = (TextView) findViewById(R.id.show_no_record1);
    }

    @Override
    public void noRecord() {
        // Shows the empty-record placeholder and disables both buttons so neither page can be
        // opened. The picture button is greyed, and the notice text is built from an HTML string
        // resource.
        mNoRecord.setBackground(getResources().getDrawable(R.mipmap.icon_chat_default_image));
        mShowNoRecord.setVisibility(View.VISIBLE);
        pictureBtn.setEnabled(false);
        videoBtn.setEnabled(false);
        Drawable drawable = getResources().getDrawable(R.mipmap.safe_picture_unfocus);
        pictureBtn.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        pictureBtn.setTextColor(getResources().getColor(R.color.colorTextHint));
        mShowNoRecordText.setText(Html.fromHtml(getString(R.string.alarm_check_image)));
    }

    @Override
    protected void initListener() {
        rightImbt.setOnClickListener(this);
        videoBtn.setOnClickListener(this);
        pictureBtn.setOnClickListener(this);
        rGroup.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String robotName = intent.getStringExtra("name");
        mRobotId = intent.getIntExtra("uid", -1);
        mAlarmType = intent.getIntExtra("type", -1); // 报警类型
        mAlarmTime = intent.getLongExtra("alarm_time", -1); // 报警时间

        setTitleText(robotName);
        mFragments[0] = new AlarmVideoFragment();
        mFragments[1] = new AlarmPictureFragment();

        mPresenter = new ShowAlarmPresenter(this, this);

        // The progress dialog stays up until openFragment dismisses it.
        showDialog();
        mPresenter.alarmRecordRequest();

        // Marks the picture button as selected from the start, matching the picture page the
        // presenter opens first.
        show(false);

    }

    @Override protected void saveData(Bundle outState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_imbt: {
                AlarmSafeRecordActivity.startActivity(this, mRobotId);
                break;
            }
            case R.id.rb_1: {
                // 没有视频
                if (mPresenter.isNoVideo()) {
                    showMsg(getString(R.string.not_alarm_video));
                    break;
                }
                if (mFragments[0] != null) {
                    show(true);
                    showFragment(mFragments[0]);
                }
                break;
            }
            case R.id.rb_2: {
                if (mFragments[1] != null) {
                    show(false);
                    showFragment(mFragments[1]);
                }
                break;
            }
        }
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        // The actions are the decimal text of the two numbers, and the receiver compares against
        // the same strings.
        filter.addAction(String.valueOf(89));
        filter.addAction(String.valueOf(97));
        LocalBroadcastManager.getInstance(this).registerReceiver(mShowAlarmReceiver, filter);
    }

    private void showFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Passing the fragment already shown does nothing, so no transaction is committed.
        if (fragment != mContentFragment) {
            if (mContentFragment != null) {
                if (mContentFragment != null && mContentFragment.isAdded()) {
                    ft.hide(mContentFragment);
                }
            }
            mContentFragment = fragment;
            // Each fragment is added only once; later switches only hide and show it, so its state
            // is kept.
            if (!mContentFragment.isAdded()) {
                ft.add(R.id.fl_content, mContentFragment);
            }
            // commitAllowingStateLoss lets the switch go through even after the activity state has
            // been saved, for example when a reply arrives in the background, but the change can
            // be lost if the activity is restored.
            ft.show(mContentFragment).commitAllowingStateLoss();
        }
    }

    private BroadcastReceiver mShowAlarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            // Broadcasts without a response extra are ignored; each action is sent to its own
            // presenter handler along with the result, payload and sequence number.
            if (String.valueOf(89).equals(action) && null != response) {
                mPresenter.alarmRecordResponse(response.getResult(), response.getObj(), response.getSeq());
            } else if (String.valueOf(97).equals(action)
                    && null != response) {
                mPresenter.alarmRecordFileInfoResponse(response.getResult(), response.getObj(), response.getSeq());
            }
        }
    };

    @Override protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mShowAlarmReceiver);
        super.onDestroy();
    }

    private void show(boolean isVideo) {
        // Keeps the two buttons mutually exclusive in their selected state.
        pictureBtn.setSelected(!isVideo);
        videoBtn.setSelected(isVideo);
    }

    @Override
    public int getRobotId() {
        return mRobotId;
    }

    @Override
    public int getAlarmType() {
        return mAlarmType;
    }

    @Override
    public long getAlarmTime() {
        return mAlarmTime;
    }

    @Override public void initFragment(List<AlarmFileInfo> pictureList, List<AlarmFileInfo> videoList) {
        // Runs before openFragment adds either fragment, so each page is first attached with its
        // own file list in its arguments.
        mFragments[0].setArguments(AlarmVideoFragment.getNewBundle(getRobotId(), videoList));
        mFragments[1].setArguments(AlarmPictureFragment.getNewBundle(getRobotId(), pictureList));
    }

    @Override public void openFragment(int i) {
        // Closes the dialog opened in initData.
        dismissDialog();
        showFragment(mFragments[i]);
    }
}
