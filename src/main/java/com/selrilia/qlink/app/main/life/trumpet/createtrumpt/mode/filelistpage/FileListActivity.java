/*
 * Lets the user pick a file for a horn mode. It reads the horn name, mode name and edit flag from
 * its launch intent, sets up a first page of 20 items, and creates a FileListPresenter, which
 * attaches its adapter to the bound list and starts the first fetch. The device's reply arrives as
 * a local broadcast with action "26". Replies with sequence 11003 and result 0 are passed to the
 * presenter's handleResult, and other results undo a page advance. Pulling up asks the presenter
 * for the next page, and in edit mode a chosen file is returned to the caller.
 */
package com.selrilia.qlink.app.main.life.trumpet.createtrumpt.mode.filelistpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.main.me.mps.entity.Page;
import com.selrilia.qlink.entity.JniResponse;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;

/**
 * 选择文件UI
 */
public class FileListActivity extends BaseActivity implements IFileListView{

    /**
     * Created in initData, or on demand by the receiver if initData returned first; closed in
     * onDestroy.
     */
    private FileListPresenter mPresenter;
    @Bind(R.id.file_list)
    XRecyclerView mXRecyclerView;
    @Bind(R.id.refresh_file_list)
    PullRefreshLayout mPullRefreshLayout;

    /**
     * The same Page object is handed to the presenter through getCurrPage, so the presenter's page
     * changes and this receiver's rollback act on one shared state.
     */
    private Page mPage;
    private String mTrumpetName;//喇叭名称
    private String mModeName;//喇叭模式名称

    /**
     * When true, a picked file is handed back through setResultEdit instead of opening the new
     * file horn screen.
     */
    private boolean isEdit = false;


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            JniResponse jniResponse = intent.getParcelableExtra("response");
            // Only the action registered in initReceiver is handled, and within it only replies
            // whose sequence is 11003; any other sequence is ignored.
            if (String.valueOf(26).equals(action)) {

                if ((jniResponse != null) && (11003L == jniResponse.getSeq())) {

                    if (jniResponse.getResult() == 0) {

                        dismissDialog();

                        // getPresenter stores the presenter it creates in mPresenter, so the next
                        // line can use the field directly.
                        if (mPresenter == null) {
                            getPresenter();
                        }
                        mPresenter.handleResult(jniResponse.getObj());
                    } else {
                        // On a nonzero result the loading dialog and the pull-to-refresh spinner
                        // are stopped, the page that a load-more moved on goes back, and the error
                        // code is shown as a message.
                        dismissDialog();
                        mPullRefreshLayout.stopRefreshAndLoad();
                        if (mPage != null && mPage.getCurrentPage() > 1) {
                            mPage.setCurrentPage(mPage.getCurrentPage() - 1);
                        }
                        showToast(ErrorMsgManager.getString(FileListActivity.this, jniResponse.getResult()));
                    }
                }
            }
        }
    };


    @Override
    protected void initView() {
        setContentView(R.layout.activity_file_list);
        ButterKnife.bind(this);
    }

    @Override
    protected void initListener() {
        mPullRefreshLayout.setOnLoadListener(mLoadMoreListener);
        // The scroll listener only calls the superclass methods and adds no behaviour of its own.
        mXRecyclerView.addOnScrollListener(mScrollerListener);
    }

    @Override
    protected void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(26));

        // The receiver is registered with LocalBroadcastManager, so it gets only broadcasts sent
        // inside this app's process; it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);

    }


    private FileListPresenter getPresenter() {

        if(mPresenter == null) {
            mPresenter = new FileListPresenter(this, this);
        }

        return mPresenter;

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        setTitleText(getString(R.string.create_horn_type_file));

        // The page starts at 1 with 20 items. Both totals stay 0 until handleResult works them out
        // from total_count.
        mPage = new Page();
        mPage.setCurrentPage(1);
        mPage.setPageSize(20);
        mPage.setTotalPage(0);
        mPage.setTotalCount(0);


        Intent intent = getIntent();
        // Without an intent, the names and edit flag are left unset and no presenter or dialog is
        // created here.
        if(intent == null) {
            return;
        }

        mModeName = intent.getStringExtra("horn_mode");
        mTrumpetName = intent.getStringExtra("horn_name");
        isEdit = intent.getBooleanExtra("edit",false);

        // The loading dialog stays up until the receiver gets a reply and calls dismissDialog.
        showDialog();
        // The presenter's constructor runs init, which fetches page 1 right away, so the views
        // must already be bound by initView.
        mPresenter = new FileListPresenter(this, this);;

    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    public XRecyclerView getXRecylerView() {
        return mXRecyclerView;
    }

    @Override
    public PullRefreshLayout getPullRefreshLayout() {
        return mPullRefreshLayout;
    }

    @Override
    public Page getCurrPage() {
        return mPage;
    }

    @Override
    public String getTrumpetName() {
        return mTrumpetName;

    }

    @Override
    public String getModeName() {
        return mModeName;
    }

    @Override
    public boolean getIsEdit() {
        return isEdit;
    }

    @Override
    public void setResultEdit(String path, String type, int id, String fileName) {

        Intent intent = new Intent();
        intent.putExtra("edit_path", path);
        intent.putExtra("edit_type", type);
        intent.putExtra("edit_id", id);
        intent.putExtra("edit_name", fileName);

        setResult(RESULT_OK, intent);

        finish();

    }

    /**
     * The presenter changes the very Page object that getCurrPage returns, so there is nothing to
     * copy back here.
     */
    @Override
    public void setPage(Page page) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ButterKnife.unbind(this);


        // Closing the presenter lets it release whatever it holds, such as the work it has added
        // to its disposables.
        if(mPresenter != null) {
            mPresenter.close();
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);


    }

    /**
     * Pulling up asks the presenter to move to the next page and fetch it.
     */
    private PullRefreshLayout.OnLoadListener mLoadMoreListener = new PullRefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            mPresenter.doLoadMore();
        }
    };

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


}
