/*
 * Shows device images in a three-column grid where a single image can be selected, and returns the
 * chosen file path to the activity that launched it for a result. The presenter loads paths in the
 * background and hands them to setPhotoList. Taps on a cell go through onClickCheck, which keeps
 * mCheckPos and the checked flag on each ScreenShot in step. The activity, adapter and presenter
 * all work on one list object, so removals made by the presenter show up in the grid. Glide
 * loading is paused while the grid scrolls, and the confirm button hands off to the presenter's
 * doSave.
 */
package com.selrilia.qlink.app.main.me.myinfo.choosephoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.app.common.picture.detail.PictureDetailActivity;
import com.selrilia.qlink.entity.ScreenShot;
import com.selrilia.qlink.manager.SpacesItemDecoration;
import com.selrilia.qlink.util.CommonUtil;
import com.selrilia.qlink.util.LogUtils;
import com.veldevel.lib.util.ScreenUtil;

import java.io.File;
import java.util.ArrayList;

public class PhotoChooseActivity extends BaseActivity implements IPhotoChooseView, PhotoChooseAdapter.ItemClickLitener, View.OnClickListener {
    private ImageView mBackImage;
    private TextView mTitleView;
    private RecyclerView mRecycleView;
    private View mNoDataLayout;
    private TextView mSaveText;
    private PhotoChooseAdapter mAdapter;
    private ArrayList<ScreenShot> mDataList;
    private PhotoChoosePresenter mPresenter;
    /**
     * Index of the selected item in mDataList, or -1 when nothing is selected; the presenter reads
     * and resets it through the view interface.
     */
    private int mCheckPos = -1;

    /**
     * Request code for startActivityForResult; on confirm the presenter sets RESULT_OK with the
     * path under the "filepath" extra.
     */
    public static final int REQUEST_PHOTO_CHOOSE = 9050;

    public static void startActivity(Activity activity){
        activity.startActivityForResult(new Intent(activity, PhotoChooseActivity.class), REQUEST_PHOTO_CHOOSE);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_photochoose);
        mRecycleView = (RecyclerView) findViewById(R.id.photo_list_view);
        mNoDataLayout = findViewById(R.id.photo_null);
        mBackImage = (ImageView) findViewById(R.id.header_back_iv);
        mSaveText = (TextView) findViewById(R.id.save_btn);
        mTitleView = (TextView) findViewById(R.id.header_title_tv);
    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initListener() {
        // Relies on initView having already looked up these views.
        mRecycleView.addOnScrollListener(new ScrollListener());
        mBackImage.setOnClickListener(this);
        mSaveText.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mTitleView.setText(R.string.local_photos);
        mTitleView.setVisibility(View.VISIBLE);
        mSaveText.setText(R.string.sure);
        mDataList = new ArrayList<>();
        // The adapter keeps this same list instance, so mDataList must be edited in place rather
        // than reassigned.
        mAdapter = new PhotoChooseAdapter(this, mDataList);
        // Each bound image is tagged with this key, and onDestroy passes the same key to
        // CommonUtil.removeCache.
        mAdapter.setCacheKey(PhotoChooseActivity.class.getName());
        mAdapter.setListener(this);
        mRecycleView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecycleView.setAdapter(mAdapter);
        mRecycleView.addItemDecoration(new SpacesItemDecoration(ScreenUtil.dip2px(2.0F)));
        mPresenter = new PhotoChoosePresenter(this, this);
        // Starts the asynchronous media query; results arrive later through setPhotoList on the
        // main thread.
        mPresenter.doInit();
    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    public void show(String msg) {
        super.showMsg(msg);
    }

    @Override
    public void setPhotoList(ArrayList<ScreenShot> photoList) {
        // A null list leaves the current grid untouched.
        if(photoList == null) return;
        // Clears and refills instead of replacing, so the adapter, which holds this list, sees the
        // new items.
        mDataList.clear();
        mDataList.addAll(photoList);
        mAdapter.notifyDataSetChanged();
        // An empty result shows the placeholder layout and hides the grid; a non-empty one does
        // the reverse.
        mNoDataLayout.setVisibility(mDataList.size() == 0 ? View.VISIBLE:View.GONE);
        mRecycleView.setVisibility(mDataList.size() == 0 ? View.GONE:View.VISIBLE);
    }

    @Override
    public boolean onClickCheck(int position) {
        // Tapping the item that is already selected keeps it selected; there is no toggle off.
        if(mCheckPos == position) return true;
        // The old selection is cleared before the new file is checked, so a failed check leaves
        // nothing selected.
        if(mCheckPos != -1){
            mDataList.get(mCheckPos).setChecked(0);
            mAdapter.notifyItemChanged(mCheckPos);
            mCheckPos = -1;
        }
        File file = new File(mDataList.get(position).getFilePath());
        // A file deleted since the query is dropped from the grid. Example: with item 2 selected,
        // tapping item 5 whose file is gone unchecks 2, removes 5 and leaves mCheckPos at -1, so
        // no stored index points at a shifted row.
        if(!file.exists()) {
            mDataList.remove(position);
            mAdapter.notifyItemRemoved(position);
            show(getString(R.string.file_not_found));
            return false;
        }
        mCheckPos = position;
        mDataList.get(mCheckPos).setChecked(1);
        mAdapter.notifyItemChanged(mCheckPos);
        LogUtils.e(null, "mDataList.get(position).getFilePath()="+mDataList.get(position).getFilePath());
        return true;
    }

    @Override
    public void onClickPhoto(int position) {
        // Tapping the image also selects it; the detail screen opens only when the file still
        // exists and the row was not removed.
        if(!onClickCheck(position)) return;
        PictureDetailActivity.startActivity(this, mDataList.get(position).getFilePath());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_back_iv:
                finish();
                break;
            case R.id.save_btn:
                mPresenter.doSave();
                break;
        }
    }

    @Override
    public int getCheckedPosition() {
        return mCheckPos;
    }

    @Override
    public void setCheckedPosition(int position) {
        mCheckPos = position;
    }

    @Override
    public ArrayList<ScreenShot> getDataList() {
        return mDataList;
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * 滑动监听
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Skips the Glide calls once the activity is finishing or destroyed.
            if(isFinishing() || isDestroyed()) return;
            // Loads are paused while the grid is being dragged or is flinging, and resumed once it
            // comes to rest, so fast scrolling does not start loads for cells that only pass by.
            if(newState == RecyclerView.SCROLL_STATE_IDLE){
                Glide.with(PhotoChooseActivity.this).resumeRequests();
            }else{
                Glide.with(PhotoChooseActivity.this).pauseRequests();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same class-name key the adapter tagged its images with.
        CommonUtil.removeCache(PhotoChooseActivity.class.getName());
    }
}
