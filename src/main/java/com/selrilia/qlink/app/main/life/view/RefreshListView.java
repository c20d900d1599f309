/*
 * Adds pull-to-refresh and load-more to a ListView through one listener. onTouchEvent records
 * where a press starts while the first row is showing. If the finger lifts more than PULL_DISTANCE
 * pixels lower, it shows the header and calls onRefresh. onScrollStateChanged shows the footer and
 * calls onLoadMore when scrolling stops on the last row. mRefreshing and mLoading block repeat
 * calls until the owner calls hideHeaderView or hideFooterView once its work is done.
 */
package com.selrilia.qlink.app.main.life.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrilia.qlink.R;

/**
 * A list with a header row shown while it refreshes (pulled down at its top) and a footer row
 * shown while it loads more (scrolled to its end). The header is row 0 of the list.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Raw pixels, not scaled for screen density.
     */
    private static final int PULL_DISTANCE = 150;
    private final TextView mHeader;
    private final TextView mFooter;
    private OnRefreshListener mListener;
    /**
     * -1 means no pull is being tracked; any real start position is 0 or more.
     */
    private float mStartY = -1;
    private boolean mRefreshing;
    private boolean mLoading;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = row(context, R.string.refreshing);
        mFooter = row(context, R.string.loading_more);
        // Header and footer are added as non-selectable rows, before any adapter can be set, so
        // they sit at the list's first and last positions.
        addHeaderView(mHeader, null, false);
        addFooterView(mFooter, null, false);
        // Both rows stay in the list but are GONE, taking no space until a refresh or load shows
        // them.
        hideHeaderView();
        hideFooterView();
        setOnScrollListener(this);
    }

    private TextView row(Context context, int text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 24, 0, 24);
        return view;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void hideHeaderView() {
        mRefreshing = false;
        mHeader.setVisibility(View.GONE);
    }

    public void hideFooterView() {
        mLoading = false;
        mFooter.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press made while row 0 is showing can become a pull. Anywhere else, -1
                // disables the check on release.
                mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // Only the start and end points count, not the path between them. For example,
                // pressing at y=100 and lifting at y=300 is a 200 px pull, which refreshes; a 150
                // px pull does not.
                if (mStartY >= 0 && ev.getY() - mStartY > PULL_DISTANCE && !mRefreshing && mListener != null) {
                    mRefreshing = true;
                    mHeader.setVisibility(View.VISIBLE);
                    mListener.onRefresh();
                }
                mStartY = -1;
                break;
        }
        // Every event still reaches the normal ListView handling, so ordinary scrolling and
        // flinging keep working alongside the pull check.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so reaching the last position means the footer
        // row is showing. The size test skips load-more when only those two rows exist, for
        // example a count of 2 with no data.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1
                && getCount() > getHeaderViewsCount() + getFooterViewsCount() && !mLoading && mListener != null) {
            mLoading = true;
            mFooter.setVisibility(View.VISIBLE);
            mListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
