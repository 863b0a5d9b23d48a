/*
 * Hosts a pager of fragments whose adapter views let the user long-press an item and drag it
 * within a page or onto another page, then logs the move to the database. The long-press listener
 * created in onAttachedToWindow enters drag mode, records the origin page and position through
 * resetDragStatus, and starts the DraggableListener and the view's scroller. Move events in
 * onTouchEvent track the finger and start edge and item hover timers; their completion callbacks,
 * onPageHoverComplete and onDashHoverComplete, switch page or open a slot. On release,
 * finalizeInsertion animates the drop and calls swapItems, which reorders the adapters, refreshes
 * every page and saves a move event. Outside drag mode, overscroll on the first or last page
 * shifts the drawn children, and tooltips are chosen per page from visit counters kept in
 * DBPreferences; init must run and the view must be attached before touches arrive, because the
 * detector, listener and tooltips are created there.
 */
package com.ixvoza.smhs.components;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.animations.ShakingAnimation;
import com.ixvoza.smhs.components.tooltips.Tooltip;
import com.ixvoza.smhs.components.tooltips.TooltipsInterface;
import com.ixvoza.smhs.data.ModuleItem;
import com.ixvoza.smhs.database.DBHelper;
import com.ixvoza.smhs.database.DBPreferences;
import com.ixvoza.smhs.events.customise.CustomiseAddEvent;
import com.ixvoza.smhs.events.customise.CustomiseMoveEvent;
import com.ixvoza.smhs.events.customise.CustomiseMovefixEvent;
import com.ixvoza.smhs.fragments.BasePageFragment;
import com.ixvoza.smhs.fragments.SingleAdapterFragment;
import com.ixvoza.smhs.utils.AdvLog;
import com.ixvoza.smhs.utils.IntentLauncher;
import com.ixvoza.smhs.utils.PhoneManager;

import java.lang.ref.SoftReference;

/**
 * ViewPager which supports drag'n'drop operations through this whole package
 */
public class DraggableViewPager extends ViewPager implements HoverListenerInterface, TooltipsInterface {
    /**
     * Finger position relative to the top-left of this pager's global visible rectangle, updated
     * on every drag move and passed to the adapter view's scroller; both stay -1 until the first
     * drag move.
     */
    public int fingerX = -1, fingerY = -1;
    /**
     * Object that handles the drag
     */
    private DraggableListener mDragListener;
    /**
     * Long press gesture detector that activates drag mode
     */
    private GestureDetector mLongPressDetector;
    /**
     * Current draggable drag mode flag
     */
    private boolean mDragMode;
    /**
     * Drag hover tracker, when over the dashboard
     */
    private final Hover mDashHover;
    /**
     * Drag hover tracker, when over the pager's edges
     */
    private final Hover mPageHover;
    /**
     * Horizontal threshold in pixels used to detect if finger is over the pager's edges
     */
    private final int mPageHoverZoneThreshold;
    /**
     * Reference to UI thread handler
     */
    private final Handler mHandler;
    /**
     * Database helper used to write event log entries
     */
    private final DBHelper mDbHelper;
    /**
     * Current Adapter View under drag
     */
    private SoftReference<SingleAdapterFragment<?>> mCurrentRef;
    /**
     * Current dragged child position
     */
    private int mTempItemPosition = -1;
    /**
     * Current dragged child's hover type
     */
    private ScrollableAdapterView.HoverType mTempHoverType = ScrollableAdapterView.HoverType.ABOVE;
    /**
     * Page where the current drag began; set by resetDragStatus on long press and cleared when the
     * finger lifts.
     */
    private SoftReference<SingleAdapterFragment<?>> fromPage;
    /**
     * Page the drop will land on; equal to fromPage until a completed edge hover switches pages.
     */
    private SoftReference<SingleAdapterFragment<?>> toPage;
    /**
     * Adapter position of the dragged item inside the origin page, used to skip hovering over its
     * own slot and to pick the item to move.
     */
    private int fromID;
    /**
     * Counters loaded from DBPreferences and raised each time a tooltip is dismissed; showTooltip
     * only acts while the counter for the current page is 0 or 1.
     */
    private int mMyWidgetVisitNumber, mServicesVisitNumber; //Used to store visit number for tooltips
    /**
     * Signed overscroll distance in pixels; zero means no overscroll, and any other value makes
     * drawChild shift every child by a quarter of it.
     */
    private int mOverScrollStrength = 0;
    /**
     * Raw X of the last ACTION_DOWN seen by onInterceptTouchEvent, used as the baseline when
     * measuring overscroll.
     */
    private int mLastOverscrollDown = 0;
    private PopupWindow.OnDismissListener mTooltipDismissListener;
    private Tooltip mTooltipCrossdrag, mTooltipHoldDrag, mTooltipTicker;
    /**
     * Set when the dragged item reached a page edge but may not leave its page; at drop time it
     * triggers a MOVEFIX event and is cleared.
     */
    private boolean fixMovedWrongWay = false;
    /**
     * Paging touch slop in pixels, added to the finger distance when computing overscroll
     * strength.
     */
    private final float mSlope;


    /**
     * Delegates to the attribute constructor with no attributes.
     */
    public DraggableViewPager(Context context) {
        this(context, null);
    }

