/*
 * Runs an automatic widget refresh that downloads no configuration: it reads the modules of type
 * "Dynamic" from the database, queues them for download and records when the next automatic data
 * refresh is due. RefreshFactory picks it when the stored data refresh time has passed, or off
 * wifi after a dashboard failed over wifi.
 */
package com.ixvoza.smhs.dataRefreshes;

import android.content.Context;

import com.ixvoza.smhs.data.RawModuleItem;
import com.ixvoza.smhs.database.DBHelper;
import com.ixvoza.smhs.database.DBPreferences;
import com.ixvoza.smhs.utils.AdvLog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This is the automatic data refresh of widget.
 * This queues only the dynamic modules for download.
 */
public class WidgetAutomaticDataRefresh extends BaseRefresh {

	public WidgetAutomaticDataRefresh(Context context, String userAgent, boolean askNew, String wifiBearerNumber) {
		super(context, "auto", userAgent, false, askNew, wifiBearerNumber, true);
	}

	@Override
	public void execute() throws Exception {
		super.execute();

		AdvLog.i("WidgetAutomaticDataRefresh", ("Start"));

		// The next due time is computed before any download and added to the bulk packer, so it is
		// stored with the rest of the packer's data rather than saved at once.
		long nextDataRefresh = calculateNextAutomaticDataRefreshTime();

		DBPreferences.addVarToGBPacker(getGlobalBulkPacker(), "datanextrefreshtime",
				nextDataRefresh);

		// Only modules stored with type "Dynamic" are reloaded; static dashboards are left to the
		// config and manual refreshes.
		RawModuleItem[] rawModules = getDbHelper().getRawModules(DBHelper.ModulesLoadMode.DEFAULT_BOTH, "Dynamic");

		addNonStaticModulesToDownloadQueue(rawModules);
		
		processOperations();

		SimpleDateFormat sdfrmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		AdvLog.i("WidgetAutomaticDataRefresh", ("Next automatic data refresh: " + sdfrmt.format(new Date(nextDataRefresh))));
		AdvLog.i("WidgetAutomaticDataRefresh", ("Finish"));
	}
}
