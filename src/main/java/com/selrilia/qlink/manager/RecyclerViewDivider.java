/*
 * Draws the theme's list divider after each child of a RecyclerView: below each row for vertical
 * lists, or to the right of each column for horizontal ones. getItemOffsets reserves a gap the
 * size of the drawable's intrinsic height or width, and onDraw paints the drawable into that gap.
 * Both methods must therefore agree on the orientation and the drawable size.
 */
package com.selrilia.qlink.manager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线，使用系统默认的分割线样式
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    private Drawable mDivider;
    private int mOrientation;

    /**
     * @param orientation LinearLayoutManager.VERTICAL 或 HORIZONTAL
     */
    public RecyclerViewDivider(Context context, int orientation) {
        // The divider comes from the listDivider attribute of the context's theme. If the theme
        // sets none, mDivider stays null and both callbacks return early.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
        mOrientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        // Any orientation value other than VERTICAL is handled as horizontal.
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // With an intrinsic height of 2 px, each item gets 2 px below it, the last item
            // included.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();
                // Starting below the child's bottom margin puts the divider into the space
                // reserved by getItemOffsets. It spans the parent's width inside its padding.
                int top = child.getBottom() + params.bottomMargin;
                mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
            } else {
                int top = parent.getPaddingTop();
                int bottom = parent.getHeight() - parent.getPaddingBottom();
                // Starts right of the child's right margin and spans the parent's height inside
                // its padding.
                int left = child.getRight() + params.rightMargin;
                mDivider.setBounds(left, top, left + mDivider.getIntrinsicWidth(), bottom);
            }
            mDivider.draw(c);
        }
    }
}
