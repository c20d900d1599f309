/*
 * Logs in with a phone number and an SMS code instead of a password. getSmsCode validates the
 * number, asks IAuth for a code off the main thread and starts a 60-second button countdown on
 * success. login sends a local "login.request" broadcast carrying phone, code and country code,
 * and mLoginReceiver, registered in initReceiver, handles "login.response" by saving the phone and
 * country index and opening MainActivity when the result is 0. The country starts from stored
 * preferences and can be changed through CountryActivity, and onDestroy cancels the timer,
 * disposes pending work and unregisters the receiver.
 */
package com.selrilia.qlink.app.common.account.auth;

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
import com.selrilia.qlink.app.common.account.bind.BindPhonePresenter;
import com.selrilia.qlink.app.common.account.country.CountryActivity;
import com.selrilia.qlink.app.main.MainActivity;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.Country;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.model.AuthImp;
import com.selrilia.qlink.manager.model.biz.IAuth;
import com.selrilia.qlink.util.CountryUtil;
import com.veldevel.lib.util.SharedPreferencesUtil;
import com.veldevel.lib.util.StringUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

/**
 * desc   :验证码登录(两步验证)。先获取短信验证码，再以手机号+验证码(无密码)发出登录请求
 */
public class AuthLoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AuthLoginActivity";
    /**
     * Request code for CountryActivity, checked in onActivityResult.
     */
    private static final int REQUEST_COUNTRY = 1;

    private TextView mCountryTv;
    private EditText mPhoneEt, mCodeEt;
    private Button mCodeBtn, mLoginBtn;

    private Country mCountry;
    /**
     * Position of mCountry in CountryUtil's list; stored under "country_index" after a successful
     * login.
     */
    private int mCountryIndex;
    /**
     * Set by login and cleared by the receiver, so responses to requests sent from other screens
     * are ignored here.
     */
    private boolean mIsLogin = false;
    /**
     * Phone captured when the request is sent; saved only after a 0 result.
     */
    private String mPhone;
    private SharedPreferencesUtil mPreference;
    private IAuth mIAuth;
    private BindPhonePresenter.SmsCodeTimer mTimer;
    /**
     * Holds the SMS request subscription so onDestroy can drop it.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AuthLoginActivity.class);
        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_auth_login);
        mCountryTv = (TextView) findViewById(R.id.auth_country_tv);
        mPhoneEt = (EditText) findViewById(R.id.auth_phone_et);
        mCodeEt = (EditText) findViewById(R.id.auth_code_et);
        mCodeBtn = (Button) findViewById(R.id.auth_get_code_btn);
        mLoginBtn = (Button) findViewById(R.id.auth_login_btn);
    }

    @Override
    protected void initListener() {
        mCountryTv.setOnClickListener(this);
        mCodeBtn.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrilia.qlink.login.response");
        // Registered here and unregistered in onDestroy; the two must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLoginReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.qh_login);
        mIAuth = new AuthImp(this);
        mPreference = SharedPreferencesUtil.getInstance();
        mPreference.readSharedPreferences(this);
        String user = mPreference.getValue("user", "");
        // Only an all-digit stored user prefills the field, because LoginActivity writes any
        // account text under the same "user" key.
        if (StringUtil.checkNumber(user)) {
            mPhoneEt.setText(user);
        }
        mCountryIndex = mPreference.getValue("country_index", Constant.Configure.DEFAULT_COUNTRY);
        // If CountryUtil.get yields null, setCountry leaves the label as it is and checkPhone
        // later reports the missing country.
        setCountry(CountryUtil.get(mCountryIndex));
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    private void setCountry(Country country) {
        mCountry = country;
        if (mCountry != null) {
            // Label is the name followed by "+" and the numeric code, for example code 44 gives
            // "Name +44".
            mCountryTv.setText(String.format(Locale.getDefault(), "%s +%d", mCountry.getName(), mCountry.getCode()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auth_country_tv:
                CountryActivity.startActivityForResult(this, REQUEST_COUNTRY);
                break;
            case R.id.auth_get_code_btn:
                getSmsCode();
                break;
            case R.id.auth_login_btn:
                login();
                break;
        }
    }

    /**
     * 检查手机号码与国家，出错时提示并返回false
     */
    private boolean checkPhone(String phone) {
        // Checks run in the order empty, non-numeric, missing country, and each failure reports
        // only its own message.
        if (TextUtils.isEmpty(phone)) {
            onFailed(R.string.qh_phone_not_empty);
            return false;
        } else if (!StringUtil.checkNumber(phone)) {
            onFailed(R.string.qh_phone_invalid);
            return false;
        }
        if (mCountry == null) {
            onFailed(R.string.qh_country_not_empty);
            return false;
        }
        return true;
    }

    private void getSmsCode() {
        String phone = mPhoneEt.getText().toString().trim();
        if (!checkPhone(phone)) return;
        final String finalTel;
        // Example: code 1 with phone 5551234 gives "+00015551234", the code padded to four digits;
        // code 86 sends the bare phone.
        if (mCountry.getCode() != 86) {
            finalTel = String.format(Locale.US, "+%04d%s", mCountry.getCode(), phone);
        } else {
            finalTel = phone;
        }
        // Disabled before the request so it cannot fire twice; re-enabled only on failure, while
        // on success the timer takes over the button.
        mCodeBtn.setEnabled(false);
        // mIAuth.getSmsCode runs on a new thread and the result comes back on the main thread,
        // where the button and toast may be touched.
        mDisposable.add(Flowable.just(finalTel).map(new Function<String, Integer>() {
            @Override
            public Integer apply(String s) throws Exception {
                return mIAuth.getSmsCode(s);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        // 0 means the code was sent; any other value becomes a message through
                        // ErrorMsgManager.
                        if (result == 0) {
                            showMsg(getString(R.string.authcode_send_success));
                            // 60000 ms countdown with 1000 ms ticks driving mCodeBtn; each success
                            // replaces the mTimer reference.
                            mTimer = new BindPhonePresenter.SmsCodeTimer(60000, 1000, mCodeBtn);
                            mTimer.start();
                        } else {
                            mCodeBtn.setEnabled(true);
                            onFailed(ErrorMsgManager.getString(AuthLoginActivity.this, result));
                        }
                    }
                }));
    }

    private void login() {
        String phone = mPhoneEt.getText().toString().trim();
        String code = mCodeEt.getText().toString().trim();
        if (!checkPhone(phone)) return;
        // Phone checks come first, so phone errors are shown before the missing-code error.
        if (TextUtils.isEmpty(code)) {
            onFailed(R.string.qh_code_not_empty);
            return;
        }
        // The dialog stays up until the receiver calls onSuccess or onFailed.
        showDialog();
        mIsLogin = true;
        mPhone = phone;
        Constant.AUTO_LOGIN = true;
        // Password-free request: the "code" extra takes the place of the "password" extra that
        // LoginActivity sends.
        Intent intent = new Intent("com.selrilia.qlink.login.request");
        intent.putExtra("user", phone);
        intent.putExtra("code", code);
        // Sends the numeric country code, not the "+%04d" form used for the SMS request.
        intent.putExtra("country_code", mCountry.getCode());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled or empty result keeps the current country.
        if (requestCode == REQUEST_COUNTRY && resultCode == RESULT_OK && data != null) {
            Country country = data.getParcelableExtra("country");
            if (country != null) {
                // Falls back to the old index when "index" is absent.
                mCountryIndex = data.getIntExtra("index", mCountryIndex);
                setCountry(country);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Null when no code was ever sent successfully.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Disposes pending subscriptions so a late SMS result cannot touch destroyed views.
        mDisposable.clear();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginReceiver);
        super.onDestroy();
    }

    /**
     * 登录结果：0保存账号并进入主界面，其它显示错误
     */
    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles only a login this screen started; the flag is cleared first so a repeated
            // response is ignored.
            if (!mIsLogin) return;
            mIsLogin = false;
            int result = intent.getIntExtra("result", -1);
            if (result == 0) {
                // Writes the phone and country index in one commit before leaving the screen.
                mPreference.writeSharedPreferences(AuthLoginActivity.this);
                mPreference.putValue("user", mPhone);
                mPreference.putValue("country_index", mCountryIndex);
                mPreference.commit();
                onSuccess();
                MainActivity.startActivity(AuthLoginActivity.this);
                // finish keeps the login screen off the back stack.
                finish();
            } else {
                onFailed(ErrorMsgManager.getString(AuthLoginActivity.this, result));
            }
        }
    };
}
