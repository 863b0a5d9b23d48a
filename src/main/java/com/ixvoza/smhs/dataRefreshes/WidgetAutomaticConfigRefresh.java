package com.ixvoza.smhs.dataRefreshes;

import android.content.Context;

import com.ixvoza.smhs.data.RawModuleItem;
import com.ixvoza.smhs.database.DBHelper;
import com.ixvoza.smhs.database.DBPreferences;
import com.ixvoza.smhs.exceptions.NetworkNotModifiedException;
import com.ixvoza.smhs.utils.AdvLog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This is the automatic config refresh of widget.
 * Downloads the configuration and queues the global static dashboards, the static modules moved to default
 * and the non static modules for download. If the configuration is not modified, only the next
 * config refresh time is saved.
 */
public class WidgetAutomaticConfigRefresh extends BaseRefresh {

	public WidgetAutomaticConfigRefresh(Context context, String userAgent, boolean askNew, String wifiBearerNumber) {
		super(context, "auto", userAgent, true, askNew, wifiBearerNumber, true);
	}

	@Override
	public void execute() throws Exception {
		super.execute();

		AdvLog.i("WidgetAutomaticConfigRefresh", ("Start"));

		// The next time is computed before the download, so it is stored whether the config
		// changed or not.
		long nextAutomaticConfigRefresh = calculateNextAutomaticConfigRefreshTime();

		try {
			RawModuleItem[] rawModules = downloadConfiguration(DBHelper.ModulesLoadMode.DEFAULT_BOTH);
			
			addDefaultGlobalStaticDashboardsToDownloadQueue(rawModules);
			addStaticModulesMovedToDefaultToDownloadQueue(rawModules);
			addNonStaticModulesToDownloadQueue(rawModules);
				
			// On success the time is packed with the rest of the refresh, so it lands together
			// with the downloaded data in processOperations.
			DBPreferences.addVarToGBPacker(getGlobalBulkPacker(), "confignextrefreshtime", nextAutomaticConfigRefresh);

			processOperations();

		} catch (NetworkNotModifiedException nnme) {
			DBPreferences.saveVar(getContentResolver(), "confignextrefreshtime", nextAutomaticConfigRefresh);
		}
		SimpleDateFormat sdfrmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		AdvLog.i("WidgetAutomaticConfigRefresh", ("Next automatic config refresh: " + sdfrmt.format(new Date(nextAutomaticConfigRefresh))));
		AdvLog.i("WidgetAutomaticConfigRefresh", ("Finish"));
	}
}
