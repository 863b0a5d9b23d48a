/*
 * Callbacks a Hover task makes once the drag point has rested long enough.
 */
package com.ixvoza.smhs.components;

public interface HoverListenerInterface {
    public static final int INVALID_POSITION = -1;

    public static final int BOTTOM_POSITION = -2;

    void onPageHoverComplete(DraggableViewPager.PageHoverPosition currentHoverPosition);

    void onDashHoverComplete();
}
