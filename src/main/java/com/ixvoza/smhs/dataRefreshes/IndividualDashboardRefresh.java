/*
 * Refreshes a single dashboard by module id. The base execute runs without a profile request but
 * still loads the attribute items. The stored raw module is then queued through
 * addNonStaticModulesToDownloadQueue and processed. Nothing is downloaded or written when the
 * module is not in the database or is Static.
 */
package com.ixvoza.smhs.dataRefreshes;

import android.content.Context;

import com.ixvoza.smhs.data.RawModuleItem;
import com.ixvoza.smhs.utils.AdvLog;

public class IndividualDashboardRefresh extends BaseRefresh {

	private String moduleId;

	public IndividualDashboardRefresh(Context context, String userAgent, 
			String moduleId, boolean appReferer, String bearer) {
		super(context, "auto", userAgent, false, appReferer, bearer, true);
		this.moduleId = moduleId;
	}

	@Override
	public void execute() throws Exception {

		// Profile, attributes, wifi, etc...
		super.execute();

		AdvLog.i("IndividualDashboardRefresh", "Start");

		// One module requested
		RawModuleItem[] rawModuleItems = new RawModuleItem[1];
		RawModuleItem rawModuleItem = getDbHelper().getRawModule(moduleId);
		// A missing module skips processOperations, so last_refresh_time is not updated either.
		if (rawModuleItem != null) {

			// One module requested
			rawModuleItems[0] = rawModuleItem;
			addNonStaticModulesToDownloadQueue(rawModuleItems);

			// Global bulk packer
			processOperations();
		}

		AdvLog.i("IndividualDashboardRefresh", "Finish");
	}
}
