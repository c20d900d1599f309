/*
 * Makes a RecyclerView scroll page by page, where a page is the padded width, or the padded height
 * when scrolling is vertical. A fling moves one page from where the drag began, in the direction
 * of the velocity. When scrolling stops between pages, the helper smooth-scrolls to the nearest
 * page; when it stops on a page boundary, it reports that page to the listener if it changed.
 * setUpRecycleView must run before the other calls, which all use mRecyclerView.
 */
package com.selrilia.qlink.view.recyclePageView;

import android.support.v7.widget.RecyclerView;

/**
 * 让RecyclerView按整页滚动，停下时回调当前页码
 */
public class PagingScrollHelper {

    public interface onPageChangeListener {
        void onPageChange(int index);
    }

    private RecyclerView mRecyclerView;
    private onPageChangeListener mListener;
    private boolean mHorizontal = true;
    /**
     * The page where the current drag began; flings are measured from it.
     */
    private int mStartPage = 0;
    /**
     * Starts at −1 so the first notification always fires.
     */
    private int mCurrentPage = -1;

    public void setUpRecycleView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                int velocity = mHorizontal ? velocityX : velocityY;
                // Only the sign of the velocity counts. For example, starting on page 2, any
                // positive velocity targets page 3. Returning true stops RecyclerView's own fling.
                int page = mStartPage + (velocity > 0 ? 1 : (velocity < 0 ? -1 : 0));
                scrollToPage(page);
                return true;
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    mStartPage = getPageIndex();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int pageSize = getPageSize();
                    if (pageSize <= 0) return;
                    // Example: pageSize 1000 and offset 1600 give (1600 + 500) / 1000 = 2. The
                    // next idle state then lands on the boundary and notifies.
                    if (getOffset() % pageSize != 0) {
                        // 拖动后未对齐整页时，滚到最近的一页
                        scrollToPage((getOffset() + pageSize / 2) / pageSize);
                    } else {
                        notifyPage(getOffset() / pageSize);
                    }
                }
            }
        });
    }

    public void setOnPageChangeListener(onPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * 布局管理器设置或改变后调用，重新读取滚动方向，页码从第一页算起
     */
    public void updateLayoutManger() {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager != null) {
            // A manager that can scroll horizontally is treated as horizontal; otherwise vertical
            // offsets are used.
            mHorizontal = layoutManager.canScrollHorizontally();
        }
        // With mCurrentPage reset to −1, page 0 is always reported here.
        mStartPage = 0;
        mCurrentPage = -1;
        notifyPage(0);
    }

    private int getOffset() {
        return mHorizontal ? mRecyclerView.computeHorizontalScrollOffset() : mRecyclerView.computeVerticalScrollOffset();
    }

    private int getPageSize() {
        return mHorizontal ? mRecyclerView.getWidth() - mRecyclerView.getPaddingLeft() - mRecyclerView.getPaddingRight()
                : mRecyclerView.getHeight() - mRecyclerView.getPaddingTop() - mRecyclerView.getPaddingBottom();
    }

    private int getPageIndex() {
        int pageSize = getPageSize();
        return pageSize <= 0 ? 0 : getOffset() / pageSize;
    }

    private void scrollToPage(int page) {
        int pageSize = getPageSize();
        if (pageSize <= 0) return;
        int range = mHorizontal ? mRecyclerView.computeHorizontalScrollRange() : mRecyclerView.computeVerticalScrollRange();
        // Ceiling of range over pageSize, minus one. A range of 2500 with pageSize 1000 gives 3 −
        // 1 = 2.
        int maxPage = Math.max(0, (range + pageSize - 1) / pageSize - 1);
        page = Math.max(0, Math.min(page, maxPage));
        int distance = page * pageSize - getOffset();
        // Already aligned means no scroll and no idle event, so the page is reported directly.
        if (distance == 0) {
            notifyPage(page);
            return;
        }
        if (mHorizontal) {
            // When the smooth scroll ends, the idle state in the scroll listener reports the page.
            mRecyclerView.smoothScrollBy(distance, 0);
        } else {
            mRecyclerView.smoothScrollBy(0, distance);
        }
    }

    private void notifyPage(int page) {
        // Repeated reports of the same page are suppressed.
        if (page == mCurrentPage) return;
        mCurrentPage = page;
        if (mListener != null) {
            mListener.onPageChange(page);
        }
    }
}
