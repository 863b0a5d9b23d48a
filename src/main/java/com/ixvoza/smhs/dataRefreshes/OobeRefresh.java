/*
 * Performs the first full retrieval after install. It requests the profile, downloads the
 * configuration in EVERYTHING mode, and queues default and services static dashboards plus all
 * other dashboards. It then schedules the next config and data refresh times and writes everything
 * in one processOperations pass. Exceptions other than not-modified propagate to the caller.
 */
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
 * Class for performing the initial data retrieval of a newly-installed app.
 */
public class OobeRefresh extends BaseRefresh {
	public OobeRefresh(Context context, String userAgent, boolean appReferer,
			String bearer) {
		super(context, "auto", userAgent, true, appReferer, bearer, false);
	}

	@Override
	public void execute() throws Exception {
		super.execute();
		AdvLog.i("OobeRefresh", "Start");

		try {
			// Make request
			RawModuleItem[] moduleItems = downloadConfiguration(DBHelper.ModulesLoadMode.EVERYTHING);

			// Static dashboards in default, services, etc...
			addDefaultGlobalStaticDashboardsToDownloadQueue(moduleItems);
			addServicesGlobalStaticDashboardsToDownloadQueue(moduleItems);

			// Other dashboards
			addNonStaticModulesToDownloadQueue(moduleItems);

			// Global intervals
			long configurationNextRefresh = calculateNextAutomaticConfigRefreshTime();
			long globalNextRefresh = calculateNextAutomaticDataRefreshTime();
			// The refresh times and completion flag go into the packer, so they are stored only
			// when processOperations applies them together with the downloaded data.
			DBPreferences.addVarToGBPacker(getGlobalBulkPacker(),
					"confignextrefreshtime", configurationNextRefresh);
			DBPreferences.addVarToGBPacker(getGlobalBulkPacker(),
					"datanextrefreshtime", globalNextRefresh);

			// Add successful OoBE net request variable
			DBPreferences.addVarToGBPacker(getGlobalBulkPacker(), "oobenetrequest_completed", true);

			// Global bulk packer
			processOperations();

			// Log next refresh times
			AdvLog.i("OobeRefresh", "Next automatic config refresh: "
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(configurationNextRefresh)));
			AdvLog.i("OobeRefresh", "Next automatic data refresh: "
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(globalNextRefresh)));

		} catch (NetworkNotModifiedException e) {
			// A 304 skips processOperations entirely, so the completion flag and refresh times are
			// not stored and the next run starts over.
			AdvLog.e("OobeRefresh", "Got 304, something's wrong here");
		}

		AdvLog.i("OobeRefresh", "Finish");
	}
}
