/*
 * Decides whether an update prompt is due and schedules the next one, sharing state through the
 * "newpopupshowtime" preference. checkSelfUpdate only looks for an update once the current time
 * passes that stored time. resetSelfupdateTime rewrites the time from the "remindertime" minutes,
 * then refreshes the widget or the older UI so they show the new state.
 */
package com.ixvoza.smhs.utils;

import android.content.Context;

import com.ixvoza.smhs.database.DBPreferences;

public class SelfUpdateUtility {

	public static boolean checkSelfUpdate(Context context) {

		boolean availableUpdate = false;

		int marketversion = DBPreferences.loadVarAsInt(
				context.getContentResolver(), "marketversion", 0);

		long nextPopupShowtime = DBPreferences.loadVarAsLong(
				context.getContentResolver(),
				"newpopupshowtime", -1L);

		AdvLog.d("Selfupdate:Checking... nextPopupShowtime = "
				+ nextPopupShowtime + ", currentTime = "
				+ System.currentTimeMillis());

		// A missing preference loads as -1, so the check runs on the first call; the -1 that
		// resetSelfupdateTime stores has the same effect on every later call.
		if (System.currentTimeMillis() > nextPopupShowtime) {
				boolean disablevfupdates = DBPreferences.loadVarAsBoolean(
						context.getContentResolver(),
						"disableupgradethroughvfupdates");
				AdvLog.d("Selfupdate: is time to show it! Marketversion["
						+ marketversion + "]");

				if (!disablevfupdates
						&& Utils.checkUpdateByPackage(context,
								context.getPackageName())) {
					AdvLog.d("Selfupdate: present in Updates");
					availableUpdate = true;
				} else {
					// Reached when the stored flag disables the package check or that check finds
					// nothing; the stored market version must then exceed the installed version
					// code, e.g. 42 against 41.
					if (marketversion > Utils.getVersionCode(context)) {
						AdvLog.d("Selfupdate: present GooglePlay");
						availableUpdate = true;
					} else {
						// no update available
						availableUpdate = false;
					}
				}
		}

		return availableUpdate;
	}

	public static long resetSelfupdateTime(Context context) {

		int remindertimeMins = DBPreferences.loadVarAsInt(
				context.getContentResolver(),
				"remindertime", Integer.MAX_VALUE);

		AdvLog.d("Selfupdate: remindertimeMins = " + remindertimeMins);

		// Manage reminder time (-1 => if no selfupdate needed)
		long nextpopupshowtime = -1;
		if (remindertimeMins > -1) {

			// 60L forces long arithmetic: with the Integer.MAX_VALUE default, 2147483647 × 60000
			// would overflow an int, while as a long it adds about 1.29e14 to the current time.
			nextpopupshowtime = System.currentTimeMillis() + remindertimeMins * 60L * 1000L;

			AdvLog.i("NEXTPOPUPSHOWTIME: " + remindertimeMins
					+ " * 60 * 1000 = " + nextpopupshowtime);
		}

		DBPreferences.saveVar(context.getContentResolver(),
				"newpopupshowtime", nextpopupshowtime);
		
		if(Utils.isICS())
		IntentLauncher.ICSIntentsIL.refreshWidget(context);
		else
		IntentLauncher.OldUIRefreshServiceIL.refreshOldUI(context);

		return nextpopupshowtime;
	}
}
