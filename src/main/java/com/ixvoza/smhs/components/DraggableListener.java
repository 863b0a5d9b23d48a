/*
 * Drives drag-and-drop reordering for AdapterView grids. startDrag copies a child into a bitmap
 * shown in its own WindowManager window, drag moves that window with the finger, and stopDrag
 * either flies it to a target child with createFlyToAnimation or removes it at once. While the
 * drag hovers, setTempItemPosition records the item underneath and collapses any expanded spacer
 * when the target changes. The prepareModuleSpace methods then expand a spacer, or slide the
 * children in between and move the item in the ReorderingAdapter. The synchronized methods lock on
 * the instance to guard the shared drag and animation state.
 */
package com.ixvoza.smhs.components;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.animations.CollapseAnimation;
import com.ixvoza.smhs.animations.ExpandAnimation;
import com.ixvoza.smhs.utils.AdvLog;

import java.util.LinkedList;

public class DraggableListener {

  /**
   * Floating copy of the dragged item, added to the WindowManager; a non-null value is what
   * isDragging reports as an active drag.
   */
  private ImageView mDraggedView;
  /**
   * Touch point inside the dragged item. It is scaled by DRAG_ZOOM_FACTOR when placing the window,
   * so the finger keeps the same relative spot on the enlarged copy.
   */
  private Point mDragOffset;
  private Context mContext;
  public static final int FLYBACK_ANIM_DURATION = 300;
  /**
   * The floating copy is 10% larger than the item, and the drag offset grows by the same factor.
   */
  public final static float DRAG_ZOOM_FACTOR = 1.1f;
  /**
   * Adapter position currently under the drag; -1 when nothing is hovered and null after reset.
   */
  private Integer mItemUnderIndex;
  // always read/write with synch.
  private ScrollableAdapterView.HoverType mItemUnderHoverType;
  protected Handler mHandler;

  /**
   * In the index-based prepareModuleSpace this is 0 for the spacer above and anything else for the
   * spacer under. In the reordering variant it holds the target position and blocks further moves
   * until that move is committed.
   */
  private Integer mAnimationPosition;

  /**
   * Child whose spacer was expanded; abortInsertion hides that spacer again and then forgets the
   * view.
   */
  private View mAnimatingView;

  protected int mTranslateAnimationDuration;

  /**
   * Per-row delay in ms, multiplied by the row's on-screen index to stagger the slide animations.
   */
  protected int mTranslateAnimationOffset;

  public DraggableListener(Context _context) {
    this.mContext = _context;
    // A Handler with no arguments binds to the constructing thread's Looper, so posted reorder
    // work runs on that thread.
    this.mHandler = new Handler();
    this.mTranslateAnimationDuration = 250;
    this.mTranslateAnimationOffset = 50;
  }

  /**
   * Collapses the pending spacer whenever hover is true or the target changes. For example, moving
   * from (3, AFTER) to (3, BEFORE) aborts, but a repeated (3, AFTER) with hover false keeps the
   * spacer open.
   */
  public synchronized void setTempItemPosition(int position, boolean hover, ScrollableAdapterView.HoverType hoverType) {
    // when position overrides current (insertion has not started and is not in progress)
    if (hover ||
            position != mItemUnderIndex || hoverType != mItemUnderHoverType) {
      AdvLog.i("Aborting from setTempItemPosition " + position + ", " + hover + ", " + hoverType);
      abortInsertion();
    }
    this.mItemUnderIndex = position;
    this.mItemUnderHoverType = hoverType;
  }

  public View getDraggedView() {
    return mDraggedView;
  }

  /**
   * Move the dragged view so that it follows the touch point (x,y).
   *
   * @param x - touch x coordinate
   * @param y - touch y coordinate
   */
  public void drag(int x, int y) {
    // Does nothing when no drag is active. Example: offset (50,20) and touch (300,400) place the
    // window at (245,378).
    if (mDraggedView != null) {
      updateView(null, mDraggedView, x - (int) (mDragOffset.x * DRAG_ZOOM_FACTOR),
              y - (int) (mDragOffset.y * DRAG_ZOOM_FACTOR));
    }
  }

