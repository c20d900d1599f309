/*
 * View contract the presenter drives: fill the reply list, report which list is shown, and show or
 * hide progress.
 */
package com.selrilia.qlink.app.main.life.reception.addvoice;

import com.selrilia.qlink.app.base.IBaseView;
import com.veldevel.net.ReceptionReply;

import java.util.List;

public interface IReceptionVoiceView extends IBaseView {
    void setAdapter(List<ReceptionReply> list);
    boolean isRefuse();
    void openDialog();
    void closeDialog();
}
