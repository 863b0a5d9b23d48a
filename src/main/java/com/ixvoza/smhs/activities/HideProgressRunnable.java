/*
 * Runnable that hides the host activity's actionBar field when it runs.
 */
package com.ixvoza.smhs.activities;

class HideProgressRunnable implements Runnable {
  final HostActivity activity;

  HideProgressRunnable(HostActivity activity) {
    this.activity = activity;
  }

  @Override public void run() {
    activity.actionBar.hide();
  }
}
