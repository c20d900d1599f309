/*
 * A LayoutManager that arranges items into pages of rows × columns, each page one usable width
 * wide, laid left to right. Each item's rectangle is computed from its position alone. mOffsetX is
 * the horizontal scroll in pixels, clamped to [0, mTotalWidth − usable width]. fill scraps all
 * views and re-adds only items that intersect the visible window; both layout and scrolling go
 * through it. The scroll offset, extent and range report these pixel values to RecyclerView.
 */
package com.selrilia.qlink.view.recyclePageView;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

/**
 * 横向分页的网格布局：每页rows行columns列，一页排满后排到右边的下一页
 */
public class HorizontalPageLayoutManager extends RecyclerView.LayoutManager {

    private int mRows;
    private int mColumns;
    private int mOffsetX = 0;
    /**
     * Pages × usable width, recomputed in every real layout pass.
     */
    private int mTotalWidth = 0;

    public HorizontalPageLayoutManager(int rows, int columns) {
        mRows = rows;
        mColumns = columns;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    private int getUsableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getUsableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            mOffsetX = 0;
            mTotalWidth = 0;
            return;
        }
        // Pre-layout is skipped, so no predictive item animations are run.
        if (state.isPreLayout()) return;
        int pageSize = mRows * mColumns;
        // Ceiling division: 13 items at 2×4 per page give 2 pages.
        int pages = (getItemCount() + pageSize - 1) / pageSize;
        mTotalWidth = pages * getUsableWidth();
        // Re-clamps after the item count or size changes, for example when removing items empties
        // the last page.
        mOffsetX = Math.max(0, Math.min(mOffsetX, mTotalWidth - getUsableWidth()));
        fill(recycler);
    }

    private Rect getItemRect(int position) {
        int pageSize = mRows * mColumns;
        int page = position / pageSize;
        int index = position % pageSize;
        // Integer division can leave a few pixels unused; a 1000 px width over 3 columns gives 333
        // px items.
        int itemWidth = getUsableWidth() / mColumns;
        int itemHeight = getUsableHeight() / mRows;
        // With 2 rows and 4 columns, position 13 is on page 1 at index 5, which is column 1, row
        // 1: left = usable width + itemWidth and top = itemHeight.
        int left = page * getUsableWidth() + (index % mColumns) * itemWidth;
        int top = (index / mColumns) * itemHeight;
        return new Rect(left, top, left + itemWidth, top + itemHeight);
    }

    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        Rect visible = new Rect(mOffsetX, 0, mOffsetX + getUsableWidth(), getUsableHeight());
        // Every fill tests every item, so the cost grows with the item count.
        for (int i = 0; i < getItemCount(); i++) {
            Rect rect = getItemRect(i);
            if (!Rect.intersects(visible, rect)) continue;
            View child = recycler.getViewForPosition(i);
            addView(child);
            // Passing the leftover space as used makes the child's available size equal its cell.
            measureChildWithMargins(child, getUsableWidth() - rect.width(), getUsableHeight() - rect.height());
            // Converts page coordinates to view coordinates by subtracting the scroll and adding
            // padding.
            layoutDecorated(child, getPaddingLeft() + rect.left - mOffsetX, getPaddingTop() + rect.top,
                    getPaddingLeft() + rect.right - mOffsetX, getPaddingTop() + rect.bottom);
        }
        // Scrapped views that were not re-added are recycled. The list is copied first because
        // recycling removes entries from the scrap list.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Clamping means that at either end consumed is smaller than dx, or 0, which tells
        // RecyclerView the edge was reached.
        int newOffset = Math.max(0, Math.min(mOffsetX + dx, mTotalWidth - getUsableWidth()));
        int consumed = newOffset - mOffsetX;
        mOffsetX = newOffset;
        fill(recycler);
        return consumed;
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return mOffsetX;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return getUsableWidth();
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return mTotalWidth;
    }
}
