/*
 * Settings screen that passes each tap to MySettingPresenter and keeps the state the presenter
 * writes back through IMySettingView: the current user, whether a phone is bound, and the
 * auto-play flag. initListener uses the views found in initView. initData loads the flag from
 * shared preferences and creates the presenter that onResume and onClick rely on.
 */
package com.selrilia.qlink.app.main.me.mysetting;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.util.CommonUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;

/**
 * Settings: automatic video play, the bound phone number, the update check, about, and logout.
 */
public class MySettingActivity extends BaseActivity implements IMySettingView, View.OnClickListener {

    private ImageView mOpenVideoBtn;
    private View mNewVersionImage;
    private TextView mBindTv;
    private MySettingPresenter mPresenter;
    /**
     * Null until the presenter sets it. Until then bind taps are ignored, and setBindInfo must not
     * be called with true.
     */
    private UserInfo mCurrentUser;
    private boolean mHasBind;
    /**
     * Auto-play preference of the logged-in user. A tap sends its negation to the presenter, which
     * stores the accepted value back through setOpenFlag.
     */
    private boolean mOpenFlag;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mysetting);
        mOpenVideoBtn = (ImageView) findViewById(R.id.setting_video_switch_iv);
        mNewVersionImage = findViewById(R.id.setting_new_version_iv);
        mBindTv = (TextView) findViewById(R.id.setting_bind_tv);
    }

    @Override
    protected void initListener() {
        mOpenVideoBtn.setOnClickListener(this);
        findViewById(R.id.setting_bind_layout).setOnClickListener(this);
        findViewById(R.id.setting_update_layout).setOnClickListener(this);
        findViewById(R.id.setting_about_layout).setOnClickListener(this);
        findViewById(R.id.setting_logout_btn).setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Preferences are read before getValue. The key includes the uid, so each account has its
        // own setting; it defaults to on.
        SharedPreferencesUtil.getInstance().readSharedPreferences(this);
        mOpenFlag = SharedPreferencesUtil.getInstance().getValue("video_auto_play_" + CommonUtil.getUid(this), true);
        mPresenter = new MySettingPresenter(this, this);
        mPresenter.doInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The phone number may have been bound or changed meanwhile.
        mPresenter.getLoginUser();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_video_switch_iv:
                // mOpenFlag is not flipped here, only when the presenter calls setOpenFlag.
                mPresenter.setOpenState(!mOpenFlag);
                break;
            case R.id.setting_bind_layout:
                if (mCurrentUser != null) {
                    mPresenter.bindPhone(mHasBind);
                }
                break;
            case R.id.setting_update_layout:
                mPresenter.checkUpdate();
                break;
            case R.id.setting_about_layout:
                mPresenter.aboutQlink();
                break;
            case R.id.setting_logout_btn:
                mPresenter.showLogoutDialog();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the presenter, which tells its own requests apart by
        // requestCode.
        mPresenter.solvePermissionRequest(requestCode, grantResults);
    }

    @Override
    public View getNewVersionImage() {
        return mNewVersionImage;
    }

    @Override
    public void setCurrentUser(UserInfo userInfo) {
        mCurrentUser = userInfo;
    }

    @Override
    public UserInfo getCurrentUser() {
        return mCurrentUser;
    }

    @Override
    public void setBindInfo(boolean hasBind) {
        mHasBind = hasBind;
        // With hasBind true, mCurrentUser must already be set, because its tel is what is shown.
        mBindTv.setText(hasBind ? mCurrentUser.getTel() : getString(R.string.settings_not_bound));
    }

    @Override
    public TextView getTitleTv() {
        return getTitleView();
    }

    @Override
    public ImageView getOpenVideoBtn() {
        return mOpenVideoBtn;
    }

    @Override
    public void setOpenFlag(boolean openFlag) {
        mOpenFlag = openFlag;
    }

    @Override
    public void show(String msg) {
        showMsg(msg);
    }

    @Override
    public void showDialog() {
        super.showDialog();
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
    }

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is closed together with the screen.
        mPresenter.close();
    }
}
