/*
 * Click listener that passes a click to SelfUpdateActivity.yesClick; the ButterKnife base class
 * drops repeat clicks that arrive in quick succession before calling doClick.
 */
package com.ixvoza.smhs.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SelfUpdateYesClickListener extends DebouncingOnClickListener {
  final SelfUpdateActivity$$ViewBinder binder;
  final SelfUpdateActivity activity;

  SelfUpdateYesClickListener(
      SelfUpdateActivity$$ViewBinder binder,
      SelfUpdateActivity activity
  ) {
    this.binder = binder;
    this.activity = activity;
  }

  @Override public void doClick(
    View view
  ) {
    activity.yesClick();
  }
}