  /**
   * Predicts the floating view's bounds for a touch point without moving it, using the view's
   * current size; returns null when not dragging.
   */
  public Rect getRect(int x, int y) {
    Rect rect = null;
    if (mDraggedView != null) {
      rect = new Rect();
      rect.left = x - (int) (mDragOffset.x * DRAG_ZOOM_FACTOR);
      rect.top = y - (int) (mDragOffset.y * DRAG_ZOOM_FACTOR);
      rect.right = rect.left + mDraggedView.getWidth();
      rect.bottom = rect.top + mDraggedView.getHeight();
    }
    return rect;
  }

  @SuppressLint("NewApi")
  private boolean updateView(Animator legacyAnimator, View view, int x, int y) {
    boolean result = true;
    try {
      WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();
      layoutParams.x = x;
      layoutParams.y = y;
      WindowManager mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
      mWindowManager.updateViewLayout(view, layoutParams);
    } catch (Throwable t) {
      if (legacyAnimator != null) {
        legacyAnimator.cancel();
      }
      result = false;
    }
    return result;
  }

  public synchronized void startDrag(int from, AdapterView<?> grid, int itemIndex, Point hoverPosition,
                                     Point offset) {
    // Clears any leftover floating view with no animation, because a null source skips the
    // fly-back branch.
    stopDrag(grid, null, -1, false);
    AdvLog.i("DRAWING: Taking bitmap from item: " + itemIndex);
    // Child indices are relative to the first visible row: item 12 with row 8 first visible is
    // child 4. An off-screen item gives null, and no drag starts.
    View viewToBeDragged = grid.getChildAt(itemIndex - grid.getFirstVisiblePosition());

    if (viewToBeDragged != null) {
      viewToBeDragged.setDrawingCacheEnabled(true);
      this.mDragOffset = offset;
      this.mItemUnderIndex = -1;

      // copy the drawing cache before it is released
      Bitmap bitmap = Bitmap.createBitmap(viewToBeDragged.getDrawingCache());
      viewToBeDragged.setDrawingCacheEnabled(false);

      WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
      mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
      // Same offset rule as drag, so the window appears exactly where the next drag call would put
      // it.
      mWindowParams.x = hoverPosition.x - (int) (this.mDragOffset.x * DRAG_ZOOM_FACTOR);
      mWindowParams.y = hoverPosition.y - (int) (this.mDragOffset.y * DRAG_ZOOM_FACTOR);

      // A 200x100 snapshot gives a 220x110 window; CENTER_CROP fills that window with the bitmap.
      mWindowParams.height = (int) (bitmap.getHeight() * DRAG_ZOOM_FACTOR);
      mWindowParams.width = (int) (bitmap.getWidth() * DRAG_ZOOM_FACTOR);
      mWindowParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
              | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
              | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
              | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
              | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE; // allows to touch behind

      mWindowParams.format = PixelFormat.TRANSLUCENT;
      // Disables the system window animation, so the window appears and disappears without one.
      mWindowParams.windowAnimations = 0;

      ImageView draggedView = new ImageView(mContext);
      draggedView.setImageBitmap(bitmap);
      draggedView.setBackgroundResource(R.drawable.dash_drag_shadow);
      // 180 of 255 is also the starting alpha that the fly-back fades down to zero.
      draggedView.setAlpha(180); // semi-transparent
      draggedView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      WindowManager mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
      mWindowManager.addView(draggedView, mWindowParams);
      this.mDraggedView = draggedView;
    }
  }

