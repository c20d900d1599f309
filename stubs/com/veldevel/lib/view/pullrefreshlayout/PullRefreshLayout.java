// Stand-in for com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout from the maker's view
// library (not served): a container around an XRecyclerView or XLinearLayout. Pulling down at
// the top of the content calls OnRefreshListener.onRefresh, pulling up at the bottom calls
// OnLoadListener.onLoad; the spinner stays until stopRefreshAndLoad().
package com.veldevel.lib.view.pullrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class PullRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private OnRefreshListener mRefreshListener;
    private OnLoadListener mLoadListener;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mNoMore;

    private ProgressBar mHeaderView;
    private ProgressBar mFooterView;
    private final int mTouchSlop;
    private final int mTriggerDistance;
    private float mDownY;
    private int mPullState = PULL_NONE;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) (48 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        mHeaderView = new ProgressBar(getContext());
        mHeaderView.setVisibility(View.GONE);
        addView(mHeaderView, new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        mFooterView = new ProgressBar(getContext());
        mFooterView.setVisibility(View.GONE);
        addView(mFooterView, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mLoadListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** true: pull-up no longer loads; false: it loads again. */
    public void setNoMore(boolean noMore) {
        mNoMore = noMore;
    }

    /** Starts a refresh from code (posted), showing the spinner when showHeader is set. */
    public void postRefresh(final boolean showHeader) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mRefreshListener == null) {
                    return;
                }
                mRefreshing = true;
                if (showHeader && mHeaderView != null) {
                    mHeaderView.setVisibility(View.VISIBLE);
                }
                mRefreshListener.onRefresh();
            }
        });
    }

    /** Ends both a refresh and a load. */
    public void stopRefreshAndLoad() {
        mRefreshing = false;
        mLoading = false;
        if (mHeaderView != null) {
            mHeaderView.setVisibility(View.GONE);
            mFooterView.setVisibility(View.GONE);
        }
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPullState = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                if (dy > mTouchSlop && canRefresh()) {
                    mPullState = PULL_DOWN;
                } else if (dy < -mTouchSlop && canLoad()) {
                    mPullState = PULL_UP;
                }
                break;
            default:
                break;
        }
        return mPullState != PULL_NONE || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getContentView();
        if (content == null) {
            return super.onTouchEvent(event);
        }
        float offset = (event.getY() - mDownY) / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPullState == PULL_NONE) {
                    if (offset * 2 > mTouchSlop && canRefresh()) {
                        mPullState = PULL_DOWN;
                    } else if (offset * 2 < -mTouchSlop && canLoad()) {
                        mPullState = PULL_UP;
                    }
                }
                if (mPullState == PULL_DOWN) {
                    content.setTranslationY(Math.max(0, offset));
                } else if (mPullState == PULL_UP) {
                    content.setTranslationY(Math.min(0, offset));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                content.setTranslationY(0);
                boolean released = event.getActionMasked() == MotionEvent.ACTION_UP;
                if (released && mPullState == PULL_DOWN && offset >= mTriggerDistance) {
                    mRefreshing = true;
                    mHeaderView.setVisibility(View.VISIBLE);
                    mRefreshListener.onRefresh();
                } else if (released && mPullState == PULL_UP && -offset >= mTriggerDistance) {
                    mLoading = true;
                    mFooterView.setVisibility(View.VISIBLE);
                    mLoadListener.onLoad();
                }
                mPullState = PULL_NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private boolean canRefresh() {
        if (mRefreshListener == null || mRefreshing || mLoading) {
            return false;
        }
        View content = getContentView();
        if (content instanceof XRecyclerView) {
            return ((XRecyclerView) content).mRefresh && !content.canScrollVertically(-1);
        } else if (content instanceof XLinearLayout) {
            return ((XLinearLayout) content).isAtTop();
        }
        return content != null && !content.canScrollVertically(-1);
    }

    private boolean canLoad() {
        if (mLoadListener == null || mNoMore || mRefreshing || mLoading) {
            return false;
        }
        View content = getContentView();
        if (content instanceof XRecyclerView) {
            return ((XRecyclerView) content).mLoad && !content.canScrollVertically(1);
        }
        return content != null && !content.canScrollVertically(1);
    }

    /** The XRecyclerView or XLinearLayout inside, else the first child. */
    private View getContentView() {
        if (getChildCount() == 0) {
            return null;
        }
        View first = getChildAt(0);
        View found = findContent(first);
        return found != null ? found : first;
    }

    private static View findContent(View view) {
        if (view instanceof XRecyclerView || view instanceof XLinearLayout) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findContent(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
