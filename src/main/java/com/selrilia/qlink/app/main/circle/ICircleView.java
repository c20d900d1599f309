/*
 * The contract CirclePresenter uses to push robot lists into the screen and to reach its banner,
 * adapter, handler and empty-state widgets.
 */
package com.selrilia.qlink.app.main.circle;

import android.os.Handler;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.qlink.app.main.me.mydevices.DeviceListAdapter;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.view.BannerLayout;
import com.selrilia.qlink.view.ShowToastImpl;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;

import java.util.ArrayList;

/**
 * 「精灵圈」的View
 */

public interface ICircleView extends ShowToastImpl
{
    void notifyData();

    /**
     * CirclePresenter calls this on the main thread with the database result; in CircleFragment,
     * null or an empty list switches the screen to the empty panel.
     */
    void setDataList(ArrayList<UserInfo> list);

    ImageView getNullImg();

    TextView getNullTv();

    RelativeLayout getNullLayout();

    PullRefreshLayout getFreshLayout();

    DeviceListAdapter getAdapter();

    ListView getListView();

    Handler getHandler();

    BannerLayout getViewPager();
}
