/*
 * View contract that ChangePhonePresenter drives: it reads phone, code and country, toggles and
 * times the code button, and closes the dialog or reports success.
 */
package com.selrilia.qlink.app.common.account.bind;

import com.selrilia.qlink.app.base.IBaseView;
import com.selrilia.qlink.entity.Country;

/**
 * desc   :换绑手机View层接口
 */
public interface IChangePhoneView extends IBaseView {

    String getTel();

    String getSmsCode();

    /**
     * 获取验证码按钮是否可用
     */
    void setSmsEnable(boolean isEnable);

    /**
     * 开始倒计时
     */
    void startTimer();

    void closeDialog();

    void changeSuccess();

    void setCountry(Country country);

    Country getCountry();
}
