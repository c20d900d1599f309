/*
 * Shows the account-closing screen: a list of reasons loaded by CloseAccountPresenter, for which
 * this activity is the ICloseAccountView. initData creates the presenter and loads the reasons at
 * once. When the reasons arrive, the presenter calls setAdapter. Each tap on a reason toggles that
 * item and asks the presenter to re-check whether the logout button should be enabled. Pressing
 * the button passes the checked reasons to the presenter, which opens SecurityActivity; onSuccess
 * closes this screen.
 */
package com.selrilia.qlink.app.main.me.myinfo.closeaccount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.selrilia.qlink.manager.RecyclerViewDivider;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;

import java.util.List;

public class CloseAccountActivity extends BaseActivity implements View.OnClickListener, ICloseAccountView {
    private Button mLogoutBtn;
    private PullRefreshLayout mRefreshLayout;
    private XRecyclerView mRecyclerView;
    private ReasonAdapter mAdapter;
    private CloseAccountPresenter mPresenter;


    /**
     * Starts this screen from any Context; the screen reads no intent extras.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, CloseAccountActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_close_account);

        mLogoutBtn = (Button) findViewById(R.id.logoutBtn);
        mRefreshLayout = (PullRefreshLayout) findViewById(R.id.session_refresh_layout);
        mRecyclerView = (XRecyclerView) findViewById(R.id.session_refresh_rv);
    }

    @Override
    protected void initListener() {
        mLogoutBtn.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(this, 1));

        setTitleText(R.string.user_close_account);

        // onClick and the item listener call mPresenter without a null check, so it has to be set
        // before any tap is handled.
        mPresenter = new CloseAccountPresenter(this, this);
        mPresenter.onLoad();
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.logoutBtn) {
            mPresenter.closeAccount();
        }
    }

    @Override
    public void setAdapter(List<Object> list) {
        // Ends any pull-refresh animation first. The first call builds the adapter and attaches
        // the click listener; later calls only swap its list, so the listener is attached once.
        mRefreshLayout.stopRefreshAndLoad();
        if (mAdapter == null) {
            mAdapter = new ReasonAdapter(this, list);
            mAdapter.setOnItemClickListener(mItemClickListener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(list);
        }
    }

    @Override
    public ReasonAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public Button getButton() {
        return mLogoutBtn;
    }

    @Override
    public void showLoadding() {
        super.showDialog();
    }

    @Override
    public void dismissLoadding() {
        super.dismissDialog();
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        finish();
    }

    /**
     * Toggles the tapped reason. notifyDataSetChanged then redraws every row, and checkReason
     * updates the logout button from the new check flags.
     */
    private BaseAdapter.OnItemClickListener<Object> mItemClickListener = new BaseAdapter.OnItemClickListener<Object>() {
        @Override
        public void onItemClick(View view, int position, Object bean) {
            if (bean instanceof ReasonItem) {
                ReasonItem robotItem = (ReasonItem) bean;
                robotItem.setChecked(!robotItem.isChecked());

                // processResult puts the blank free-text item right after the reason with id 64
                // (type 63), so its check flag follows that reason wherever it stands.
                // ReasonAdapter shows the text box only while that flag is set.
                if (robotItem.getType() == 63) {
                    ReasonItem item = (ReasonItem) mAdapter.get(position + 1);
                    item.setChecked(robotItem.isChecked());
                }
                mAdapter.notifyDataSetChanged();
                mPresenter.checkReason();
            }
        }
    };
}
