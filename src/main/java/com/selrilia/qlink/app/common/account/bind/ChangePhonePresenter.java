/*
 * Presenter for changing the bound phone number, working through IChangePhoneView and IBind. Its
 * two requests, for an SMS code and for the new binding, each carry a sequence number from getSeq.
 * A send that fails at once is reported through the view, and the matching response method handles
 * the later reply only when containKey accepts its seq. After a successful change, doLogout clears
 * the login state and stored uid and password and opens LoginActivity.
 */
package com.selrilia.qlink.app.common.account.bind;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.common.account.login.LoginActivity;
import com.selrilia.qlink.entity.Constant;
import com.selrilia.qlink.entity.Country;
import com.selrilia.qlink.manager.BroadcastManager;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.selrilia.qlink.manager.model.BindPhoneImp;
import com.selrilia.qlink.manager.model.biz.IBind;
import com.selrilia.qlink.util.CountryUtil;
import com.veldevel.lib.util.Log;
import com.veldevel.lib.util.StringUtil;
import com.veldevel.net.NetApi;

import java.util.Locale;

/**
 * desc   :换绑手机控制层，请求结果由界面的广播(59/154)交回
 */
public class ChangePhonePresenter extends BasePresenter {
    private static final String TAG = "ChangePhonePresenter";
    /**
     * 换绑的数据类型：手机号码
     */
    private static final int TYPE_TEL = 1;

    private IChangePhoneView mIChangePhoneView;
    private IBind mIBind;

    public ChangePhonePresenter(Context context, IChangePhoneView iChangePhoneView) {
        super(context);
        mIChangePhoneView = iChangePhoneView;
        mIBind = new BindPhoneImp();
        // Runs after the fields are set because init talks to the view.
        init();
    }

    private void init() {
        mPreference.readSharedPreferences(mContext);
        // Preselects the country saved at login, or the default when none is stored.
        Country country = CountryUtil.get(mPreference.getValue("country_index", Constant.Configure.DEFAULT_COUNTRY));
        mIChangePhoneView.setCountry(country);
    }

    /**
     * 按国家代码组成完整号码
     */
    private String getFullTel(Country country, String tel) {
        // Example: code 1 and tel 5551234 give "+00015551234"; code 86 returns tel unchanged.
        if (country.getCode() != 86) {
            return String.format(Locale.US, "+%04d%s", country.getCode(), tel);
        }
        return tel;
    }

    /**
     * 获取换绑验证码
     */
    public void getSmsCodeByChangePhone() {
        String tel = mIChangePhoneView.getTel();
        Country country = mIChangePhoneView.getCountry();
        if (TextUtils.isEmpty(tel)) {
            //电话号码不能为空
            mIChangePhoneView.onFailed(R.string.qh_phone_not_empty);
            return;
        } else if (!StringUtil.checkNumber(tel)) {
            //电话号码不正确
            mIChangePhoneView.onFailed(R.string.qh_phone_invalid);
            return;
        }
        if (country == null) {
            mIChangePhoneView.onFailed(R.string.qh_country_not_empty);
            return;
        }
        // Disabled before sending; a nonzero send result re-enables it at once.
        mIChangePhoneView.setSmsEnable(false);
        // A 0 here changes nothing in the view; the outcome is left to
        // getSmsCodeByChangePhoneResponse.
        int result = mIBind.getNewPhoneIndetify(getFullTel(country, tel), getSeq());
        if (result != 0) {
            mIChangePhoneView.setSmsEnable(true);
            mIChangePhoneView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
    }

    public void getSmsCodeByChangePhoneResponse(int result, Object obj, long seq) {
        // Replies whose seq fails containKey are dropped; removeKey runs before any view call.
        if (!containKey(seq)) return;
        removeKey(seq);
        Log.i(TAG, "code:result=" + result);
        if (result == 0) {
            mIChangePhoneView.setSmsEnable(false);
            mIChangePhoneView.showMsg(mContext.getString(R.string.authcode_send_success));
            // The button stays disabled so the timer can own it.
            mIChangePhoneView.startTimer();
        } else {
            mIChangePhoneView.setSmsEnable(true);
            mIChangePhoneView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
    }

    /**
     * 换绑手机号码
     */
    public void changePhone() {
        Country country = mIChangePhoneView.getCountry();
        // Expects a non-null country and filled fields; no checks are made here.
        int result = mIBind.bindNewData(TYPE_TEL, getFullTel(country, mIChangePhoneView.getTel()),
                mIChangePhoneView.getSmsCode(), getSeq());
        if (result != 0) {
            // Closes the dialog only on an immediate failure; otherwise it stays up until
            // changePhoneResponse.
            mIChangePhoneView.closeDialog();
            mIChangePhoneView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
    }

    public void changePhoneResponse(int result, Object obj, long seq) {
        if (!containKey(seq)) return;
        removeKey(seq);
        Log.i(TAG, "change:result=" + result);
        mIChangePhoneView.closeDialog();
        if (result == 0) {
            mIChangePhoneView.changeSuccess();
        } else {
            mIChangePhoneView.onFailed(ErrorMsgManager.getString(mContext, result));
        }
    }

    /**
     * 换绑成功后退出登录，重新登录
     */
    public void doLogout() {
        // Clears the in-memory login state, stops the network session, then zeroes the stored uid
        // and password; the saved "user" and country index are kept, so the login screen still
        // prefills them.
        Constant.UID = 0;
        Constant.LOGIN_STATE = 0;
        NetApi.getInstance().stopLogin();
        NetApi.getInstance().onLogout();
        mPreference.writeSharedPreferences(mContext);
        mPreference.putValue("uid", 0);
        mPreference.putValue("password", "");
        mPreference.commit();
        LoginActivity.startActivity(mContext);
        BroadcastManager.sendAction(mContext, "com.selrilia.lib.app.logout");
    }

    /**
     * 验证码按钮倒计时，同绑定手机界面
     */
    public static class SmsCodeTimer extends BindPhonePresenter.SmsCodeTimer {

        /**
         * Passes everything to BindPhonePresenter.SmsCodeTimer; the subclass adds no behavior.
         */
        public SmsCodeTimer(long millisInFuture, long countDownInterval, TextView button) {
            super(millisInFuture, countDownInterval, button);
        }
    }
}
