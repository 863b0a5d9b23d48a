/*
 * Supplies the rows of a home-screen collection widget: one row per stored module plus a trailing
 * plus item. onCreate builds the DBHelper, and onDataSetChanged reloads the module list. getCount
 * and getViewAt read that list, so the count stays zero until the first reload.
 */
package com.ixvoza.smhs.appwidget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.data.ModuleItem;
import com.ixvoza.smhs.data.ModulesList;
import com.ixvoza.smhs.database.DBHelper;
import com.ixvoza.smhs.utils.AdvLog;
import com.ixvoza.smhs.utils.PhoneManager;

class DashboardsRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	private Context mContext;
	private ModulesList modulesCollectionList;
	private DBHelper dbHelper;

	public DashboardsRemoteViewsFactory(Context context, Intent intent) {
		mContext = context;
	}

	public void onCreate() {
		dbHelper = new DBHelper(mContext.getContentResolver());
	}

	public void onDestroy() {
		
	}

	public int getCount() {
		// One extra entry for the trailing "plus" item
		return modulesCollectionList == null ? 0 : modulesCollectionList.size() + 1;
	}

	public RemoteViews getViewAt(int position) {
		RemoteViews view = null;

		try {
			// The position equal to the list size is the extra slot counted by getCount. For
			// example, three modules fill positions 0 to 2 and the plus item takes position 3.
			if (position == modulesCollectionList.size()) {
				view = ModuleItem.createPlusRemoteViews(mContext);
			} else {
				ModuleItem moduleItem = modulesCollectionList.get(position);
				view = moduleItem.getModuleRemoteViews(mContext);
			}
		} catch (Exception ex) {
			AdvLog.d("Dashboard view factory called but no dash was there");
		}
		return view;
	}

	public RemoteViews getLoadingView() {

		RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.dashboard_item);
		rv.setTextViewText(R.id.dashboard_title, "Loading");
		return rv;
	}

	public int getViewTypeCount() {
		// Tells the widget host to keep up to 20 different row layouts, covering the layouts
		// returned by ModuleItem.
		return 20;
	}

	public long getItemId(int position) {
		// Ids are positions, so an id names a slot, not a particular module.
		return position;
	}

	public boolean hasStableIds() {
		return true;
	}

	public void onDataSetChanged() {
		// Reloaded on each data-set change with the international roaming state read at that
		// moment.
		modulesCollectionList = dbHelper.getModules(mContext, DBHelper.ModulesLoadMode.DEFAULT_BOTH, PhoneManager.isInternationalRoaming(mContext));
		AdvLog.i("WIDGET: Modules loaded: count " + (modulesCollectionList == null ? "null" : modulesCollectionList.size()));
	}
}
