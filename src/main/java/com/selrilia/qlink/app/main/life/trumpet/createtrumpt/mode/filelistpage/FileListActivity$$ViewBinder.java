/*
 * Finds the file list view and the pull-to-refresh layout by resource id in the given source and
 * stores them in the activity's two fields, and unbind sets both fields back to null.
 */
package com.selrilia.qlink.app.main.life.trumpet.createtrumpt.mode.filelistpage;

import android.view.View;

import butterknife.ButterKnife;

import com.selrilia.qlink.R;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;

public class FileListActivity$$ViewBinder<T extends FileListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.file_list, "field 'mXRecyclerView'");
    // castView casts the found view to the field's type, and the quoted field name is only used in
    // error messages when the lookup or the cast fails.
    target.mXRecyclerView = (XRecyclerView) finder.castView(view, R.id.file_list, "field 'mXRecyclerView'");
    view = finder.findRequiredView(source, R.id.refresh_file_list, "field 'mPullRefreshLayout'");
    target.mPullRefreshLayout = (PullRefreshLayout) finder.castView(view, R.id.refresh_file_list, "field 'mPullRefreshLayout'");
  }

  @Override public void unbind(T target) {
    // Unbinding drops the activity's references to both views, so nothing touches them after the
    // screen is gone.
    target.mXRecyclerView = null;
    target.mPullRefreshLayout = null;
  }
}
