/*
 * Extends ListView so the list can be pulled past its first or last row, and so it can act as the
 * source and target of a drag-and-drop reorder. An outside controller drives the drag through the
 * ScrollableAdapterView and MoveableAdapterView methods. The touch handlers turn finger travel at
 * either end into mOverscrollStrength, which drawChild uses to shift every child. Hover callbacks
 * open a spacer above or under one row and record the hovered position and side, and the finger-up
 * callbacks use that side to pick the insertion index they pass to a ReorderingAdapter. Most of
 * the drag methods do nothing when the adapter is not a ReorderingAdapter.
 */
package com.ixvoza.smhs.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.animations.CollapseAnimation;
import com.ixvoza.smhs.animations.ExpandAnimation;
import com.ixvoza.smhs.utils.AdvLog;

public class DraggableListView extends ListView implements ScrollableAdapterView, MoveableAdapterView {

    private VerticalScroller mListScroller;
    /**
     * Raw screen Y used as the pull baseline; set on down, moved along with the finger while the
     * list scrolls normally, and reset to 0 on up or cancel.
     */
    private int mDownY;
    private int mDeltaY;
    /**
     * Pull distance in raw pixels, positive when pulling down at the top and negative when pulling
     * up at the bottom; 0 means children draw unshifted.
     */
    private int mOverscrollStrength;
    /**
     * Adapter position of the row whose spacer was last opened; set to -2 after a drop or reset.
     */
    private int lastHoveredPos;
    /**
     * Side of the last opened spacer; a drop inserts at lastHoveredPos when true and at
     * lastHoveredPos + 1 when false.
     */
    private boolean lastHoveredAbove;
    private boolean lastHoverFromInside;

    /**
     * Reused by myPointToPosition so the per-child hit test allocates nothing.
     */
    private Rect mRect = new Rect();

    public DraggableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListScroller = new VerticalScroller(getContext(), this);
        // Returning true consumes the long press so the list does no default long-click handling.
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return true;
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // Turns off the platform overscroll effect and fading edges, so the only visible pull is
        // the child offset applied in drawChild.
        ViewCompat.setOverScrollMode(this, ViewCompat.OVER_SCROLL_NEVER);
        setVerticalFadingEdgeEnabled(false);
        setOverscrollHeader(null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records the baseline here as well, because a down event can reach
                // onInterceptTouchEvent without reaching onTouchEvent; the return value still
                // comes from super, so interception is unchanged.
                mDownY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDownY = 0;
                mOverscrollStrength = 0;
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean superCalled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = (int) event.getRawY();
                mOverscrollStrength = 0;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDownY = 0;
                mOverscrollStrength = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (getChildCount() > 0) {
                    // The delta is measured from mDownY, which follows the finger on every move
                    // handled by super, so it counts only the travel since the list reached its
                    // edge. Example: first row fully shown, baseline 400, finger at 480 gives
                    // delta 80 and a drawn offset of 20.
                    mDeltaY = (int) event.getRawY() - mDownY;
                    try {
                        if (getFirstVisiblePosition() == 0 && mDeltaY > 0) {
                            View view = getChildAt(0);
                            Rect visibleRect = new Rect();
                            view.getGlobalVisibleRect(visibleRect);
                            // The global visible height equals the view height only when no part
                            // of the row is clipped, so the pull starts only once the end row is
                            // fully on screen.
                            boolean isViewEntire = visibleRect.height() == view.getHeight();
                            if (isViewEntire) {
                                mOverscrollStrength = mDeltaY;
                                superCalled = false;
                                invalidate();
                            }
                        }
                        // Mirror of the top case: last adapter row is on screen, the finger moves
                        // up, and the last child must be fully visible.
                        if (getLastVisiblePosition() == getCount() - 1 && mDeltaY < 0) {
                            View view = getChildAt(getChildCount() - 1);
                            Rect visibleRect = new Rect();
                            view.getGlobalVisibleRect(visibleRect);
                            boolean isViewEntire = visibleRect.height() == view.getHeight();
                            if (isViewEntire) {
                                mOverscrollStrength = mDeltaY;
                                superCalled = false;
                                invalidate();
                            }
                        }
                    } catch (Throwable e) {
                    }
                }

                // Moving the baseline along during normal scrolling means the pull starts from
                // zero when the edge is reached, not from the original touch point.
                if (superCalled)
                    mDownY = (int) event.getRawY();
                break;
            default:
                break;
        }
        // While pulling, the event is consumed without calling super so the list does not scroll
        // under the offset.
        return superCalled ? super.onTouchEvent(event) : true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (mOverscrollStrength == 0) {
            return super.drawChild(canvas, child, drawingTime);
        } else {
            // The shift divides by 4 and rounds toward negative infinity: a strength of 80 draws
            // children 20 px lower, and -10 draws them 3 px higher.
            float dy = mOverscrollStrength >> 2;
            // Save and restore keep the translation from carrying over to the next child drawn on
            // the same canvas.
            canvas.save();
            canvas.translate(0, dy);
            boolean result = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
            return result;
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Caps the vertical overscroll distance at 50 px; all other arguments pass through
        // unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, 50, isTouchEvent);
    }

