/*
 * Contract for an adapter view that takes part in drags. It covers hover and drop callbacks for
 * items moved within the same view (given by position) or arriving from another view (given as the
 * item), checks on whether a position may be hovered or dragged out, and item access, removal and
 * reload.
 */
package com.ixvoza.smhs.components;

public interface MoveableAdapterView {

	boolean onUpAfterHoverFromOutside(Object item, int toPosition, int x, int y);

	boolean onUpAfterHoverFromInside(int fromPosition, int toPosition, int x, int y);

	boolean onHoverFromOutside(Object item, int toPosition, int x, int y, ScrollableAdapterView.HoverType type);
	boolean onHoverFromInside(int fromPosition, int toPosition, int x, int y, ScrollableAdapterView.HoverType type);
	void onCancelHovering(int fromPosition, int x, int y);

	void onStartHovering(int toPosition, int x, int y);
	void onResetHovering();

	boolean isHoverableFromInside(int fromPosition, int toPosition, int x, int y);
	boolean isHoverableFromOutside(int toPosition, int x, int y);

	boolean shouldRestartHover(int startingPosition, int toPosition, int x);

	Object removeItem(int position);

	Object getItem(int i);
	void reload(boolean resetDrag);
	boolean isChildDraggable(int startingPosition);

	boolean isDraggableOutside(int position);

}
