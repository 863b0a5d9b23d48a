/*
 * Click listener that passes a click to FeedbackActivity.doneClick; the ButterKnife base class
 * drops repeat clicks that arrive in quick succession before calling doClick.
 */
package com.ixvoza.smhs.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class DoneFeedbackClickListener extends DebouncingOnClickListener {
  final FeedbackActivity$$ViewBinder binder;
  final FeedbackActivity activity;

  DoneFeedbackClickListener(
      FeedbackActivity$$ViewBinder binder,
      FeedbackActivity activity
  ) {
    this.binder = binder;
    this.activity = activity;
  }

  @Override public void doClick(
    View view
  ) {
    activity.doneClick();
  }
}
