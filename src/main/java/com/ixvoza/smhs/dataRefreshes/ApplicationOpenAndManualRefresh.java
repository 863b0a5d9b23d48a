/*
 * Runs the refresh for application open or a manual request. After the base setup it downloads the
 * full module configuration, queues module downloads and then processes the queue. When the
 * configuration is reported unchanged, the modules are read back from the database instead.
 */
package com.ixvoza.smhs.dataRefreshes;

import android.content.Context;

import com.ixvoza.smhs.data.RawModuleItem;
import com.ixvoza.smhs.database.DBHelper;
import com.ixvoza.smhs.exceptions.NetworkNotModifiedException;
import com.ixvoza.smhs.utils.AdvLog;

public class ApplicationOpenAndManualRefresh extends BaseRefresh {
    
    public ApplicationOpenAndManualRefresh(Context context, String userAgent, boolean bearerTypeRequested, String tariffID) {
	// Passes the "man" tag and fixed flags to BaseRefresh; the caller chooses only the user agent,
	// the bearer-type flag and the tariff.
	super(context, "man", userAgent, true, bearerTypeRequested, tariffID, false);
    }

    @Override
    public void execute() throws Exception {
	super.execute();
	
	AdvLog.i("ApplicationOpenAndManualRefresh","start");
	RawModuleItem[] rawModules;
	
	try {
	    rawModules = downloadConfiguration(
		    DBHelper.ModulesLoadMode.EVERYTHING);
	    addDefaultGlobalStaticDashboardsToDownloadQueue(rawModules);
	    addServicesGlobalStaticDashboardsToDownloadQueue(rawModules);
	} catch (NetworkNotModifiedException e) {
	    /* Config is unchanged (has not been modified), and so we load it from the DB. */
	    rawModules = getDbHelper().getRawModules(
		    DBHelper.ModulesLoadMode.DEFAULT_BOTH, 
		    "Dynamic");
	    addNonStaticModulesToDownloadQueue(rawModules);
	    rawModules = getDbHelper().getRawModules(
		    DBHelper.ModulesLoadMode.SERVICES, 
		    "Static", "Dynamic");
	    addServicesGlobalStaticDashboardsToDownloadQueue(rawModules);
	}
	// Runs on both paths; after the catch, rawModules holds the services modules only, because the
	// default dynamic ones were already queued.
	addNonStaticModulesToDownloadQueue(rawModules);
	
	processOperations();

	AdvLog.i("ApplicationOpenAndManualRefresh","finish");
    }

}
