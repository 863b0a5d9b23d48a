/*
 * Turns a GridView into a drag-and-drop surface whose adapter must implement ReorderingAdapter,
 * answering the ScrollableAdapterView and MoveableAdapterView callbacks. Hovering within the grid
 * slides the cells between the old and new positions with staggered TranslateAnimations, and once
 * they end it swaps the items in the adapter. Hovering from outside inserts the carried object at
 * once and reloads the adapter. mLastHovered records the last handled position so
 * shouldRestartHover can detect a new target; -2 means none or past the end, and -1 is set on
 * release. getPosition and getChildCoordinates convert between screen coordinates and positions,
 * and edge scrolling is handed to VerticalScroller.
 */
package com.ixvoza.smhs.components;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.utils.AdvLog;

import java.util.LinkedList;

/**
 * Draggable (reorderable) gridview. Has the ability to scroll when the user is
 * dragging to the edges etc.
 * 
 */
public class DraggableGridView extends GridView implements ScrollableAdapterView, MoveableAdapterView {
	/**
	 * Receives only the finger's y coordinate through setScrollerFinger and is started and stopped
	 * through startScroller and stopScroller.
	 */
	VerticalScroller mListScroller;

	private Handler mHandler;
	/**
	 * -2 is the same value getPosition and the hover handlers use for "past the last item".
	 */
	private int mLastHovered = -2;

	/**
	 * Delay in milliseconds added per child index before each slide starts; child 3 starts 150 ms
	 * after child 0.
	 */
	private int mTranslateAnimationOffset = 50;
	private long mTranslateAnimationDuration = 250;


