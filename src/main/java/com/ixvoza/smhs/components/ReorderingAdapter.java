package com.ixvoza.smhs.components;

public interface ReorderingAdapter {

	void updateItems(int position, int type, boolean notifyChanged);

	/**
	 * Use to retrieve 'real' indexes. DO NOT use to get items related to position in AdapterView.
	 */
	Object getItem(int position);
	/**
	 * Positions here are real adapter indexes, like getItem.
	 */
	void setItemVisibility(int position, boolean visible);

	int getPageType();
	boolean isItemDraggable(int position);
	boolean isItemHoverable(int position);

	void swapItems(int fromPosition, int toPosition, boolean notifyChanged);

	void addItem(int toPosition, Object draggedItem, boolean notifyChanged);
	/**
	 * With notifyChanged false the change stays pending until commitChanges() is called.
	 */
	Object removeItem(int pos, boolean notifyChanged);
	boolean isItemCrossDraggable(int position);
	/**
	 * This is to be executed externally to commit out-of-adapter changes (move in one adapterview, drop to
	 * another).
	 */
	void commitChanges();
	void reload(boolean isFirstLoad);

}
