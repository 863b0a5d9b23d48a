package com.ixvoza.smhs.dataRefreshes;

import android.content.Context;

import com.ixvoza.smhs.data.RawModuleItem;
import com.ixvoza.smhs.database.DBHelper;
import com.ixvoza.smhs.exceptions.NetworkNotModifiedException;
import com.ixvoza.smhs.utils.AdvLog;

/**
 * This is the manual refresh of widget. This downloads the configuration and queues the static dashboards
 * (if the configuration is not modified, the dynamic modules are taken from database). The non static
 * modules are always queued for download.
 */
public class WidgetManualRefresh extends BaseRefresh {

	public WidgetManualRefresh(Context context, String userAgent, boolean askNew, String wifiBearerNumber) {
		super(context, "man", userAgent, true, askNew, wifiBearerNumber, false);
	}

	@Override
	public void execute() throws Exception {
		super.execute();

		AdvLog.i("WidgetManualRefresh", ("Start"));

		RawModuleItem[] rawModules;
		try {
			rawModules = downloadConfiguration(DBHelper.ModulesLoadMode.DEFAULT_BOTH);
	
			addDefaultGlobalStaticDashboardsToDownloadQueue(rawModules);
			addStaticModulesMovedToDefaultToDownloadQueue(rawModules);
		} catch (NetworkNotModifiedException nnme) {
			rawModules = getDbHelper().getRawModules(DBHelper.ModulesLoadMode.DEFAULT_BOTH, "Dynamic");
		}
		
		// This runs on both paths, so the non static modules are queued whether or not the
		// configuration changed.
		addNonStaticModulesToDownloadQueue(rawModules);
		
		processOperations();

		AdvLog.i("WidgetManualRefresh", ("Finish"));
	}
}