  /**
   * The view will fly back into it's position with an animation.
   */
  @SuppressLint("NewApi")
  public synchronized void stopDrag(AdapterView<?> grid, AdapterView<?> from, int position, boolean isToViewPager) {
    boolean viewRemoved = false;
    this.mItemUnderIndex = -1;

    // The fly-back runs only for a valid drop position in a ScrollableAdapterView while a drag is
    // active; every other case falls through to immediate removal below.
    if (from instanceof ScrollableAdapterView && position >= 0
            && this.mDraggedView != null) {
      // Marks the window as owned by the animator, which removes it when the animation ends or is
      // cancelled.
      viewRemoved = true;

      Point childCoordinates = ((ScrollableAdapterView) from)
              .getChildCoordinates(position, false, DRAG_ZOOM_FACTOR);


      if (!isToViewPager) {
        if (grid instanceof ScrollableAdapterView && grid != from) {

          Adapter fromAdapter = from.getAdapter();
          Adapter toAdapter = grid.getAdapter();

          if (fromAdapter instanceof ReorderingAdapter &&
                  toAdapter instanceof ReorderingAdapter) {

            // Page types differ when dropping across pager pages. Moving from type 1 to type 2
            // gives -1, so the target shifts one display width left, e.g. x 200 becomes 200-1080
            // on a 1080-pixel screen.
            int pageDifference = ((ReorderingAdapter) fromAdapter).getPageType()
                    - ((ReorderingAdapter) toAdapter).getPageType();

            // take into account screen hard border only for ViewPager pages.
            if (pageDifference < 0) {
              WindowManager wm =
                      (WindowManager) grid.getContext().getSystemService(Context.WINDOW_SERVICE);
              Display display = wm.getDefaultDisplay();
              Point size = new Point();
              display.getSize(size);
              childCoordinates.x -= size.x;

            } else if (pageDifference > 0) {
              WindowManager wm =
                      (WindowManager) grid.getContext().getSystemService(Context.WINDOW_SERVICE);
              Display display = wm.getDefaultDisplay();
              Point size = new Point();
              display.getSize(size);
              childCoordinates.x += size.x;
            }
          }
        }
      }

      // createFlyToAnimation clears mDraggedView, so the removal block below finds null and leaves
      // the window to the animator.
      Animator anim = createFlyToAnimation(childCoordinates.x, childCoordinates.y, true, null);
      AdvLog.i("DRAG stopped!");
      abortInsertion();
      anim.start();
    }

    // Used when there is no fly-back: the window is removed synchronously and the bitmap reference
    // dropped.
    if (this.mDraggedView != null) {
      if (!viewRemoved) {
        WindowManager wm =
                (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.removeView(this.mDraggedView);
        this.mDraggedView.setImageDrawable(null);
      }
      this.mDraggedView = null;
    }
  }

  /**
   * The view will fly back into its position with an animation.
   */
  @SuppressLint("NewApi")
  public Animator createFlyToAnimation(int toX, int toY, boolean changeAlpha, Runnable onEndRun) {
    // Requires an active drag. It takes the view out of mDraggedView, so from here on only the
    // animator's listener removes the window.
    final ImageView view = this.mDraggedView;
    this.mDraggedView = null;
    final Runnable runOnEnd = onEndRun;
    final int startX = ((WindowManager.LayoutParams) view.getLayoutParams()).x;
    final int startY = ((WindowManager.LayoutParams) view.getLayoutParams()).y;
    final float dx = toX - startX;
    final float dy = toY - startY;

    final boolean alpha = changeAlpha;

    final ValueAnimator anim = new ValueAnimator();
    // Set animation properties.
    anim.setFloatValues(0f, 1f);
    // The animated value runs from 0 to 1 and is used as the fraction travelled. From x 100 to 400
    // at 0.5 gives 250, and alpha becomes 180*(1-0.5)=90 when fading.
    final ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        Float val = (Float) animation.getAnimatedValue();
        // can be interpreted as fraction passed
        int nextX = startX + (int) (dx * val);
        int nextY = startY + (int) (dy * val);
        if (alpha) {
          view.setAlpha((int) (((1 - val)) * 180));
        }
        // If updateView fails it has already cancelled this animator, which makes the cancel
        // listener remove the window.
        if (updateView(anim, view, nextX, nextY)) {
          view.invalidate();
        }
      }
    };
    anim.setDuration(FLYBACK_ANIM_DURATION);
    anim.addListener(new Animator.AnimatorListener() {

      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // The caller's callback runs before the window is removed.
        if (runOnEnd != null) {
          runOnEnd.run();
        }
        removeView();
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        removeView();
      }

      // ValueAnimator.cancel reports both cancel and end, so this can run twice; errors from
      // removing an already-removed view are swallowed.
      public void removeView() {
        WindowManager wm =
                (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        try {
          wm.removeView(view);
          view.setImageDrawable(null);
        } catch (Throwable t) {
        }
      }
    });
    anim.addUpdateListener(listener);
    return anim;
  }

  /**
   * Drops the window without animation and clears drag and insertion state. mItemUnderIndex stays
   * null until setTempItemPosition, startDrag or stopDrag sets it again.
   */
  public void reset(AdapterView<?> parent) {
    this.stopDrag(parent, null, -1, false);
    this.mDragOffset = null;
    this.mAnimationPosition = null;
    this.mItemUnderIndex = null;
  }

  /**
   * Ignores negative indices. Otherwise it remembers the child and side, then animates that spacer
   * open if shouldExpand allows it.
   */
  public synchronized void prepareModuleSpace(
          final AdapterView<?> adapterView, int index, int animationPosition) {
    if (index > -1) {
      this.mItemUnderIndex = index;
      AdvLog.i("PREPARING SPACE for item space [" + index + "]");
      this.mAnimationPosition = animationPosition;
      this.mAnimatingView =
              adapterView.getChildAt(index - adapterView.getFirstVisiblePosition());
      if (this.mAnimatingView == null) {
        AdvLog.d("Animating view not found! item under index = " + index);
      } else {
        if (shouldExpand(this.mAnimatingView, mAnimationPosition)) {
          this.mAnimatingView.startAnimation(
                  new ExpandAnimation(this.mAnimatingView, 200, mAnimationPosition));
        }
      }
    } else {
      AdvLog.d("NOT PREPARING: index: [" + index + "]");
    }
  }

  /**
   * True when the chosen spacer exists and is hidden or still collapsing, so a collapse in
   * progress can be turned back into an expansion.
   */
  public boolean shouldExpand(View view, int animationPosition) {
    int id;
    if (animationPosition == 0) {
      id = R.id.dashboard_spacer_above;
    } else {
      id = R.id.dashboard_spacer_under;
    }
    View spacer = view.findViewById(id);
    Animation anim = (spacer == null ? null : spacer.getAnimation());
    return (spacer != null &&
            (spacer.getVisibility() == View.GONE || anim instanceof CollapseAnimation));
  }

  /**
   * Marks every adapter item visible again but hides spacers only on children currently on screen.
   * It clears mAnimationPosition while leaving mAnimatingView set.
   */
  public synchronized void resetAnimations(final AdapterView<?> adapterView) {
    AdvLog.d("RESETting animations.");
    if (adapterView != null) {
      Adapter adapter = adapterView.getAdapter();

      if (adapter instanceof ReorderingAdapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
          ((ReorderingAdapter) adapter).setItemVisibility(i, true);

          if (i >= adapterView.getFirstVisiblePosition()) {
            if (i <= adapterView.getLastVisiblePosition()) {
              try {
                View child = adapterView.getChildAt(i - adapterView.getFirstVisiblePosition());
                if (child != null) {
                  View v = child.findViewById(R.id.dashboard_spacer_under);

                  if (v != null) {
                    if (v.getVisibility() != View.GONE) {
                      v.setVisibility(View.GONE);
                    }
                  }

                  v = child.findViewById(R.id.dashboard_spacer_above);

                  if (v != null) {
                    if (v.getVisibility() != View.GONE) {
                      v.setVisibility(View.GONE);
                    }
                  }
                }
              } catch (Throwable t) {
              }
            }
          }
        }
      }
    }

    this.mAnimationPosition = null;

    AdvLog.d("RESET animations end.");
  }

  public synchronized void abortInsertion() {
    this.abortInsertion(this.mAnimatingView, this.mAnimationPosition);
    this.mAnimatingView = null;
    this.mAnimationPosition = null;
  }

  /**
   * Hides the chosen spacer at once through its visibility, without animation; a null view or side
   * does nothing.
   */
  public synchronized void abortInsertion(View view,
                                          Integer animationPosition) {
    AdvLog.w("ABORTING insertion. Shrink animation start on position "
            + animationPosition + ", " + view);
    if (animationPosition != null && view != null) {
      int spacerId =
              ((animationPosition == 0) ? R.id.dashboard_spacer_above
                      : R.id.dashboard_spacer_under);
      View spacer = view.findViewById(spacerId);

      if (spacer != null) {
        if (spacer.getVisibility() != View.GONE) {
          spacer.setVisibility(View.GONE);
        }
      }
    }
  }

  public final synchronized boolean isDragging() {
    return this.mDraggedView != null;
  }

  public final Integer getAnimationPosition() {
    return mAnimationPosition;
  }

  /**
   * Needs mItemUnderIndex to be set. It acts only when a target is hovered, no move is pending and
   * the target is not the dragged item. Storing the target in mAnimationPosition blocks repeat
   * calls until the posted work commits the move.
   */
  public void prepareModuleSpace(final AdapterView<?> adapterView, final ReorderingAdapter reorderingAdapter,
                                 final int draggedItemPosition) {
    if (mItemUnderIndex > -1 &&
            mAnimationPosition == null && mItemUnderIndex != draggedItemPosition) {
      final int itemUnderPosition = mItemUnderIndex;
      AdvLog.d("PREPARING SPACE for item space [" + mItemUnderIndex + "]");
      mAnimationPosition = itemUnderPosition;

      mHandler.post(new Runnable() {
        @Override
        public void run() {
          try {
            // index of the first item in list that is present in models (maybe displayed)
            final int firstVisiblePos = adapterView.getFirstVisiblePosition();


            final LinkedList<View> childrenAnimated = new LinkedList<View>();
            // counts finished animations and applies the move once all started ones have ended
            Animation.AnimationListener listener = new Animation.AnimationListener() {
              int counter = 0;
              int animStarted = 0;

              public void onAnimationEnd(Animation animation) {
                counter++;

                // Runs once the finished count catches up with the started count. It then moves
                // the dragged item to the target slot in the adapter, commits, clears the pending
                // flag and the fill-after offsets, and reloads.
                if (counter >= animStarted) {
                  reorderingAdapter.setItemVisibility(draggedItemPosition, true);
                  reorderingAdapter.setItemVisibility(itemUnderPosition, false);
                  Object draggedItem = reorderingAdapter.removeItem(draggedItemPosition, false);
                  reorderingAdapter.addItem(itemUnderPosition, draggedItem, false);

                  reorderingAdapter.commitChanges();
                  mAnimationPosition = null;
                  for (View item : childrenAnimated) {
                    item.clearAnimation();
                  }
                  reorderingAdapter.reload(true);
                }
              }

              public void onAnimationRepeat(Animation animation) {
              }

              public void onAnimationStart(Animation animation) {
                animStarted++;
              }
            };
            Interpolator interpolator = new AccelerateDecelerateInterpolator();

            // With dragged 2 and target 5, loop rows 2 to 4 slide the children of rows 3, 4 and 5
            // back one slot. With dragged 5 and target 2, the children of rows 2, 3 and 4 slide
            // forward one slot.
            boolean isDraggingGreater = (draggedItemPosition < itemUnderPosition);

            int lowerBound = (isDraggingGreater ? draggedItemPosition
                    : itemUnderPosition);

            int upperBound = (isDraggingGreater ? (itemUnderPosition) : draggedItemPosition);

            for (int i = lowerBound; i < upperBound; i++) {
              int currentPosition = i - firstVisiblePos;
              // Rows scrolled above the first visible one have no child view to move.
              if (currentPosition < 0) {
                continue;
              }
              View toView =
                      adapterView.getChildAt(isDraggingGreater ? currentPosition : currentPosition + 1);
              View fromView =
                      adapterView.getChildAt(isDraggingGreater ? currentPosition + 1 : currentPosition);
              // The slot a row moves to is measured from the neighbouring child's position; a
              // missing neighbour skips that row.
              if (toView == null || fromView == null) {
                continue;
              }
              int toXDelta = toView.getLeft() - fromView.getLeft();
              int toYDelta = toView.getTop() - fromView.getTop();

              Animation translation =
                      new TranslateAnimation(0, toXDelta, 0, toYDelta);
              translation.setInterpolator(interpolator);
              translation.setDuration(mTranslateAnimationDuration);
              // With a 50 ms step, the child at on-screen index 3 starts 150 ms later.
              translation.setStartOffset(mTranslateAnimationOffset * currentPosition);
              translation.setAnimationListener(listener);
              // Keeps each child drawn at its new slot until clearAnimation runs after the adapter
              // commit.
              translation.setFillAfter(true);

              fromView.setAnimation(translation);

              childrenAnimated.add(fromView);
            }

            // Animations are only attached in the loop above and started here, so none starts
            // before all of them are collected.
            for (View childAnimated : childrenAnimated) {
              childAnimated.startAnimation(childAnimated.getAnimation());
            }
          } catch (IndexOutOfBoundsException e) {
          }
        }
      });
    } else {
      AdvLog.d("NOT PREPARING: index: [" + mItemUnderIndex + "], dragged: " + draggedItemPosition
              + ", animationPos: " + mAnimationPosition);
    }
  }

  public int getItemUnderIndex() {
    return mItemUnderIndex;
  }

}
