/*
 * Loads the device's file list page by page and shows it in the screen's list. The constructor
 * binds a RobotFileListAdapter to the view's XRecyclerView and calls getFileList. That method
 * calls getFileListFromDevice off the main thread and only handles a nonzero return; the list
 * itself comes later through handleResult, which the activity calls from its broadcast receiver.
 * handleResult works out the page count from total_count, then replaces the list on page 1 or
 * appends to it on later pages. Paging lives in the view's Page object, which doLoadMore moves
 * forward and the failure paths move back.
 */
package com.selrilia.qlink.app.main.life.trumpet.createtrumpt.mode.filelistpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseAdapter;
import com.selrilia.qlink.app.base.BasePresenter;
import com.selrilia.qlink.app.main.life.LifeConstant;
import com.selrilia.qlink.app.main.life.trumpet.adpter.RobotFileListAdapter;
import com.selrilia.qlink.app.main.life.trumpet.createtrumpt.detail.file.NewFileTrumpetActivity;
import com.selrilia.qlink.app.main.life.trumpet.util.SmallHornOperationUtil;
import com.selrilia.qlink.app.main.life.util.DealJsonUtil;
import com.selrilia.qlink.app.main.me.mps.entity.Page;
import com.selrilia.qlink.manager.ErrorMsgManager;
import com.veldevel.lib.util.ToastUtil;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.net.SettingParams;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UI控制层
 */
public class FileListPresenter extends BasePresenter{

    private Context mContext;
    private RobotFileListAdapter mFileListAdapter;
    /**
     * The adapter is built with this list, and handleResult clears and refills it in place.
     */
    private List<Map<String, String>> mFileList;
    private List<Map<String, String>> mTempList;
    private IFileListView mIFileListView;
    private LinearLayoutManager mLinearLayoutManager;
    private XRecyclerView mXRecyclerView;
    /**
     * Set by doLoadMore and read once by the next getFileList, so only a failed load-more rolls
     * the page back.
     */
    private boolean mLoadMore;

    private static final String TAG = "FileListPresenter";

    public FileListPresenter(Context context, IFileListView iFileListView) {

        super(context);

        this.mContext = context;
        this.mIFileListView = iFileListView;
        init();
    }

    /**
     * Runs from the constructor. If the view's list is not bound yet, the adapter is never
     * attached, but the fetch still starts.
     */
    public void init() {

        mFileList = new ArrayList<>();
        mFileListAdapter = new RobotFileListAdapter(mFileList, mContext);

        mXRecyclerView = mIFileListView.getXRecylerView();

        mLinearLayoutManager = new LinearLayoutManager(mContext);

        if(mXRecyclerView != null) {
            mXRecyclerView.setLayoutManager(mLinearLayoutManager);
            mXRecyclerView.setAdapter(mFileListAdapter);
        }
        if(mFileListAdapter != null) {
            mFileListAdapter.setOnItemClickListener(mOnItemClickListener);
        }

        getFileList();
    }

