/*
 * Auto-scrolls a ListView or GridView while a finger rests near its top or bottom edge. Callers
 * call startScrolling and then feed positions through setFingerY, which re-posts this Runnable on
 * the view. Each run picks a step size from how deep the finger is in an edge zone. It then
 * re-posts itself until the finger leaves both zones or stopScrolling removes it. upperBound is
 * the zone height from resources; lowerBound is recomputed from the view height on every run.
 */
package com.ixvoza.smhs.components;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.utils.AdvLog;

public class VerticalScroller implements Runnable
{
	/**
	 * Must also be a View, since it is cast to View for height, post and removeCallbacks.
	 */
	public ScrollableAdapterView mScrollableView;
	public boolean isScrolling;

	/**
	 * upperBound is the edge-zone height in pixels and the top threshold; lowerBound is height
	 * minus that zone.
	 */
	public int lowerBound, upperBound;
	public int mFingerY;
	
	/**
	 * Grid only: the earliest time the next smoothScrollBy may start, spacing steps 50 ms apart.
	 */
	public long scrollLockingTime = 0;

	public VerticalScroller(Context context, ScrollableAdapterView scrollable)
	{
		mScrollableView = scrollable;
		isScrolling = false;
		this.upperBound = context.getResources().getDimensionPixelSize(R.dimen.vertical_scroller_zone);
	}
	
	private void resetScrollBounds()
	{
		int height = ((View)mScrollableView).getHeight();
		lowerBound = height - upperBound;		
	}

	public void run()
	{
		if(isScrolling) {
			resetScrollBounds();
			
			int height = ((View)mScrollableView).getHeight();
			int scrollMagnitude = 0;
			boolean scroll = true;
			
			// Example: height 800 and zone 100 give lowerBound 700; a finger at 760 is past
			// (700+800)/2 = 750, so the step is +16; at 720 it is +4; at 30 (below 50) it is -16;
			// at 70 it is -4.
			if(mFingerY > lowerBound)
			{
				if(mFingerY > (lowerBound + height) / 2)
				{
					scrollMagnitude = 16;
				}
				else
				{
					scrollMagnitude = 4;
				}
			}
			else if(mFingerY < upperBound)
			{
				if(mFingerY < upperBound / 2)
				{
					scrollMagnitude = -16;
				}
				else
				{
					scrollMagnitude = -4;
				}
			}
			else
			{
				scroll = false;
			}

			// Outside the zones nothing is re-posted, so scrolling pauses until setFingerY posts
			// again.
			if(scroll && scrollMagnitude != 0) {
				if (mScrollableView instanceof ListView) {
					ListView list = (ListView)mScrollableView;
					// Anchor on the item at the vertical centre; if that point hits a gap or
					// divider (-1), probe the divider height plus 64 px lower.
					int position = mScrollableView.getPositionFromPoint(0, height / 2, true);
					if (position == -1) {
						int offset = list.getDividerHeight() + 64;
						position = mScrollableView.getPositionFromPoint(0, (height / 2) + offset, true);
					}
					// The adapter position minus the first visible position gives the child index;
					// getChildAt returns null when it is out of range, and then no scroll happens.
					View child = list.getChildAt(position - list.getFirstVisiblePosition());
					if(child != null)
					{
						int top = child.getTop();
						// Placing the item's top higher by the step moves the content down for a
						// positive step and up for a negative one.
						int offset = top - scrollMagnitude;

						try {
							list.setSelectionFromTop(position, offset);
						} catch (IndexOutOfBoundsException ex) {
							AdvLog.stacktrace(ex, "IndexOutOfBound while scrolling");
						}
					}
				} else if (mScrollableView instanceof GridView) {
					// Skips this step while an earlier smoothScrollBy is still inside its 50 ms
					// window.
					if (System.currentTimeMillis() > scrollLockingTime) {
						GridView grid = (GridView) mScrollableView;

						// Check whether we need to scroll
						int childCount = grid.getCount();
						if (childCount > 0) {
							boolean needScroll = false;
							if (scrollMagnitude > 0) {
								// Check whether we need to scroll down
								int l = grid.getLastVisiblePosition();
								// Downward: scroll while the last item is offscreen, or while it
								// is on screen but clipped.
								if (l < childCount-1) {
									needScroll = true;
								} else if (l >= 0) {
									needScroll = !isFullyVisible(grid, l);
								}
								
							} else if (scrollMagnitude < 0) {
								// Check whether we need to scroll up
								int f = grid.getFirstVisiblePosition();
								// Upward: at the first item, scroll only if it is clipped;
								// otherwise earlier rows are offscreen.
								if (f == 0) {
									needScroll = !isFullyVisible(grid, f);
								} else {
									needScroll = true;
								}
							}

							if (needScroll) {
								// Scroll the grid
								AdvLog.d("ScrollingY " + grid.getScrollY() + ", trying to scroll " + scrollMagnitude);
								
								grid.smoothScrollBy(scrollMagnitude, 50);
								scrollLockingTime = System.currentTimeMillis() + 50;
							}
						}
					}
				}
				((View)mScrollableView).post(this);
			}
		}
	}
	
	/**
	 * Passes pos straight to getChildAt, so it is read as an index among attached children.
	 * Compares the on-screen visible height with the child's full height. Returns false when there
	 * is no such child or on any error.
	 */
	public static final boolean isFullyVisible(AdapterView<?> av, int pos){
	    try {
	        View c = av.getChildAt(pos);
	        if(c != null) {
		        Rect visibility = new Rect();
		        c.getGlobalVisibleRect(visibility);
		        return (visibility.height() < c.getHeight() ? false : true);
	        }
	    } catch (Throwable t) {
	    	AdvLog.d("Error checking child visibility: " + t.getMessage());
	    }
	    
	    return false;
	}
	
	public void startScrolling() {
		// Idempotent under the lock; a second call leaves the bounds untouched.
		synchronized (this) {
			if (!isScrolling) {
				isScrolling = true;	
				resetScrollBounds();
			}
		}
	}

	public void stopScrolling() {
		synchronized (this) {
			if (isScrolling) {
				((View)mScrollableView).removeCallbacks(this);
				isScrolling = false;
			}
		}
	}

	/**
	 * Ignores unchanged positions; removing before posting keeps at most one run queued. A run
	 * posted while not scrolling returns at once.
	 */
	public synchronized void setFingerY(int y)
	{
		if(mFingerY != y)
		{
			mFingerY = y;
			((View)mScrollableView).removeCallbacks(this);
			((View)mScrollableView).post(this);
		}
	}
}
