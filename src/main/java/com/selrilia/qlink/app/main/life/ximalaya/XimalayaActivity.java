/*
 * Hosts a grid of recommended albums and leaves all loading to XimalayaPresenter. The presenter is
 * created in initData. It pulls the XRecyclerView through getRecycleView and drives the loading
 * dialog through showXimaDialog and closeXimaDialog. The activity forwards every scroll event to
 * the presenter's onSrcolled and taps on the error view to refreshPage. A Handler shows the error
 * view and a toast when no network is found at start-up.
 */
package com.selrilia.qlink.app.main.life.ximalaya;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.life.LifeUtil;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;

public class XimalayaActivity extends BaseActivity implements IXimalayaView, View.OnClickListener {
    private XRecyclerView mRecycleView;
    private TextView getDataError, titleName;
    private ImageView backImg;
    private Context context;

    private XimalayaPresenter mPresenter;
    private PullRefreshLayout mRefreshLayout;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_ximalaya);
        mRecycleView = (XRecyclerView) findViewById(R.id.recycleview_ximalaya);
        getDataError = (TextView) findViewById(R.id.getdata_error);
        titleName = (TextView) findViewById(R.id.header_title_tv);
        backImg = (ImageView) findViewById(R.id.header_back_iv);
        context = this;
        titleName.setVisibility(View.VISIBLE);
        titleName.setText(getString(R.string.ximalaya));
        LifeUtil.getCommonRequest(this, 4);
    }

    @Override
    protected void initListener() {
        mRecycleView.addOnScrollListener(mScrollerListner);
        backImg.setOnClickListener(this);
        getDataError.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The offline check only reveals the error view and toasts; the presenter is still created
        // below and makes its own network checks.
        if (!LifeUtil.getNetworkStatus(XimalayaActivity.this)) {
            Message message = mHandler.obtainMessage();
            message.what = 12;
            mHandler.sendMessage(message);
        }
        // mRecycleView must already be set, since the presenter's constructor immediately reads it
        // through getRecycleView to attach its layout manager and adapter.
        mPresenter = new XimalayaPresenter(this, this);

    }


    /**
     * 网络异常时  点击刷新
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getdata_error:
                // Clears the loaded items and rebuilds the grid and its requests from the start.
                mPresenter.refreshPage();
                break;
            case R.id.header_back_iv:
                finish();
                break;
        }
    }


    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                // Message 12 is posted only from initData, when no network is available at
                // start-up.
                case 12:
                    getDataError.setVisibility(View.VISIBLE);
                    showToast(getString(R.string.network_error));
                    break;

            }
        }
    };


    private RecyclerView.OnScrollListener mScrollerListner = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Every scroll event goes to the presenter, which decides whether the end of the list
            // has been reached and more data is needed.
            mPresenter.onSrcolled();
        }
    };


    @Override
    public XRecyclerView getRecycleView() {
        return mRecycleView;
    }

    @Override
    public void showXimaDialog() {
        showDialog();
    }

    @Override
    public void closeXimaDialog() {
        dismissDialog();
    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending message 12 so handleMessage cannot touch the views after destruction.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        // mPresenter is only assigned once initData has run.
        if (mPresenter!=null)
            mPresenter.close();
    }

    @Override
    protected void initReceiver() {

    }
}
