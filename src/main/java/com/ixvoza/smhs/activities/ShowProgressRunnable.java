/*
 * Runnable that shows the host activity's actionBar field when it runs.
 */
package com.ixvoza.smhs.activities;

class ShowProgressRunnable implements Runnable {
  final HostActivity activity;

  ShowProgressRunnable(HostActivity activity) {
    this.activity = activity;
  }

  @Override public void run() {
    activity.actionBar.show();
  }
}
