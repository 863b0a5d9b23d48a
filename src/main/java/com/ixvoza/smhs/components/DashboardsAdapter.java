/*
 * Backs a dashboard grid with a list of ModuleItem objects loaded through DBHelper, for either the
 * services page or the my-widgets page. On the my-widgets page an extra "plus" cell follows the
 * modules, and most position-based methods test for that last index before touching the list. Drag
 * callbacks from ReorderingAdapter (move, swap, add, remove) change the in-memory list, persist
 * the order through saveFavorites and notify observers; moves and removals also ask IntentLauncher
 * to refresh the widget. On the services page, toggling edit mode switches the loaded set between
 * services only and everything.
 */
package com.ixvoza.smhs.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.data.ModuleItem;
import com.ixvoza.smhs.data.ModulesList;
import com.ixvoza.smhs.database.DBHelper;
import com.ixvoza.smhs.database.DBPreferences;
import com.ixvoza.smhs.utils.AdvLog;
import com.ixvoza.smhs.utils.IntentLauncher;
import com.ixvoza.smhs.utils.PhoneManager;

public class DashboardsAdapter extends BaseAdapter implements ReorderingAdapter {

	public static final int PAGE_SERVICES=0;
	public static final int PAGE_MYWIDGET = 1;
	/**
	 * Number of view types for module cells: getItemViewType returns 0 to 16 for known layouts, 17
	 * for any other layout and 18 for welcome cells; the plus cell adds type 19 through
	 * getViewTypeCount.
	 */
	public final static int LAYOUT_COUNT = 19;
	
	/**
	 * True only on the my-widgets page; it makes getCount one larger than the list and reserves
	 * the last position for the plus cell.
	 */
	private boolean mShowPlus;
	private boolean editModeEnabled;
	
	/**
	 * Stays null when pageType is neither page constant; getCount then reports 0.
	 */
	private ModulesList modulesCollectionList;

	private int mPageType;
	private DBHelper dbHelper;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private View.OnClickListener mPlusClickListener;
	
