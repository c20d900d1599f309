/*
 * Connects the ten view fields of a ChargeActivity to the views of its layout and later clears
 * them. ButterKnife.bind in the activity's initView reaches bind, and ButterKnife.unbind in its
 * onDestroy reaches unbind, so the fields are set only between those two calls. Each field's
 * resource id matches the id in its @Bind annotation on the activity.
 */
package com.selrilia.qlink.app.main.life.charge;

import android.view.View;

import butterknife.ButterKnife;

import com.selrilia.qlink.R;

public class ChargeActivity$$ViewBinder<T extends ChargeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of steps looks up a view by id in source and then casts it to the field's declared
   * type. The quoted string names the field so that a missing or wrongly typed view reports which
   * field failed.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
  View view;
    view = finder.findRequiredView(source, R.id.left_imbt, "field 'mLeftImbt'");
    target.mLeftImbt = finder.castView(view, R.id.left_imbt, "field 'mLeftImbt'");
    view = finder.findRequiredView(source, R.id.actionbar_title, "field 'mActionbarTitle'");
    target.mActionbarTitle = finder.castView(view, R.id.actionbar_title, "field 'mActionbarTitle'");
    view = finder.findRequiredView(source, R.id.right_imbt, "field 'mRightImbt'");
    target.mRightImbt = finder.castView(view, R.id.right_imbt, "field 'mRightImbt'");
    view = finder.findRequiredView(source, R.id.tv_title_robot, "field 'mTvTitleRobot'");
    target.mTvTitleRobot = finder.castView(view, R.id.tv_title_robot, "field 'mTvTitleRobot'");
    view = finder.findRequiredView(source, R.id.charge_iv, "field 'mChargeIv'");
    target.mChargeIv = finder.castView(view, R.id.charge_iv, "field 'mChargeIv'");
    view = finder.findRequiredView(source, R.id.charge_num_tv, "field 'mChargeNumTv'");
    target.mChargeNumTv = finder.castView(view, R.id.charge_num_tv, "field 'mChargeNumTv'");
    view = finder.findRequiredView(source, R.id.chargeInfo_tv, "field 'mChargeInfoTv'");
    target.mChargeInfoTv = finder.castView(view, R.id.chargeInfo_tv, "field 'mChargeInfoTv'");
    view = finder.findRequiredView(source, R.id.recordBar, "field 'mRecordBar'");
    target.mRecordBar = finder.castView(view, R.id.recordBar, "field 'mRecordBar'");
    view = finder.findRequiredView(source, R.id.charge_btn, "field 'mChargeBtn'");
    target.mChargeBtn = finder.castView(view, R.id.charge_btn, "field 'mChargeBtn'");
    view = finder.findRequiredView(source, R.id.ll_all, "field 'mLlAll'");
    target.mLlAll = finder.castView(view, R.id.ll_all, "field 'mLlAll'");
  }

  /**
   * Nulls the same ten fields that bind set. After this, the activity no longer holds its views,
   * and any field read returns null.
   */
  @Override public void unbind(T target) {
    target.mLeftImbt = null;
    target.mActionbarTitle = null;
    target.mRightImbt = null;
    target.mTvTitleRobot = null;
    target.mChargeIv = null;
    target.mChargeNumTv = null;
    target.mChargeInfoTv = null;
    target.mRecordBar = null;
    target.mChargeBtn = null;
    target.mLlAll = null;
  }
}
