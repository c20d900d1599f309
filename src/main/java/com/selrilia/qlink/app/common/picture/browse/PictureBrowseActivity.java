/*
 * Full-screen pager for viewing images in one of two modes, chosen by which launcher was used: a
 * list of local paths opened at a given position, or a single image found by a file id. initData
 * copies the extras into fields before attaching the adapter. The adapter tests mPathList for null
 * to pick the mode, and tapping any page closes the screen.
 */
package com.selrilia.qlink.app.common.picture.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.app.base.BaseActivity;
import com.selrilia.qlink.manager.NewBitmapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   :全屏浏览图片：本地路径列表(从position开始)，或按文件id下载显示一张
 */
public class PictureBrowseActivity extends BaseActivity {

    private ViewPager mViewPager;
    /**
     * Null in file-id mode, because that launcher puts no path_list extra; this null is what
     * selects single-image mode.
     */
    private ArrayList<String> mPathList;
    private long mFileId;
    private int mDefaultId;

    public static void startActivity(Context context, List<String> pathList, int position, @DrawableRes int defaultId) {
        Intent intent = new Intent(context, PictureBrowseActivity.class);
        // The list is copied into an ArrayList because the extra needs that type, so callers may
        // pass any List.
        intent.putStringArrayListExtra("path_list", new ArrayList<>(pathList));
        intent.putExtra("position", position);
        intent.putExtra("default_id", defaultId);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, long fileId, @DrawableRes int defaultId) {
        Intent intent = new Intent(context, PictureBrowseActivity.class);
        intent.putExtra("file_id", fileId);
        intent.putExtra("default_id", defaultId);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_picture_browse);
        mViewPager = (ViewPager) findViewById(R.id.picture_browse_vp);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initReceiver() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mPathList = getIntent().getStringArrayListExtra("path_list");
        mFileId = getIntent().getLongExtra("file_id", 0);
        // Placeholder drawable passed to the loader for every page, falling back to the chat
        // default image when the extra is absent.
        mDefaultId = getIntent().getIntExtra("default_id", R.mipmap.icon_chat_default_image);
        mViewPager.setAdapter(mAdapter);
        // Must run after setAdapter, otherwise there are no pages to move to. File-id mode puts no
        // position extra, so it stays on page 0.
        mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void onDestroy() {
        NewBitmapManager.removeObject(this);
        super.onDestroy();
    }

    private PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // With no path list there is exactly one page, the image for mFileId.
            return mPathList != null ? mPathList.size() : 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(PictureBrowseActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The page view is added to the container here and returned as its key; destroyItem
            // removes that same view.
            container.addView(imageView);
            if (mPathList != null) {
                NewBitmapManager.loadBitmap(PictureBrowseActivity.this, mPathList.get(position), mDefaultId, 0, imageView);
            } else {
                NewBitmapManager.loadBitmap(PictureBrowseActivity.this, mFileId, mDefaultId, 0, imageView);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };
}