	/**
	 * Chooses the load mode from pageType; the roaming state is read once here and again on every
	 * later reload.
	 */
	public DashboardsAdapter(Context context, int pageType) {
		super();
		mContext = context;
		mPageType = pageType;
		dbHelper = new DBHelper(mContext.getContentResolver());
		mShowPlus = false;

		if (mPageType == PAGE_MYWIDGET) {
			modulesCollectionList = dbHelper.getModules(context, DBHelper.ModulesLoadMode.DEFAULT_BOTH, PhoneManager.isInternationalRoaming(mContext));
			mShowPlus = true;
		} else if (mPageType == PAGE_SERVICES) { 
			modulesCollectionList = dbHelper.getModules(context, DBHelper.ModulesLoadMode.SERVICES, PhoneManager.isInternationalRoaming(mContext));			
		}
		
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	public boolean isEditModeEnabled() {
		return editModeEnabled;
	}

	/**
	 * Only the services page changes its data here; on the my-widgets page the flag flips and
	 * observers are notified without a reload.
	 */
	public boolean toggleEditMode() {

		editModeEnabled = !(isEditModeEnabled());
		
			switch (mPageType) {
			case PAGE_SERVICES:
				if (isEditModeEnabled()) {
					modulesCollectionList = dbHelper.getModules(mContext, DBHelper.ModulesLoadMode.EVERYTHING, PhoneManager.isInternationalRoaming(mContext));					
				} else {
					// Positions are saved before the list is replaced, so an order changed while
					// every module was shown is written before the services-only set is fetched
					// again.
					dbHelper.saveModulesUserPositions(modulesCollectionList);
					modulesCollectionList = dbHelper.getModules(mContext, DBHelper.ModulesLoadMode.SERVICES, PhoneManager.isInternationalRoaming(mContext));
				}
				break;
			}
			notifyDataSetChanged();
			return editModeEnabled;

	}
	
	@Override
	public void reload(boolean reloadDatabase) {
		if (reloadDatabase) {
			modulesCollectionList = dbHelper.getModules(mContext, getLoadMode(), PhoneManager.isInternationalRoaming(mContext));
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Mirrors the choices made in the constructor and toggleEditMode, so reload(true) fetches the
	 * same set the page currently shows; it returns null for an unknown page type.
	 */
	private DBHelper.ModulesLoadMode getLoadMode() {
		return (mPageType == PAGE_MYWIDGET) ? DBHelper.ModulesLoadMode.DEFAULT_BOTH : 
			((mPageType == PAGE_SERVICES) ? ((isEditModeEnabled()) ? DBHelper.ModulesLoadMode.EVERYTHING : DBHelper.ModulesLoadMode.SERVICES) : null);
	}
	
	/**
	 * The commit flag is ignored here and in updateItems, addItem and removeItem; every change is
	 * saved at once.
	 */
	@Override
	public void swapItems(int indexToAdd, int indexToRemove, boolean commit) {
		swapModules(indexToAdd, indexToRemove);
	}
	@Override
	public void commitChanges() {
		// DO NOTHING
	}
	@Override
	public void updateItems(int indexToAdd, int indexToRemove, boolean commit) {
		updateModules(indexToAdd, indexToRemove);
	}
	/**
	 * Inserts the copy first and then deletes the original, so the original's index shifts by one
	 * when it sat at or after the insertion point. With [A,B,C,D], moving 3 to 1 gives [A,D,B,C,D]
	 * and then removes index 4, leaving [A,D,B,C].
	 */
	private void updateModules(int indexToAdd, int indexToRemove) {
		// The plus item is always last; dropping onto it inserts before it
		if (mShowPlus && indexToAdd == getCount()) {
			// With four modules plus the plus cell, getCount is 5, so a target of 5 becomes 4 and
			// the module goes after the last real module.
			indexToAdd--;
		}
		// Put the ModuleItem (dragged) into a new position
		modulesCollectionList.add(indexToAdd, modulesCollectionList.get(indexToRemove));
		// And now remove the old one
		modulesCollectionList.remove((indexToRemove >= indexToAdd) ? indexToRemove + 1 : indexToRemove);
		saveFavorites();
		notifyDataSetChanged();
		
		IntentLauncher.ICSIntentsIL.refreshWidget(mContext);
	}
	/**
	 * Removes first and then inserts, so indexToAdd counts positions in the shortened list:
	 * [A,B,C,D] with remove 0 and add 2 gives [B,C,A,D].
	 */
	private void swapModules(int indexToAdd, int indexToRemove) {
		ModuleItem movedModule = modulesCollectionList.remove(indexToRemove);
		modulesCollectionList.add(indexToAdd, movedModule);
		saveFavorites();
		notifyDataSetChanged();
		
		IntentLauncher.ICSIntentsIL.refreshWidget(mContext);
	}
	@Override
	public void addItem(int whereToAdd, Object moduleToAdd, boolean commit) {
		addModule(whereToAdd, (ModuleItem) moduleToAdd);
	}
	/**
	 * A null module still triggers a save and a notify, but no item is inserted.
	 */
	private void addModule(int whereToAdd, ModuleItem moduleToAdd) {
		// The plus item is always last; dropping onto it inserts before it
		if (mShowPlus && whereToAdd == getCount()) {
			whereToAdd--;
		}
		if (moduleToAdd != null) {
			boolean isModuleCategoryDefault = moduleToAdd.getCategory().equals("default");
			
			// Remember that a dashboard was moved from Services to My widgets
			if (!isModuleCategoryDefault) {
				DBPreferences.saveVar(mContext.getContentResolver(), "dash_moved_from_serv_to_def", true);
			}
			
			// Flips the category: "default" becomes "services", and any other category becomes
			// "default".
			moduleToAdd.setCategory(isModuleCategoryDefault ? "services" : "default");
			modulesCollectionList.add(whereToAdd, moduleToAdd);
		}
		saveFavorites();
		notifyDataSetChanged();
	}
	@Override
	public Object removeItem(int indexToRemove, boolean commit) {
		return removeModule(indexToRemove);
	}
	/**
	 * Returns the removed module so the caller can hand it on, for example to another grid's
	 * addItem.
	 */
	private ModuleItem removeModule(int indexToRemove) {
		ModuleItem removedModule = modulesCollectionList.remove(indexToRemove);
		saveFavorites();
		notifyDataSetChanged();
		
		IntentLauncher.ICSIntentsIL.refreshWidget(mContext);
		
		return removedModule;
	}
	/**
	 * Marks the layout as customised and then writes the position of every module in the current
	 * list.
	 */
	public void saveFavorites() {
		DBPreferences.saveVar(mContext.getContentResolver(), "customised", true);
		dbHelper.saveModulesUserPositions(modulesCollectionList);
	}
	/**
	 * Get the number of items in the list. When the plus item is shown, this is
	 * one more than the actual number of elements in
	 * {@link #modulesCollectionList}; the final item is the plus button.
	 */
	@Override
	public int getCount() {
		int moduleCount = (modulesCollectionList == null) ? 0 : modulesCollectionList.size();
		return (mShowPlus) ? moduleCount + 1 : moduleCount;
	}
	public int getFavoriteCount() {
		return modulesCollectionList.getFavoriteCount();
	}
	
	/**
	 * Get an item from the list. Uses {@link #modulesCollectionList} unless we
	 * are asking for the final plus item, for which null is returned.
	 */
	@Override
	public ModuleItem getItem(int position) {
		ModuleItem mi = null;
		if (mShowPlus && position == getCount() - 1) {
			AdvLog.d("Plus item requested, returning NULL");
		} else {
			mi = modulesCollectionList.get(position);
		}
		return mi;
	}
	
	/**
	 * Returns the adapter's own list rather than a copy, so changes made by the caller reach the
	 * adapter.
	 */
	public ModulesList getItems() {
		if (mShowPlus) {
			AdvLog.d("Someone requested the list of all items... returning it without PLUS");
		}
		return modulesCollectionList;
	}
	
	/**
	 * Since the modules have fixed IDs already, we can use them as is. The plus
	 * item gets it's hash as a special ID. Everything else is fixed.
	 */
	@Override
	public long getItemId(int position) {
		return (mShowPlus && position == getCount() - 1) ? "PLUS".hashCode() : modulesCollectionList.get(position).getModuleID().hashCode(); 
	}
	
	@Override
	public int getViewTypeCount() {
		return (mShowPlus) ? LAYOUT_COUNT + 1 : LAYOUT_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The checks run in order: the plus cell first, then a welcome state, which overrides the
		// module's layout.
		if (mShowPlus && position == getCount() - 1) {
			return 19;
		}
		if (modulesCollectionList.get(position).getShowWelcome()) {
			return 18;
		}
		int type;
		int layoutResID = modulesCollectionList.get(position).getLayoutResID();
		
		// Each layout resource maps to a fixed type index that must stay below LAYOUT_COUNT so
		// recycled views match their layout.
		switch (layoutResID) {
		case R.layout.dashboard_flexible_leftimage:
			type = 0;
			break;
		case R.layout.dashboard_flexible_rightimage:
			type = 1;
			break;
		case R.layout.dashboard_flexible_noimage:
			type = 2;
			break;
		case R.layout.dashboard_fourslot:
			type = 3;
			break;
		case R.layout.dashboard_fullimage:
			type = 4;
			break;
		case R.layout.dashboard_imageheaddescription_rightimage:
			type = 5;
			break;
		case R.layout.dashboard_imageheaddescription_leftimage:
			type = 6;
			break;
		case R.layout.dashboard_threegauges:
			type = 7;
			break;
		case R.layout.dashboard_threegaugesplusvalue:
			type = 8;
			break;
		case R.layout.dashboard_threemessages:
			type = 9;
			break;
		case R.layout.dashboard_twoprogrammes:
			type = 10;
			break;
		case R.layout.dashboard_valuewithdate_rightimage:
			type = 11;
			break;
		case R.layout.dashboard_valuewithdate_leftimage:
			type = 12;
			break;
		case R.layout.dashboard_phone:
			type = 13;
			break;
		case R.layout.dashboard_devicestatus:
			type = 14;
			break;
		case R.layout.dashboard_valuewithdesc_rightimage:
			type = 15;
			break;
		case R.layout.dashboard_valuewithdesc_leftimage:
			type = 16;
			break;
		default:
			type = 17;
			break;
		}
		return type;
	}
	public void setOnPlusClickListener(View.OnClickListener plusClickListener) {
		mPlusClickListener = plusClickListener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v=convertView;

		// The plus view is inflated and wired only when nothing is recycled; a recycled view of
		// type 19 is reused unchanged, so a listener set after inflation is not applied to
		// existing plus views.
		if (mShowPlus && position == getCount() - 1) {
			if (convertView == null) {
				v = mLayoutInflater.inflate(R.layout.dashboard_plus,
						parent, false);
				v.setOnClickListener(mPlusClickListener);
			}
		} else {
			ModuleItem dashboard = getItem(position);	   
	        
	       // For a null module, the recycled view, which may itself be null, is returned as it is.
	       if (dashboard == null) {
	    	   AdvLog.w("ModuleItem for position "+position+" is null???");
	       } else {
	    	   v = dashboard.getModuleView(mContext, convertView, parent);
	       }
	       
	    }

		return v;
	}
	
	@Override
	public int getPageType() {
		return mPageType;
	}
	
	/**
	 * The plus cell can be neither dragged nor hovered; every other position can.
	 */
	@Override
	public boolean isItemDraggable(int position) {
		return (!mShowPlus || position != getCount() - 1);
	}
	
	@Override
	public boolean isItemHoverable(int position) {
		return (!mShowPlus || position != getCount() - 1);
	}
	
	@Override
	public void setItemVisibility(int position, boolean visible) {
		if (!mShowPlus || position != getCount() - 1) {
			// An IndexOutOfBoundsException from the lookup is swallowed, so nothing changes and no
			// notify happens.
			try {
				getItem(position).setVisibility(visible);
				notifyDataSetChanged();
			}
			catch (IndexOutOfBoundsException e) {
				
			}
		}
	}
	
	@Override
	public boolean isItemCrossDraggable(int position) {
		if (mShowPlus && position == getCount() - 1) {
			return false;
		}
		// Fixed items are not cross-draggable
		String category = getItem(position).getCategory();
		AdvLog.e("CATEGORIA : "+category);
		// Modules in the "default-fixed" category cannot move to another grid; all others can.
		return !"default-fixed".equals(category);
	}


}
