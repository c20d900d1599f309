package com.selrilia.qlink.app.main.me.wxpay;

import com.selrilia.qlink.app.base.IBaseView;

import java.util.List;

/**
 * View of the order (member) screens, driven by OrderPresenter.
 */
public interface IMemberView extends IBaseView {
    void showLoadding();

    void hideLoadding();

    void setAdapter(List<Object> list);

    RobotAdapter getAdapter();

    OrderAdapter getOrderAdapter();
}
