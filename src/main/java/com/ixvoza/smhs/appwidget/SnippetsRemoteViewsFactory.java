/*
 * Supplies snippet rows for a home-screen collection widget, one per module loaded in SNIPPETS
 * mode. onCreate builds the DBHelper, and onDataSetChanged reloads the list with the current
 * roaming state. getCount and getViewAt read that list, so the count is zero before the first
 * reload.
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

class SnippetsRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	private Context mContext;
	private ModulesList modulesCollectionList;
	private DBHelper dbHelper;

	public SnippetsRemoteViewsFactory(Context context, Intent intent) {
		mContext = context;
	}

	public void onCreate() {
		dbHelper = new DBHelper(mContext.getContentResolver());
	}

	public void onDestroy() {

	}

	public int getCount() {
		return modulesCollectionList != null ? modulesCollectionList.size() : 0;

	}

	public RemoteViews getViewAt(int position) {
		RemoteViews view = null;
		AdvLog.d("Snippet remote view factory called for view " + position);
		// Any exception, including a position beyond a list that shrank on reload, leaves the row
		// null.
		try {
			ModuleItem moduleItem = modulesCollectionList.get(position);
			view = moduleItem.getSnippetRemoteViews(mContext.getPackageName());
		} catch (Exception ex) {
			AdvLog.d("Snippet remote view factory called but no snippet was there");
		}
		return view;
	}

	public RemoteViews getLoadingView() {
		// Placeholder row with empty text, shown while a real snippet view is being built.
		RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.snippets_item_widget);
		rv.setTextViewText(R.id.snippet_text, "");
		return rv;
	}

	public int getViewTypeCount() {
		// A count of one tells the host that every snippet row uses a single layout.
		return 1;
	}

	public long getItemId(int position) {
		return position;
	}

	public boolean hasStableIds() {
		return true;
	}

	public void onDataSetChanged() {
		modulesCollectionList = dbHelper.getModules(mContext, DBHelper.ModulesLoadMode.SNIPPETS, PhoneManager.isInternationalRoaming(mContext));
	}
}
