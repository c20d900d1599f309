/*
 * Shows one day's page of horn tasks. It reads an index argument, binds its views, then creates a
 * TaskPresenter that attaches the adapter and sends the first page request. Pull-to-refresh and
 * load-more gestures go straight to the presenter. The presenter reads and updates this fragment's
 * Page, sequence value and empty-state widgets through ITaskFragmentView, and calls
 * onFinishRequest to stop the spinners and the loading dialog. The presenter is closed when the
 * fragment is destroyed.
 */
package com.selrilia.qlink.app.main.life.trumpet.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseFragment;
import com.selrilia.qlink.app.main.life.LifeUtil;
import com.selrilia.qlink.app.main.me.mps.entity.Page;
import com.selrilia.qlink.entity.UserInfo;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;

public class TaskFragment extends BaseFragment implements View.OnClickListener,ITaskFragmentView{
    private final static String TAG = "TaskFragment";
    private Context mContext;
    @Bind(R.id.task_list)
    XRecyclerView mTaskList;
    @Bind(R.id.refresh_task)
    PullRefreshLayout mRefreshTask;
    @Bind(R.id.no_image)
    ImageView mNullImg;
    @Bind(R.id.text_null)
    TextView mNullText;
    @Bind(R.id.horn_list_null)
    RelativeLayout mNullLayout;
    private TaskPresenter mPresenter;
    private UserInfo mDeviceInfo;

    /**
     * The presenter overwrites this before each list or delete request with 2017 plus the offset,
     * so 2017 holds only until the first request.
     */
    private long seq = 2017;
    /**
     * Read from the "index" argument and left at 0 when there are no arguments; every request adds
     * it to today's date as a number of days.
     */
    private int INDEX;
    private int pageSize = 20;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_task,container,false);
        Bundle b = getArguments();
        if(b != null){
            INDEX = b.getInt("index");
        }
        // The views must be bound before the presenter is built, because its constructor reads the
        // list and empty-state widgets through the getters and skips that setup when they are
        // null.
        ButterKnife.bind(this,view);
        return view;
    }

    @Override
    protected void initListener() {
        mRefreshTask.setOnRefreshListener(mRefreshListener);
        mRefreshTask.setOnLoadListener(mLoadMoreListener);
        mTaskList.addOnScrollListener(mScrollerListener);

    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initData() {

        // When offline, the method returns before the presenter exists, so mPresenter stays null
        // unless getPresenter creates it later.
        if(!LifeUtil.getNetworkStatus(mContext)){
            ToastUtil.show(mContext,mContext.getString(R.string.network_error));
            return;
        }
        showDialog();
        // Starts a first page of pageSize entries; setData later writes the totals into this same
        // object, and the refresh and load-more paths move its current page.
        mPage = new Page();
        mPage.setCurrentPage(1);
        mPage.setPageSize(pageSize);
        mPage.setTotalCount(0);
        mPage.setTotalCount(0);

        // Building the presenter attaches the adapter and shows the empty layout until a non-empty
        // reply arrives.
        mPresenter = new TaskPresenter(mContext,this);
        mPresenter.requestList(INDEX,mPage);
        Log.i(TAG, "initData: index:" + INDEX);
    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    protected void readData(Bundle bundle) {

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public XRecyclerView getHornList() {
        return mTaskList;
    }

    @Override
    public void onFinishRequest() {
        // The refresh layout is null after onDestroyView unbinds the views, so this skips it and
        // still dismisses the dialog.
        if(mRefreshTask != null) {
            mRefreshTask.stopRefreshAndLoad();
        }
        dismissDialog();
    }

    /**
     * A pull-down always restarts the query at page 1.
     */
    private PullRefreshLayout.OnRefreshListener mRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getPresenter().doRefresh();

        }
    };

    /**
     * A pull-up asks for the next page; the presenter replies with no_more when the last known
     * page is already loaded.
     */
    private PullRefreshLayout.OnLoadListener mLoadMoreListener = new PullRefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            getPresenter().doLoadMore();
        }
    };

    @Override
    public PullRefreshLayout getRefreshLayout() {
        return mRefreshTask;
    }


    @Override
    public int getOffSet() {
        return INDEX;
    }
    private Page mPage;

    @Override
    public Page getPage() {
        // Builds a first-page Page of 20 entries when none is set, so callers never receive null.
        if(mPage == null){
            mPage = new Page();
            mPage.setPageSize(pageSize);
            mPage.setCurrentPage(1);
            mPage.setTotalCount(0);
            mPage.setTotalPage(0);
        }
        return mPage;
    }

    @Override
    public void setPage(Page mPage) {
        this.mPage = mPage;
    }

    @Override
    public void setSEQ(long seq) {
        this.seq = seq;
    }

    @Override
    public long getSEQ() {
        return seq;
    }

    @Override
    public void openDialog() {
        showDialog();
    }

    /**
     * Returns the presenter, creating one if initData returned early because there was no network.
     */
    public TaskPresenter getPresenter(){
        if(mPresenter == null){
            mPresenter = new TaskPresenter(mContext,this);
        }
        return mPresenter;
    }

    @Override
    public void onDestroy() {
        // Closes the presenter only if one was created, and does so before the fragment itself is
        // destroyed.
        if(mPresenter !=  null){
            mPresenter.close();
        }
        super.onDestroy();
    }


    private RecyclerView.OnScrollListener mScrollerListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }
    };

    @Override
    public UserInfo getDeviceInfo() {
        return  mDeviceInfo;
    }

    @Override
    public void setUserInfo(UserInfo info) {
        mDeviceInfo = info;
    }

    @Override
    public ImageView getNullImg() {
        return mNullImg;
    }

    @Override
    public TextView getNullTv() {
        return mNullText;
    }

    @Override
    public RelativeLayout getNullLayout() {
        return mNullLayout;
    }

    /**
     * The presenter passes this flag to its toast helper, so failure messages depend on whether
     * the fragment is visible right now.
     */
    @Override
    public boolean showToast() {
        return super.isVisible();
    }
}
