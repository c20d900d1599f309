/*
 * Second step of closing the account: the user gives a password and an SMS code through
 * SecurityPresenter. The JSON built by CloseAccountPresenter.getParams arrives as the "params"
 * extra, and the presenter gets it through onInit(getIntent()). An edit to either field calls
 * checkInput. The send button requests a code and the presenter can start a countdown on it. The
 * logout button, or Done or Enter on the code field, calls onLogout.
 */
package com.selrilia.qlink.app.main.me.myinfo.closeaccount;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;

public class SecurityActivity extends BaseActivity implements ISecurityView, View.OnClickListener {
    private EditText mPassword;
    private EditText mCode;

    private TextView mTelTextTv;
    private TextView mChangeTv;

    private Button mSendBtn;
    private Button mLogoutBtn;

    private boolean isTel = true;
    private SecurityPresenter presenter;
    private SecurityPresenter.SmsCodeTimer mTimer;

    /**
     * The reason JSON travels in this screen's intent under the key "params".
     */
    public static void startActivity(Context context, String json) {
        Intent intent = new Intent(context, SecurityActivity.class);
        intent.putExtra("params", json);
        context.startActivity(intent);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_security);

        mPassword = (EditText) findViewById(R.id.password_et);
        mTelTextTv = (TextView) findViewById(R.id.tel_text_tv);
        mChangeTv = (TextView) findViewById(R.id.change_tv);
        mCode = (EditText) findViewById(R.id.code_et);
        mSendBtn = (Button) findViewById(R.id.sendBtn);
        mLogoutBtn = (Button) findViewById(R.id.logoutBtn);

        mPassword.setTypeface(Typeface.SANS_SERIF);
        mCode.setTypeface(Typeface.SANS_SERIF);

        // Done or Enter on the code field submits like the logout button, and returning true
        // consumes the action. The null check covers IME actions that arrive without a key event.
        mCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    presenter.onLogout();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initListener() {
        mSendBtn.setOnClickListener(this);
        mChangeTv.setOnClickListener(this);
        mLogoutBtn.setOnClickListener(this);

        // Every edit of either field calls checkInput, so the presenter re-evaluates the current
        // text on each change.
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                presenter.checkInput();
            }
        });

        mCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                presenter.checkInput();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The watchers, the editor action and the click handlers call presenter without a null
        // check, so it has to exist before any of them fires.
        presenter = new SecurityPresenter(this, this);
        presenter.onInit(getIntent());
        setTitleText(R.string.user_close_account);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void setButtonEnable(boolean enable) {
        if (mSendBtn != null) {
            mSendBtn.setEnabled(enable);
        }
    }

    @Override
    public void setLogoutEnable(boolean enable) {
        if (mLogoutBtn != null) {
            mLogoutBtn.setEnabled(enable);
        }
    }

    @Override
    public TextView getTelView() {
        return mTelTextTv;
    }

    /**
     * Returns null only when the field is missing from the layout.
     */
    @Override
    public String getPassword() {
        if (mPassword != null) {
            return mPassword.getText().toString();
        }
        return null;
    }

    @Override
    public String getCode() {
        if (mCode != null) {
            return mCode.getText().toString();
        }
        return null;
    }

    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void dismissLoadding() {
        super.dismissDialog();
    }

    @Override
    public void startTimer() {
        // Builds a 60000 ms countdown with 1000 ms ticks on mSendBtn; each call replaces the
        // stored timer reference.
        mTimer = new SecurityPresenter.SmsCodeTimer(60000, 1000, mSendBtn);
        mTimer.start();
    }

    @Override
    public void closeTimer() {
        // Calls onFinish directly before cancel, so the timer's finish handling takes effect at
        // once.
        if (mTimer != null) {
            mTimer.onFinish();
            mTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.change_tv) {
            // Flips isTel, then calls onInit again with the same intent.
            isTel = !isTel;
            presenter.onInit(getIntent());
        } else if (id == R.id.logoutBtn) {
            presenter.onLogout();
        } else if (id == R.id.sendBtn) {
            // Ends any running countdown before a new code is requested.
            if (mTimer != null) {
                mTimer.onFinish();
            }
            presenter.getCodeIdentify();
        }
    }
}
