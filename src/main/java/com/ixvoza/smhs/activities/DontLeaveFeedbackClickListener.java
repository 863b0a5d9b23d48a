/*
 * Click listener that passes a click to FeedbackActivity.dontLeaveFeedback; the ButterKnife base
 * class drops repeat clicks that arrive in quick succession before calling doClick.
 */
package com.ixvoza.smhs.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class DontLeaveFeedbackClickListener extends DebouncingOnClickListener {
  final FeedbackActivity$$ViewBinder binder;
  final FeedbackActivity activity;

  DontLeaveFeedbackClickListener(
      FeedbackActivity$$ViewBinder binder,
      FeedbackActivity activity
  ) {
    this.binder = binder;
    this.activity = activity;
  }

  @Override public void doClick(
    View view
  ) {
    activity.dontLeaveFeedback();
  }
}
