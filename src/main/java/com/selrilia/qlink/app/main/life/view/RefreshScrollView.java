/*
 * Turns a downward drag at the top of the scroll into pull-to-refresh. Each move at scroll 0 maps
 * the drag to a progress of 0..100, shifts the first child by half the drag and reports the
 * progress. A release at 100 sets mRefreshing and calls onRefresh, and the child stays shifted
 * until onLoadComplete calls reset.
 */
package com.selrilia.qlink.app.main.life.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A scroll view that refreshes when pulled down from its top. The pull is reported as a progress
 * of 0..100 (100 = far enough); releasing at 100 starts a refresh that lasts until onLoadComplete.
 */
public class RefreshScrollView extends ScrollView {

    public interface OnRefreshScrollViewListener {
        void onRefresh();

        void onProgress(int progress);
    }

    /**
     * Drag in pixels that gives progress 100.
     */
    private static final int PULL_DISTANCE = 200;
    private OnRefreshScrollViewListener mListener;
    /**
     * Y of the first move of the current gesture; -1 means none yet, and up or cancel sets it
     * back.
     */
    private float mStartY = -1;
    private int mProgress;
    private boolean mRefreshing;

    public RefreshScrollView(Context context) {
        super(context);
    }

    public RefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshScrollViewListener(OnRefreshScrollViewListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // During a refresh, moves go to normal scrolling and the child stays where it is.
                if (mRefreshing) {
                    break;
                }
                if (mStartY < 0) {
                    mStartY = ev.getY();
                }
                float dy = ev.getY() - mStartY;
                if (getScrollY() == 0 && dy > 0) {
                    // For example, a dy of 100 gives 50, and a dy of 250 gives 125, which is
                    // capped to 100.
                    mProgress = (int) Math.min(100, dy * 100 / PULL_DISTANCE);
                    moveContent(dy / 2);
                    if (mListener != null) {
                        mListener.onProgress(mProgress);
                    }
                    // Consuming the move keeps ScrollView from scrolling while the user pulls.
                    return true;
                }
                // Dragging back up, or being scrolled away from the top, drops a partial pull.
                if (mProgress > 0) {
                    reset();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mStartY = -1;
                // Only a release at full progress starts a refresh, and a release during a refresh
                // starts nothing new.
                if (!mRefreshing && mProgress >= 100) {
                    mRefreshing = true;
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else if (!mRefreshing) {
                    // Any other release outside a refresh puts the child back and reports 0, even
                    // when there was no pull.
                    reset();
                }
                break;
        }
        // The base class still gets up, cancel and every move that isn't a pull.
        return super.onTouchEvent(ev);
    }

    /**
     * Ends a refresh and puts the content back.
     */
    public void onLoadComplete() {
        mRefreshing = false;
        reset();
    }

    /**
     * Shared by a dropped pull and by onLoadComplete.
     */
    private void reset() {
        mProgress = 0;
        moveContent(0);
        if (mListener != null) {
            mListener.onProgress(0);
        }
    }

    private void moveContent(float offset) {
        // Only the first child moves; with no child, the pull is still reported but nothing
        // shifts.
        View child = getChildAt(0);
        if (child != null) {
            child.setTranslationY(offset);
        }
    }
}
