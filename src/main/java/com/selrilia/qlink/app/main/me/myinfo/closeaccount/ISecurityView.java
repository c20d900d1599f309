/*
 * View contract for the verification screen: the entered password and code, the button states, the
 * phone-number label and the SMS countdown timer.
 */
package com.selrilia.qlink.app.main.me.myinfo.closeaccount;

import android.widget.TextView;

import com.selrilia.qlink.app.base.IBaseView;

public interface ISecurityView extends IBaseView {
    void setButtonEnable(boolean enable);
    void setLogoutEnable(boolean enable);

    TextView getTelView();

    String getPassword();
    String getCode();

    void showLoadding();
    void dismissLoadding();

    void startTimer();
    void closeTimer();
}
