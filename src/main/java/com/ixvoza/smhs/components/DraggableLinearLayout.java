package com.ixvoza.smhs.components;

import android.animation.Animator;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.components.tooltips.Tooltip;
import com.ixvoza.smhs.components.tooltips.TooltipsInterface;
import com.ixvoza.smhs.data.ModuleItem;
import com.ixvoza.smhs.database.DBHelper;
import com.ixvoza.smhs.database.DBPreferences;
import com.ixvoza.smhs.events.customise.CustomiseMoveEvent;
import com.ixvoza.smhs.events.customise.CustomiseMovefixEvent;
import com.ixvoza.smhs.utils.AdvLog;
import com.ixvoza.smhs.utils.PhoneManager;

import java.lang.ref.SoftReference;

/**
 * This is a LinearLayout that handles the drag of an item using the long press
 * event.
 */
public class DraggableLinearLayout extends LinearLayout implements
		HoverListenerInterface , TooltipsInterface {

	/** Tells us if we should show an animation after the return of the item where it belongs. */
	private static final boolean SHOW_FLYBACK_ANIMATION = true;
	
	
	//drawer tooltips
	private Tooltip mTooltipCrossdrag, mTooltipHoldDrag, mTooltipTicker;
	private int mTooltipVisitNumber;
	private PopupWindow.OnDismissListener mTooltipDismissListener;

	// events
	private DBHelper mDbHelper;

	private int prevPos;
	private String prevCol;
	private int nextPos;
	private String nextCol;
	private boolean moved = false;

	private String moduleName;
	private String moduleId;
	private String layoutId;

	/** Used to post events back to the UI thread */
	private Handler mHandler;

	/**
	 * Hover helper that notifies this layout when the finger has rested long
	 * enough over a position.
	 */
	private Hover mHover;

	/** Detects long presses, which start a drag. */
	private GestureDetector mLongPressDetector;

	/** Deligate for handling the details of our drags. */
	private DraggableListener mDraggableListener;

	/** Position of the last completed dash hover. */
	private int mLastHoveredPosition;

	/** AdapterView of the last completed dash hover. */
	private SoftReference<AdapterView<?>> mLastHoveredAdapterView;

	/** If we're hovering, we can call this adapter's hover move method. */
	private SoftReference<AdapterView<?>> mLastHoveringAdapterView;
	/**
	 * If we're hovering, we can call this adapter's hover move method with this
	 * position.
	 */
	private int mLastHoveringPosition;
	/**
	 * If we're hovering, we can call this adapter's hover move method with this
	 * hover type.
	 */
	private ScrollableAdapterView.HoverType mLastHoveringType = ScrollableAdapterView.HoverType.ABOVE;
	private int mLastHoveringRawX;
	/** Last finger event when we start hovering. */
	private int mLastHoveringRawY;

	/** Set once the device has vibrated for a drag over an AdapterView that does not accept the item. */
	private boolean vibratedOnDifferentAv = false;

	public DraggableLinearLayout(final Context context) {
		super(context);
		init(context);
	}

	public DraggableLinearLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DraggableLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Position and AdapterView the dragged item currently belongs to.
	 */
	private int fromPos;
	private SoftReference<AdapterView<?>> fromRef;

	/**
	 * Tells us if a MOVEFIX event has to be generated when the drag ends
	 */
	private boolean fixMovedWrongWay = false;
	
	
	/**
	 * Holds the values for the last registered movements.
	 */
	private int lastFingerX, lastFingerY;

	/**
	 * Creates the helpers used for dragging, including the GestureDetector
	 * that starts a drag on long press, and the tooltips.
	 * 
	 * @param context
	 *            The context the view is running in.
	 */
	private void init(final Context context) {
		mDbHelper = new DBHelper(context.getContentResolver());

		if (!isInEditMode()) {
			mHandler = new Handler();

			mHover = new Hover(context.getResources().getDimensionPixelSize(
					R.dimen.hover_threshold), 1, this);

			mDraggableListener = new DraggableListener(context);

			mLongPressDetector = new GestureDetector(context,
					new GestureDetector.SimpleOnGestureListener() {
						@Override
						public void onLongPress(MotionEvent e) {

							// The drag state is cleared before each long press so a press that
							// does not start a drag leaves no stale source, and MOVE/MOVEFIX
							// events from an earlier drag are not repeated.
							fromRef = null;
							fromPos = -1;
							
							fixMovedWrongWay = false;
							moved = false;
							
							lastFingerX = (int) e.getRawX();
							lastFingerY = (int) e.getRawY();

							AdvLog.e("LONG PRESS");

							
							// Find the AdapterView under the finger
							AdapterView<?> av = getChildAdapterView(
									DraggableLinearLayout.this, (int) e.getRawX(),
									(int) e.getRawY());

							if (av instanceof MoveableAdapterView && av instanceof ScrollableAdapterView) {
								MoveableAdapterView mav = (MoveableAdapterView) av;
								
								Rect screenCoords = new Rect();
								av.getGlobalVisibleRect(screenCoords);
								// Coordinates are made relative to the AdapterView's visible rect
								// because getPositionFromPoint and onStartHovering work in
								// view-local space.
								final int gvsRawX = (int) e.getRawX() - screenCoords.left;
								final int gvsRawY = (int) e.getRawY() - screenCoords.top;
								
								final int absolutePos = ((ScrollableAdapterView)av).getPositionFromPoint(gvsRawX, gvsRawY, false);
								
								// A negative position means no item lies under the finger, so the
								// long press is ignored and fromRef stays null.
								if (absolutePos < 0)
									return;
										
								// getChildAt takes an index among visible children, so the adapter
								// position is shifted by the first visible position; off-screen
								// positions yield null and no drag starts.
								View chLv = av.getChildAt(absolutePos - av.getFirstVisiblePosition());
								if (chLv != null && mav.isChildDraggable(absolutePos)) {
									vibratedOnDifferentAv = false;
									
									// Save moved item parameters
									Object obj = mav.getItem(absolutePos);
									if (obj instanceof ModuleItem) {
										ModuleItem item = (ModuleItem) obj;

										prevPos = item.getEventPos();
										prevCol = item.getEventCol();
										moduleId = item.getModuleID();
										layoutId = item.getLayoutID();
										moduleName = item.getModuleName();
									}
									// screenCoords is reused for the child's rect, so the offset
									// passed to startDrag is the finger position inside the
									// dragged child rather than inside the list.
									chLv.getGlobalVisibleRect(screenCoords);

									fromRef = new SoftReference<AdapterView<?>>(av);
									fromPos = absolutePos;
									
									AdvLog.e("Dragging item " + absolutePos + " from av "+ fromRef.get());
									
									// Send the coordinates within the
									// current view to the list to check for
									// the drag start.
									mav.onStartHovering(absolutePos, gvsRawX, gvsRawY);

									mDraggableListener
									.startDrag(
											0,
											av,
											absolutePos,
											new Point((int) e.getRawX(),
													(int) e.getRawY()),
											new Point(
													(int) e.getRawX()
													- screenCoords.left,
													(int) e.getRawY()
													- screenCoords.top));

									// Start the scroller so we can choose if we want to scroll
									((ScrollableAdapterView) av).startScroller();

									// Dispatch a fake down event so this layout
									// receives the following touch events.
									long uptime = SystemClock.uptimeMillis();
									MotionEvent event = MotionEvent.obtain(
											uptime, uptime,
											MotionEvent.ACTION_DOWN,
											lastFingerX, lastFingerY, 0);

									// The synthetic ACTION_DOWN uses the raw screen coordinates,
									// so the layout becomes the touch target and keeps receiving
									// MOVE and UP events for the rest of the drag.
									dispatchTouchEvent( event );

								}
							}
						}
					}, new Handler());
		}
		
		initializeTooltips(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Make sure if we are in a list, we always get move-or-up events.
		if (mDraggableListener.isDragging() || mLongPressDetector.onTouchEvent(ev)) {
			return true;
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean cancelled = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;

		case MotionEvent.ACTION_MOVE:
			if (mDraggableListener.isDragging()) {

				AdapterView<?> mav = getChildAdapterView((int) event.getRawX(), (int) event.getRawY());
				if (mav instanceof ScrollableAdapterView) {
					
					Rect screenCoords = new Rect();
					this.getGlobalVisibleRect(screenCoords);
					// lastFingerX/Y here are relative to this layout, while onLongPress stored raw
					// screen values; the hover callbacks receive whichever was set last.
					lastFingerX = (int) event.getRawX() - screenCoords.left;
					lastFingerY = (int) event.getRawY() - screenCoords.top;
					
					AdapterView<?> lastHrav = mLastHoveringAdapterView == null ? null : mLastHoveringAdapterView.get();
					
					// Leaving one AdapterView for another stops its auto-scroll and restores the
					// gap left by the dragged item, so only the list under the finger reacts.
					if ( lastHrav != null && lastHrav != mav) {
						// Cancel scrolling for the last aw if changing again
						stopScrolling(lastHrav);
						// Restore dragged item height for the last aw if changing again
						mDraggableListener.resetAnimations(lastHrav);
					}
					
					
					// Send to last scrollable the last coordinates (used for auto-scroll speed)
					Rect screenCoordsAw = new Rect();
					mav.getGlobalVisibleRect(screenCoordsAw);
					((ScrollableAdapterView) mav).setScrollerFinger((int) event.getRawX() - screenCoordsAw.left, (int) event.getRawY() - screenCoordsAw.top);

					// Find the position under the dragged item
					ScrollableAdapterView.HoveringPosition hoverPos = new ScrollableAdapterView.HoveringPosition(ScrollableAdapterView.HoverType.ABOVE, -1);
					if (mav instanceof MoveableAdapterView) {
						hoverPos = ((ScrollableAdapterView) mav).getPosition(
								mDraggableListener.getRect((int) event.getRawX(), (int) event.getRawY()), (int) event.getRawX(),(int) event.getRawY());
					} else {
						// Only lists implementing both interfaces are returned by
						// getChildAdapterView, so this branch is reached only if that rule is
						// broken.
						throw new IllegalArgumentException("Current AdapterView should implement ScrollableAdapterView");
					}
					
					AdvLog.i("Moving above " + positionToString(hoverPos.position) + " from " + positionToString(fromPos));
	
					if( fromRef != null && fromRef.get() != null) {
						AdapterView<?> fav = fromRef.get();
						// On the same list, hovering the dragged item or its direct neighbours is ignored
						boolean canHover = ( fav != mav || isPositionHoverableOnSamePage(hoverPos.position, hoverPos.hoverType));
						
						if (canHover) {
							AdvLog.i("Checking current hovered child");
							AdapterView<?> lastHav = mLastHoveredAdapterView == null ? null : mLastHoveredAdapterView.get();
							if( mav != lastHav ) {
								mLastHoveredAdapterView = null;
							}
		
							/*
							 * If the position is invalid and the aw is empty,
							 * treat the hover as a hover on the bottom.
							 */
							if( hoverPos.position == ListView.INVALID_POSITION && mav != null && ( mav.getCount() < 1 ) ) {
								// Set the position as the bottom position.
								hoverPos.position = -2;
							}

							boolean possibleHover = false; 
							if (fav == mav) {
								if (((MoveableAdapterView)mav).isChildDraggable( hoverPos.position))
								{
									possibleHover = true;
								} else if( hoverPos.position == -2 ) {
									possibleHover = true;
								}
							} else if( fav != mav ) {
								// Moving to another list is allowed only if the source marks the
								// item as draggable outside; otherwise the device vibrates once
								// per drag as feedback.
								if (((MoveableAdapterView)fav).isDraggableOutside(fromPos)) {
									// Be careful for valid positions
									if (hoverPos.position != ListView.INVALID_POSITION)
										possibleHover = true;
								} else {
									/*
									 * The item is not cross draggable 
									 */
									if (!vibratedOnDifferentAv) {
										vibratedOnDifferentAv = true;
										PhoneManager.vibrate(getContext());
									}
								}
							}
								
							if ( possibleHover ) {
								// If we haven't hovered before, get rolling.
								boolean checkHover = mHover.checkHover((int) event.getRawX(),(int) event.getRawY());
								AdvLog.i("Checking hover = " + checkHover);
								if (!checkHover) {
									// Save the last hover position and raw x/y.
									mLastHoveringAdapterView = new SoftReference<AdapterView<?>>(mav);
									mLastHoveringPosition = hoverPos.position ;
									mLastHoveringType = hoverPos.hoverType;
									mLastHoveringRawX = (int) event.getRawX();
									mLastHoveringRawY = (int) event.getRawY();
									mHover.start((int) event.getRawX(), (int) event.getRawY(), null);
								}
							}
						}
					} else {
						AdvLog.d("Strange thing, we should be dragging BUT from is null");
					}

					// Tell our drag listener what position we're at.
					if (hoverPos.position != ListView.INVALID_POSITION) {
						
						AdapterView<?> fav = fromRef == null ? null : fromRef.get();
						
						// The temporary position is reset only when the list, position or hover
						// type changes, so small finger moves inside one slot do not restart its
						// animation.
						boolean differentHover = fav != mav || hoverPos.position != mLastHoveringPosition || hoverPos.hoverType != mLastHoveringType;
						
						// Only update the temporary position when the hover target differs from the last one
						if( differentHover ) {
							AdvLog.e("E QUESTO CHE CI SPIEGA? :'(");
							mDraggableListener.setTempItemPosition(hoverPos.position, false, hoverPos.hoverType);
						}
					} 
				}
				else {
					
					// Over an area with no movable list, the previous list's animations are reset
					// and both hover references are cleared, so a later drop there cannot use a
					// stale target.
					if (mLastHoveringAdapterView != null) {
						AdapterView<?> lastHrav = mLastHoveringAdapterView.get();
						if (lastHrav != null) {
							// Cancel dragged item animations if on another AdapterView
							mDraggableListener.resetAnimations(lastHrav);

							mLastHoveringAdapterView = null;
							mLastHoveredAdapterView = null;
						}
					}
				}

				// Move the dragged view.
				mDraggableListener.drag((int) event.getRawX(), (int) event.getRawY());
				cancelled = true;
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			
			stopScrolling(this);
			
			if (mDraggableListener.isDragging()) {
				
				boolean doAnimation = false;
				boolean extendedAnimation = false;
				
				// The MOVEFIX event is written before the drop is handled, because the drop may
				// change fixMovedWrongWay state through later moves.
				if (fixMovedWrongWay) {
					generateMoveFixEvent();
					fixMovedWrongWay = false;
				}
				
				
				AdapterView<?> currentRef = getChildAdapterView((int) event.getRawX(), (int) event.getRawY());
				
				MoveableAdapterView fObject = fromRef == null ? null : (MoveableAdapterView)fromRef.get();
				
				// If release is on a MoveableAdapterView item, get the final position if current scrollable is same of from
				if( currentRef instanceof MoveableAdapterView  ) {
					
					MoveableAdapterView cObject = (MoveableAdapterView) currentRef;
										
					MoveableAdapterView laRef = mLastHoveredAdapterView == null ? null : ((MoveableAdapterView) mLastHoveredAdapterView.get());
					
					// A drop counts only on the list where a hover was last completed; over
					// another list the item flies back.
					if (cObject == laRef ) {
						if ( fObject == cObject ) {
							// In same page
							boolean ok = cObject.onUpAfterHoverFromInside( fromPos, mLastHoveredPosition, lastFingerX, lastFingerY);
							if (ok) {
								Point finalCell = ((ScrollableAdapterView)cObject).getChildCoordinates(mLastHoveredPosition, true, 1.1f);
								saveItemMove(cObject, mLastHoveredPosition);
								
								// Stopping the drag and resetting hover are done only after the
								// fly-to animation ends; extendedAnimation keeps the common
								// stopDrag below from running twice.
								Animator anim = mDraggableListener.createFlyToAnimation( finalCell.x, finalCell.y, false, new Runnable() {
									@Override
									public void run() {
										// After moving down, the scroll target is one less than
										// the drop position, since removing the item from above
										// shifts the later items up by one.
										if (fromPos < mLastHoveredPosition && mLastHoveredPosition > 0 ) {
											if( cObject instanceof ListView ) {
												((ListView) cObject).smoothScrollToPositionFromTop(mLastHoveredPosition - 1, 0);
											} else {
												((AdapterView<?>) cObject).setSelection( mLastHoveredPosition - 1);
											}
										}
										mDraggableListener.stopDrag(((AdapterView<?>) cObject), null, AdapterView.INVALID_POSITION, true);
										mDraggableListener.resetAnimations(((AdapterView<?>) cObject));
										cObject.onResetHovering();
									}
								});
								extendedAnimation = true;
								anim.start();
								
							} else {
								doAnimation = true;
							}
						} else if( fObject != null ) {
							/*
							 * User drops a dragged item OUTSIDE!
							 */
							try {
								if ( fObject.isDraggableOutside(fromPos)) {
									Object draggedObj = ((AdapterView<?>)fObject).getItemAtPosition(fromPos);
									boolean ok = cObject.onUpAfterHoverFromOutside( draggedObj, mLastHoveredPosition, lastFingerX, lastFingerY);
									if (ok) {
										saveItemMove(cObject, mLastHoveredPosition);
										fObject.onCancelHovering(fromPos, lastFingerX, lastFingerY);
										// The item is removed from the source only after the
										// target has accepted it, and the source is then reloaded
										// so its pages show the change.
										fObject.removeItem(fromPos);
										// Reload and force first and last page
										fObject.reload(true);
										fObject.onResetHovering();
									} else {
										doAnimation = true;
									}
								} else {
									doAnimation = true;
									fObject.onCancelHovering(fromPos, lastFingerX, lastFingerY);
									Toast.makeText(getContext(), R.string.not_cross_draggable, Toast.LENGTH_SHORT).show();
								}
							} catch ( IndexOutOfBoundsException e) {
							}
						}
					}
					else {
						if( fObject != null ) {
							doAnimation = true;
							if ( !fObject.isDraggableOutside(fromPos)) {
								Toast.makeText(getContext(), R.string.not_cross_draggable, Toast.LENGTH_SHORT).show();
							}
						}
					}
					cObject.onResetHovering();
				}
				else {
					doAnimation = true;
					if (fObject != null) {
						mDraggableListener.resetAnimations((AdapterView<?>)fObject);
					}
					if ((mLastHoveredAdapterView == null ? null : mLastHoveredAdapterView.get()) != null) {
						mDraggableListener.resetAnimations((AdapterView<?>)mLastHoveredAdapterView.get());
					}
				}
				
				// Save the move event if the item was moved
				if (moved) {
					generateMoveEvent();
				}
				
				if (fObject != null) {
					Rect screenCoords = new Rect();
					((AdapterView<?>) fObject).getGlobalVisibleRect(screenCoords);
					fObject.onCancelHovering(fromPos, (int) event.getRawX()- screenCoords.left, (int) event.getRawY() - screenCoords.top );
				}
				
				if (doAnimation) doAnimation &= SHOW_FLYBACK_ANIMATION;
				
				if (!extendedAnimation) {
					if (doAnimation) 
						AdvLog.d("Show fly back animation to " + fObject + " position " + fromPos);
					
					// With no fly-back the source and position are left out, so stopDrag gets no
					// return target.
					mDraggableListener.stopDrag(currentRef,doAnimation ? (AdapterView<?>) fObject : null, doAnimation ? fromPos : AdapterView.INVALID_POSITION, true);
					if (fObject != null) {
						fObject.onResetHovering();
					}
				}

				// Set the adapter views do null again.
				mLastHoveringAdapterView = null;
				mLastHoveredAdapterView = null;

				cancelled = true;
			}
			break;
		}

		if ( cancelled ) {
			return true;
		}

		return super.onTouchEvent(event);
	}
	
	/**
	 * Returns the child view of the given AdapterView at an absolute adapter position.
	 * 
	 * @param crossListview
	 * @param childGlobalPosition
	 * @return the child view, or null if the AdapterView is null
	 */
	public View getCurrentChildSinceFirstVisible(AdapterView<?> crossListview, int childGlobalPosition) {
		if (crossListview == null) return null;
		
		int localPositon = childGlobalPosition
				- crossListview.getFirstVisiblePosition();
		
		return crossListview.getChildAt(localPositon);
		
	}
	
	public static final String positionToString(int position) {
		if (position >= 0)
			return Integer.toString(position);
		else if (position == -2)
			return "BOTTOM";
		else
			return "INVALID";
	}
	
	protected void generateMoveEvent() {
		if (moved) {
			AdvLog.d("Generating MOVE event");
			
			mDbHelper.saveEvent(getContext(), new CustomiseMoveEvent(PhoneManager.determineBearer(
					getContext()), true, moduleId, layoutId, moduleName, prevPos,
					prevCol, nextPos, nextCol));
		}
	}
	
	/**
	 * Generate the move fix event
	 */
	protected void generateMoveFixEvent() {
		if (fixMovedWrongWay) {
			AdvLog.d("Generating MOVEFIX event");
			mDbHelper.saveEvent(getContext(), new CustomiseMovefixEvent(PhoneManager.determineBearer(
					getContext()), true, moduleId, layoutId, moduleName, prevPos,
					prevCol, prevPos, prevCol));
		}
	}

	/**
	 * Stores the destination of the dragged item for the move event
	 * @param mav *
	 * @param spos The position from where to take the element. If invalid takes the last one
	 */
	protected void saveItemMove(MoveableAdapterView mav, int spos) {
		if (mav instanceof AdapterView) {
			saveItemMove( (AdapterView<?>)mav, spos );
		}
	}

	/**
	 * Stores the destination of the dragged item for the move event
	 * @param mav *
	 * @param spos The position from where to take the element. If invalid takes the last one
	 */
	protected void saveItemMove(AdapterView<?> mav, int spos) {
		if (mav != null) {
			// A negative position, such as -2 for the bottom, means the last item is used.
			int tpos = spos < 0 ? mav.getCount() - 1 : spos;
			Object obj = mav.getItemAtPosition(tpos);
			// If current position is separator, get previous item
			if( obj == null ) {
				try {
					tpos--;
					obj = mav.getItemAtPosition(tpos);
				} catch( IndexOutOfBoundsException e ) {
				}
			}
			if (obj instanceof ModuleItem) {
				ModuleItem item = (ModuleItem) obj;
				nextPos = item.getEventPos();
				nextCol = item.getEventCol();
				moved = true;
			}
		}
	}

	
	/**
	 * Checks if an adapter view complies with MovebleAdapterView and ScrollableAdapterView contructs.
	 * @param child
	 * @return true if <b>child</b> is an AdapterView that implements 
	 * {@link com.ixvoza.smhs.components.MoveableAdapterView} and 
	 * {@link com.ixvoza.smhs.components.ScrollableAdapterView}, false otherwise
	 */
	public static final boolean isAdapterView( View child ) {
		return (child instanceof AdapterView<?> && child instanceof ScrollableAdapterView && child instanceof MoveableAdapterView);
	}
	
	/** Last AdapterView being touched (checks using caching) */
	private SoftReference<AdapterView<?>> mLastAdapterView;
	
	public AdapterView<?> getChildAdapterView(int x, int y) {
		
		// The last list found is kept so repeated MOVE events inside the same list skip the walk
		// through the view tree. The SoftReference lets the view be freed.
		if( mLastAdapterView != null ) {
			// If x, y are still inside this view return that
			AdapterView<?> aw = mLastAdapterView.get();
			if (aw != null) {
				Rect screenCoords = new Rect();
				aw.getGlobalVisibleRect(screenCoords);
				if (screenCoords.contains(x, y)) {
					return aw;
				}
			}
		}
		
		mLastAdapterView = new SoftReference<AdapterView<?>>(getChildAdapterView(this, x, y));
		return mLastAdapterView.get();
	}
	
	/**
	 * Crawls the view hierarchy and returns the visible one being touched at
	 * x, y.
	 * 
	 * When an AdapterView is found it doesn't check for all it's children.
	 * 
	 * @param parent
	 * @param x
	 * @param y
	 * @return <b>MoveableAdapterView and ScrollableAdapterView</b> AdapterView if found, null if no AdapterView under found point
	 */
	public AdapterView<?> getChildAdapterView(ViewGroup parent, int x, int y) {
		AdapterView<?> match = null;
		Rect location = new Rect();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			child.getGlobalVisibleRect(location);

			// Only the first child containing the point is searched; later overlapping siblings
			// are never checked, even if that branch holds no matching list.
			if (location.contains(x, y)) {

				if (isAdapterView(child)) {
					match = (AdapterView<?>) child;
					break;
				}
				
				if (child instanceof ViewGroup) {
					// If child is a ViewGroup, look for an AdapterView inside that viewgroup
					match = getChildAdapterView((ViewGroup) child, x, y);
				}

				break;
			}
		}
		return match;
	}
	
	/**
	 * Stop all scrolling AdapterViews inside the given ViewGroup
	 */
	public void stopScrolling( ViewGroup parent ) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);

			if (child instanceof ScrollableAdapterView)  {
				((ScrollableAdapterView) child).stopScroller();
			} else if (child instanceof ViewGroup) {
				stopScrolling((ViewGroup) child);
			}
		}
	}
	
	@Override
	public void onPageHoverComplete(DraggableViewPager.PageHoverPosition mPageHoverPosition) {
		//We are not handling pages here
	}

	/**
	 * When a dash gets hovered over. We can put our dragged view's row in place
	 * of the empty ones.
	 */
	@Override
	public synchronized void onDashHoverComplete() {
		final int pos = mLastHoveringPosition;
		final ScrollableAdapterView.HoverType hType = mLastHoveringType;
		final AdapterView<?> lHav = mLastHoveringAdapterView == null ? null : mLastHoveringAdapterView.get();

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The hover finished on another thread, so the work is posted to the UI thread; it
				// runs only if the drag and the hover target are still unchanged, since the finger
				// may have moved on.
				if (mDraggableListener.isDragging() 
						&& pos == mLastHoveringPosition 
						&& hType == mLastHoveringType
						&& mLastHoveringAdapterView != null 
						&& ((lHav == (AdapterView<?>) mLastHoveringAdapterView.get())) ) {

					
					AdvLog.e("DashHover complete! position = " + positionToString(pos) + ", type = " + hType);
					
					AdapterView<?> av = getChildAdapterView(mLastHoveringRawX, mLastHoveringRawY); 
					if (av instanceof MoveableAdapterView  && av instanceof ScrollableAdapterView ) {
						// Our user may have hovered over a new adapter view. Catch that.
						if( lHav == av ) {
							
							mLastHoveredAdapterView = new SoftReference<AdapterView<?>>(av);
							mLastHoveredPosition = pos;
	
							final MoveableAdapterView mav = (MoveableAdapterView) av;
	
							Rect screenCoords = new Rect();
							av.getGlobalVisibleRect(screenCoords);
	
							// On the source list an accepted reorder moves fromPos to the new
							// place, -2 meaning the last item, and clears hover state so the same
							// slot does not fire again.
							if( av == fromRef.get() ) {
								// Check if you cancel movements dragging close to the dragged
								if( isPositionHoverableOnSamePage(pos, hType) ) {
									
									mDraggableListener.setTempItemPosition(pos, false, hType);
									
									boolean ok = mav.onHoverFromInside(fromPos, pos, lastFingerX , lastFingerY, hType );
									
									if( ok ) {
										fromPos = pos < 0 ? av.getCount()-1 : pos;
										mLastHoveredPosition = AdapterView.INVALID_POSITION;
										mLastHoveringPosition = AdapterView.INVALID_POSITION;
										mLastHoveredAdapterView = null;
										mLastHoveringAdapterView = null;
										
										saveItemMove( av, pos );
									}
								}
							} 
							else {
								
								mHover.stop(); 
								
								try {

									// The dragged object is read from the source before the target
									// takes it; the source then removes it, and the target becomes
									// the source at pos, or at its last item when pos is negative.
									Object draggedObj = ((AdapterView<?>)fromRef.get()).getItemAtPosition(fromPos);
									
									mDraggableListener.setTempItemPosition(pos, false, hType);
									
									boolean ok = mav.onHoverFromOutside( draggedObj, pos, lastFingerX , lastFingerY, hType );
									
									if( ok ) {
										mHover.stop(); 
										((MoveableAdapterView)fromRef.get()).removeItem(fromPos);
										((ScrollableAdapterView)fromRef.get()).stopScroller();
										((MoveableAdapterView)fromRef.get()).reload(true);
										
										// The dragged item now belongs to the hovered AdapterView
										fromRef = new SoftReference<AdapterView<?>>(av);
										fromPos = pos < 0 ? av.getCount()-1 : pos;
										
										saveItemMove( av , pos );
										
										mHover.stop(); 
										((ScrollableAdapterView)av).startScroller();
										mHover.stop();
									}
									
								} catch ( IndexOutOfBoundsException e) {
								}
							}
						}
					}
				}
			}
		});
	}
	
	protected boolean isPositionHoverableOnSamePage(int pos,
			ScrollableAdapterView.HoverType type) {
		boolean samePos = (pos == fromPos);
		// For example, with fromPos 5, position 4 with AFTER and position 6 with BEFORE both stand
		// for the gap the item already fills.
		boolean samePreviousPos = (pos == fromPos -1) && (type ==  ScrollableAdapterView.HoverType.AFTER);
		boolean sameNextPos = (pos == fromPos +1 && type == ScrollableAdapterView.HoverType.BEFORE);
		return ( !samePos && !samePreviousPos && !sameNextPos );
	}

	/**
	 * Reload all dashes when needed, used to avoid continuous update of {@link ReorderingAdapter} instances
	 * @param dataChanged true if data need to be reloaded even from database
	 */
	public void refreshDashes(final boolean dataChanged) {
		// This is posted to the front of the queue so adapters reload before other pending UI
		// work, including queued hover callbacks.
		mHandler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				refreshDashes( DraggableLinearLayout.this, dataChanged );
			}
		});
	}

	/**
	 * Reload all dashes when needed, used to avoid continuous update of {@link ReorderingAdapter} instances
	 * @param parent A ViewGroup object
	 * @param dataChanged true if data need to be reloaded even from database
	 */
	public final void refreshDashes( ViewGroup parent, boolean dataChanged ) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if ( isAdapterView(child) ) {
				AdapterView<?> aw = (AdapterView<?>)child;
				Adapter adapter = aw.getAdapter();
				if ( adapter instanceof ReorderingAdapter ) {
					((ReorderingAdapter)adapter).reload( dataChanged );
				}
			}
			else if (child instanceof ViewGroup) {
				refreshDashes( (ViewGroup) child, dataChanged );
			}
		}
	}


	/**
	 * Crawls the view hierarchy and move adapterviews to a specific dashboard id.
	 * 
	 * @param dashId
	 */
	public boolean moveWidgetsToId(String dashId) {
		return moveWidgetsToId(DraggableLinearLayout.this, dashId);
	}

	/**
	 * Crawls the view hierarchy and move adapterviews to a specific dashboard id.
	 * 
	 * @param parent A ViewGroup object
	 * @param dashId The dashboard id to select 
	 * @return true if given dashboard id is found, false otherwise
	 */
	public boolean moveWidgetsToId(ViewGroup parent, String dashId ) {
		if (dashId != null ) {
			for (int i = 0; i < parent.getChildCount(); i++) {
				View child = parent.getChildAt(i);
				if ( child instanceof AdapterView<?> && child instanceof MoveableAdapterView ) {
					AdapterView<?> aw = (AdapterView<?>)child;
					Adapter adapter = aw.getAdapter();
					// Force a reload if data is not loaded yet
					if (adapter.getCount() == 0) {
						((MoveableAdapterView)aw).reload( true );
					}
					for( int j = 0; j < adapter.getCount(); ++j ) {
						final Object obj = adapter.getItem(j);
						if (obj instanceof ModuleItem) {
							ModuleItem item = (ModuleItem) obj;
							if( dashId.equals(item.getModuleID()) ) {
								final int selection = j;
								if( aw instanceof ListView ) {
									final ListView listView = (ListView) aw;
									// Selection is delayed 250 ms, which gives a reload time to
									// fill the list before the jump.
									mHandler.postDelayed( new Runnable() {
										@Override
										public void run() {
											AdvLog.d("Scrolling to dashboard " + selection );
											listView.setSelection(selection);
										}
									}, 250);
								} else if( aw instanceof GridView ) {
									final GridView gridView = (GridView) aw;
									mHandler.postDelayed( new Runnable() {
										@Override
										public void run() {
											AdvLog.d("Scrolling to dashboard " + selection );
											gridView.setSelection(selection);
										}
									}, 250);
								}
								return true;
							}
						}
					}
				}
				else if ( child instanceof ViewGroup) {
					if (moveWidgetsToId((ViewGroup)child, dashId)) 
						return true;
				}
			}
		}
		return false;
	}

	@Override
	public void initializeTooltips(final Context context) {
		reloadTooltipVisits(context);
		mTooltipDismissListener = new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				ContentResolver handler = context.getContentResolver();
				// Each dismissal advances the stored visit count, so showTooltip shows hold-drag,
				// then cross-drag, then ticker, and nothing from the fourth visit on.
				mTooltipVisitNumber++;
				DBPreferences.saveVar(handler, "visitmywidget", mTooltipVisitNumber);
				AdvLog.d( "TABLET; mVisitNumber:" + mTooltipVisitNumber );
			}
		};

		mTooltipCrossdrag = new Tooltip( context, R.layout.tooltip_crossdrag, R.string.tooltip_crossdrag );
		mTooltipCrossdrag.setOnDismissListener(mTooltipDismissListener);

		mTooltipHoldDrag = new Tooltip( context, R.layout.tooltip_press_hold, R.string.tooltip_holddrag);
		mTooltipHoldDrag.setOnDismissListener(mTooltipDismissListener);

		mTooltipTicker = new Tooltip( context,R.layout.tooltip_ticker, R.string.tooltip_ticker );
		mTooltipTicker.setOnDismissListener(mTooltipDismissListener);
	}

	@Override
	public void reloadTooltipVisits( Context context ) {
		ContentResolver handler = context.getContentResolver();
		mTooltipVisitNumber = DBPreferences.loadVarAsInt(handler, "visitmywidget", 0);
	}

	@Override
	public void showTooltip() {

		switch ( mTooltipVisitNumber ) {
		case 0:
			View anchor =  this.findViewById(R.id.rightContainer);
			// The tooltip is anchored to a view found by id, which must be in this layout, or
			// findViewById returns null.
			mTooltipHoldDrag.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, (int)anchor.getX(), 0);
			break;
		case 1:
			View anchorb = this.findViewById(R.id.leftContainer);
			mTooltipCrossdrag.showAtLocation(anchorb, Gravity.BOTTOM | Gravity.LEFT, (int)anchorb.getX(), 0);
			break;
		case 2:
			View anchorc = this.findViewById(R.id.rightContainer);
			mTooltipTicker.showAtLocation(anchorc, Gravity.TOP | Gravity.CENTER_HORIZONTAL, (int)anchorc.getX(), getResources().getDimensionPixelSize(R.dimen.tooltip_ticker_top) );
			break;
		}

	}

	@Override
	public void dismissTooltips() {
		mTooltipCrossdrag.dismiss();
		mTooltipHoldDrag.dismiss();
		mTooltipTicker.dismiss();
	}
}
