package com.ixvoza.smhs.dataRefreshes;

import android.content.Context;

import com.ixvoza.smhs.utils.AdvLog;

/**
 * Refresh that only loads the profile attributes and performs no automatic data retrieval.
 */
public class NoAutomaticRefresh extends BaseRefresh {
	public NoAutomaticRefresh(Context context, String userAgent, boolean appReferer, String bearer) {
		super(context, "auto", userAgent, false, appReferer, bearer, true);
	}

	@Override
	public void execute() throws Exception {
		super.execute();
		AdvLog.i("NoAutomaticRefresh", "No automatic refresh to perform");
	}

	/**
	 * Overridden so this refresh never records an event.
	 */
	@Override
	public void saveRefrEvent(long startTime, boolean ok) {
		// Do not save Refresh events on automatic refreshes
	}
}
