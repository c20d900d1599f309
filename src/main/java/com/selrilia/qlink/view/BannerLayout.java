/*
 * A FrameLayout that holds a full-size ViewPager with a row of dot indicators overlaid at bottom
 * center. setViewUrls copies the URL list, builds one dot per URL, installs a fresh adapter and
 * highlights dot 0. From then on, the page-change listener highlights the dot of each selected
 * page. Each page is an ImageView filled through the ImageLoader, and a click reports the page's
 * index in the URL list. The loader is read when pages are created, so it should be set before
 * setViewUrls. The click listener is read only at click time.
 */
package com.selrilia.qlink.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：每页一张图片，图片由设置的ImageLoader加载，底部圆点指示当前页
 */
public class BannerLayout extends FrameLayout {

    /**
     * 图片加载接口
     */
    public interface ImageLoader {
        void displayImage(Context context, String path, ImageView imageView);
    }

    /**
     * 点击某一页的回调，position为图片地址列表中的下标
     */
    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    private ViewPager mViewPager;
    private LinearLayout mIndicatorLayout;
    private ImageLoader mImageLoader;
    private OnBannerItemClickListener mListener;
    /**
     * Replaced by a copy in setViewUrls, so later changes to the caller's list do not reach the
     * pager.
     */
    private List<String> mUrls = new ArrayList<>();

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorLayout = new LinearLayout(context);
        mIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Keeps the dots 8 dp above the bottom edge.
        params.bottomMargin = dp(8);
        addView(mIndicatorLayout, params);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        mListener = listener;
    }

    /**
     * 设置图片地址，重新生成所有页面
     */
    public void setViewUrls(List<String> urls) {
        // urls must not be null.
        mUrls = new ArrayList<>(urls);
        // Old dots are cleared so the dot count always equals the new URL count.
        mIndicatorLayout.removeAllViews();
        for (int i = 0; i < mUrls.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            mIndicatorLayout.addView(dot, params);
        }
        // Dots are hidden for a single image or an empty list.
        mIndicatorLayout.setVisibility(mUrls.size() > 1 ? VISIBLE : GONE);
        // A new adapter makes the pager rebuild every page from the new list.
        mViewPager.setAdapter(new BannerAdapter());
        // Highlights the first dot directly instead of waiting for a page change.
        updateIndicator(0);
    }

    /**
     * Each dot gets a fresh oval drawable: opaque white for position, translucent white for the
     * rest. A position beyond the last dot highlights none.
     */
    private void updateIndicator(int position) {
        for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
            mIndicatorLayout.getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    private int dp(int value) {
        // Converts dp to pixels rounded to the nearest pixel. For example, 6 dp at density 2.75
        // gives 16.5 + 0.5, which truncates to 17.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own ImageView, which instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (mImageLoader != null) {
                mImageLoader.displayImage(container.getContext(), mUrls.get(position), imageView);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(position);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the ImageView that instantiateItem added for this page.
            container.removeView((View) object);
        }
    }
}
