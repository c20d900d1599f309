/*
 * Shows the charging screen for the robot named in the launching intent and polls battery data
 * once per second through a ChargePresenter while the network is connected. Replies arrive as
 * local broadcasts with action "26" carrying a JniResponse. A successful reply passes its type and
 * parameter string to the presenter. A failed reply shows a toast for some command types. The
 * presenter changes the screen back through the IChargeView getters and setters below.
 * initListener and initData read the bound fields, so initView must have run first.
 */
package com.selrilia.qlink.app.main.life.charge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.circle.detail.CircleDetailPresenter;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.net.SettingParams;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 充电页
 */
public class ChargeActivity extends BaseActivity implements IChargeView, View.OnClickListener {
    private final static String TAG = "ChargeActivity";
    @Bind(R.id.left_imbt)
    ImageButton mLeftImbt;
    @Bind(R.id.actionbar_title)
    TextView mActionbarTitle;
    @Bind(R.id.right_imbt)
    ImageButton mRightImbt;
    @Bind(R.id.tv_title_robot)
    TextView mTvTitleRobot;
    @Bind(R.id.charge_iv)
    ImageView mChargeIv;
    @Bind(R.id.charge_num_tv)
    TextView mChargeNumTv;
    @Bind(R.id.chargeInfo_tv)
    TextView mChargeInfoTv;
    @Bind(R.id.recordBar)
    LinearLayout mRecordBar;
    @Bind(R.id.charge_btn)
    Button mChargeBtn;
    @Bind(R.id.ll_all)
    LinearLayout mLlAll;

    /**
     * Created in initData and used by the timer task, the click handler and the receiver. Calls
     * made before initData would find it null.
     */
    private ChargePresenter mChargePresenter;
    private Timer mTimer = new Timer();
    /**
     * Runs on the timer's own thread, not the UI thread. The network request goes straight to the
     * presenter from there, but the error message is posted to the UI thread with runOnUiThread.
     */
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (NetworkUtil.isConnected(ChargeActivity.this)) {
                mChargePresenter.getData(CircleDetailPresenter.CMD_GET_BATTERY);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMsg(getString(R.string.network_error));
                    }
                });
            }
        }
    };


    @Override
    protected void initView() {
        setContentView(R.layout.activity_charge);
        ButterKnife.bind(this);
    }

    @Override
    protected void initListener() {
        mChargeBtn.setOnClickListener(this);
        mLeftImbt.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The action string must match the check in mBroadcastReceiver, or no replies are handled.
        intentFilter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * The launching intent must carry extras with "robot_name", or getExtras() returns null and
     * the title line throws. The presenter is created before the timer is scheduled, so the first
     * poll, one second later, never sees it null. Polls then repeat every second.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        //显示dilaog
        showDialog();
        mActionbarTitle.setText(getString(R.string.voice_operate_info_23_1));
        mLeftImbt.setImageResource(R.mipmap.actionbar_back);
        mTvTitleRobot.setText(this.getIntent().getExtras().getString("robot_name"));

        //实例化
        mChargePresenter = new ChargePresenter(this, this);
        //定时获取参数
        mTimer.schedule(mTimerTask, 1000, 1000);

    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    /**
     * A cancelled Timer cannot be scheduled again. It is nulled because this activity instance
     * ends here. The receiver is unregistered so that later replies no longer reach a closed
     * presenter.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mChargePresenter.close();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }


    @Override
    public void onClick(View v) {
        // For the charge button, the trimmed label is passed on, so the presenter chooses the
        // action from the text it last set through setButtonText.
        switch (v.getId()) {
            case R.id.left_imbt:
                finish();
                break;
            case R.id.charge_btn:
                if (mChargeBtn.isEnabled()) {
                    mChargePresenter.chargeBtnClick(mChargeBtn.getText().toString().trim());
                } else {
                    showMsg(getString(R.string.charge_tool_can_not_find));
                }
                break;
        }
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so views can be touched here directly.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (String.valueOf(26).equals(action)) {
                JniResponse response = intent.getParcelableExtra("response");
                if (action.equals(String.valueOf(26)) && response != null) {
                    int result = response.getResult();
                    // A result of 0 means success. A success with no object only closes the dialog
                    // opened in initData.
                    if (result == 0) {
                        if (response.getObj() == null) {
                            dismissDialog();
                            return;
                        }
                        SettingParams settingParams = (SettingParams) response.getObj();
                        if (settingParams != null) {
                            String param = settingParams.getParams();
                            int type = settingParams.getType();
                            mChargePresenter.handleData(type, param);
                        }
                    } else {
                        // A failure with no attached SettingParams shows the error text for its
                        // result code, whatever the command.
                        if (response.getObj() == null) {
                            showToast(ErrorMsgManager.getString(ChargeActivity.this, response.getResult()));
                            return;
                        }
                        int errorCode = response.getResult();
                        SettingParams sp = (SettingParams) response.getObj();
                        int type = sp.getType();
                        // Only these three command types show a toast. Failures for any other type
                        // are dropped silently.
                        switch (type) {
                            case 1050714:
                            case 1050715:
                            case CircleDetailPresenter.CMD_GET_BATTERY:
                                showToast(ErrorMsgManager.getString(ChargeActivity.this, errorCode));
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    };


    /**
     * These getters return the bound views themselves, so the presenter updates them directly.
     * After unbind, the getters return null.
     */
    @Override
    public ImageView getImageView() {
        return mChargeIv;
    }

    /**
     * The button is null after unbind in onDestroy, so a late call from the presenter is ignored
     * instead of throwing.
     */
    @Override
    public void setButtonText(String string) {
        if (mChargeBtn ==null) {
            return;
        }
        mChargeBtn.setText(string);
    }

    @Override
    public String getButtonText() {
        // Returns null once the views are unbound, so callers must handle a null label.
        if (mChargeBtn ==null) {
            return null;
        }
        return mChargeBtn.getText().toString();
    }

    @Override
    public TextView getChargeTextViewInfo() {
        return mChargeInfoTv;
    }

    @Override
    public TextView getChargeTextViewNum() {
        return mChargeNumTv;
    }

    @Override
    public Button getChargeButton() {
        return mChargeBtn;
    }

    /**
     * Lets the presenter close the screen without holding a reference to the Activity.
     */
    @Override
    public void finishActivity() {
        finish();
    }



}
