/*
 * Screen for binding a phone number to the logged-in account: the user picks a country, types a
 * number, requests an SMS code and then submits the number with that code. It is the view for
 * BindPhonePresenter, which reads the fields back through the getters here, runs the network calls
 * and answers through setSmsEnable, startTimer, bindSuccess and onFailed. A SmsCodeTimer on the
 * code button counts down before another code can be requested. After a successful bind the number
 * is stored locally and the screen closes.
 */
package com.selrilia.qlink.app.common.account.bind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.common.account.country.CountryActivity;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.Country;
import com.selrilia.qlink.manager.db.FriendDBManager;
import com.veldevel.lib.util.NetworkUtil;

/**
 * desc   :绑定手机
 */
public class BindPhoneActivity extends BaseActivity implements IBindPhoneView, View.OnClickListener {
    private static final String TAG = "BindPhoneActivity";
    /**
     * Selected country. The presenter fills it first from saved preferences, and the country
     * picker result can replace it later; the presenter reads it to build the full number.
     */
    private Country mCountry;
    private TextView mCountryName, mCountryCode, mCodeBtn;
    private EditText mPhone, mAuthCode;
    private Button mBindBtn;
    private RelativeLayout mCountryPage;

    private BindPhonePresenter mPresenter;

    /**
     * Countdown for the code button; null until the first successful code request, and replaced by
     * a new timer after each later one.
     */
    private BindPhonePresenter.SmsCodeTimer mTimer;

    /**
     * Request code that onActivityResult matches to recognise the country picker's reply.
     */
    private static final int REQUEST_COUNTRY = 1;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_bind_phone);

        mCountryName = (TextView) findViewById(R.id.country_name);
        mCountryCode = (TextView) findViewById(R.id.countryCode);
        mPhone = (EditText) findViewById(R.id.phone);
        mAuthCode = (EditText) findViewById(R.id.code);
        mCodeBtn = (TextView) findViewById(R.id.btnCode);
        mBindBtn = (Button) findViewById(R.id.btnBind);
        mCountryPage = (RelativeLayout) findViewById(R.id.country_page);
        // Bind stays disabled until the text watcher sees both a phone number and a code.
        mBindBtn.setEnabled(false);
    }

    @Override
    protected void initListener() {
        mCodeBtn.setOnClickListener(this);
        mBindBtn.setOnClickListener(this);
        mCountryPage.setOnClickListener(this);
        mCountryName.setOnClickListener(this);
        mPhone.addTextChangedListener(mTextWatcher);
        mAuthCode.addTextChangedListener(mTextWatcher);
    }

    @Override
    protected void initData(Bundle savedInsanceState) {
        //绑定手机号码
        setTitleText(getResources().getString(R.string.bind_phone_number));
        // The presenter constructor calls setCountry at once, and that writes to mCountryName and
        // mCountryCode, so the views from initView must already exist here.
        mPresenter = new BindPhonePresenter(this, this);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    public void setCountry(Country country) {
        this.mCountry = country;
        if (this.mCountry != null) {
            mCountryName.setText(mCountry.getName());
            // Shows the dialing code with a leading plus, e.g. code 44 becomes "+44".
            mCountryCode.setText("+" + String.valueOf(mCountry.getCode()));
        }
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
            // Both fields share this watcher, so each keystroke re-reads both values instead of
            // using s.
            String phone = mPhone.getText().toString().trim();
            String authCode = mAuthCode.getText().toString();


            // Requesting a code needs only a phone number; binding needs both the number and the
            // code.
            if (phone.length() <= 0) {
                mCodeBtn.setEnabled(false);
            } else {
                mCodeBtn.setEnabled(true);
            }

            if (phone.length() <= 0 || authCode.length() <= 0) {
                mBindBtn.setEnabled(false);
            } else {
                mBindBtn.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCode:
                // Puts back the retry label and enables the button before a new request; the
                // presenter disables it again while the request runs.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer.onFinish();
                }
                mPresenter.getSmsCodeByBindPhone();
                break;
            case R.id.btnBind:
                // Checked before the progress dialog is shown, so nothing is sent and no dialog
                // appears while offline.
                if (!NetworkUtil.isConnected(this)) {
                    onFailed(getString(R.string.network_error));
                    return;
                }
                showDialog();
                mPresenter.bindPhone();

                break;

            case R.id.country_page:
            case R.id.country:
            case R.id.country_name:
                //国家
                CountryActivity.startActivityForResult(this, REQUEST_COUNTRY);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_COUNTRY && resultCode == RESULT_OK && data != null) {
            // The country comes back as a Parcelable under "country"; a missing one leaves the
            // current choice unchanged.
            Country country = data.getParcelableExtra("country");
            if (country != null) {
                setCountry(country);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it no longer writes to the button of a destroyed screen.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mPresenter.close();
        super.onDestroy();
    }

    @Override
    public Country getCountry() {
        return mCountry;
    }

    @Override
    public String getTel() {
        // Trimmed so surrounding spaces are neither validated nor sent.
        return mPhone.getText().toString().trim();
    }

    @Override
    public void setTel(String tel) {
        mPhone.setText(tel);
    }

    @Override
    public String getAccount() {
        return null;
    }

    @Override
    public void setAccount(String account) {

    }


    @Override
    public String getSmsCode() {
        return mAuthCode.getText().toString().trim();
    }

    @Override
    public void setSmsCode(String smsCode) {
        mAuthCode.setText(smsCode);
    }

    @Override
    public void setSmsEnable(boolean isEnable) {
        mCodeBtn.setEnabled(isEnable);
    }

    @Override
    public void startTimer() {
        // 60 seconds with a one-second tick; each tick disables mCodeBtn and shows the seconds
        // left until the countdown ends.
        mTimer = new BindPhonePresenter.SmsCodeTimer(60000, 1000, mCodeBtn);
        mTimer.start();


    }

    @Override
    public void bindSuccess() {
        String phone = getTel();
        // Repeats the presenter's formatting so the stored number matches the bound one. Code 86
        // keeps the plain digits; any other code is zero-padded to four digits, e.g. code 1 and
        // "12345" give "+000112345".
        if (getCountry().getCode() != 86) {
            phone = String.format("+%04d%s", getCountry().getCode(), phone);
        }
        // Saves the number on the record for Constant.UID before showing the message and closing.
        FriendDBManager.getInstance(this).updateTel(Constant.UID, phone);
        showMsg(getString(R.string.bind_success));
        finish();
    }


}
