package com.ixvoza.smhs.util;

import android.content.Context;

import com.app.log.FileLogger;
import com.ixvoza.smhs.database.SettingsStore;

public class SelfUpdateUtils {

	/**
	 * Returns true if the UI should show the SelfUpdate Slide or Layer.<br/>
	 * <br/>
	 * This is true when the current time has passed the time set by {@link #scheduleSelfUpdateReminder(Context)},
	 * and either the app is already available as an update, or pushed to the Play Store.
	 * 
	 * @return true If the user should see a popup prompting them to update to the latest version.
	 */
	public static boolean shouldShowSelfUpdate(Context context) {
	    // Defaults to 0 when no market version is stored, so the Play Store branch below can only
	    // fire once a positive version code has been saved.
	    int maketversion = SettingsStore.getInt(context.getContentResolver(), "marketversion", 0);
	
		long nextPopupShowTime = SettingsStore.getLong(context.getContentResolver(), "newselfupdateshowtime", -1L);
		FileLogger.info("Checking nextPopupShowtime = %d, currentTime = %d, marketversion = %d", nextPopupShowTime, System.currentTimeMillis(), maketversion);
		
		// The stored time defaults to -1, so with no reminder scheduled the popup is due at once;
		// scheduling with a negative reminder time also stores -1 and keeps it always due.
		if (System.currentTimeMillis() > nextPopupShowTime) {
			// A pending update from the catalogue provider wins over the Play Store comparison;
			// both branches return true.
			if (PackageUtils.isPackageActive(context, context.getPackageName())){
	            FileLogger.info("Present in Updates");
	            return true;
	        } else if (maketversion > PackageUtils.getVersionCode(context)) {
	            FileLogger.info("Present in Google Play");
	             return true;
	        } else {
	            return false;
	        }
		}
		return false;
	}

	/**
	 * Determines the next time an update reminder should show, and records it in the SettingsStore.
	 */
	public static long scheduleSelfUpdateReminder(Context context) {
		// A stored value of -1 or less means no reminder delay is set.
		int reminderTimeMins = SettingsStore.getInt(context.getContentResolver(), "remindertime", -1);
		FileLogger.info("RemindertimeMins = %d", reminderTimeMins);
		
		long nextPopupShowTime = -1;
		if (reminderTimeMins > -1) {
			// Multiplies in long to avoid int overflow, e.g. 1440 minutes gives 86,400,000 ms (one
			// day).
			long reminderTimeLong = reminderTimeMins * 60L * 1000L;
			nextPopupShowTime = System.currentTimeMillis() + reminderTimeLong;
			FileLogger.info("Next popup show time: %s", nextPopupShowTime);
		}
	    // Written even when no reminder is set, so -1 overwrites any earlier scheduled time.
	    SettingsStore.putLong(context.getContentResolver(), "newselfupdateshowtime", nextPopupShowTime);
		return nextPopupShowTime;
	}

}
