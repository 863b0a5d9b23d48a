/*
 * TextWatcher that hands the current text to FeedbackActivity.sendOnTextChanged on every edit; its
 * before and after callbacks do nothing.
 */
package com.ixvoza.smhs.activities;

import android.text.Editable;
import android.text.TextWatcher;

class SendTextChangeWatcher implements TextWatcher {
  final FeedbackActivity$$ViewBinder binder;
  final FeedbackActivity activity;

  SendTextChangeWatcher(
      FeedbackActivity$$ViewBinder binder,
      FeedbackActivity activity
  ) {
    this.binder = binder;
    this.activity = activity;
  }

  @Override public void onTextChanged(
    CharSequence sequence,
    int start,
    int before,
    int count
  ) {
    // The start, before and count values are dropped, so the activity gets only the whole sequence
    // as it stands after the change.
    activity.sendOnTextChanged(sequence);
  }

  @Override public void beforeTextChanged(
    CharSequence sequence,
    int start,
    int count,
    int after
  ) {
  }

  @Override public void afterTextChanged(
    Editable editable
  ) {
  }
}
