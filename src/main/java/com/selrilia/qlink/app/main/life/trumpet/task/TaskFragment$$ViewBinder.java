/*
 * Attaches the task fragment's five view fields to its layout. bind looks up each required view by
 * id in the source, casts it into the matching field, and passes the field name to use in the
 * error raised when a view is missing. unbind sets all five fields back to null.
 */
package com.selrilia.qlink.app.main.life.trumpet.task;

import android.view.View;

import butterknife.ButterKnife;

import com.selrilia.qlink.R;

public class TaskFragment$$ViewBinder<T extends TaskFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.task_list, "field 'mTaskList'");
    target.mTaskList = finder.castView(view, R.id.task_list, "field 'mTaskList'");
    view = finder.findRequiredView(source, R.id.refresh_task, "field 'mRefreshTask'");
    target.mRefreshTask = finder.castView(view, R.id.refresh_task, "field 'mRefreshTask'");
    view = finder.findRequiredView(source, R.id.no_image, "field 'mNullImg'");
    target.mNullImg = finder.castView(view, R.id.no_image, "field 'mNullImg'");
    view = finder.findRequiredView(source, R.id.text_null, "field 'mNullText'");
    target.mNullText = finder.castView(view, R.id.text_null, "field 'mNullText'");
    view = finder.findRequiredView(source, R.id.horn_list_null, "field 'mNullLayout'");
    target.mNullLayout = finder.castView(view, R.id.horn_list_null, "field 'mNullLayout'");
  }

  @Override
  public void unbind(T target) {
    // After this every getter of the fragment returns null, and the null checks in the fragment
    // and presenter rely on that.
    target.mTaskList = null;
    target.mRefreshTask = null;
    target.mNullImg = null;
    target.mNullText = null;
    target.mNullLayout = null;
  }
}
