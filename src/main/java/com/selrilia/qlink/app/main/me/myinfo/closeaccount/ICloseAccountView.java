/*
 * View contract for the reasons screen: the loading dialog, delivery of the reason list, and the
 * adapter and submit button that the presenter reads.
 */
package com.selrilia.qlink.app.main.me.myinfo.closeaccount;

import android.widget.Button;

import com.selrilia.qlink.app.base.IBaseView;

import java.util.List;

public interface ICloseAccountView extends IBaseView {
    void showLoadding();
    void dismissLoadding();

    void setAdapter(List<Object> list);
    ReasonAdapter getAdapter();
    Button getButton();
}
