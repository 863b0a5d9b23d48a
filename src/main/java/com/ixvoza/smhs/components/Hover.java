/*
 * Timer task that fires a hover callback once the drag point has stayed within a threshold
 * distance for 200 ms. start records the point and schedules this same task once on a
 * single-thread executor, and stop removes it from the queue. checkHover tells whether a new point
 * is still within the threshold and moves the recorded point when it is not. When run, it calls
 * onDashHoverComplete for HOVER_DASH or onPageHoverComplete with the stored position, on the
 * executor's thread.
 */
package com.ixvoza.smhs.components;

import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Hover extends TimerTask {

  public static final int HOVER_PAGE = 0;
  public static final int HOVER_DASH = 1;

  int checkY = Integer.MIN_VALUE;
  int checkX = Integer.MIN_VALUE;

  private final int HOVER_DURATION = 200;

  private final int mHoverThreshold;

  /**
   * Squared threshold, so distances are compared without a square root.
   */
  private final int mSquareHoverThreshold;

  private ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor;

  private boolean started;

  private HoverListenerInterface mListener;

  private DraggableViewPager.PageHoverPosition mPageHoverPosition;

  int mHoverType;

  public Hover(final int threshold,
               final int type,
               HoverListenerInterface listener) {
    this.mHoverThreshold = threshold;
    this.mSquareHoverThreshold = threshold * threshold;
    this.mScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
    this.mHoverType = type;
    this.mListener = listener;
  }

  @Override
  public void run() {
    // Clears the started flag, so a later stop does not try to remove a task that has already run.
    stop();
    if (this.mListener != null) {
      if (mHoverType == HOVER_DASH) {
        this.mListener.onDashHoverComplete();
      } else {
        this.mListener.onPageHoverComplete(this.mPageHoverPosition);
      }
    }
  }

  @Override
  public boolean equals(Object o) {
    return true;
  }

  public boolean checkHover(int currentX, int currentY) {
    int xdiff = Math.abs(currentX - checkX);
    int ydiff = Math.abs(currentY - checkY);

    boolean result = true;

    int squareDiff = xdiff * xdiff + ydiff * ydiff;

    // With threshold 10 (squared 100), a move of (6,8) gives exactly 100 and still counts as
    // hovering. A move of (6,9) gives 117, which re-centres the point and returns false.
    if (squareDiff > mSquareHoverThreshold) {
      synchronized (this) {
        checkX = currentX;
        checkY = currentY;
      }
      result = false;
    }

    return result;
  }

  public synchronized void start(final int dragX, final int dragY, DraggableViewPager.PageHoverPosition hoverPosition) {
    // Removes any pending run of this task before scheduling it again, so at most one run is
    // queued.
    stop();
    this.checkX = dragX;
    this.checkY = dragY;
    this.started = true;
    this.mPageHoverPosition = hoverPosition;
    this.mScheduledThreadPoolExecutor
            .schedule(this, HOVER_DURATION, TimeUnit.MILLISECONDS);
  }

  public synchronized void stop() {
    if (this.started) {
      this.started = false;
      this.mScheduledThreadPoolExecutor.remove(this);
    }
  }

  public synchronized void reset() {
    this.checkX = Integer.MIN_VALUE;
    this.checkY = Integer.MIN_VALUE;
  }

}
