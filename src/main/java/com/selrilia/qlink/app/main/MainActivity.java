/*
 * Hosts four tab pages in one container and passes login, friend-list, push-setting, update and
 * PC-login broadcasts to MainPresenter. initView adds all four fragments hidden in one transaction
 * and shows the first, so switching tabs only hides one page and shows another without recreating
 * either. initData creates the presenter and starts auto-login, account sync and the update check.
 * onDestroy releases both the receiver and the presenter.
 */
package com.selrilia.qlink.app.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.circle.CircleFragment;
import com.selrilia.qlink.app.main.life.LifeFragment;
import com.selrilia.qlink.app.main.me.MyCenterFragment;
import com.selrilia.qlink.app.main.me.MyCenterPresenter;
import com.selrilia.qlink.app.main.message.MessageFragment;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.util.CommonUtil;

/**
 * 主界面：消息、精灵圈、生活、我的四个页面，由底部标签切换显示
 */
public class MainActivity extends BaseActivity implements IMainActivityView, View.OnClickListener {

    private static final String TAG = "MainActivity";

    private MainPresenter mPresenter;

    /**
     * Same index order as mTabViews: 0 messages, 1 circle, 2 life, 3 me. Index 3 is also the
     * fragment that receives forwarded permission results.
     */
    private Fragment[] mFragments = new Fragment[4];
    private TextView[] mTabViews = new TextView[4];
    /**
     * -1 means no page is shown yet, so the first selectTab has nothing to hide.
     */
    private int mCurrentIndex = -1;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Starting an activity from a non-Activity context, such as a service or the application,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);
        mTabViews[0] = (TextView) findViewById(R.id.main_tab_message);
        mTabViews[1] = (TextView) findViewById(R.id.main_tab_circle);
        mTabViews[2] = (TextView) findViewById(R.id.main_tab_life);
        mTabViews[3] = (TextView) findViewById(R.id.main_tab_me);
        mTabViews[0].setText(R.string.qh_main_tab_chats);
        mTabViews[1].setText(R.string.circle_title);
        mTabViews[2].setText(R.string.qh_main_tab_life);
        ((TextView) findViewById(R.id.main_tab_robot)).setText(R.string.qh_robot);

        mFragments[0] = new MessageFragment();
        mFragments[1] = new CircleFragment();
        mFragments[2] = new LifeFragment();
        mFragments[3] = new MyCenterFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : mFragments) {
            // Each fragment is added and hidden at once, so all four live in the container from
            // the start and keep their state across tab switches.
            transaction.add(R.id.main_container, fragment).hide(fragment);
        }
        transaction.commit();
        // Shows the messages page; mCurrentIndex is still -1 here, so nothing is hidden first.
        selectTab(0);
    }

    @Override
    protected void initListener() {
        for (TextView tabView : mTabViews) {
            tabView.setOnClickListener(this);
        }
        findViewById(R.id.main_tab_robot).setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrilia.qlink.login.response");
        filter.addAction("com.selrilia.qlink.get.friend.response");
        filter.addAction("com.selrilia.qlink.set.apns.response");
        filter.addAction("com.selrilia.qlink.check.new.version");
        filter.addAction("com.selrilia.qlink.download.new.version");
        // This action is just the number 92 turned into a string. Its broadcast carries a
        // JniResponse parcel instead of separate extras.
        filter.addAction(String.valueOf(92));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMainReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // onResume, the receiver and onDestroy all call mPresenter, so it has to exist before any
        // of them runs.
        mPresenter = new MainPresenter(this, this, this);
        mPresenter.autoLoginRequest(true);
        mPresenter.sysncAccount();
        CommonUtil.fetchUpdateInfo(this);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only after creation.
        mPresenter.checkOldApp();
    }

    /**
     * 切换显示的页面
     */
    private void selectTab(int index) {
        // Tapping the current tab again does nothing, so no empty transaction is committed.
        if (index == mCurrentIndex) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mCurrentIndex >= 0) {
            transaction.hide(mFragments[mCurrentIndex]);
            // Example: going from 0 to 2 hides page 0, shows page 2, turns label 0 to the hint
            // colour and label 2 to blue, and sets mCurrentIndex to 2.
            mTabViews[mCurrentIndex].setTextColor(getResources().getColor(R.color.colorTextHint));
        }
        transaction.show(mFragments[index]);
        transaction.commit();
        mTabViews[index].setTextColor(getResources().getColor(R.color.blueText));
        mCurrentIndex = index;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab_message:
                selectTab(0);
                break;
            case R.id.main_tab_circle:
                selectTab(1);
                break;
            case R.id.main_tab_life:
                selectTab(2);
                break;
            case R.id.main_tab_me:
                selectTab(3);
                break;
            case R.id.main_tab_robot:
                mPresenter.gotoRobotMain();
                break;
        }
    }

    @Override
    public void showDialog() {
        // Delegates to BaseActivity, so the presenter can drive the loading dialog through
        // IMainActivityView.
        super.showDialog();
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The me page's permission request code is forwarded to that fragment; every other code
        // goes to the presenter with only the grant results.
        if (requestCode == MyCenterPresenter.CODE_MYCENTER_PERMISSION) {
            mFragments[3].onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            mPresenter.solvePermissionRequest(requestCode, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before the presenter is closed, so no broadcast reaches a
        // closed presenter.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMainReceiver);
        mPresenter.close();
        super.onDestroy();
    }

    private BroadcastReceiver mMainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.selrilia.qlink.login.response".equals(action)) {
                // A missing result extra defaults to -1 before it is passed on; the friend-list
                // reply's seq defaults to -1 the same way.
                mPresenter.autoLoginResponse(intent.getIntExtra("result", -1));
            } else if ("com.selrilia.qlink.get.friend.response".equals(action)) {
                mPresenter.initDateResponse(intent.getIntExtra("result", -1), intent.getLongExtra("seq", -1));
            } else if ("com.selrilia.qlink.set.apns.response".equals(action)) {
                mPresenter.updateApnsResponse(MainActivity.this, intent.getIntExtra("result", -1));
            } else if ("com.selrilia.qlink.check.new.version".equals(action)) {
                mPresenter.checkVersionBack(MainActivity.this, intent.getStringExtra("version"),
                        intent.getStringExtra("describ"), intent.getStringExtra("apk_url"));
            } else if ("com.selrilia.qlink.download.new.version".equals(action)) {
                mPresenter.downloadNewVersion(MainActivity.this, intent.getStringExtra("url"));
            } else if (String.valueOf(92).equals(action)) {
                JniResponse response = intent.getParcelableExtra("response");
                // Result and seq come from the parcel, not from separate extras as in the branches
                // above.
                mPresenter.showAllowPCLoginPage(response.getResult(), response.getSeq());
            }
        }
    };
}
