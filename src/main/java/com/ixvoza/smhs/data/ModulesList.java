package com.ixvoza.smhs.data;

import java.util.ArrayList;

/**
 * An expandable ArrayList of ModuleItem.
 */
public class ModulesList  extends ArrayList<ModuleItem>{
	private static final long serialVersionUID = -332123098642564325L;

	/**
	 * Returns the number of favorite modules.
	 * @return The number of favorite modules.
	 */
	public int getFavoriteCount() {
		// Favorites are the modules whose category is "default".
		int favoriteCount = 0;
		for (ModuleItem moduleCollectionItem : this ){
			if ("default".equals(moduleCollectionItem.getCategory())){
				favoriteCount++;
			}
		}
		return favoriteCount;
	}
	
	/**
	 * Returns the number of new dashes.
	 * @return The number of new dashes.
	 */
	public int getNewDashCount(){
		int newDashCount = 0;
		for (ModuleItem moduleCollectionItem : this ){
			if (moduleCollectionItem.isNewDash()){
				newDashCount++;
			}
		}
		return newDashCount;
	}
	
	/**
	 * Inserts a collection item at the position of the given module.
	 * @param moduleID The module ID.
	 * @param moduleCollectionItem The collection item.
	 * @return True if it added the item.
	 */
	public boolean add(String moduleID, ModuleItem moduleCollectionItem) {
		// Inserts before the existing module with that ID, moving it and later items back one
		// place. Nothing is added when the ID is absent.
		boolean result = false;
		int index = getIndex(moduleID);
		if (index >= 0) {
			
			add(index, moduleCollectionItem);
			
			result = true;
		}
		return result;
	}
	
	/**
	 * Moves the item at the higher of the two indexes to the lower one.
	 * @param fromIndex One of the indexes.
	 * @param toIndex The other index.
	 */
	public synchronized void exchange(int fromIndex, int toIndex){
		// Orders the two indexes so fromIndex is the higher one. Example: (1, 4) becomes from 4,
		// to 1. The item at 4 is inserted at 1, the old item 1 shifts to 2, and the copy now at 5
		// is removed. Equal indexes leave the list unchanged.
		int tempIndex = fromIndex;
		if (toIndex > fromIndex){
			fromIndex = toIndex;
			toIndex = tempIndex;
		}

		ModuleItem toModule = get(fromIndex);
		add(toIndex, toModule);
		// The insert above moved the original one place back, so it is removed at fromIndex + 1.
		remove(fromIndex + 1);
	}
	
	/**
	 * Removes a module collection item.
	 * @param moduleID The module ID.
	 * @return True if it removed an item.
	 */
	public boolean remove(String moduleID) {
		boolean result = false;
		// Removes only the first module with a matching ID.
		int index = getIndex(moduleID);
		if (index >= 0) {
			
			remove(index);
			
			result = true;
		}
		return result;
	}

	/**
	 * Gets a collection item in this list.
	 * @param moduleID The module ID.
	 * @return The collection item.
	 */
	public ModuleItem get(String moduleID){
		//NOTE: if required optimize this
		ModuleItem moduleItem = null;
		// Linear scan that returns the first match or null. An item with a null module ID throws
		// here.
		for (int i = 0; i < size(); i++) {
			if (get(i).getModuleID().equals(moduleID)) {
				moduleItem =  get(i);
				break;
			}
		}
		return moduleItem;
	}
	
	/**
	 * Gets the index of a collection item in this list.
	 * @param moduleID The module ID.
	 * @return The index or -1 if it is not on the list.
	 */
	public int getIndex(String moduleID){
		//NOTE: if required optimize this
		int result = -1;
		// Same first-match scan as get(String). Duplicate IDs are never reported past the first
		// one.
		for (int i = 0; i < size(); i++) {
			if (get(i).getModuleID().equals(moduleID)) {
				result = i;
				break;
			}
		}
		return result;
	}

	
}
