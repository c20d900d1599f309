/*
 * Builds request objects for phone binding and account checks from plain strings and hands them to
 * the shared network API. Each method returns -1 without a network call when a required string is
 * null or empty, as TextUtils.isEmpty judges it. Otherwise it returns what the API call returns.
 * The SMS-code and bind-phone calls take their sequence number from AndroidUtil.getSEQ, while the
 * other three use the one the caller passes.
 */
package com.selrilia.qlink.manager.model;

import android.text.TextUtils;

import com.selrilia.qlink.manager.model.biz.IBind;
import com.veldevel.lib.util.AndroidUtil;
import com.veldevel.net.BindData;
import com.veldevel.net.BindIdentifyInfo;
import com.veldevel.net.BindPhoneInfo;
import com.veldevel.net.LoginAccount;

public class BindPhoneImp extends Base implements IBind {

    @Override
    public int getSmsCodeByBindPhone(String phone, String account, String accountType, String password) {
        // All four strings must be non-empty, because the password is sent with the phone when
        // asking for the bind code.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(account) || TextUtils.isEmpty(accountType) || TextUtils.isEmpty(password))
            return -1;
        BindIdentifyInfo bindIdentify = new BindIdentifyInfo();
        bindIdentify.setAccount(account);
        bindIdentify.setAccountType(accountType);
        bindIdentify.setPassword(password);
        bindIdentify.setTel(phone);
        return mNetApi.getBindIdentify(bindIdentify, AndroidUtil.getSEQ());
    }

    @Override
    public int bindPhone(String account, String accountType, String phone, String msg_code) {
        // Only the SMS code is checked. Account, type and phone go into the request even if they
        // are empty.
        if (TextUtils.isEmpty(msg_code))
            return -1;
        BindPhoneInfo bindPhoneInfo = new BindPhoneInfo();
        bindPhoneInfo.setTel(phone);
        bindPhoneInfo.setAccountType(accountType);
        bindPhoneInfo.setIdentify(msg_code);
        bindPhoneInfo.setAccount(account);
        return mNetApi.bindPhone(bindPhoneInfo, AndroidUtil.getSEQ());
    }

    @Override
    public int checkAccountPassword(String account, String accountType, String password, long SEQ) {
        // The caller's SEQ is passed through unchanged.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(accountType) || TextUtils.isEmpty(password))
            return -1;
        LoginAccount loginAccount = new LoginAccount();
        loginAccount.setAccount(account);
        loginAccount.setAccountType(accountType);
        loginAccount.setPassword(password);
        return mNetApi.checkAccountPassword(loginAccount, SEQ);
    }

    @Override
    public int getNewPhoneIndetify(String phone, long seq) {
        if (TextUtils.isEmpty(phone))
            return -1;
        return mNetApi.getNewPhoneIndetify(phone, seq);
    }

    @Override
    public int bindNewData(int newType, String newValue, String msgCode, long SEQ) {
        // Both strings must be non-empty. newType is not range-checked, so any int goes out as the
        // bind type.
        if (TextUtils.isEmpty(newValue) || TextUtils.isEmpty(msgCode))
            return -1;
        BindData data = new BindData();
        data.setType(newType);
        data.setValue(newValue);
        data.setIdentifyCode(msgCode);
        return mNetApi.bindNewData(data, SEQ);
    }
}
