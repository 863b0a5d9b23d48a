/*
 * Click listener that passes a click to SelfUpdateActivity.noClick; the ButterKnife base class
 * drops repeat clicks that arrive in quick succession before calling doClick.
 */
package com.ixvoza.smhs.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SelfUpdateNoClickListener extends DebouncingOnClickListener {
  final SelfUpdateActivity$$ViewBinder binder;
  final SelfUpdateActivity activity;

  SelfUpdateNoClickListener(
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