    public void getFileList() {

        // Capturing the flag and clearing it here ties it to this one request, so a later plain
        // fetch never sees a stale true.
        final boolean loadMore = mLoadMore;
        mLoadMore = false;
        mDisposable.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {

                        // Runs on a new thread and reads the page number at that moment, after any
                        // increment made by doLoadMore.
                        int ret = SmallHornOperationUtil.getFileListFromDevice(mContext,
                                LifeConstant.CURRENT_UID,
                                mIFileListView.getCurrPage().getCurrentPage(),
                                mIFileListView.getCurrPage().getPageSize());

                        Log.i(TAG, "apply: ret:" + ret);

                        return ret;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer ret) throws Exception {

                        // A zero return means the call went through, and the list arrives through
                        // handleResult, so only the failure path needs handling here.
                        if (ret != 0) {
                            mIFileListView.onFailed(ErrorMsgManager.getString(mContext ,ret));
                            mIFileListView.getPullRefreshLayout().stopRefreshAndLoad();
                            Page page = mIFileListView.getCurrPage();
                            // For example, if a load-more moved the page from 2 to 3 and the call
                            // failed, the page goes back to 2; page 1 is never lowered.
                            if (loadMore && page.getCurrentPage() > 1) {
                                page.setCurrentPage(page.getCurrentPage() - 1);
                                mIFileListView.setPage(page);
                            }

                            Log.i(TAG, "accept: 加载文件列表错误码:" + ret);
                        }
                    }
                }));
    }

    BaseAdapter.OnItemClickListener mOnItemClickListener = new BaseAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position, Object obj) {

            Map<String, String> mapFileInfo = (Map<String, String>) obj;
            if(mapFileInfo == null) {
                return;
            }

            Log.i(TAG, "onItemClick: 选择的文件信息:" + mapFileInfo.get("id"));

            String fileIdStr = mapFileInfo.get("id");
            // A missing or empty id leaves fileId at 0, and an id that is not numeric makes
            // parseInt throw NumberFormatException.
            int fileId = 0;
            if(!TextUtils.isEmpty(fileIdStr)) {
                fileId = Integer.parseInt(fileIdStr);
            }

            if(!mIFileListView.getIsEdit()) {//不是编辑模式

                Intent intent = new Intent(mContext, NewFileTrumpetActivity.class);

                intent.putExtra("horn_name", mIFileListView.getTrumpetName());
                intent.putExtra("horn_path", mapFileInfo.get("path"));
                intent.putExtra("horn_type", mapFileInfo.get("type"));
                intent.putExtra("horn_file_id", fileId);
                intent.putExtra("chose_file_name", mapFileInfo.get("name"));
                intent.putExtra("horn_mode", mIFileListView.getModeName());

                // mContext is cast to Activity to close the picker, so the presenter only works
                // when it is created with an Activity.
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
            }else {//否则是编辑模式

                mIFileListView.setResultEdit(mapFileInfo.get("path"), mapFileInfo.get("type"), fileId, mapFileInfo.get("name"));
            }



        }
    };

    /**
     * 加载更多
     */
    public void doLoadMore() {
        // Advances the shared page before fetching, so the background call asks for the new page
        // number.
        Page page = mIFileListView.getCurrPage();
        page.setCurrentPage(page.getCurrentPage() + 1);
        mIFileListView.setPage(page);
        Log.i(TAG, "doLoadMore: page:" + page.toString());
        mLoadMore = true;
        getFileList();
    }

    public void handleResult(Object obj) {

        SettingParams settingParams = (SettingParams) obj;
        if(settingParams == null) {
            return;
        }

        int type = settingParams.getType();

        // Only responses of this type carry the file list, and any other type is ignored.
        if(type != 1050664) {
            return;
        }

        String json = settingParams.getParams();

        if (TextUtils.isEmpty(json)) return;

        try {

            JSONObject jsonObject = new JSONObject(json);

            int totalCounts = jsonObject.optInt("total_count", 0);

            int pages = 0;

            // This is a ceiling division. With a page size of 20, a total of 45 gives 45 % 20 = 5,
            // so 2 + 1 = 3 pages; a total of 40 gives exactly 2 pages, and 0 gives 0 pages.
            if (totalCounts % mIFileListView.getCurrPage().getPageSize() == 0) {
                pages = pages + totalCounts / mIFileListView.getCurrPage().getPageSize();
            } else {
                pages = pages + ((totalCounts / mIFileListView.getCurrPage().getPageSize()) + 1);
            }

            mIFileListView.getCurrPage().setTotalPage(pages);
            mIFileListView.getCurrPage().setTotalCount(totalCounts);

            // When the adapter already holds at least total_count items, nothing is parsed: 40
            // items shown out of a total of 40, or an empty list with a total of 0, both show the
            // no-more toast and stop the spinner.
            if (mFileListAdapter.getCount() >= totalCounts) {
                ToastUtil.show(mContext, mContext.getString(R.string.no_more));
                mIFileListView.getPullRefreshLayout().stopRefreshAndLoad();
                return;
            }

            mTempList = DealJsonUtil.getJSONObject(jsonObject.toString(), "list", "fromCreateNewHornFile");
            if (mTempList == null) return;

            // Page 1 replaces the whole list, so a refresh does not duplicate items. Later pages
            // are appended only while currentPage is within totalPage, so a page past the end adds
            // nothing.
            if (mIFileListView.getCurrPage().getCurrentPage() == 1) {
                mFileList.clear();
                mFileList.addAll(mTempList);
            } else if (mIFileListView.getCurrPage().getCurrentPage() <= mIFileListView.getCurrPage().getTotalPage()) {
                mFileList.addAll(mTempList);
            }


            Log.i(TAG, "handleResult: page:" + mIFileListView.getCurrPage().toString());
            Log.i(TAG, "handleResult: mFileList.size():"+mFileList.size());
            mFileListAdapter.setData(mFileList);
            mFileListAdapter.setList(mFileList);
            mFileListAdapter.notifyDataSetChanged();

            Log.i(TAG, "handleResult: mFileListAdapter.getCount():" + mFileListAdapter.getCount());
            mIFileListView.getPullRefreshLayout().stopRefreshAndLoad();

            mIFileListView.onSuccess();

        } catch (JSONException e) {
            mIFileListView.onFailed("");
            e.printStackTrace();
        }

    }

}
