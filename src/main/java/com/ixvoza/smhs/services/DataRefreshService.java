/*
 * Performs dashboard data refreshes on the IntentService worker thread, one intent at a time:
 * onHandleIntent turns the extras into a view type, manual flag, HTC/Samsung flag and dashboard
 * id, and passes them to refreshData. refreshData builds a RefreshTask through RefreshTaskFactory
 * and runs it with a bounded number of retries. After a throttle response, or after repeated
 * automatic failures, it stores a time in the "retryaftertime" setting, and later refreshes skip
 * the network until that time. The "consecutive_network_fail_num" setting carries failure state
 * between intents, and each run that reaches its end clears new badges and sends a new-data update
 * through Navigator.
 */
package com.ixvoza.smhs.services;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;

import com.app.log.FileLogger;
import com.ixvoza.smhs.DiscoverApplication;
import com.ixvoza.smhs.R;
import com.ixvoza.smhs.poll.PollManager;
import com.ixvoza.smhs.database.ContentDatabase;
import com.ixvoza.smhs.database.SettingsStore;
import com.ixvoza.smhs.event.SmapiManager;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.exceptions.ErrorCodeException;
import com.ixvoza.smhs.exceptions.GeneralException;
import com.ixvoza.smhs.exceptions.TermsAndConditionsRequiredException;
import com.ixvoza.smhs.exceptions.ThrottledException;
import com.ixvoza.smhs.network.CookieHelper;
import com.ixvoza.smhs.refresh.AutomaticRefresh;
import com.ixvoza.smhs.refresh.IndividualDashboardRefresh;
import com.ixvoza.smhs.refresh.RefreshTask;
import com.ixvoza.smhs.refresh.RefreshTaskFactory;
import com.ixvoza.smhs.util.Navigator;
import com.ixvoza.smhs.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;

public class DataRefreshService extends IntentService {

	/**
	 * Each key starts with the Class's toString, which puts "class " before the qualified name, so
	 * senders have to use these constants rather than a hand-written string.
	 */
	public static final String EXTRA_VIEWTYPE = String.valueOf(DataRefreshService.class) + ".EXTRA_VIEWTYPE";
	public static final String EXTRA_MANUAL = String.valueOf(DataRefreshService.class) + ".EXTRA_MANUAL";
	public static final String EXTRA_ACTIVATE = String.valueOf(DataRefreshService.class) + ".EXTRA_ACTIVATE";
	public static final String EXTRA_INDIVIDUAL_MODULEID = String.valueOf(DataRefreshService.class) + ".EXTRA_INDIVIDUAL_MODULEID";
	public static final String EXTRA_HTC_OR_SAMSUNG_REFRESH = String.valueOf(DataRefreshService.class) + ".EXTRA_HTC_OR_SAMSUNG_REFRESH";
	public static final String EXTRA_APPREFERER = String.valueOf(DataRefreshService.class) + ".EXTRA_APPREFERER";

	public DataRefreshService(String name) {
		super(name);
	}

	public DataRefreshService() {
		super(DataRefreshService.class.getName());
	}

	@Override
	protected void onHandleIntent(final Intent intent) {

		if (intent != null) {
			ViewType viewType;
			try {
				// A missing extra makes valueOf throw on null, and an unknown name throws too;
				// both fall back to WIDGET_BIG.
				viewType = ViewType.valueOf(intent.getStringExtra(EXTRA_VIEWTYPE));
			} catch (Exception e) {
				viewType = ViewType.WIDGET_BIG;
			}
			
			boolean isManualRefresh = intent.getBooleanExtra(EXTRA_MANUAL, false);
			boolean htcOrSamsungRefresh = intent.getBooleanExtra(EXTRA_HTC_OR_SAMSUNG_REFRESH, false);
			String dashboardId = intent.getStringExtra(EXTRA_INDIVIDUAL_MODULEID);
			refreshData((DiscoverApplication) getApplication(), viewType, isManualRefresh, dashboardId, htcOrSamsungRefresh);
		}
	}

