/*
 * Screen for moving the account to a new phone number: it shows the current number and lets the
 * user choose a country, request an SMS code for the new number and submit it. Requests go through
 * ChangePhonePresenter, but replies come back as local broadcasts whose action is a numeric
 * string. The receiver passes each JniResponse's result, object and sequence to the matching
 * presenter method. The presenter reports back through the IChangePhoneView methods here, and a
 * successful change shows a tip and logs the user out.
 */
package com.selrilia.qlink.app.common.account.bind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.common.account.country.CountryActivity;
import com.selrilia.qlink.entity.Country;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.util.DataStatisticsUtil;

import java.util.Locale;

/**
 * desc   :换绑手机
 */
public class ChangePhoneActivity extends BaseActivity implements IChangePhoneView, View.OnClickListener {
    /**
     * Country shown in mCountryTv; null until setCountry is called with a value.
     */
    private Country mCountry;
    private static final int REQUEST_COUNTRY = 1;
    private TextView  mCountryTv, mOldPhoneEt;
    private Button mCodeBtn, mChangeBtn;
    private EditText mNewPhone, mAuthCode;
    private ChangePhonePresenter mPresenter;

    private ChangePhonePresenter.SmsCodeTimer mTimer;
    /**
     * Routes by action: "59" carries the reply to the code request and "154" the reply to the
     * change request. A broadcast without a "response" extra, or with any other action, is
     * ignored.
     */
    private BroadcastReceiver mChangePhoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            final JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(59).equals(action)  && response != null) {
                //获取换绑验证码
                mPresenter.getSmsCodeByChangePhoneResponse(response.getResult(), response.getObj(), response.getSeq());
            } else if (String.valueOf(154).equals(action) && response != null) {
                //换绑手机号码
                mPresenter.changePhoneResponse(response.getResult(), response.getObj(), response.getSeq());
            }
        }
    };

    public static void startActivity(Context context,String oldPhone) {
        Intent intent = new Intent(context, ChangePhoneActivity.class);
        intent.putExtra("oldPhone",oldPhone);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_change_phone);
        mNewPhone = (EditText) findViewById(R.id.new_phone_et);
        mAuthCode = (EditText) findViewById(R.id.auth_et);
        mCodeBtn = (Button) findViewById(R.id.get_auth_btn);
        mChangeBtn = (Button) findViewById(R.id.change_btn);
        mOldPhoneEt=(TextView) findViewById(R.id.old_phone_et);
        mCountryTv=(TextView)findViewById(R.id.forgot_country_tv);
        // Both buttons start disabled; the text watcher enables them once the fields hold text.
        mChangeBtn.setEnabled(false);
        mCodeBtn.setEnabled(false);
    }

    @Override
    protected void initListener() {
         mCountryTv.setOnClickListener(this);
        mCodeBtn.setOnClickListener(this);
        mChangeBtn.setOnClickListener(this);
        mNewPhone.addTextChangedListener(mTextWatcher);
        mAuthCode.addTextChangedListener(mTextWatcher);
    }

    @Override
    protected void initData(Bundle savedInsanceState) {
        setTitleText(R.string.change_phone_title);
        String oldPhone=getIntent().getStringExtra("oldPhone");
        if(oldPhone!=null){
            // Shown as label, colon and number; without the extra the field keeps its layout text.
            mOldPhoneEt.setText(getString(R.string.now_phone_number)+":"+oldPhone);
        }
        mPresenter = new ChangePhonePresenter(this, this);

    }

    @Override
    protected void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(String.valueOf(59));
        intentFilter.addAction(String.valueOf(154));
        // Registered with LocalBroadcastManager, so only broadcasts sent within the app arrive;
        // the receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mChangePhoneReceiver, intentFilter);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The new number is trimmed only for this enable check; getTel returns the raw text.
            String phone = mNewPhone.getText().toString().trim();
            String authCode = mAuthCode.getText().toString();


            if (phone.length() <= 0) {
                mCodeBtn.setEnabled(false);
            } else {
                mCodeBtn.setEnabled(true);
            }

            // Getting a code needs only the new number; changing also needs a code.
            if (phone.length() <= 0 || authCode.length() <= 0) {
                mChangeBtn.setEnabled(false);
            } else {
                mChangeBtn.setEnabled(true);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgot_country_tv:
                // Records a statistics entry before opening the country picker.
                DataStatisticsUtil.writeFunctionToDB(2, 515, this);
                CountryActivity.startActivityForResult(this, REQUEST_COUNTRY);
                break;
            case R.id.get_auth_btn:
                // Puts back the retry label and enables the button before a new code request.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer.onFinish();
                }
                mPresenter.getSmsCodeByChangePhone();
                break;
            case R.id.change_btn:
                // The dialog stays up until the presenter calls closeDialog.
                showDialog();
                mPresenter.changePhone();
                break;
            default:
                break;
        }
    }

    @Override
    public String getTel() {
        // Returns the raw text without trimming, unlike the check in the text watcher.
        return mNewPhone.getText().toString();
    }


    @Override
    public String getSmsCode() {
        return mAuthCode.getText().toString();
    }

    @Override
    public void setSmsEnable(boolean isEnable) {
        mCodeBtn.setEnabled(isEnable);
    }

    @Override
    public void startTimer() {
        // Same 60-second countdown with a one-second tick as the bind screen, using
        // ChangePhonePresenter's timer class.
        mTimer = new ChangePhonePresenter.SmsCodeTimer(60000, 1000, mCodeBtn);
        mTimer.start();
    }

    @Override
    public void closeDialog() {
        dismissDialog();
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mPresenter.close();
        // Unregistered here so replies that arrive after the screen is gone are not delivered to
        // it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mChangePhoneReceiver);
        super.onDestroy();
    }

    @Override
    public void changeSuccess() {
       showMsg(R.string.new_phone_number_ok_tip);
        // After the number changes, the account is logged out through the presenter's doLogout.
        mPresenter.doLogout();
    }

    @Override
    public void setCountry(Country country) {
        this.mCountry = country;
        if (this.mCountry != null) {
            // Shows the name followed by a plus and the code, e.g. code 49 is shown as the name
            // then " +49".
            String text = String.format(Locale.getDefault(), "%s +%d", mCountry.getName(), mCountry.getCode());
            mCountryTv.setText(text);
        }
    }

    @Override
    public Country getCountry() {
        return mCountry;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the "country" extra the same way as the bind screen; a cancelled picker leaves
        // the choice unchanged.
        if (requestCode == REQUEST_COUNTRY && resultCode == RESULT_OK && data != null) {
            Country country = data.getParcelableExtra("country");
            if (country != null) {
                setCountry(country);
            }
        }
    }

}