    /**
     * Reads both pixel thresholds from resources and builds the two hover trackers with this pager
     * as their listener, so their completion calls come back to onPageHoverComplete and
     * onDashHoverComplete; the drag listener and long-press detector are not created here but in
     * onAttachedToWindow.
     */
    public DraggableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        int hoverThreshold = context.getResources().getDimensionPixelSize(R.dimen.hover_threshold);
        mPageHoverZoneThreshold = context.getResources().getDimensionPixelSize(R.dimen.page_hover_zone_threshold);
        mDashHover = new Hover(hoverThreshold, 1, this);
        mPageHover = new Hover(hoverThreshold, 0, this);
        // A Handler built with no Looper binds to the constructing thread's looper, so the hover
        // callbacks posted through it run on that thread.
        mHandler = new Handler();
        mDbHelper = new DBHelper(context.getContentResolver());
        // The compat helper returns the paging slop scaled for screen density; it becomes the
        // fixed head start of each overscroll.
        mSlope = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
    }

    /**
     * Return the Adapter View contained in the current page/fragment
     */
    public AdapterView<?> getCurrentAdapterView() {
        return getAdapterView(mCurrentRef);
    }

    /**
     * Return the Adapter View contained in the given fragment
     */
    public AdapterView<?> getAdapterView(SoftReference<SingleAdapterFragment<?>> ref) {
        // A null reference and a reference whose fragment has already been cleared both give null.
        SingleAdapterFragment<?> fragment = ref == null ? null : ref.get();
        return fragment != null ? fragment.getAdapterView() : null;
    }

    /**
     * Return the Adapter for the given Adapter View
     */
    public ReorderingAdapter getCurrentAdapter() {
        AdapterView<?> aw = getCurrentAdapterView();
        ReorderingAdapter adapter = null;
        if (aw != null) {
            Adapter obj = aw.getAdapter();
            // Any adapter that is not a ReorderingAdapter, for example a wrapping adapter, is
            // reported as null rather than cast.
            adapter = (obj instanceof ReorderingAdapter) ? (ReorderingAdapter) obj : null;
        }
        return adapter;
    }

    /**
     * @return the relative position of the first visible item if the current AdapterView of the current page, or -1
     */
    public int getCurrentFirstVisiblePos() {
        AdapterView<?> aw = getCurrentAdapterView();
        // Returns -1 when no adapter view is tracked, which callers subtract from absolute
        // positions.
        return (aw == null) ? -1 : aw.getFirstVisiblePosition();
    }

    /**
     * Return the view corresponding to the given position for the current construct
     *
     * @param absoulutePos the current position, compared to the current first visible one
     */
    public View getCurrentChildSinceFirstVisible(int absoulutePos) {
        AdapterView<?> aw = getCurrentAdapterView();
        // Converts an adapter position into a child index by subtracting the first visible
        // position: with the first visible item at 10, position 12 maps to child 2.
        return aw == null ? null : aw.getChildAt(absoulutePos - aw.getFirstVisiblePosition());
    }

    /**
     * Gets the X of the left side of the current AdapterView
     */
    public int getCurrentLeft() {
        AdapterView<?> aw = getCurrentAdapterView();
        // Falls back to 0 so callers can subtract the offset even with no current view.
        return aw == null ? 0 : aw.getLeft();
    }

    /**
     * Gets the Y of the top side of the current AdapterView
     */
    public int getCurrentTop() {
        AdapterView<?> aw = getCurrentAdapterView();
        // Same fallback of 0 as getCurrentLeft.
        return aw == null ? 0 : aw.getTop();
    }

    /**
     * Installs a two-page adapter with padded tab titles (services first, mywidget second), opens
     * the second page and builds the tooltips; showTooltip and dismissTooltips dereference those
     * tooltips, so this must run before either is called.
     */
    public void init(final Context context, FragmentManager fragmentManager) {
        ICSPagerAdapter pagerAdapter = new ICSPagerAdapter(fragmentManager, new String[]{"     " + context.getString(R.string.tab_services) + "      ", "    " + context.getString(R.string.tab_mywidget) + "    "}, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add action jumps to the services page with a smooth scroll and stores an ADD
                // customisation event.
                setCurrentItem(0, true);
                AdvLog.d("Generating ADD event");
                mDbHelper.saveEvent(getContext(), new CustomiseAddEvent(PhoneManager.determineBearer(getContext()), true));
            }
        }, new SnippetAdapter.OnClickListener() {
            @Override
            public void onClick(String moduleId) {
                // Tapping a snippet scrolls to the page and list row that holds the module with
                // that id.
                moveWidgetsToId(moduleId, true);
            }
        });
        setAdapter(pagerAdapter);
        // The one-argument overload is overridden below, so this page change is logged.
        setCurrentItem(1);
        initializeTooltips(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean handled;
        if (mDragListener.isDragging() || mLongPressDetector.onTouchEvent(event)) {
            handled = true;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new gesture resets the overscroll baseline to the finger's raw X and
                    // clears any previous strength.
                    mLastOverscrollDown = (int) event.getRawX();
                    mOverScrollStrength = 0;
                    break;
            }
            handled = super.onInterceptTouchEvent(event);
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled;
        if (mLongPressDetector.onTouchEvent(event)) {
            handled = true;
        } else {
            if (mDragMode) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Finger lifted or gesture cancelled: leave drag mode, stop hover timers
                        // and scrollers, then drop or restore the item.
                        mDragMode = false;
                        AdapterView<?> fromAv = getAdapterView(fromPage);

                        AdvLog.i("STOPPED dragging on module [" + mTempItemPosition + "]");
                        mDashHover.stop();

                        AdapterView<?> currentAv = getCurrentAdapterView();
                        stopScrolling(this);

                        //Check to avoid inserting items when returning at the starting position
                        boolean finalInsertion = (mDragListener.getAnimationPosition() != null) && (mTempItemPosition != -1 && mDragListener.getItemUnderIndex() == mTempItemPosition && (fromAv != currentAv || fromID != mTempItemPosition));
                        // A blocked cross-page attempt is logged once as a MOVEFIX event, and the
                        // flag is cleared for the next drag.
                        if (fixMovedWrongWay) {
                            fixMovedWrongWay = false;
                            generateMoveFixEvent();
                        }

                        boolean postModuleHandled = false;
                        if (finalInsertion) {
                            postModuleHandled = finalizeInsertion(mTempItemPosition, mTempHoverType == ScrollableAdapterView.HoverType.AFTER);
                        } else if (mTempItemPosition == -2) {
                            postModuleHandled = finalizeInsertion(mTempItemPosition, false);
                            finalInsertion = true;
                        }
                        // When finalizeInsertion started a fly-to animation, its end runnable
                        // stops the drag itself; otherwise the drag stops here, passing the origin
                        // view only when nothing was inserted so the item can return there.
                        if (!postModuleHandled) {
                            mDragListener.stopDrag(currentAv, finalInsertion ? null : fromAv, fromID, false);
                            mDragListener.resetAnimations(fromAv);
                            if (fromAv != currentAv) {
                                mDragListener.resetAnimations(currentAv);
                            }
                        }

                        // Clearing the origin, target and tracked position makes the next long
                        // press start from a blank drag state.
                        fromPage = null;
                        toPage = null;

                        mTempItemPosition = -1;

                        // The release is consumed without calling the superclass, so the pager
                        // does not settle or change page on it.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        AdapterView<?> adapterView = getCurrentAdapterView();
                        if (adapterView instanceof ScrollableAdapterView) {
                            // Raw event coordinates are screen based, so the pager's global
                            // visible rectangle is subtracted to get coordinates inside the pager.
                            Rect cvRect = new Rect();
                            getGlobalVisibleRect(cvRect);
                            fingerX = (int) event.getRawX() - cvRect.left;
                            fingerY = (int) event.getRawY() - cvRect.top;
                            ((ScrollableAdapterView) adapterView).setScrollerFinger(fingerX, fingerY);

                            //Check if we should start page hover
                            boolean pageHov = mPageHover.checkHover((int) event.getRawX(), (int) event.getRawY());
                            if (!pageHov) {
                                boolean leftPageHovering = event.getRawX() <= mPageHoverZoneThreshold;
                                boolean rightPageHovering = event.getRawX() > (getWidth() - mPageHoverZoneThreshold);
                                if (leftPageHovering || rightPageHovering) {
                                    mPageHover.start((int) event.getRawX(), (int) event.getRawY(), leftPageHovering ? PageHoverPosition.LEFT : PageHoverPosition.RIGHT);
                                }
                            }

                            //Check if we should start hover on an object
                            ScrollableAdapterView.HoveringPosition pos = new ScrollableAdapterView.HoveringPosition(ScrollableAdapterView.HoverType.ABOVE, -1);
                            if (adapterView instanceof ScrollableAdapterView && adapterView instanceof MoveableAdapterView) {
                                // The finger position and the dragged item's rectangle are both
                                // passed so the view can choose the item under the drag and
                                // whether the slot is above or below it.
                                pos = ((ScrollableAdapterView) adapterView).getPosition(mDragListener.getRect((int) event.getRawX(), (int) event.getRawY()), (int) event.getRawX(), (int) event.getRawY());

                                // The item hover starts unless the finger is over the dragged
                                // item's own position on its origin page.
                                if ((pos.position != fromID) || (fromPage != null && fromPage.get() != null && fromPage.get().getAdapterView() != adapterView)) { //Check if we would be overlapping the moved object
                                    View globalView = getCurrentChildSinceFirstVisible(pos.position);
                                    // Only a visible, draggable child can host the drop, and a
                                    // hover that is already running is left to complete.
                                    if (globalView != null && ((MoveableAdapterView) adapterView).isChildDraggable(pos.position)) {
                                        boolean ovHover = mDashHover.checkHover((int) event.getRawX(), (int) event.getRawY());
                                        if (!ovHover) {
                                            mDashHover.start((int) event.getRawX(), (int) event.getRawY(), null);
                                        }
                                    } else if (fromPage != null && cvRect.contains((int) event.getRawX(), (int) event.getRawY())) { //No view ==> scrolled
                                        mTempItemPosition = -2;
                                        pos.position = -2;
                                    }
                                }


                                // The listener is only told about a new target when the pages
                                // differ or the position or side changed, which avoids repeating
                                // the same update on every move event.
                                if (pos.position != -1) {
                                    boolean setTmpDash = true;
                                    //Avoid too much refresh
                                    SingleAdapterFragment<?> from = fromPage == null ? null : fromPage.get();
                                    SingleAdapterFragment<?> to = toPage == null ? null : toPage.get();
                                    setTmpDash &= (from != to) || ((pos.position != mTempItemPosition) || (pos.hoverType != mTempHoverType));
                                    if (setTmpDash) {
                                        mDragListener.setTempItemPosition(pos.position, false, pos.hoverType);
                                        mTempItemPosition = pos.position;
                                        mTempHoverType = pos.hoverType;
                                    }

                                }
                            } else {
                                // Reached when the current view scrolls but does not implement
                                // MoveableAdapterView, which drag mode requires.
                                throw new IllegalArgumentException("Current AdapterView should implement ScrollableAdapterView");
                            }

                            // Moves the floating copy of the item to the finger after the target
                            // bookkeeping.
                            mDragListener.drag((int) event.getRawX(), (int) event.getRawY());
                            return true;
                        }
                        // Any other drag-mode event, or a move when the current view is not
                        // scrollable, falls through to normal pager handling.
                        break;

                    default:
                        break;
                }
                handled = super.onTouchEvent(event);
            } else { //Not in drag mode
                // Outside drag mode, a release clears overscroll and a move on the first or last
                // page turns finger travel into overscroll.
                boolean runSuper = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Scrollers started by a drag are stopped, and a nonzero overscroll is
                        // cleared and redrawn so the children return to their place.
                        stopScrolling(this);
                        if (mOverScrollStrength != 0) {
                            mLastOverscrollDown = 0;
                            mOverScrollStrength = 0;
                            invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // maxDist is the baseline X minus the current raw X, so it is positive
                        // when the finger moved left; end is the scroll offset after that travel.
                        int itemCount = getAdapter() == null ? 0 : getAdapter().getCount();
                        if (itemCount > 0) {
                            int pageNum = getCurrentItem();
                            int start = getScrollX();
                            int maxDist = (int) (mLastOverscrollDown - event.getRawX());
                            int end = start + maxDist;

                            // On the first page, dragging right past the left edge gives a
                            // negative strength: slope 16, down at 100 and now at 300 gives
                            // maxDist -200 and strength -184.
                            if (pageNum == 0) { // overscrolling on the first page
                                if (end < 0 && maxDist < 0) {
                                    mOverScrollStrength = (int) mSlope + maxDist;
                                    invalidate();
                                    runSuper = false;
                                }
                            } else if (pageNum == itemCount - 1) {	// overscrolling on the last page
                                if (start >= 0 && maxDist > 0) {
                                    mOverScrollStrength = (int) mSlope + maxDist;
                                    invalidate();
                                    runSuper = false;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }


                // When overscroll took the move, the superclass is skipped so the pager does not
                // also scroll.
                handled = runSuper ? super.onTouchEvent(event) : true;
            }
        }
        return handled;
    }


    /**
     * Walks the view tree depth first and stops the scroller of every ScrollableAdapterView it
     * finds, without searching inside those views.
     */
    public void stopScrolling(ViewGroup group) {
        View v;
        for (int i = 0; i < group.getChildCount(); i++) {
            v = group.getChildAt(i);
            if (v instanceof ScrollableAdapterView) {
                ((ScrollableAdapterView) v).stopScroller();
            } else if (v instanceof ViewGroup) {
                stopScrolling((ViewGroup) v);
            }
        }
    }

    /**
     * Return whether the given position on the given AdapterView should be considered as a possible place for the dropped module or not
     *
     * @param position   the position owning the list separator (if hoverType is AFTER, the divider will be shown after the given view)
     * @param hoverType  whether the divider for the list separator should be shown before or after the given view
     * @param currentAv  the Adapter View where the possible position is contained
     */
    protected boolean isPositionHoverable(AdapterView<?> currentAv, int position, ScrollableAdapterView.HoverType hoverType) {
        SingleAdapterFragment<?> saf = fromPage == null ? null : fromPage.get();
        AdapterView<?> fromAv = saf == null ? null : saf.getAdapterView();
        boolean hoverable;
        if (currentAv == fromAv)   //Stay on the same page
            hoverable = isPositionHoverableOnSamePage(position, hoverType);
        else
            hoverable = true;

        return hoverable;
    }

    /**
     * On the origin page, a slot is rejected when it is the dragged item itself or the gap right
     * next to it, since dropping there would not move it: with fromID 5, (4, AFTER) and (6,
     * BEFORE) are rejected while (4, BEFORE) is accepted.
     */
    protected boolean isPositionHoverableOnSamePage(int position, ScrollableAdapterView.HoverType hoverType) {
        boolean hoverable = (position != fromID);

        //Item on top or on bottom of dragged one
        hoverable &= !((position == fromID - 1) && (hoverType == ScrollableAdapterView.HoverType.AFTER));
        hoverable &= !((position == fromID + 1) && (hoverType == ScrollableAdapterView.HoverType.BEFORE));

        return hoverable;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View view, long drawingTime) {
        if (mOverScrollStrength == 0) {
            return super.drawChild(canvas, view, drawingTime);
        } else {
            float over = -(mOverScrollStrength >> 2);
            canvas.save();
            canvas.translate(over, 0);
            boolean more = super.drawChild(canvas, view, drawingTime);
            canvas.restore();
            return more;
        }
    }

    @Override
    public void onPageHoverComplete(final PageHoverPosition pageHoverPosition) {
        AdvLog.d("@@@ PAGE Hover complete, position = " + ((pageHoverPosition == PageHoverPosition.LEFT) ? "LEFT" : (pageHoverPosition == PageHoverPosition.RIGHT) ? "RIGHT" : "UNSPECIFIED"));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdapterView<?> adView = null;
                int pageType = getCurrentItem();
                PagerAdapter pagerAdapter = getAdapter();
                int pageTotal = pagerAdapter == null ? 0 : pagerAdapter.getCount();


                SingleAdapterFragment<?> fragment = fromPage == null ? null : fromPage.get();
                if (fragment != null) {
                    adView = fragment.getAdapterView();
                }

                if (adView != null) {
                    ReorderingAdapter rAdapter = ((ReorderingAdapter) adView.getAdapter());
                    // The origin adapter decides whether the dragged item may leave its page.
                    boolean isCrossDraggable = rAdapter.isItemCrossDraggable(fromID);
                    // A page switch only happens when a page exists in the hovered direction; with
                    // two pages, a RIGHT hover on page 1 only vibrates.
                    if ((pageType < (pageTotal - 1) && pageHoverPosition == PageHoverPosition.RIGHT) || (pageType > 0 && pageHoverPosition == PageHoverPosition.LEFT)) {
                        if (isCrossDraggable) {
                            // The target and placeholder animations on the old page are cleared
                            // before the page changes so no gap is left there.
                            mDragListener.setTempItemPosition(-1, true, ScrollableAdapterView.HoverType.ABOVE);
                            mTempItemPosition = -1;
                            mDragListener.resetAnimations(adView);

                            AdapterView<?> currentAv = getCurrentAdapterView();
                            setCurrentItem(pageType + (pageHoverPosition == PageHoverPosition.RIGHT ? 1 : -1));
                            // Both the drop target and the current view reference follow the new
                            // page, and scrolling moves from the old view to the new one.
                            toPage = new SoftReference<SingleAdapterFragment<?>>(getCurrentFragment());
                            if (getCurrentAdapterView() instanceof ScrollableAdapterView) {
                                ((ScrollableAdapterView) getCurrentAdapterView()).stopScroller();
                            }
                            mCurrentRef = new SoftReference<SingleAdapterFragment<?>>(getSingleAdapterFragment(getCurrentItem()));
                            AdapterView<?> newAv = getCurrentAdapterView();

                            if (currentAv instanceof ScrollableAdapterView) {
                                ((ScrollableAdapterView) currentAv).stopScroller();
                            }
                            if (newAv instanceof ScrollableAdapterView) {
                                ((ScrollableAdapterView) newAv).startScroller();
                            }
                        } else {
                            // An item that may not cross pages is shaken, a toast and vibration
                            // explain the refusal, and the flag makes the drop log a MOVEFIX
                            // event.
                            View draggedView = mDragListener.getDraggedView();
                            if (draggedView != null) {
                                draggedView.startAnimation(new ShakingAnimation(draggedView, 100, 1000));
                            }
                            fixMovedWrongWay = true;
                            Toast.makeText(getContext(), R.string.not_cross_draggable, Toast.LENGTH_SHORT).show();
                            PhoneManager.vibrate(getContext());
                        }
                    } else {
                        PhoneManager.vibrate(getContext());
                    }
                }
            }
        });
    }

    /**
     * Asks the adapter for the fragment at the position and returns null when there is no adapter
     * or the item is not a SingleAdapterFragment.
     */
    protected SingleAdapterFragment<?> getSingleAdapterFragment(int position) {
        PagerAdapter adapter = getAdapter();
        Object f = (adapter == null) ? null : adapter.instantiateItem(this, position);
        f = (f instanceof SingleAdapterFragment) ? (SingleAdapterFragment<?>) f : null;
        return (SingleAdapterFragment<?>) f;
    }

    @Override
    public void onDashHoverComplete() {
        startHovering(mTempItemPosition, mTempHoverType);
    }

    /**
     * The posted runnable rechecks that the drag is still running and that the target has not
     * changed since posting, so stale hovers are dropped.
     */
    protected void startHovering(final int pos, final ScrollableAdapterView.HoverType hType) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDragMode && mDragListener.isDragging() && pos == mTempItemPosition && hType == mTempHoverType) {
                    boolean start = false;

                    // Across pages any slot may open; on the origin page the gaps beside the
                    // dragged item stay closed.
                    if (fromPage.get() != toPage.get()) { //Dragging over a different page
                        start = true;
                    } else {
                        start = isPositionHoverableOnSamePage(pos, hType);
                    }

                    if (start) {
                        AdapterView<?> adapterView = getCurrentAdapterView();
                        // A slot only opens for a position inside the visible range; AFTER opens
                        // space one place below the item and BEFORE at the item itself.
                        if (adapterView != null && pos >= adapterView.getFirstVisiblePosition() && pos <= adapterView.getLastVisiblePosition()) {
                            mDragListener.setTempItemPosition(pos, false, hType);
                            mDragListener.prepareModuleSpace(getCurrentAdapterView(), pos, (hType == ScrollableAdapterView.HoverType.AFTER) ? 1 : 0);
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts every drag with origin and target on the same page; only onPageHoverComplete changes
     * the target afterwards.
     */
    public void resetDragStatus(SingleAdapterFragment<?> currentPage, int fromID) {
        this.fromPage = new SoftReference<SingleAdapterFragment<?>>(currentPage);
        this.toPage = new SoftReference<SingleAdapterFragment<?>>(currentPage);
        this.fromID = fromID;
    }

    /**
     * Add the dropped module to the correct position and, if the module has been dropped on a different page, move it
     *
     * @param newPosition                the position on the destination AdapterView
     * @param relativeElement            whether the drag should be on the side of the selected position or the one below
     * @return                            whether has been started an animation for position correcting its position            
     * @see                              {@link #swapItems(SingleAdapterFragment, int, SingleAdapterFragment, int) swapItems()}
     */
    @SuppressLint("NewApi")
    public boolean finalizeInsertion(int newPosition, boolean relativeElement) {
        // movePosition is the insertion index: newPosition 4 with relativeElement true gives 5,
        // and the -2 marker becomes the target adapter's item count, appending at the end.
        AdvLog.d("Finalizing; Current page: " + getCurrentItem());
        int movePosition = newPosition + (relativeElement ? 1 : 0);
        SingleAdapterFragment<?> from, to;

        // Same page: origin and target are one fragment.
        if (fromPage.get() == toPage.get()) {
            from = to = fromPage.get();
            //If we are dragging on last position, add it to the end of the list
            if (newPosition == -2 && to != null)
                movePosition = to.getAdapter().getCount();
        } else if (movePosition >= 0) { //Swap from one page to another
            from = fromPage.get();
            to = toPage.get();
        } else { //If we should place the drop to the very end or before the first module
            to = toPage.get();
            if (newPosition == -2 && to != null) { //Trying to add to the end of the list
                from = fromPage.get();
                movePosition = to.getAdapter().getCount();
            } else { //Trying to put before the first element ==> not enabled, hide
                from = to = null;
            }
        }

        boolean moveAnim = false;
        if (from != null && to != null) {
            final AdapterView<?> toAv = to.getAdapterView();
            if (toAv instanceof ScrollableAdapterView) {
                final SingleAdapterFragment<?> fromAf = from;
                final SingleAdapterFragment<?> toAf = to;
                final int fromPos = fromID;
                final int toPos = movePosition;
                // For a start or end placement the child index used for coordinates follows
                // movePosition, so the fly-to target matches the insertion.
                if (movePosition <= 0) newPosition = movePosition;
                final int childPos = newPosition;
                Point coord = ((ScrollableAdapterView) toAv).getChildCoordinates(childPos, true, 1.1f);
                AdvLog.i("Animating to " + coord.x + ", " + coord.y);
                moveAnim = true;
                // The floating copy flies to the target child's coordinates; the actual reorder
                // and the drag stop happen in the end runnable, which is why true is returned.
                mDragListener.createFlyToAnimation(coord.x, coord.y, false, new Runnable() {
                    @Override
                    @SuppressLint("NewApi")
                    public void run() {
                        // When an item moves down its own list, the list is scrolled so the row
                        // before the target is at the top before the swap.
                        if (fromAf == toAf && fromPos<childPos && childPos > 0) {
                            if (toAv instanceof ListView) {
                                ((ListView) toAv).smoothScrollToPositionFromTop(childPos - 1, 0);
                            } else { //GridViews
                                toAv.setSelection(childPos -1);
                            }
                        }
                        swapItems(fromAf, fromPos, toAf, toPos);
                        if (mDragListener != null) {
                            mDragListener.stopDrag(toAv, null, -1, false);
                            mDragListener.resetAnimations(toAv);
                        }

                    }
                }).start();
            }
        }
        // When the target view is not scrollable no animation runs and the items are swapped at
        // once.
        if (!moveAnim) {
            swapItems(from, fromID, to, movePosition);
        }
        return moveAnim;
    }

    /**
     * Logs a move whose previous and current position and column are both the origin's, recording
     * a refused cross-page move where the item stayed put.
     */
    public void generateMoveFixEvent() {
        SingleAdapterFragment<?> fragment = (fromPage == null) ? null : fromPage.get();
        if (fragment != null && fromID >= 0) {
            Adapter adapter = fragment.getAdapter();
            if (adapter != null) {
                // Assumes every item in the origin adapter is a ModuleItem.
                ModuleItem moduleItem = (ModuleItem) adapter.getItem(fromID);
                int prevPos = moduleItem.getEventPos();
                String prevCol = moduleItem.getEventCol();
                String moduleId = moduleItem.getModuleID();
                String moduleLayoutId = moduleItem.getLayoutID();
                String moduleName = moduleItem.getModuleName();
                AdvLog.d("Generating MOVEFIX event");
                mDbHelper.saveEvent(getContext(), new CustomiseMovefixEvent(PhoneManager.determineBearer(getContext()), true, moduleId, moduleLayoutId, moduleName, prevPos, prevCol, prevPos, prevCol));
            }
        }
    }

    /**
     * Swap the item position of the two given items
     *
     * @param from        the FROM page
     * @param fromId      the position, in the FROM adapter, of the module to swap, before swap
     * @param to          the TO page
     * @param toId        the current desired position, in the TO adapter, of the module to swap
     */
    protected void swapItems(SingleAdapterFragment<?> from, int fromId, SingleAdapterFragment<?> to, int toId) {
        // The module's event position, column, ids, name and type are read before reordering,
        // because the item's position changes afterwards.
        ModuleItem moduleItem = (ModuleItem) from.getAdapter().getItem(fromId);
        int prevPos = moduleItem.getEventPos();
        String prevCol = moduleItem.getEventCol();
        String moduleId = moduleItem.getModuleID();
        String moduleLayoutId = moduleItem.getLayoutID();
        String moduleName = moduleItem.getModuleName();
        String moduleType = moduleItem.getModuleType();

        // Same page reorders in one adapter; across pages the item is added to the target before
        // being removed from the origin.
        if (from == to) {//SAME PAGE
            ReorderingAdapter adapter = (ReorderingAdapter) from.getAdapter();
            adapter.updateItems(toId, fromId, true);
        } else {//NEW PAGE
            ReorderingAdapter oldAdapter = (ReorderingAdapter) from.getAdapter();
            ReorderingAdapter newAdapter = (ReorderingAdapter) to.getAdapter();
            newAdapter.addItem(toId, from.getAdapter().getItem(fromId), true);
            oldAdapter.removeItem(fromId, true);
        }

        // Every page reloads so its list reflects the new order.
        refreshDashes(true);

        //Generate DB event
        toId = (toId < 0) ? to.getAdapter().getCount() - 1 : toId;
        toId = (toId >= to.getAdapter().getCount()) ? to.getAdapter().getCount() - 1 : toId;
        ModuleItem currModule = (ModuleItem) to.getAdapter().getItem(toId);
        // If no item comes back at that index, the one before it supplies the destination position
        // and column.
        if (currModule == null) {
            currModule = (ModuleItem) to.getAdapter().getItem(toId - 1);
        }
        int currPos = currModule.getEventPos();
        String currCol = currModule.getEventCol();

        AdvLog.d("Generating MOVE event");
        mDbHelper.saveEvent(getContext(), new CustomiseMoveEvent(PhoneManager.determineBearer(getContext()), true, moduleId, moduleLayoutId, moduleName, prevPos, prevCol, currPos, currCol));

        //Refresh if necessary
        if ("services".equals(prevCol) && "favourites".equals(currCol) && !"Local".equals(moduleType)) {
            IntentLauncher.RefreshServiceIL.individualDashboard(getContext(), moduleId);
        }
    }

    /**
     * Calculate the offset between the finger-down position and the view's top-left position
     *
     * @param finX the X position of event
     * @param finY the Y position of event
     * @param pos  the poistion on certain view
     * @return     the resulting coordinates offset between top-left and event position
     */
    private Point calculateDragOffset(int finX, int finY, int pos) {
        // pos is a child index, not an adapter position, and the finger coordinates are relative
        // to the adapter view; a finger at (120, 340) over a child whose left is 0 and top 300
        // gives an offset of (120, 40).
        View pointView = getCurrentAdapterView().getChildAt(pos);
        float DRAG_SCALE = 1;
        float dragPointX = DRAG_SCALE * (finX - pointView.getLeft());
        float dragPointY = DRAG_SCALE * (finY - pointView.getTop());

        return new Point((int) dragPointX, (int) dragPointY);
    }

    public void refreshDashes(boolean dataChanged) {
        // Reloads each page of a FragmentPagerAdapter; other adapter types are left alone.
        PagerAdapter pageAdapter = getAdapter();
        if (pageAdapter instanceof FragmentPagerAdapter) {
            Object o;
            for (int i = 0; i < pageAdapter.getCount(); i++) {
                o = (Fragment) pageAdapter.instantiateItem(this, i);
                if (o instanceof SingleAdapterFragment<?>) {
                    refreshFragment((SingleAdapterFragment<?>) o, dataChanged);
                }
            }
        }

    }

    /**
     * Only BasePageFragment pages support reload; other fragment types are skipped.
     */
    protected final void refreshFragment(SingleAdapterFragment<?> frag, boolean dataChanged) {
        if (frag instanceof BasePageFragment) {
            ((BasePageFragment) frag).reload(dataChanged);
        }
    }

    /**
     * Resolves the fragment for the selected page through getFragment.
     */
    protected SingleAdapterFragment<?> getCurrentFragment() {
        return getFragment(getCurrentItem());
    }

    protected SingleAdapterFragment<?> getFragment(int index) {
        // Returns null for adapters that are not FragmentPagerAdapter or pages that are not
        // SingleAdapterFragment.
        SingleAdapterFragment<?> fragment = null;
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof FragmentPagerAdapter) {
            Object obj = ((FragmentPagerAdapter) adapter).instantiateItem(this, index);
            fragment = obj instanceof SingleAdapterFragment<?> ? (SingleAdapterFragment<?>) obj : null;
        }
        return fragment;
    }

    /**
     * The position is ignored; the tooltip is chosen from the pager's current item.
     */
    public void pageChanged(int position) {
        showTooltip();
    }

    @Override
    protected void onAttachedToWindow() {
        // The long-press detector and drag listener are rebuilt on every attach, since detach sets
        // both to null.
        super.onAttachedToWindow();
        AdvLog.d("ATTACHED, resetting drags");

        mLongPressDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // A long press during an active drag is ignored.
                if (!mDragListener.isDragging()) {
                    PagerAdapter pageAdapter = getAdapter();
                    if (pageAdapter instanceof FragmentPagerAdapter) {
                        Object fragObj = (Fragment) pageAdapter.instantiateItem(DraggableViewPager.this, getCurrentItem());
                        if (fragObj instanceof SingleAdapterFragment<?>) {
                            AdapterView<?> currentView = ((SingleAdapterFragment<?>) fragObj).getAdapterView();
                            if (currentView instanceof ScrollableAdapterView) {
                                //Long press enable drag move
                                AdvLog.i("Longpressed. Starting drag mode");
                                mDragMode = true;
                                // Event coordinates are relative to the pager, so subtracting the
                                // adapter view's left and top gives a point inside that view.
                                int lpX = (int) e.getX() - currentView.getLeft();
                                int lpY = (int) e.getY() - currentView.getTop();

                                int fingerY = (int) e.getRawY();
                                int fingerX = (int) e.getRawX();

                                mCurrentRef = new SoftReference<SingleAdapterFragment<?>>((SingleAdapterFragment<?>) fragObj);

                                // Grab the item
                                int clickedItemPosition = ((ScrollableAdapterView) getCurrentAdapterView()).getPositionFromPoint(lpX, lpY, false);
                                if (clickedItemPosition != -1 && ((MoveableAdapterView) getCurrentAdapterView()).isChildDraggable(clickedItemPosition)) {
                                    mTempItemPosition = clickedItemPosition;
                                    resetDragStatus((SingleAdapterFragment<?>) fragObj, clickedItemPosition);
                                    // The offset is computed against the child index, the absolute
                                    // position minus the first visible one.
                                    Point dragOffset = calculateDragOffset(lpX, lpY, clickedItemPosition - getCurrentFirstVisiblePos());
                                    AdapterView<?> current = getCurrentAdapterView();
                                    mDragListener.startDrag(((ReorderingAdapter) getCurrentAdapter()).getPageType(), current, clickedItemPosition, new Point(fingerX, fingerY), dragOffset);
                                    ((ScrollableAdapterView) current).startScroller();
                                    fixMovedWrongWay = false;
                                    long mTouchTime = SystemClock.uptimeMillis();
                                    // A synthetic ACTION_DOWN at the raw finger position is
                                    // dispatched now that drag mode is set, so the following moves
                                    // are claimed by this pager.
                                    MotionEvent tempEvent = MotionEvent.obtain(mTouchTime, mTouchTime, MotionEvent.ACTION_DOWN, fingerX, fingerY, 0);
                                    dispatchTouchEvent(tempEvent); //Start moving

                                    // The original row is hidden while its floating copy follows
                                    // the finger.
                                    getCurrentAdapter().setItemVisibility(clickedItemPosition, false);
                                } else {
                                    // A press outside any draggable item leaves drag mode and
                                    // drops the view reference.
                                    mDragMode = false;
                                    mCurrentRef = null;
                                }

                            }
                        }
                    }
                }
            }
        });
        mDragListener = new DraggableListener(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends any drag in progress and releases the listener and detector, which the next attach
        // recreates.
        super.onDetachedFromWindow();
        AdvLog.d("DETACHED, stopping drag");
        mDragListener.stopDrag(getCurrentAdapterView(), null, -1, false);
        mDragListener = null;
        mLongPressDetector = null;
    }

    /**
     * Set the current pager to the one containing the choosen categoryModuleId
     *
     * @param categoryModuleId   the id of the dashboard we'd like to see
     * @param smoothScroll       whether the page change should be animated
     */
    public boolean moveWidgetsToId(String categoryModuleId, boolean smoothScroll) {
        if (categoryModuleId != null) {
            PagerAdapter adapter = getAdapter();
            for (int ii = 0; adapter != null && ii < adapter.getCount(); ii++) {
                SingleAdapterFragment<?> page = getFragment(ii);
                AdapterView<?> aView = page.getAdapterView();
                if (aView instanceof DraggableListView) {
                    Adapter adptr = aView.getAdapter(), wrapper = null;

                    if (adptr != null) {
                        // An empty list is reloaded first; the loop reads the count again, so
                        // items loaded at once are also searched.
                        if (adptr.getCount() == 0) {
                            ((DraggableListView) aView).reload(true);
                        }
                        for (int i = 0; i < adptr.getCount(); i++) {
                            wrapper = adptr;

                            Object obj = wrapper.getItem(i);
                            if (obj instanceof ModuleItem && categoryModuleId.equals(((ModuleItem) obj).getModuleID())) {
                                final int selection = i, page2Select = ii;
                                final ListView lv = (ListView) aView;
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AdvLog.d("Scrolling to dashboard " + selection + " in child " + page2Select);
                                        setCurrentItem(page2Select, smoothScroll);
                                        lv.setSelection(selection);
                                    }
                                }, 250);

                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        AdvLog.d("Pager: setting current item to " + item);
        super.setCurrentItem(item);
    }

    @Override
    public void initializeTooltips(Context context) {
        reloadTooltipVisits(context);
        mTooltipDismissListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                switch (getCurrentItem()) {
                    case 0:
                        ContentResolver contentResolver = context.getContentResolver();
                        mServicesVisitNumber++;
                        DBPreferences.saveVar(contentResolver, "visitservices", mServicesVisitNumber);
                        AdvLog.d("PAGE Services; mVisitNumber:" + mServicesVisitNumber);
                        break;

                    default:
                        contentResolver = context.getContentResolver();
                        mMyWidgetVisitNumber++;
                        DBPreferences.saveVar(contentResolver, "visitmywidget", mMyWidgetVisitNumber);
                        AdvLog.d("PAGE MyWidget; mVisitNumber:" + mMyWidgetVisitNumber);
                        break;
                }
            }
        };
        mTooltipCrossdrag = new Tooltip(context, R.layout.tooltip_crossdrag, R.string.tooltip_crossdrag);
        mTooltipCrossdrag.setOnDismissListener(mTooltipDismissListener);
        mTooltipHoldDrag = new Tooltip(context, R.layout.tooltip_press_hold, R.string.tooltip_holddrag);
        mTooltipHoldDrag.setOnDismissListener(mTooltipDismissListener);
        mTooltipTicker = new Tooltip(context, R.layout.tooltip_ticker, R.string.tooltip_ticker);
        mTooltipTicker.setOnDismissListener(mTooltipDismissListener);
    }

    @Override
    public void reloadTooltipVisits(Context context) {
        mServicesVisitNumber = DBPreferences.loadVarAsInt(context.getContentResolver(), "visitservices", 0);
        mMyWidgetVisitNumber = DBPreferences.loadVarAsInt(context.getContentResolver(), "visitmywidget", 0);
    }

    @Override
    public void showTooltip() {
        switch (getCurrentItem()) {
            case 0:
                switch (mServicesVisitNumber) {
                    case 0:
                        // A tooltip already on screen is left alone; otherwise the others are
                        // dismissed first so only one shows.
                        if (!mTooltipCrossdrag.isShowing()) {
                            dismissTooltips();
                            mTooltipCrossdrag.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                        break;
                }
                break;
            case 1:
                boolean dashboardMoved = DBPreferences.loadVarAsBoolean(getContext().getContentResolver(), "dash_moved_from_serv_to_def");
                if (dashboardMoved) {
                    switch (mMyWidgetVisitNumber) {
                        case 0:
                            if (!mTooltipTicker.isShowing()) {
                                dismissTooltips();
                                mTooltipTicker.showAtLocation(this, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, getResources().getDimensionPixelSize(R.dimen.tooltip_ticker_top));
                            }
                            break;
                        case 1:
                            if (!mTooltipHoldDrag.isShowing()) {
                                dismissTooltips();
                                mTooltipHoldDrag.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            }
                            break;
                    }
                } else {
                    switch (mMyWidgetVisitNumber) {
                        case 0:
                            if (!mTooltipHoldDrag.isShowing()) {
                                dismissTooltips();
                                mTooltipHoldDrag.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            }
                            break;
                        case 1:
                            if (!mTooltipTicker.isShowing()) {
                                dismissTooltips();
                                mTooltipTicker.showAtLocation(this, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, getResources().getDimensionPixelSize(R.dimen.tooltip_ticker_top));
                            }
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public void dismissTooltips() {
        try {
            mTooltipCrossdrag.dismiss();
        } catch (Exception e) {}
        try {
            mTooltipHoldDrag.dismiss();
        } catch (Exception e) {}
        try {
            mTooltipTicker.dismiss();
        } catch (Exception e) {}
    }


    /**
     * Which edge of the pager a page hover started on, deciding the direction of the page switch.
     */
    public enum PageHoverPosition {LEFT, RIGHT}
}
