/*
 * Wraps a ViewPager in a FrameLayout and shows one page per robot in the list given to setAdapter;
 * setCurrentPage moves between those pages. The pager is either found among the inflated children
 * or created lazily by getPager the first time it is needed. Both public methods go through
 * getPager, so either order of calls works.
 */
package com.selrilia.qlink.app.main.life.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrilia.qlink.R;
import com.selrilia.qlink.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one robot picture per page in the ViewPager it holds (the child declared in the layout, or
 * one of its own when there is none).
 */
public class CircleViewPager extends FrameLayout {
    private ViewPager mPager;
    private final List<UserInfo> mRobots = new ArrayList<>();

    public CircleViewPager(Context context) {
        super(context);
    }

    public CircleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If the layout declares several ViewPager children, the last one is kept, because each
        // match overwrites mPager.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ViewPager) {
                mPager = (ViewPager) getChildAt(i);
            }
        }
    }

    private ViewPager getPager() {
        // Creating the pager lazily lets a view built in code, or a layout without a pager child,
        // still work; the new pager fills the whole frame.
        if (mPager == null) {
            mPager = new ViewPager(getContext());
            addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return mPager;
    }

    public void setAdapter(List<UserInfo> robots) {
        // The robots are copied into mRobots, so later changes to the caller's list cannot change
        // the page count the adapter reports.
        mRobots.clear();
        mRobots.addAll(robots);
        // Each call installs a fresh adapter, which rebuilds all pages from the new list.
        getPager().setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mRobots.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView itself, so an identity check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setImageResource(R.mipmap.a_robot_icon);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that instantiateItem added when the pager drops an off-screen
                // page.
                container.removeView((View) object);
            }
        });
    }

    public void setCurrentPage(int position) {
        // ViewPager clamps a position outside the page range to the nearest valid page.
        getPager().setCurrentItem(position);
    }
}
