// Stand-in for com.veldevel.lib.view.pullrefreshlayout.XLinearLayout from the maker's view
// library (not served): a LinearLayout whose scroll offset (reported by its owner) decides
// whether the enclosing PullRefreshLayout may start a pull-down refresh.
package com.veldevel.lib.view.pullrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class XLinearLayout extends LinearLayout {

    public interface OnScrollChangeListener {
        int onGetScrollY();
    }

    OnScrollChangeListener mScrollChangeListener;

    public XLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollChangeListener(OnScrollChangeListener listener) {
        mScrollChangeListener = listener;
    }

    /** True when the content is scrolled to its top (or no listener tells otherwise). */
    boolean isAtTop() {
        return mScrollChangeListener == null || mScrollChangeListener.onGetScrollY() == 0;
    }
}
