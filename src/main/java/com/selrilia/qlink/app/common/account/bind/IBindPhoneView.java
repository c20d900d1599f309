/*
 * View contract for the bind-phone screen: accessors for country, phone, account and SMS code,
 * plus hooks to toggle the code button, start its countdown and report success.
 */
package com.selrilia.qlink.app.common.account.bind;

import com.selrilia.qlink.app.base.IBaseView;
import com.selrilia.qlink.entity.Country;

/**
 * desc   :绑定手机View层接口
 */
public interface IBindPhoneView extends IBaseView {

    void setCountry(Country country);

    Country getCountry();

    String getTel();

    void setTel(String tel);

    String getAccount();

    void setAccount(String account);

    String getSmsCode();

    void setSmsCode(String smsCode);

    /**
     * 获取验证码按钮是否可用
     */
    void setSmsEnable(boolean isEnable);

    /**
     * 开始倒计时
     */
    void startTimer();

    void bindSuccess();
}
