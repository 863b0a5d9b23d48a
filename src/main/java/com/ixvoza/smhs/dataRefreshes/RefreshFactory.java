package com.ixvoza.smhs.dataRefreshes;

import android.content.ContentResolver;
import android.content.Context;

import com.ixvoza.smhs.database.DBPreferences;
import com.ixvoza.smhs.utils.AdvLog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Contains factory method that creates all types of refreshes (widget
 * automatic, widget manual, application open refresh and individual dashboard
 * refresh).
 */
public class RefreshFactory {
	/**
	 * This method determines what kind of refresh needs to be executed and
	 * returns it.
	 *
	 * @param caller
	 *            the context used to read the stored preferences and passed to the refresh
	 * @param userAgent
	 *            the user-agent that will be used in the networkrequests
	 * @param askNew
	 *            if the refresh is started from the application
	 * @param wifiBearerNumber the type of internet connection
	 * @param individualModuleId
	 *            the id of the individual dashboard if this is an individual dashboard refresh, null otherwise
	 * @return the refresh object that must execute
	 */
	public static BaseRefresh createRefreshItem(Context caller, String userAgent, boolean askNew, 
			String wifiBearerNumber, boolean caseOfWidgetManualRefresh, String individualModuleId) {
		BaseRefresh refresh = null;
		ContentResolver cr = caller.getContentResolver();

		// Until this flag is stored as true, every call yields an OobeRefresh, whatever the other
		// arguments say.
		boolean isOOBECompleted = DBPreferences.loadVarAsBoolean(cr, "oobenetrequest_completed");

		if (isOOBECompleted) {

			// An individual module id takes precedence over askNew and caseOfWidgetManualRefresh.
			if (individualModuleId == null) {

				// When askNew and caseOfWidgetManualRefresh are both true, askNew wins and the
				// widget manual refresh is never built.
				if (askNew) {
					refresh = new ApplicationOpenAndManualRefresh(caller, userAgent, askNew, wifiBearerNumber);
				} else if (caseOfWidgetManualRefresh) {
					refresh = new WidgetManualRefresh(caller, userAgent, askNew, wifiBearerNumber);
				} else {
					refresh = determineAndCreateAutomaticRefresh(caller, userAgent, askNew, wifiBearerNumber);
				}

			} else {
				refresh = new IndividualDashboardRefresh(caller, userAgent, individualModuleId, askNew, wifiBearerNumber);
			}

		} else {
			refresh = new OobeRefresh(caller, userAgent, askNew, wifiBearerNumber);
		}

		return refresh;
	}

	private static BaseRefresh determineAndCreateAutomaticRefresh(Context caller, String userAgent, boolean askNew, 
			String wifiBearerNumber) {
		BaseRefresh refresh;
		ContentResolver cr = caller.getContentResolver();

		boolean dyn_failed_over_wifi = DBPreferences.loadVarAsBoolean(cr, "dyn_failed_over_wifi");

		long now = System.currentTimeMillis();
		// A missing stored time defaults to now, so a fresh install counts as due at once.
		long nextConfigRefresh = DBPreferences.loadVarAsLong(cr, "confignextrefreshtime", now);
		long nextDataRefresh = DBPreferences.loadVarAsLong(cr, "datanextrefreshtime", now);

		// When both refreshes are due, config goes first; a tie also goes to config. For example,
		// config at 10:00 and data at 10:00 with now at 10:05 gives a config refresh, and the data
		// refresh waits for a later call.
		if (nextConfigRefresh <= nextDataRefresh) {

			if (nextConfigRefresh <= now) {

				SimpleDateFormat sdfrmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				AdvLog.i(RefreshFactory.class.getName(), "Starting automatic config refresh: " + "current time = "
						+ sdfrmt.format(new Date(now)) + ", data next refresh = " + sdfrmt.format(new Date(nextDataRefresh)) +
						", config next refresh = " + sdfrmt.format(new Date(nextConfigRefresh)));

				refresh = new WidgetAutomaticConfigRefresh(caller, userAgent, askNew, wifiBearerNumber);
			} else {
				refresh = checkWifiAndCreateNoAutomaticRefresh(caller, userAgent, askNew, wifiBearerNumber, dyn_failed_over_wifi);
			}

		} else if (nextDataRefresh <= now) {
			refresh = new WidgetAutomaticDataRefresh(caller, userAgent, askNew, wifiBearerNumber);
		} else {
			refresh = checkWifiAndCreateNoAutomaticRefresh(caller, userAgent, askNew, wifiBearerNumber, dyn_failed_over_wifi);
		}
		return refresh;
	}

	private static BaseRefresh checkWifiAndCreateNoAutomaticRefresh(Context caller, String userAgent,
			boolean askNew, String wifiBearerNumber, boolean dyn_failed_over_wifi) {
		BaseRefresh noAutomaticRefresh;

		// A data refresh is forced off WiFi only when an earlier dashboard failed over WiFi; on
		// WiFi nothing runs until a stored time is due.
		if (!"wifi".equals(wifiBearerNumber)) {

			if ( dyn_failed_over_wifi) {
				noAutomaticRefresh = new WidgetAutomaticDataRefresh(caller, userAgent, askNew, wifiBearerNumber);
			} else {
				noAutomaticRefresh = new NoAutomaticRefresh(caller, userAgent, askNew, wifiBearerNumber);
			}
		} else {
			noAutomaticRefresh = new NoAutomaticRefresh(caller, userAgent, askNew, wifiBearerNumber);
		}
		return noAutomaticRefresh;
	}
}