	public DraggableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mHandler = new Handler();
		this.mListScroller = new VerticalScroller(this.getContext(), this);
		// The long-click listener returns true so long presses count as handled; the click
		// listener does nothing. The other constructor repeats this setup.
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				return true;
			}
		});
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

	}

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mHandler = new Handler();
		this.mListScroller = new VerticalScroller(this.getContext(), this);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				return true;
			}
		});
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

	}

	@Override
	public void startScroller() {
		this.mListScroller.startScrolling();
	}

	@Override
	public void stopScroller() {
		this.mListScroller.stopScrolling();
	}

	@Override
	public void setScrollerFinger(int x, int y) {
		// Only y is forwarded; the grid scrolls vertically.
		this.mListScroller.setFingerY(y);
	}

	@Override
	public int getPositionFromPoint(int x, int y,
			boolean checkInvisibleViews) {
		// checkInvisibleViews is ignored; pointToPosition works in the grid's own coordinates and
		// returns -1 for a point that hits no item.
		return this.pointToPosition(x, y);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!(adapter instanceof ReorderingAdapter))
			throw new IllegalArgumentException(
					"Adapter should implement ReorderingAdapter");

		// The adapter reloads from its data source as soon as it is attached.
		super.setAdapter(adapter);

		((ReorderingAdapter) adapter).reload(true);

	}

	public void finalizeInsertion(int newPosition) {
		ReorderingAdapter adapter = (ReorderingAdapter) getAdapter();
		// Reloads from the data source whatever newPosition is.
		adapter.reload(true);
	}

	@Override
	public void onStartHovering(int position, int x, int y) {
		Adapter adapter = getAdapter();
		if (adapter instanceof ReorderingAdapter) {
			ReorderingAdapter radapter = (ReorderingAdapter) adapter;
			radapter.setItemVisibility(position, false);
			// Adapter positions become child indexes by subtracting the first visible position;
			// children exist only for the visible range.
			int itemPos = position - getFirstVisiblePosition();
			if (itemPos >= 0 && itemPos < getChildCount()) {
				View child = getChildAt(itemPos);
				// The child is hidden directly so it disappears at once, before the adapter's
				// change redraws the grid.
				if (child.getVisibility() != View.INVISIBLE)
					child.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onCancelHovering(int position, int x, int y) {
		mLastHovered = -2;
		Adapter adapter = getAdapter();
		if (adapter instanceof ReorderingAdapter) {
			ReorderingAdapter radapter = (ReorderingAdapter) adapter;
			radapter.setItemVisibility(position, true);
			int itemPos = position - getFirstVisiblePosition();
			if (itemPos >= 0 && itemPos < getChildCount()) {
				View child = getChildAt(itemPos);
				// Clears any leftover slide so the child returns to its own slot.
				if (child != null)
					child.setAnimation(null);
			}
			
			AdvLog.e("Setting item visibility true to " + position);
		}
	}

	/**
	 * Only child views are reset; visibility flags stored in the adapter's items stay as they are.
	 */
	@Override
	public void onResetHovering() {
		// Sets mLastHovered to an invalid value and resets the visibility
		// of all child views
		mLastHovered = -2;
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.VISIBLE)
				child.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean isHoverableFromInside(int previousPosition, int position,
			int x, int y) {
		// Hoverable only when the two positions differ
		return (previousPosition != position);
	}

	@Override
	public boolean isHoverableFromOutside(int position, int x, int y) {
		// Whatever is hovering from outside
		return true;
	}

	@Override
	public boolean shouldRestartHover(int previousPosition, int x, int y) {
		// If the last hovered position differs from the current position,
		// the hover needs to be restarted
		return (mLastHovered != previousPosition);
	}

	@Override
	public boolean isDraggableOutside(int position) {
		return true;
	}
	
	@Override
	public boolean onHoverFromOutside(Object hoveringObject,
			int hoverPosition, int x, int y, ScrollableAdapterView.HoverType hoverType) {
		Adapter adapter = getAdapter();
		boolean returnValue = false;
		
		if (adapter instanceof ReorderingAdapter) {
			ReorderingAdapter radapter = (ReorderingAdapter) adapter;
			AdvLog.e("Inserting from outside to "+hoverPosition);
			// Treat -2 (past the last item) as appending at the end
			if (hoverPosition == -2) hoverPosition = this.getCount();
			// Another failsafe
			if (hoverPosition >= 0) {
				// All items are made visible first so that no gap left from an earlier hover
				// survives the insertion.
				for (int i = 0; i < this.getCount(); ++i) {
					radapter.setItemVisibility(i, true);
				}

				radapter.addItem(hoverPosition, hoveringObject, true);
				// Reloading from the database picks up the order that addItem has just saved; the
				// new item is then hidden to show the gap under the finger.
				radapter.reload(true);
				radapter.setItemVisibility(hoverPosition, false);
				AdvLog.d("Inserting item into position "+hoverPosition);
				returnValue = true;
			}
		}
		// Update
		mLastHovered = hoverPosition;
		return returnValue;
	}

	@Override
	public boolean onHoverFromInside(final int hoveredPosition, final int newPosition,
			int x, int y, HoverType hType) {
		int hoverPosition = newPosition;
		
		// Past the end, the target becomes the last position unless that is the dragged item
		// itself or the grid holds fewer than two items.
		if (hoverPosition == -2) {
			int lastItem = getCount() - 1;
			if (lastItem != hoveredPosition && lastItem > 0)
				hoverPosition = lastItem;
		}

		// Returns early without updating mLastHovered.
		if (hoveredPosition == hoverPosition || hoveredPosition < 0 || hoverPosition < 0) return false;

		boolean returnValue = false;
		Adapter adapter = getAdapter();
		if (adapter instanceof ReorderingAdapter) {
			final ReorderingAdapter radapter = (ReorderingAdapter) adapter;
			try {
				
				final int firstVisiblePos = getFirstVisiblePosition();
				final LinkedList<View> animated = new LinkedList<View>();
				final int targetPosition = hoverPosition;
				
				// Counts starts and ends across all sliding views, and the swap is posted when the
				// end count equals the start count; if no view gets an animation, no callback
				// fires and the adapter is never swapped here.
				Animation.AnimationListener listener = new Animation.AnimationListener() {
					int started = 0;
					int finished = 0;

					@Override
					public void onAnimationStart(Animation animation) {
						++started;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						++finished;
						if (finished == started) {
							// All animations done: apply the swap in the adapter
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									for (int i = 0; i < getCount(); ++i) {
										radapter.setItemVisibility(i, true);
									}
									radapter.swapItems(targetPosition, hoveredPosition, true);
									for (View visibleChild : animated) {
										visibleChild.clearAnimation();
										visibleChild.setVisibility(View.VISIBLE);
									}
									radapter.setItemVisibility(targetPosition, false);
									invalidate();
								}
							}, 50);
						}
					}
				};
				Interpolator interpolator = new AccelerateDecelerateInterpolator();

				// Dragging 2 to 5 loops i over 2 to 4 and slides each child i+1 into child i's
				// slot; dragging 5 to 2 slides each child i into child i+1's slot.
				boolean draggingToGreater = hoveredPosition < targetPosition;
				int firstToMove = draggingToGreater ? hoveredPosition : targetPosition;
				int lastToMove = draggingToGreater ? targetPosition : hoveredPosition;

				for (int i = firstToMove; i < lastToMove; ++i) {
					// Children number are the same as adapter's shown views
					int childNumber = i - firstVisiblePos;
					// Don't animate invisible views
					if (childNumber >= 0) {						
						// If dragging to greater, animate the first part from next child...
						View fromChild = getChildAt(draggingToGreater ? childNumber + 1 : childNumber);
						// ... to the previous one
						View toChild = getChildAt(draggingToGreater ? childNumber : childNumber + 1);
						if (toChild != null && fromChild != null) {
							int diffX = toChild.getLeft() - fromChild.getLeft();
							int diffY = toChild.getTop() - fromChild.getTop();	
							// Moves the view by the distance from its own left and top to those of
							// its neighbour, and fillAfter holds it there until clearAnimation.
							Animation translate = new TranslateAnimation(0, diffX, 0, diffY);
							translate.setInterpolator(interpolator);
							translate.setDuration(mTranslateAnimationDuration);
							translate.setStartOffset(mTranslateAnimationOffset * childNumber);
							translate.setAnimationListener(listener);
							translate.setFillAfter(true);
							fromChild.setAnimation(translate);
							animated.add(fromChild);
						}
					}
				}
				// If we don't put this in another loop, only the last view to be animated vanishes
				for (View animatedView : animated) {
					animatedView.startAnimation(animatedView.getAnimation());
				}
			} catch (IndexOutOfBoundsException ex) {
				// Something must have gone really wrong
			}
			AdvLog.d("Swapping items from "+hoveredPosition+" to "+newPosition);
			returnValue = true;
		}
		// Update
		mLastHovered = newPosition;
		return returnValue;
	}

	@Override
	public boolean onUpAfterHoverFromOutside(Object hoveringObject, int position,
			int x, int y) {
		// -1 marks a finished drag; both release callbacks return false.
		mLastHovered = -1;
		return false;
	}

	@Override
	public boolean onUpAfterHoverFromInside(int hoveredPosition, int newPosition,
			int x, int y) {
		mLastHovered = -1;
		return false;
	}

	@Override
	public Object getItem(int position) {
		// Delegates to the adapter's getItem, which returns null for DashboardsAdapter's plus
		// cell.
		return this.getItemAtPosition(position);
	}

	@Override
	public Object removeItem(int position) {
		Adapter adapter = getAdapter();
		if (adapter instanceof ReorderingAdapter) {
			// Removes with commit set; a non-reordering adapter yields null.
			return ((ReorderingAdapter) adapter).removeItem(position, true);
		}
		return null;
	}

	@Override
	public void reload(boolean refetch) {
		Adapter adapter = getAdapter();
		if (adapter instanceof ReorderingAdapter) {
			ReorderingAdapter radapter = (ReorderingAdapter) adapter;
			radapter.reload(refetch);
		}
	}
	
	@Override
	public boolean isChildDraggable(int position) {
		Adapter adapter = getAdapter();
		if (adapter instanceof ReorderingAdapter) {
			ReorderingAdapter radapter = (ReorderingAdapter) adapter;
			return radapter.isItemDraggable(position);
		}
		return false;
	}
	
	@Override
	public HoveringPosition getPosition(Rect rect, int x, int y) {
		// If the point is past the last item (or the list is empty), the position is -2
		Rect containerRect = new Rect();
		getGlobalVisibleRect(containerRect);
		// Converts the global point to grid-local coordinates by subtracting the grid's global
		// origin and its padding.
		int position = pointToPosition(x - containerRect.left - this.getPaddingLeft(), y - containerRect.top - this.getPaddingTop());
		if (position < 0) {
			int itemCount = getCount();
			if (itemCount > 0) {
				int lastVisibleItem = getLastVisiblePosition();
				// The past-the-end test applies only when the last item is on screen; otherwise a
				// miss stays -1.
				if (lastVisibleItem == itemCount - 1) {
					View lastItem = getChildAt(lastVisibleItem - getFirstVisiblePosition());
					lastItem.getGlobalVisibleRect(containerRect);

					// Counts as past the end when the point is below the last item, or to its
					// right and lower than its top edge.
					if (y > containerRect.bottom || (x > containerRect.right && y > containerRect.top)) {
						position = -2;
					}
				}				
			} else {
				// Empty list
				position = -2;
			}
			
		}
		return new HoveringPosition(HoverType.ABOVE, position);
	}

	@Override
	public Point getChildCoordinates(int position, boolean excludeSpacer, float animationScale) {
		// Returns the global top-left corner that the dragged view should move to for a given
		// position.
		Rect gridViewRect = new Rect();
		Rect itemRect = new Rect();
		
		Point point = null;
		// Get this layout coordinates
		this.getGlobalVisibleRect(gridViewRect);
		
		// Try to get child view from GridView
		try {
			if (getChildCount() > 0) {
				// The position is before the first visible one - stand on top
				if (position < getFirstVisiblePosition()) {
					AdvLog.d("Child before first visible position");
					View child = getChildAt(0);
					child.getGlobalVisibleRect(itemRect);
					point = new Point(itemRect.left, gridViewRect.top);
				}
				// The position is after the last visible one - stand on bottom
				else if (position > getLastVisiblePosition()) { 
					AdvLog.d("Child after last visible position");
					View child = getChildAt(0);
					child.getGlobalVisibleRect(itemRect);
					point = new Point(itemRect.left, gridViewRect.bottom);
				}
				
				else {
					// If everything seems fine...
					View child = getChildAt(position - getFirstVisiblePosition());

					child.getGlobalVisibleRect(itemRect);
					point = new Point(itemRect.left, itemRect.top);
					// If we are sure that the animation will be from top, exclude spacer
					if (excludeSpacer) {
						View spacer = child.findViewById(R.id.dashboard_spacer_under);
						if (spacer != null && spacer.getVisibility() != View.GONE) {							
							// If the spacer is under the child, this will help in determinating the distance between the child and the "spacer"
					    	Rect spacerRect = new Rect();
					    	spacer.getGlobalVisibleRect(spacerRect);
					    	// The spacer is not on top of the child (gravity top), this will remove the spacer from the dragged view 
					    	if (spacerRect.top > point.y) {
						    	AdvLog.d("Spacer found, changing animated y from "+point.y+" to "+spacerRect.top);
					    		point.y = spacerRect.top;
					    		itemRect.bottom -= spacerRect.height();
					    	}
						}
						spacer = child.findViewById(R.id.dashboard_spacer_above);
						if (spacer != null && spacer.getVisibility() != View.GONE) {
					    	Rect spacerRect = new Rect();
					    	spacer.getGlobalVisibleRect(spacerRect);
					    	// Only itemRect changes here, which affects the scaling below and not
					    	// the returned point.
					    	itemRect.top += spacerRect.height();
						}
					}
					// Shifts the point by half the size change so a scaled view stays centred: a
					// 200 px wide item at scale 1.1 gives w = 20, moving x left by 10. Scales of 1
					// and 0 are left unadjusted.
					if (animationScale != 1 && animationScale != 0) {
						int w = (int)(itemRect.width() * (animationScale - 1));
						int h = (int)(itemRect.height() * (animationScale - 1));
						point.x -= w >> 1;
						point.y -= h >> 1;
					}
				}
			}
		} catch (Throwable t) {
			// Something probably went wrong, returning top left of the grid view
			point = new Point(gridViewRect.left, gridViewRect.top);
		}
		if (point == null) {
			// There were no children, returning top left of the grid view
			point = new Point(gridViewRect.left, gridViewRect.top);
		}
		return point;
	}
}
