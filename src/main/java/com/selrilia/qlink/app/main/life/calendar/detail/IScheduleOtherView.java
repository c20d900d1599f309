/*
 * Contract that a schedule list screen offers its presenter: the refreshable list, the time label,
 * the create button, and a switch for the empty-state background.
 */
package com.selrilia.qlink.app.main.life.calendar.detail;

import android.widget.Button;
import android.widget.TextView;

import com.selrilia.qlink.app.base.IBaseView;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;

public interface IScheduleOtherView extends IBaseView{

    public XRecyclerView getRecycleView();

    public PullRefreshLayout getRefreshView();

    public TextView getTvTime();

    public Button getBtnCreate();

    /**
     * In the shown implementation, false shows the no-schedule placeholder and true hides it.
     */
    public void setBackground(boolean hasSchedule);
}
