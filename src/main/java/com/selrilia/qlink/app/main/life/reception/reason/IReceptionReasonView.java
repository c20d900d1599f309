/*
 * Contract between the reception reason screen and its presenter: the view supplies the device id
 * and the accept-or-refuse mode, shows the finished reason list, and opens or closes the loading
 * dialog.
 */
package com.selrilia.qlink.app.main.life.reception.reason;

import com.selrilia.qlink.app.base.IBaseView;
import com.veldevel.net.ReceptionMap;

import java.util.List;

public interface IReceptionReasonView extends IBaseView {
    /**
     * 获取仪器id
     *
     * @return
     */
    int getdevuid();

    /**
     * 是否是拒绝
     *
     * @return
     */
    boolean isRefuse();

    /**
     * 设置适配器
     *
     * @param list
     */
    void setAdapter(List<ReceptionMap> list);

    /**
     * 关闭Dialog
     */
    void closeDialog();

    /**
     * 打开Dialog
     */
    void openDialog();
}
