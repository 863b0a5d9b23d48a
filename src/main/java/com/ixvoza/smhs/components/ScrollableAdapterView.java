package com.ixvoza.smhs.components;

import android.graphics.Point;
import android.graphics.Rect;

public interface ScrollableAdapterView {

	enum HoverType {
		/**
		 * Where the dragged item sits relative to the item under it: before, after, or on top of
		 * it.
		 */
		BEFORE, AFTER, ABOVE
	}

	class HoveringPosition {
		public HoverType hoverType;
		public int position;

		public HoveringPosition(HoverType type, int position) {
			this.hoverType = type;
			this.position = position;
		}
	}

	/**
	 * Get item based on drag TOP LEFT (x0, y0) and index.
	 */
	HoveringPosition getPosition(Rect rect, int x, int y);

	int getPositionFromPoint(int x, int y, boolean isSpacerExpected);

	/**
	 * Start the auto-scroller thread
	 */
	void startScroller();

	/**
	 * Stop the auto-scroller thread
	 */
	void stopScroller();

	void setScrollerFinger(int touchX, int touchY);

	/**
	 * Used as the landing point of the fly-back; the zoom factor accounts for the enlarged drag
	 * copy.
	 */
	Point getChildCoordinates(int position, boolean _getBottom, float dragZoomFactor);

}
