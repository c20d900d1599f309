/*
 * Performs phone binding for BindPhoneActivity through the IBindPhoneView interface. On
 * construction it loads the saved country and passes it to the view. Each request reads the stored
 * user name and its account type, builds the full number from the view's country and text, runs
 * the blocking IBind call on a new thread and handles the integer result on the main thread. A
 * result of 0 means success; any other value is turned into a message by ErrorMsgManager.
 * Subscriptions are added to mDisposable.
 */
package com.selrilia.qlink.app.common.account.bind;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.Country;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.model.BindPhoneImp;
import com.selrilia.qlink.manager.model.biz.IBind;
import com.selrilia.qlink.util.CountryUtil;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.StringUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

public class BindPhonePresenter extends BasePresenter {
    private static final String TAG = "BindPhonePresenter";
    private IBindPhoneView mIBindPhoneView;
    private IBind mIBind;

    public BindPhonePresenter(Context mContext) {
        super(mContext);
    }

    public BindPhonePresenter(Context mContext, IBindPhoneView iBindPhoneView) {
        this(mContext);
        this.mIBindPhoneView = iBindPhoneView;
        // The view field must be set before init, because init calls back into the view.
        mIBind = new BindPhoneImp();
        init();
    }

    private void init() {
        mPreference.readSharedPreferences(mContext);
        // Looks up the country by the stored "country_index" preference, falling back to
        // Constant.Configure.DEFAULT_COUNTRY when none is saved.
        Country country = CountryUtil.get(mPreference.getValue("country_index", Constant.Configure.DEFAULT_COUNTRY));
        mIBindPhoneView.setCountry(country);

    }

    /**
     * 获取绑定验证码
     */
    public void getSmsCodeByBindPhone() {
        final String account = mPreference.getValue("user", "");
        final String accounttype = AndroidUtil.getAccountType(account);
        final String password = mPreference.getValue("password", "");
        final String tel = mIBindPhoneView.getTel();
        final Country country = mIBindPhoneView.getCountry();
        // Checks run in order: empty number, then a number rejected by StringUtil.checkNumber,
        // then a missing country. Each failure reports one message and sends nothing.
        if (TextUtils.isEmpty(tel)) {
            //电话号码不能为空
            mIBindPhoneView.onFailed(R.string.qh_phone_not_empty);
            return;
        } else if (!StringUtil.checkNumber(tel)) {
            //电话号码不正确
            mIBindPhoneView.onFailed(R.string.qh_phone_invalid);
            return;
        }
        if (country == null) {
            mIBindPhoneView.onFailed(R.string.qh_country_not_empty);
            return;
        }

        final String finalTel;
        // Code 86 sends the bare number; other codes prefix "+" and a four-digit zero-padded code,
        // e.g. code 852 with "12345" becomes "+085212345".
        if (country.getCode() != 86) {
            finalTel = String.format(Locale.US, "+%04d%s", country.getCode(), tel);
        } else {
            finalTel = tel;
        }
        // Disabled while the request runs so it cannot be sent twice.
        mIBindPhoneView.setSmsEnable(false);
        mDisposable.add(Flowable.just(finalTel).map(new Function<String, Integer>() {
            @Override
            public Integer apply(String s) throws Exception {
                return mIBind.getSmsCodeByBindPhone(finalTel, account, accounttype, password);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        Log.i(TAG, "code:result=" + result);
                        // On success the button stays disabled and the timer started below takes
                        // over; on failure it is enabled again for a retry.
                        mIBindPhoneView.setSmsEnable(result != 0);

                        if (result == 0) {
                            mIBindPhoneView.showMsg(mContext.getString(R.string.authcode_send_success));
                            mIBindPhoneView.startTimer();
                        } else {
                            mIBindPhoneView.onFailed(ErrorMsgManager.getString(mContext, result));
                        }
                    }
                }));
    }


    /**
     * 绑定手机
     */
    public void bindPhone() {
        final String account = mPreference.getValue("user", "");
        final String accountType = AndroidUtil.getAccountType(account);
        final String code = mIBindPhoneView.getSmsCode();

        final String tel;
        // Builds the number the same way as the code request, so the number bound is the one that
        // received the code.
        if (mIBindPhoneView.getCountry().getCode() == 86) {
            tel = mIBindPhoneView.getTel();
        } else {
            tel = String.format("+%04d%s", mIBindPhoneView.getCountry().getCode(), mIBindPhoneView.getTel());
        }
        // The emitted 1 only triggers the work; the call uses the values captured above, which are
        // read on the calling thread before the switch to a new thread.
        mDisposable.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                return mIBind.bindPhone(account, accountType, tel, code);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        Log.i(TAG, "code:result=" + result);
                        // On success the view takes over; it stores the number and closes.
                        if (result == 0) {
                            mIBindPhoneView.bindSuccess();
                        } else {
                            mIBindPhoneView.onFailed(ErrorMsgManager.getString(mContext, result));
                        }
                    }
                }));
    }

    /**
     * Countdown shown on the code button; as a static class it refers only to the button and not
     * to any presenter.
     */
    public static class SmsCodeTimer extends CountDownTimer {
        TextView button;

        public SmsCodeTimer(long millisInFuture, long countDownInterval, TextView button) {
            super(millisInFuture, countDownInterval);
            this.button = button;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (button != null) {
                button.setEnabled(false);
                // Whole seconds left, rounded down by integer division, e.g. 42500 ms shows
                // "(42s)".
                button.setText(String.format(Locale.getDefault(), "(%ds)", millisUntilFinished / 1000));
            }
        }

        @Override
        public void onFinish() {
            // Puts back the retry label and enables the button; the activities also call this
            // directly to reset the button early.
            if (button != null) {
                button.setText(R.string.qh_regain);
                button.setEnabled(true);
            }
        }
    }

}
