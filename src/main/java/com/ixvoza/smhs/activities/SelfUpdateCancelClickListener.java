/*
 * Click listener that passes a click to SelfUpdateActivity.noClick, so this cancel path runs the
 * same handler as the no button; the ButterKnife base class drops quick repeat clicks.
 */
package com.ixvoza.smhs.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SelfUpdateCancelClickListener extends DebouncingOnClickListener {
  final SelfUpdateActivity$$ViewBinder binder;
  final SelfUpdateActivity activity;

  SelfUpdateCancelClickListener(
      SelfUpdateActivity$$ViewBinder binder,
      SelfUpdateActivity activity
  ) {
    this.binder = binder;
    this.activity = activity;
  }

  @Override public void doClick(
    View view
  ) {
    activity.noClick();
  }
}