	/**
	 * Calls the backend to load dashboard data.
	 */
	private void refreshData(DiscoverApplication app, ViewType viewType, boolean isManualRefresh, String dashboardId, boolean htcOrSamsungRefresh) {

		RefreshTask task = null;
		ContentResolver cr = app.getContentResolver();
		int failedAttempsNum;

		CookieHelper cookieHelper = new CookieHelper();

		app.checkSubscriber();

		long start = System.currentTimeMillis();

		String token = NetworkUtils.getBearer(app);

		// The counter is read once per run, and both the catch blocks and the reset after the loop
		// compare against this snapshot.
		failedAttempsNum = SettingsStore.getInt(getContentResolver(), "consecutive_network_fail_num", 0);
		boolean isNetworkError = false;

		if (NetworkUtils.isConnected(app)) {

			// Background refreshes run only when dashboards are already stored; manual and
			// HTC/Samsung requests go ahead regardless.
			if (isManualRefresh || htcOrSamsungRefresh || ContentDatabase.hasDashboards(cr)) {

				// With no stored back-off, the Long.MIN_VALUE default lets the time check below
				// pass.
				long retryAfterTime = SettingsStore.getLong(cr, "retryaftertime", Long.MIN_VALUE);

				if (System.currentTimeMillis() > retryAfterTime) {

					task = RefreshTaskFactory.create(app, viewType, token, isManualRefresh, dashboardId);

					if (!task.isTracked()) {
						Navigator.startGlobalSpinnerUpdate(app, task instanceof IndividualDashboardRefresh, viewType);
					}

					// attemptsLeft counts down to 0 inclusive, so the default of 3 allows up to
					// four runs: 3, 2, 1 and 0.
					for (int attemptsLeft = SettingsStore.getInt(cr, "retryattempts", 3); attemptsLeft >= 0; attemptsLeft--) {

						try {

							task.run();
							task.trackDuration(start, true);

							if (isManualRefresh && viewType != ViewType.APP && !htcOrSamsungRefresh) {

								if (ContentDatabase.hasUnauthorizedDashboards(getContentResolver())) {
									Navigator.openHost(getApplicationContext(), viewType);
								}
							}

							// Setting 0 instead of breaking still ends the loop, because the
							// loop's decrement takes it to -1.
							attemptsLeft = 0;

							FileLogger.info("Data refresh - Completed");
						} catch (TermsAndConditionsRequiredException e) {

							FileLogger.warn("Data refresh - Need to accept terms and conditions");

							attemptsLeft = 0;
							task.trackDuration(start, false);

							if (isManualRefresh) {
								Navigator.openTerms(app);
							}
						} catch (ThrottledException e) {

							FileLogger.warn("Data refresh - Server overload");

							attemptsLeft = 0;
							task.trackDuration(start, false);

							// The delay is in seconds, as Retry-After gives it. For example, 60 gives a
							// back-off of 60000 ms.
							SettingsStore.putLong(cr, "retryaftertime", System.currentTimeMillis() + e.getDelaySeconds() * 1000L);

						} catch (GeneralException e) {

							FileLogger.warn("Data refresh - No refresh to execute");
							attemptsLeft = 0;

						} catch (Exception e) {

							FileLogger.logExceptionWithMessage(e, "Data refresh - Failed to sync with the server");
							task.trackDuration(start, false);

							// Failure bookkeeping happens only after the last attempt fails, and
							// only for automatic refreshes.
							if (attemptsLeft <= 0) {
								if (task instanceof AutomaticRefresh) {
									// The first final failure raises the counter from 0 to 1 and
									// marks a network error. If the counter was already 1 or more,
									// a back-off is stored instead, and the check after the loop
									// then resets the counter to 0.
									if (failedAttempsNum < 1) {
										SettingsStore.putInt(getContentResolver(), "consecutive_network_fail_num", ++failedAttempsNum);
										isNetworkError = true;
									} else {
										// Retry in 6 to 12 hours
										Random rand = new Random();
										int deviation = 21600000;
										// 21600000 ms is 6 h, and nextInt adds 0 up to just under
										// another 6 h; a draw of 3600000 gives a 7 h delay.
										long delay = 21600000L + rand.nextInt(deviation);
										long nextTime = System.currentTimeMillis() + delay;
										SettingsStore.putLong(cr, "retryaftertime", nextTime);
									}
								}
							}
						}
					}

					// When above 0, the counter is cleared whenever this run did not just record a
					// network error, which covers success, a newly stored back-off and failures of
					// non-automatic tasks.
					if (isNetworkError == false && failedAttempsNum > 0) {

						SettingsStore.putInt(getContentResolver(), "consecutive_network_fail_num", 0);
					}
					// These follow-up steps run whether or not the task succeeded; a failure in
					// one skips the rest and is only logged.
					try {
						cookieHelper.syncCookies();
						SmapiManager.setProfile(task.getSource());
						sendPolluxVote(app, viewType);
						ContentDatabase.getModules(getApplicationContext());
					} catch (Exception e) {

						FileLogger.error("Data refresh - extra refresh %s", e.getMessage());
					}

				} else {
					String nextRunDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(retryAfterTime));
					FileLogger.warn("Data refresh - No data refresh allowed due to server overload/crash untill: %s", nextRunDate);
				}
			} else {
				FileLogger.warn("Data refresh - Not activated");
			}
		} else {
			FileLogger.warn("Data refresh - Not connected");

			if (isManualRefresh) {
				Navigator.showToast(app, R.string.info_no_network_toast);
			}

		}

		ContentDatabase.clearNewBadges(cr);
		// task stays null when the device is not connected, not activated or backed off, so no new
		// data is reported.
		boolean newDataFound = task == null ? false : task.isUpdated();

		Navigator.startNewDataUpdate(app, newDataFound, htcOrSamsungRefresh, viewType);
	}

	/**
	 * Failures from PollManager propagate, and the caller's catch around the follow-up steps logs
	 * them.
	 */
	private void sendPolluxVote(DiscoverApplication mApp, ViewType viewType) throws ErrorCodeException, JSONException {
		// send Pollux vote
		PollManager pm = new PollManager(mApp);
		if (pm.submitVote(mApp, viewType)) {
			FileLogger.info("Pollux - Vote sent");
		} else {
			FileLogger.info("Pollux - No vote to send");
		}
	}

}
