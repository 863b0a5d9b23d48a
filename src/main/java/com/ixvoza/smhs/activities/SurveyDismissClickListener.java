package com.ixvoza.smhs.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Calls dismissClick, with ButterKnife debouncing the clicks.
 */
class SurveyDismissClickListener extends DebouncingOnClickListener {
  final SurveyActivity$$ViewBinder binder;
  final SurveyActivity activity;

  SurveyDismissClickListener(
      SurveyActivity$$ViewBinder binder,
      SurveyActivity activity
  ) {
    this.binder = binder;
    this.activity = activity;
  }

  @Override public void doClick(
    View view
  ) {
    activity.dismissClick();
  }
}
