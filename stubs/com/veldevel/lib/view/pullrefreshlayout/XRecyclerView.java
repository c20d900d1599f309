// Stand-in for com.veldevel.lib.view.pullrefreshlayout.XRecyclerView from the maker's view
// library (not served): a RecyclerView that tells its enclosing PullRefreshLayout whether
// pull-down (refresh) and pull-up (load) are allowed for it; both are allowed by default.
package com.veldevel.lib.view.pullrefreshlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class XRecyclerView extends RecyclerView {

    boolean mRefresh = true;
    boolean mLoad = true;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefresh(boolean refresh) {
        mRefresh = refresh;
    }

    public void setLoad(boolean load) {
        mLoad = load;
    }
}
