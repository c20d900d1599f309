/*
 * Builds requests for password reset, registration and account checks and sends them through the
 * shared network API. Each returns the API's result, or -1 without a network call when a required
 * string is null or empty. None of them take a sequence number. Reset and register always set the
 * account type to "tel".
 */
package com.selrilia.qlink.manager.model;

import android.text.TextUtils;

import com.selrilia.qlink.manager.model.biz.IForgot;
import com.veldevel.net.AccountIdentify;
import com.veldevel.net.AccountPassword;
import com.veldevel.net.AccountRegister;
import com.veldevel.net.BaseAccount;

public class ForgotImp extends Base implements IForgot {

    @Override
    public int getSmsCodeByResetPassword(String phone) {
        if (TextUtils.isEmpty(phone))
            return -1;
        return mNetApi.onGetResetPwdPhoneidentify(phone);
    }

    @Override
    public int getSmsCodeByRegister(String account, String phone, int areaCode) {
        // Both phone and account must be non-empty. areaCode is sent without any range check.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(account))
            return -1;
        AccountIdentify accountIdentify = new AccountIdentify();
        accountIdentify.setAccount(account);
        accountIdentify.setAreaCode(areaCode);
        accountIdentify.setTel(phone);
        return mNetApi.onGetRegistIdentify(accountIdentify);
    }

    @Override
    public int resetPassword(String account, String password, String identify, int areaCode) {
        // Account, password and identify must all be non-empty.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password) || TextUtils.isEmpty(identify))
            return -1;
        AccountPassword accountPassword = new AccountPassword();
        accountPassword.setAccount(account);
        accountPassword.setAccountType("tel");
        accountPassword.setPassword(password);
        accountPassword.setIdentify(identify);
        return mNetApi.onResetPwd(accountPassword);
    }

    @Override
    public int register(String account, String tel, String password, String identify, int areaCode) {
        // All four strings must be non-empty before the registration request is built.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(tel) || TextUtils.isEmpty(password) || TextUtils.isEmpty(identify))
            return -1;
        AccountRegister accountRegister = new AccountRegister();
        accountRegister.setTel(tel);
        accountRegister.setAccount(account);
        accountRegister.setPassword(password);
        accountRegister.setIdentify(identify);
        accountRegister.setAccountType("tel");
        accountRegister.setAreaCode(areaCode);
        return mNetApi.onRegistAccount(accountRegister);
    }

    @Override
    public int checkAccount(String account, String accountType) {
        // Only the account is checked, so a null or empty accountType is sent as given.
        if (TextUtils.isEmpty(account))
            return -1;
        BaseAccount baseAccount = new BaseAccount();
        baseAccount.setAccount(account);
        baseAccount.setAccountType(accountType);
        return mNetApi.onCheckAccount(baseAccount);
    }
}
