/*
 * Sets out what the task presenter can ask of its screen. It can fetch the list, the refresh
 * layout and the empty-state widgets, and it can read and write the shared Page and sequence
 * value. It can also read the day offset, open the loading dialog, say when a request has
 * finished, and ask whether messages may be shown.
 */
package com.selrilia.qlink.app.main.life.trumpet.task;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.qlink.app.base.IBaseView;
import com.selrilia.qlink.app.main.me.mps.entity.Page;
import com.selrilia.qlink.entity.UserInfo;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;

public interface ITaskFragmentView extends IBaseView {
    XRecyclerView getHornList();

    void onFinishRequest();

    PullRefreshLayout   getRefreshLayout();

    int getOffSet();

    Page getPage();

    void setPage(Page page);

    void setSEQ(long seq);

    long getSEQ();

    void openDialog();

    UserInfo getDeviceInfo();

    void setUserInfo(UserInfo info);

    ImageView getNullImg();

    TextView getNullTv();

    RelativeLayout getNullLayout();

    boolean showToast();

}
