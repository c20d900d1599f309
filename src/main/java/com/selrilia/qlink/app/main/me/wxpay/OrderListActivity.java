/*
 * Lists the user's orders. OrderPresenter loads them and calls back through IMemberView, and this
 * activity shows them in a pull-to-refresh list, or shows the tip layout when there are none. A
 * local broadcast carrying user info is forwarded to the presenter, which fills in missing robot
 * details and pushes the list back through setAdapter. Tapping an order opens OrderDetailActivity
 * for that order.
 */
package com.selrilia.qlink.app.main.me.wxpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.selrilia.qlink.entity.UserInfo;
import com.selrilia.qlink.manager.RecyclerViewDivider;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends BaseActivity implements IMemberView {

    private PullRefreshLayout mRefreshLayout;
    private XRecyclerView mRecyclerView;
    private OrderAdapter mOrderAdapter;
    private OrderPresenter mPresenter;

    /**
     * Only the user-info response action is handled here; the other registered action reaches this
     * method and is ignored. When the extras are missing, result defaults to -1 and seq to 0, and
     * the presenter acts only on result 0.
     */
    private BroadcastReceiver mSearchFriendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.selrilia.qlink.get.user.info.response".equals(intent.getAction())) {
                int result = intent.getIntExtra("result", -1);
                ArrayList<UserInfo> list = intent.getParcelableArrayListExtra("list");
                long seq = intent.getLongExtra("seq", 0);
                mPresenter.updateUserInfo(result, list, seq);
            }
        }
    };

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, OrderListActivity.class));
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_list);

        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.session_refresh_layout);
        mRecyclerView = (XRecyclerView) findViewById(R.id.session_refresh_rv);
    }

    @Override
    protected void initListener() {
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrilia.qlink.get.user.info.response");
        filter.addAction("com.selrilia.qlink.add.be.friend.response");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach it;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mSearchFriendReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.pay_order_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL));

        mPresenter = new OrderPresenter(this, this);
        // Starts the layout's refresh; refreshes reach mPresenter.onRefresh through
        // mRefreshListener. The list stays hidden behind the tip layout until setAdapter reports
        // results.
        mRefreshLayout.postRefresh(false);
        mRefreshLayout.setVisibility(View.GONE);
        mTipLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mPresenter.onRefresh();
        }
    };

    @Override
    public void setAdapter(List<Object> list) {
        // Stops the refresh spinner for every result, including empty ones.
        mRefreshLayout.stopRefreshAndLoad();
        // The adapter is built once, on the first result, and later results only replace its list,
        // so the click listener is attached only once.
        if (mOrderAdapter == null) {
            mOrderAdapter = new OrderAdapter(this, list);
            mOrderAdapter.setOnItemClickListener(mItemClickListener);
            mRecyclerView.setAdapter(mOrderAdapter);
        } else {
            mOrderAdapter.setList(list);
        }

        // A null or empty list hides the list and shows the tip layout. The presenter passes an
        // empty list when the request fails, so failures end here too.
        if (list == null || list.isEmpty()) {
            mRefreshLayout.setVisibility(View.GONE);
            mTipLayout.setVisibility(View.VISIBLE);
        }else{
            mRefreshLayout.setVisibility(View.VISIBLE);
            mTipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void hideLoadding() {
        super.dismissDialog();
    }

    @Override
    public RobotAdapter getAdapter() {
        return null;
    }

    @Override
    public OrderAdapter getOrderAdapter() {
        return mOrderAdapter;
    }

    private BaseAdapter.OnItemClickListener<Object> mItemClickListener = new BaseAdapter.OnItemClickListener<Object>() {
        @Override
        public void onItemClick(View v, int position, Object o) {
            if (o instanceof OrderItem) {
                OrderItem item = (OrderItem) o;
                // Redraws the tapped row, then hands the same OrderItem instance to the detail
                // screen.
                mOrderAdapter.notifyItemChanged(position);
                OrderDetailActivity.startActivity(OrderListActivity.this, item);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops later broadcasts from calling into the presenter once the
        // activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSearchFriendReceiver);
    }
}