    /**
     * Tests each child's hit rectangle, in this list's coordinates, and returns the first hit as
     * an adapter position, or INVALID_POSITION when no child contains the point.
     */
    private int myPointToPosition(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.getHitRect(mRect);
            if (mRect.contains(x, y)) {
                return i + getFirstVisiblePosition();
            }
        }
        return ListView.INVALID_POSITION;
    }

    @Override
    public void startScroller() {
        AdvLog.d("Starting LIST scroller");
        mListScroller.startScrolling();
    }

    @Override
    public void stopScroller() {
        AdvLog.d("Stopping LIST scroller");
        mListScroller.stopScrolling();
    }

    @Override
    public void setScrollerFinger(int x, int y) {
        AdvLog.d("Setting scroller y to " + y);
        mListScroller.setFingerY(y);
    }

    @Override
    public int getPositionFromPoint(int x, int y, boolean ignoreClipRect) {
        // ignoreClipRect picks the local hit-rect search; otherwise the framework's
        // pointToPosition is used.
        return ignoreClipRect ? myPointToPosition(x, y) : pointToPosition(x, y);
    }

    @Override
    public void onStartHovering(int position, int hoverX, int hoverY) {
        // Hides the dragged row through the adapter when the drag starts; onCancelHovering and
        // onUpAfterHoverFromInside make it visible again.
        Adapter adapter = getAdapter();
        if (adapter instanceof ReorderingAdapter) {
            ((ReorderingAdapter) adapter).setItemVisibility(position, false);
        }
    }

    @Override
    public void onCancelHovering(int position, int hoverX, int hoverY) {
        Adapter adapter = getAdapter();
        if (adapter instanceof ReorderingAdapter) {
            ((ReorderingAdapter) adapter).setItemVisibility(position, true);

            // Converts the adapter position to a child index; rows that are off screen have no
            // child and are only restored in the adapter.
            int realPos = position - getFirstVisiblePosition();
            if (realPos >= 0 && realPos < getChildCount()) {
                View child = getChildAt(realPos);
                if (child != null) {
                    if (child.getAlpha() != 1) {
                        child.setAlpha(1);
                    }
                    View spacerTop = child.findViewById(R.id.dashboard_spacer_above);
                    if (spacerTop != null && spacerTop.getVisibility() != ListView.GONE) {
                        // Collapses any open spacer over 200 ms, passing 0 for the spacer above
                        // and 1 for the spacer under, the same codes onHoverFromInside passes to
                        // ExpandAnimation.
                        Animation animation = new CollapseAnimation(child, 200, Integer.valueOf(0));
                        child.startAnimation(animation);
                    }
                    View spacerUnder = child.findViewById(R.id.dashboard_spacer_under);
                    if (spacerUnder != null && spacerUnder.getVisibility() != ListView.GONE) {
                        Animation animation = new CollapseAnimation(child, 200, Integer.valueOf(1));
                        child.startAnimation(animation);
                    }
                }
            }
            AdvLog.e("Setting item visibility true to " + position);
        }
    }

    @Override
    public boolean onHoverFromOutside(Object item, int position, int hoverX, int hoverY, HoverType hoverType) {
        // fromPosition -1 marks the hover as coming from outside, so lastHoverFromInside becomes
        // false; the result is always false.
        onHoverFromInside(-1, position, hoverX, hoverY, hoverType);
        return false;
    }

    @Override
    public boolean onHoverFromInside(int fromPosition, int toPosition, int hoverX, int hoverY, HoverType hoverType) {
        Adapter adapter = getAdapter();
        if (adapter instanceof ReorderingAdapter) {
            // Adapter position to child index; a target that is not on screen is ignored.
            int realPos = toPosition - getFirstVisiblePosition();
            if (realPos < 0 || realPos >= getChildCount()) {
                return false;
            }
            View child = getChildAt(realPos);
            Rect rect = new Rect();
            child.getGlobalVisibleRect(rect);
            Animation anim = child.getAnimation();
            // While the target row's spacer animation is still running, the hover is ignored so
            // the animation is not restarted halfway.
            if (anim != null && anim.hasStarted() && !anim.hasEnded()) {
                return false;
            }
            View spacerShow = null, spacerHide = null;
            boolean above;
            // AFTER opens the spacer under the row; any other type opens the spacer above it.
            if (hoverType == HoverType.AFTER) {
                spacerShow = child.findViewById(R.id.dashboard_spacer_under);
                spacerHide = child.findViewById(R.id.dashboard_spacer_above);
                above = false;
            } else {
                spacerShow = child.findViewById(R.id.dashboard_spacer_above);
                spacerHide = child.findViewById(R.id.dashboard_spacer_under);
                above = true;
            }
            // The requested spacer is already open, so nothing changes and the recorded hover
            // state is kept.
            if (spacerShow != null && spacerShow.getVisibility() == View.VISIBLE) {
                return false;
            }
            lastHoveredPos = toPosition;
            lastHoveredAbove = above;
            lastHoverFromInside = fromPosition >= 0;
            AdvLog.e("Hovering on " + toPosition + (above ? " above " : " below ") + "from " + (lastHoverFromInside ? "inside" : "outside"));
            if (spacerShow != null && spacerShow.getVisibility() != View.VISIBLE) {
                spacerShow.setVisibility(View.VISIBLE);
            }
            if (spacerHide != null && spacerHide.getVisibility() == View.VISIBLE) {
                spacerHide.setVisibility(View.GONE);
            }
            View curView;
            // Closes both spacers on every other visible row, so at most one gap shows in the
            // list.
            for (int i = 0; i < getChildCount(); i++) {
                curView = getChildAt(i);
                if (curView == child)
                    continue;
                spacerShow = curView.findViewById(R.id.dashboard_spacer_above);
                spacerHide = curView.findViewById(R.id.dashboard_spacer_under);
                if (spacerShow != null && spacerShow.getVisibility() == View.VISIBLE) {
                    spacerShow.setVisibility(View.GONE);
                }
                if (spacerHide != null && spacerHide.getVisibility() == View.VISIBLE) {
                    spacerHide.setVisibility(View.GONE);
                }
            }
            // Expands the chosen spacer over 300 ms with 0 for above and 1 for under. Each path
            // returns false.
            Animation animation = new ExpandAnimation(child, 300, Integer.valueOf(above ? 0 : 1));
            child.startAnimation(animation);
        }
        return false;
    }

    @Override
    public boolean onUpAfterHoverFromOutside(Object item, int toPosition, int hoverX, int hoverY) {
        Adapter adapter = getAdapter();
        boolean added = false;
        if (adapter instanceof ReorderingAdapter) {
            AdvLog.e("Inserting from outside to " + toPosition + " above = " + lastHoveredAbove);
            // A negative target appends at the end; otherwise the recorded side picks the index.
            // Example: a drop below row 3 inserts at 4, a drop above it inserts at 3.
            if (toPosition < 0) {
                ((ReorderingAdapter) adapter).addItem(adapter.getCount(), item, true);
            } else if (lastHoveredAbove) {
                ((ReorderingAdapter) adapter).addItem(toPosition, item, true);
            } else {
                ((ReorderingAdapter) adapter).addItem(toPosition + 1, item, true);
            }
            added = true;
        }
        // Clears the hover record so a later drag does not reuse this side or position.
        lastHoveredAbove = false;
        lastHoveredPos = -2;
        return added;
    }

    @Override
    public boolean onUpAfterHoverFromInside(int fromPosition, int toPosition, int hoverX, int hoverY) {
        Adapter adapter = getAdapter();
        boolean moved = false;
        if (adapter instanceof ReorderingAdapter) {
            ((ReorderingAdapter) adapter).setItemVisibility(fromPosition, true);
            AdvLog.e("Inserting from " + fromPosition + " to " + toPosition + " above = " + lastHoveredAbove);
            // Arguments are passed as target index, then source. Example: source 1 dropped under
            // row 4 gives updateItems(5, 1, true). A drop on its own position moves nothing but
            // still returns true.
            if (toPosition < 0) {
                ((ReorderingAdapter) adapter).updateItems(adapter.getCount(), fromPosition, true);
            } else {
                if (fromPosition != toPosition) {
                    if (lastHoveredAbove)
                        ((ReorderingAdapter) adapter).updateItems(toPosition, fromPosition, true);
                    else
                        ((ReorderingAdapter) adapter).updateItems(toPosition + 1, fromPosition, true);
                }
            }
            moved = true;
        }
        lastHoveredAbove = false;
        lastHoveredPos = -2;
        return moved;
    }

    @Override
    public void onResetHovering() {
        // Clears the hover record, then restores visibility and alpha, closes both spacers and
        // drops any animation on every visible row.
        lastHoveredAbove = false;
        lastHoveredPos = -2;
        View curView;
        for (int i = 0; i < getChildCount(); i++) {
            curView = getChildAt(i);
            if (curView.getVisibility() != VISIBLE) {
                curView.setVisibility(VISIBLE);
            }
            if (curView.getAlpha() != 1) {
                curView.setAlpha(1);
            }
            View spacerUp = curView.findViewById(R.id.dashboard_spacer_above);
            if (spacerUp != null && spacerUp.getVisibility() != ListView.GONE) {
                spacerUp.setVisibility(View.GONE);
            }
            View spacerDown = curView.findViewById(R.id.dashboard_spacer_under);
            if (spacerDown != null && spacerDown.getVisibility() != ListView.GONE) {
                spacerDown.setVisibility(View.GONE);
            }
            curView.setAnimation(null);
        }
    }

    @Override
    public boolean isHoverableFromInside(int fromPosition, int toPosition, int hoverX, int hoverY) {
        Adapter adapter = getAdapter();
        // Hovering is allowed only when the target is hoverable in the adapter and is not the
        // source.
        boolean source = adapter == null ? false : ((ReorderingAdapter) adapter).isItemHoverable(toPosition);
        if (fromPosition != toPosition && source) {
            int diff = fromPosition - toPosition;
            // For a direct neighbour the finger must pass the neighbour's centre toward the far
            // side. Example: dragging row 5 over row 4 counts only at or above row 4's centre, and
            // dragging row 3 over row 4 counts only below it. A drop on the near side would leave
            // the order as it is.
            if (Math.abs(diff) == 1) {
                //close to child
                Rect rect = new Rect();
                getChildAt(toPosition - getFirstVisiblePosition()).getGlobalVisibleRect(rect);
                if (diff > 0) {
                    return hoverY <= rect.centerY();
                } else {
                    return hoverY > rect.centerY();
                }
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isHoverableFromOutside(int toPosition, int hoverX, int hoverY) {
        Adapter adapter = getAdapter();
        return adapter instanceof ReorderingAdapter && ((ReorderingAdapter) adapter).isItemHoverable(toPosition);
    }

    @Override
    public boolean shouldRestartHover(int toPosition, int hoverX, int hoverY) {
        // Only a repeat inside hover on the last opened row can skip a restart; it restarts when
        // the finger sits on the other side of the row's centre from the recorded side. Example:
        // recorded above row 6 and finger below its centre returns true.
        if (toPosition == lastHoveredPos && lastHoverFromInside) {
            View child = getChildAt(toPosition - getFirstVisiblePosition());
            Rect rect = new Rect();
            child.getGlobalVisibleRect(rect);
            if (hoverY > rect.centerY()) {
                return lastHoveredAbove;
            } else {
                return !lastHoveredAbove;
            }
        }
        // A new position or a hover from outside always restarts.
        return true;
    }

    @Override
    public boolean isDraggableOutside(int position) {
        Adapter adapter = getAdapter();
        if (adapter instanceof ReorderingAdapter) {
            return ((ReorderingAdapter) adapter).isItemCrossDraggable(position);
        }
        return false;
    }

    @Override
    public Object getItem(int position) {
        return getItemAtPosition(position);
    }

    @Override
    public Object removeItem(int position) {
        Adapter adapter = getAdapter();
        if (adapter instanceof ReorderingAdapter) {
            return ((ReorderingAdapter) adapter).removeItem(position, true);
        }
        return null;
    }

    @Override
    public void reload(boolean notifyDataChanged) {
        Adapter adapter = getAdapter();
        if (adapter instanceof ReorderingAdapter) {
            ((ReorderingAdapter) adapter).reload(notifyDataChanged);
        }
    }

    @Override
    public boolean isChildDraggable(int childPos) {
        Adapter adapter = getAdapter();
        if (adapter instanceof ReorderingAdapter) {
            return ((ReorderingAdapter) adapter).isItemDraggable(childPos);
        }
        return false;
    }

    @Override
    public HoveringPosition getPosition(Rect rect, int fingerX, int fingerY) {
        int pos = -1;
        HoverType hType = HoverType.ABOVE;
        if (rect != null) {
            Rect childRect = new Rect();
            Rect childRect2 = new Rect();
            View child;
            for (int i = 0; i < getChildCount(); i++) {
                child = getChildAt(i);
                child.getGlobalVisibleRect(childRect);
                // The first child, top down, that overlaps the dragged rectangle decides the
                // result, either alone or together with the child after it.
                if (Rect.intersects(childRect, rect)) {
                    pos = i + getFirstVisiblePosition();
                    if (childRect.contains(fingerX, fingerY)) {
                        hType = getHoveringType(fingerX, fingerY, child, childRect);
                        break;
                    } else {
                        //Rect not inside, checking if next view exists and contains finger
                        if (i + 1 < getChildCount()) {
                            View child2 = getChildAt(i + 1);
                            child2.getGlobalVisibleRect(childRect2);
                            // The finger has already moved onto the next row, so that row wins.
                            if (childRect2.contains(fingerX, fingerY)) {
                                pos++;
                                hType = getHoveringType(fingerX, fingerY, child2, childRect2);
                                break;
                            } else {
                                if (Rect.intersects(childRect2, rect)) {
                                    // Both rows overlap the dragged rectangle but neither holds
                                    // the finger, so the nearer edge wins and a tie keeps the
                                    // first row. Example: finger 510, first bottom 500, next top
                                    // 540 gives 10 against 30, so the first row.
                                    int diff1 = Math.abs(fingerY - childRect.bottom);
                                    int diff2 = Math.abs(childRect2.top - fingerY);
                                    if (diff1 > diff2) {
                                        pos++;
                                        hType = getHoveringType(fingerX, fingerY, child2, childRect2);
                                        break;
                                    } else {
                                        hType = getHoveringType(fingerX, fingerY, child, childRect);
                                        break;
                                    }
                                } else {
                                    hType = getHoveringType(fingerX, fingerY, child, childRect);
                                    break;
                                }
                            }
                        } else {
                            hType = getHoveringType(fingerX, fingerY, child, childRect);
                            break;
                        }
                    }
                } else {
                    // A child not intersecting but lying inside the rectangle is taken directly.
                    if (rect.contains(childRect)) {
                        pos = i + getFirstVisiblePosition();
                        hType = getHoveringType(fingerX, fingerY, child, childRect);
                        break;
                    }
                }
            }
        }
        return new HoveringPosition(hType, pos);
    }

    /**
     * Centre of the row's own content, leaving out any visible spacer. Example: global top 100,
     * bottom 300, open 40 px spacer above gives top 140, height 160 and centre 220. A null view
     * gives 0.
     */
    protected int getChildCenterYWithoutSpacers(View view, Rect viewGlobalRect) {
        if (view != null) {
            int top, bot;
            View spacerTop = view.findViewById(R.id.dashboard_spacer_above);
            if (spacerTop != null && spacerTop.getVisibility() != ListView.GONE) {
                top = viewGlobalRect.top + spacerTop.getHeight();
            } else {
                top = viewGlobalRect.top;
            }

            View spacerBottom = view.findViewById(R.id.dashboard_spacer_under);
            if (spacerBottom != null && spacerBottom.getVisibility() != ListView.GONE) {
                bot = viewGlobalRect.bottom - spacerBottom.getHeight();
            } else {
                bot = viewGlobalRect.bottom;
            }
            int height = bot - top;
            return top + (height >> 1);
        } else {
            return 0;
        }
    }

    private HoverType getHoveringType(int fingerX, int fingerY, View hoveredChild, Rect hoveredChildRect) {
        HoverType hType;
        int center = getChildCenterYWithoutSpacers(hoveredChild, hoveredChildRect);
        // A finger exactly on the centre counts as AFTER.
        if (fingerY < center) {
            hType = HoverType.BEFORE;
        } else {
            hType = HoverType.AFTER;
        }
        return hType;
    }

    @Override
    public Point getChildCoordinates(int position, boolean preventClipping, float scale) {
        Rect rectSelf = new Rect();
        Rect rectChild = new Rect();
        getGlobalVisibleRect(rectSelf);
        Point animatedOrigin;
        if (getChildCount() > 0) {
            try {
                if (position < getFirstVisiblePosition()) {
                    AdvLog.d("Child before first visible position");
                    View view = getChildAt(0);
                    view.getGlobalVisibleRect(rectChild);
                    animatedOrigin = new Point(rectChild.left, rectSelf.top);
                } else if (position > getLastVisiblePosition()) {
                    AdvLog.d("Child after last visible position");
                    View view = getChildAt(0);
                    view.getGlobalVisibleRect(rectChild);
                    animatedOrigin = new Point(rectChild.left, rectSelf.bottom);
                } else {
                    View view = getChildAt(position - getFirstVisiblePosition());
                    view.getGlobalVisibleRect(rectChild);
                    animatedOrigin = new Point(rectChild.left, rectChild.top);
                    // With preventClipping, an open spacer under the row whose top lies below the
                    // row's top moves the origin down to that spacer, and the spacer heights are
                    // trimmed from the row rectangle used for scaling.
                    if (preventClipping) {
                        View spacer = view.findViewById(R.id.dashboard_spacer_under);
                        if (spacer != null && spacer.getVisibility() != ListView.GONE) {
                            Rect spacerRect = new Rect();
                            spacer.getGlobalVisibleRect(spacerRect);
                            if (spacerRect.top > animatedOrigin.y) {
                                AdvLog.d("Spacer found, changing animated y from " + animatedOrigin.y + " to " + spacerRect.top);
                                animatedOrigin.y = spacerRect.top;
                                rectChild.bottom -= spacerRect.height();
                            }
                        }
                        spacer = view.findViewById(R.id.dashboard_spacer_above);
                        if (spacer != null && spacer.getVisibility() != ListView.GONE) {
                            Rect spacerRect = new Rect();
                            spacer.getGlobalVisibleRect(spacerRect);
                            rectChild.top += spacerRect.height();
                        }
                    }
                    // Shifts the origin by half the growth so a scaled copy stays centred.
                    // Example: width 200 at scale 1.5 grows by 100, so x moves left by 50. Scales
                    // of 0 and 1 leave the origin as it is.
                    if (scale != 1f && scale != 0f) {
                        int width = rectChild.width();
                        int height = rectChild.height();
                        int visibleWidth = (int) ((width) * (scale - 1f));
                        int visibleHeight = (int) ((height) * (scale - 1f));
                        animatedOrigin.x -= visibleWidth >> 1;
                        animatedOrigin.y -= visibleHeight >> 1;
                    }
                }
            } catch (Throwable e) {
                // If any step throws, the list's own top-left corner is used, as it is when the
                // list has no children.
                animatedOrigin = new Point(rectSelf.left, rectSelf.top);
            }
        } else {
            animatedOrigin = new Point(rectSelf.left, rectSelf.top);
        }
        return animatedOrigin;
    }
}
