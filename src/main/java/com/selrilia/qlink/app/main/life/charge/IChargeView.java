/*
 * Screen calls ChargePresenter uses to show the battery percent, the status text, the charging
 * image and the start or stop button, besides the failure and success calls it inherits.
 */
package com.selrilia.qlink.app.main.life.charge;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.app.base.IBaseView;

/**
 * What ChargePresenter asks of the charge screen.
 */
public interface IChargeView extends IBaseView {
    ImageView getImageView();

    void setButtonText(String text);

    String getButtonText();

    TextView getChargeTextViewInfo();

    TextView getChargeTextViewNum();

    Button getChargeButton();

    void finishActivity();
}
