/*
 * Password login screen. login checks the account, password and country, shows the loading dialog
 * and sends a local "login.request" broadcast with user, password and country code, and
 * mLoginReceiver handles "login.response". A 0 result opens MainActivity and finishes even when
 * this screen did not send the request, but saves the account only when it did. Result 201016 for
 * its own request hands off to AuthLoginActivity. initData reads the last account and country
 * index back from preferences.
 */
package com.selrilia.qlink.app.common.account.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.common.account.auth.AuthLoginActivity;
import com.selrilia.qlink.app.common.account.country.CountryActivity;
import com.selrilia.qlink.app.main.MainActivity;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.Country;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.util.CountryUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;

import java.util.Locale;

/**
 * desc   :账号密码登录。请求经广播交给QHService，结果由"login.response"返回
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    /**
     * Request code for CountryActivity.
     */
    private static final int REQUEST_COUNTRY = 1;

    private TextView mCountryTv;
    private EditText mAccountEt, mPasswordEt;
    private Button mLoginBtn;

    private Country mCountry;
    /**
     * Row position from CountryActivity, saved with the account on success.
     */
    private int mCountryIndex;
    /**
     * 本界面发出登录请求后为true，直到收到结果
     */
    private boolean mIsLogin = false;
    /**
     * Captured when sending so the receiver saves exactly the values that logged in, even if the
     * fields change meanwhile.
     */
    private String mUser, mPassword;
    private SharedPreferencesUtil mPreference;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
        mCountryTv = (TextView) findViewById(R.id.login_country_tv);
        mAccountEt = (EditText) findViewById(R.id.login_account_et);
        mPasswordEt = (EditText) findViewById(R.id.login_password_et);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
    }

    @Override
    protected void initListener() {
        mCountryTv.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrilia.qlink.login.response");
        LocalBroadcastManager.getInstance(this).registerReceiver(mLoginReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.qh_login);
        mPreference = SharedPreferencesUtil.getInstance();
        mPreference.readSharedPreferences(this);
        // Prefills the last saved account; empty when none is stored.
        mAccountEt.setText(mPreference.getValue("user", ""));
        mCountryIndex = mPreference.getValue("country_index", Constant.Configure.DEFAULT_COUNTRY);
        setCountry(CountryUtil.get(mCountryIndex));
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    private void setCountry(Country country) {
        mCountry = country;
        if (mCountry != null) {
            mCountryTv.setText(String.format(Locale.getDefault(), "%s +%d", mCountry.getName(), mCountry.getCode()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_country_tv:
                CountryActivity.startActivityForResult(this, REQUEST_COUNTRY);
                break;
            case R.id.login_btn:
                login();
                break;
        }
    }

    private void login() {
        String user = mAccountEt.getText().toString().trim();
        // Not trimmed, so leading or trailing spaces count as part of the password.
        String password = mPasswordEt.getText().toString();
        if (TextUtils.isEmpty(user)) {
            onFailed(R.string.qh_account_not_empty);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            onFailed(R.string.qh_password_not_empty);
            return;
        }
        // Null when CountryUtil.get found nothing for the saved index and no country was picked.
        if (mCountry == null) {
            onFailed(R.string.qh_country_not_empty);
            return;
        }
        // The dialog stays up until the receiver reports.
        showDialog();
        mIsLogin = true;
        mUser = user;
        mPassword = password;
        Constant.AUTO_LOGIN = true;
        Intent intent = new Intent("com.selrilia.qlink.login.request");
        intent.putExtra("user", user);
        intent.putExtra("password", password);
        intent.putExtra("country_code", mCountry.getCode());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COUNTRY && resultCode == RESULT_OK && data != null) {
            Country country = data.getParcelableExtra("country");
            if (country != null) {
                mCountryIndex = data.getIntExtra("index", mCountryIndex);
                setCountry(country);
            }
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginReceiver);
        super.onDestroy();
    }

    /**
     * 登录结果：0成功进入主界面(自动登录的成功也进入)；201016需验证码登录；其它显示错误
     */
    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "result" counts as -1, an error.
            int result = intent.getIntExtra("result", -1);
            if (result == 0) {
                // Only values this screen sent are written to preferences.
                if (mIsLogin) {
                    mPreference.writeSharedPreferences(LoginActivity.this);
                    mPreference.putValue("user", mUser);
                    mPreference.putValue("password", mPassword);
                    mPreference.putValue("country_index", mCountryIndex);
                    mPreference.commit();
                }
                mIsLogin = false;
                onSuccess();
                MainActivity.startActivity(LoginActivity.this);
                finish();
            } else if (mIsLogin) {
                mIsLogin = false;
                // AuthLoginActivity fills its phone field from the saved "user" preference, not
                // from mUser, so the field is filled only if an earlier login saved an all-digit
                // account.
                if (result == 201016) {
                    // onSuccess closes the dialog and keyboard before leaving.
                    onSuccess();
                    AuthLoginActivity.startActivity(LoginActivity.this);
                    finish();
                } else {
                    onFailed(ErrorMsgManager.getString(LoginActivity.this, result));
                }
            }
        }
    };
}
