/*
 * Fetches or rebuilds the data of one module and adds the mapped result to the GlobalBulkPacker it
 * was given. run() takes one of three paths: a module whose status is "download_postponed" only
 * has its basic raw data re-added; a "Local" module is mapped with no network request; any other
 * module is requested from the server, with a welcome request after it when the module needs
 * welcome data. A not-modified response adds nothing. On failure manageException records the
 * exception and, when a mapper exists, stores an error status for the module, so the failure still
 * reaches the packer.
 */
package com.ixvoza.smhs.dataRefreshes.runnables;

import android.content.ContentResolver;

import com.ixvoza.smhs.data.AttributeItem;
import com.ixvoza.smhs.data.RawModuleItem;
import com.ixvoza.smhs.database.DBPreferences;
import com.ixvoza.smhs.database.baseclasses.GlobalBulkPacker;
import com.ixvoza.smhs.database.mappers.DashboardMapper;
import com.ixvoza.smhs.database.mappers.WelcomeMapper;
import com.ixvoza.smhs.exceptions.WifiSessionidNotSetException;
import com.ixvoza.smhs.network.NetworkResponse;
import com.ixvoza.smhs.network.requests.DashboardNetworkRequest;
import com.ixvoza.smhs.network.requests.NetworkRequestAdditionalData;
import com.ixvoza.smhs.network.requests.WelcomeNetworkRequest;
import com.ixvoza.smhs.network.requests.WifiRequestHandler;
import com.ixvoza.smhs.utils.AdvLog;
import com.ixvoza.smhs.utils.MultiThreadRunnable;

/**
 * Executed one per dashboard.
 * Downloads the dashboard data from server and adds it to the global bulk packer.
 */
public class DashboardRunnable extends MultiThreadRunnable {

	/**
	 * Receives the mapped rows; the caller supplies it and reads it after the run.
	 */
	private GlobalBulkPacker globalBulkPacker = null;

	/**
	 * Passed to both the dashboard and the welcome request.
	 */
	private AttributeItem[] urlAttributeItems;

	/**
	 * Checked through areConditionsSatisfied when the module is not marked for download, to decide
	 * whether it runs at all.
	 */
	private AttributeItem[] filterAttributeItems;

	private RawModuleItem rawModuleItem = null;

	private NetworkRequestAdditionalData networkRequestAdditionalData = null;

	/**
	 * Given to the dashboard and welcome requests; a WifiSessionidNotSetException from them is
	 * handled separately in manageException.
	 */
	private WifiRequestHandler wifiRequestHandler = null;

	/**
	 * Used by the mappers and for the preferences saved in manageException.
	 */
	private ContentResolver contentResolver = null;

	public DashboardRunnable(GlobalBulkPacker globalBulkPacker, NetworkRequestAdditionalData networkRequestAdditionalData,
			ContentResolver contentResolver, AttributeItem[] urlAttributeItems,
			AttributeItem[] filterAttributeItems, RawModuleItem rawModuleItem, WifiRequestHandler wifiRequestHandler) {
		super(false);
		this.globalBulkPacker = globalBulkPacker;
		this.urlAttributeItems = urlAttributeItems;
		this.filterAttributeItems = filterAttributeItems;
		this.rawModuleItem = rawModuleItem;
		setNetworkRequestAdditionalData(networkRequestAdditionalData);
		this.wifiRequestHandler = wifiRequestHandler;
		this.contentResolver = contentResolver;
	}

	protected GlobalBulkPacker getGlobalBulkPacker() {
		return globalBulkPacker;
	}

	protected void setGlobalBulkPacker(GlobalBulkPacker globalBulkPacker) {
		this.globalBulkPacker = globalBulkPacker;
	}

	protected AttributeItem[] getUrlAttributeItems() {
		return urlAttributeItems;
	}

	protected void setUrlAttributeItems(AttributeItem[] urlAttributeItems) {
		this.urlAttributeItems = urlAttributeItems;
	}

	protected AttributeItem[] getFilterAttributeItems() {
		return filterAttributeItems;
	}

	protected void setFilterAttributeItems(AttributeItem[] filterAttributeItems) {
		this.filterAttributeItems = filterAttributeItems;
	}

	protected RawModuleItem getRawModuleItem() {
		return rawModuleItem;
	}

	protected void setRawModuleItem(RawModuleItem rawModuleItem) {
		this.rawModuleItem = rawModuleItem;
	}

	protected NetworkRequestAdditionalData getNetworkRequestAdditionalData() {
		return networkRequestAdditionalData;
	}

	protected void setNetworkRequestAdditionalData(NetworkRequestAdditionalData queueAddDashboardRunnablePostObject) {
		this.networkRequestAdditionalData = queueAddDashboardRunnablePostObject;
	}

	protected WifiRequestHandler getWifiRequestHandler() {
		return wifiRequestHandler;
	}

	/**
	 * Replaces the wifiRequestHandler field used by both network requests.
	 */
	protected void setAuthlibRequestHandler(WifiRequestHandler authlibRequestHandler) {
		this.wifiRequestHandler = authlibRequestHandler;
	}

	protected ContentResolver getContentResolver() {
		return contentResolver;
	}

	protected void setContentResolver(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	/**
	 * Two runnables are equal when their module items are equal, whatever their packer, attributes
	 * or handler; the other runnable's module item must not be null, since equals is called on it.
	 */
	@Override
	public boolean equals(Object queueAddDashboardRunnable) {

		return queueAddDashboardRunnable instanceof DashboardRunnable &&
				((DashboardRunnable) queueAddDashboardRunnable).getRawModuleItem().equals(getRawModuleItem());
	}

	@Override
	public void run() {
		DashboardMapper dashboardMapper = null;

		try {
			// The mapper is built first so manageException can mark the module; if this
			// constructor throws, the mapper stays null and no status is added.
			dashboardMapper = new DashboardMapper(getRawModuleItem(), getContentResolver());

			// A postponed module skips the network and its filters, and only its basic raw data
			// goes to the packer, not the full mapped data.
			if ("download_postponed".equals(getRawModuleItem().getStatus())) {
				dashboardMapper.processData();
				dashboardMapper.addBasicRawDataToDbPacker(getGlobalBulkPacker());
			} else {

				// A module neither marked for download nor passing the filter attributes is
				// skipped and adds nothing to the packer.
				if (getRawModuleItem().isDownload() || getRawModuleItem().areConditionsSatisfied(getFilterAttributeItems())) {

					if ("Local".equals(getRawModuleItem().getModuleType())) {
						dashboardMapper.processData();
						dashboardMapper.addDataToDbPacker(getGlobalBulkPacker());
					} else {
						DashboardNetworkRequest dashboardNetworkRequest = new DashboardNetworkRequest(
								getNetworkRequestAdditionalData(), getUrlAttributeItems(),
								getRawModuleItem(), getWifiRequestHandler());

						NetworkResponse dashboardNetworkResponse = dashboardNetworkRequest.execute();

						// When the server reports not modified, nothing is added, so the module's
						// stored data is left as it was.
						if (!dashboardNetworkResponse.isNotModified()) {
							dashboardMapper.setNetworkResponse(dashboardNetworkResponse);
							dashboardMapper.processData();

							// In this branch only the welcome mapper's output is added; the
							// dashboard mapper has processed the response but is not added here.
							if (getRawModuleItem().needWelcomeData()) {

								WelcomeNetworkRequest welcomeNetworkRequest = new WelcomeNetworkRequest(
										getNetworkRequestAdditionalData(), getUrlAttributeItems(),
										getRawModuleItem(), getWifiRequestHandler());

								NetworkResponse welcomeNetworkResponse = welcomeNetworkRequest.execute();

								WelcomeMapper welcomeMapper = new WelcomeMapper(welcomeNetworkResponse, getContentResolver(), getRawModuleItem());
								welcomeMapper.processData();
								welcomeMapper.addDataToDbPacker(getGlobalBulkPacker());
							} else {
								dashboardMapper.addDataToDbPacker(getGlobalBulkPacker());
							}
						}
					}
				}
			}
		} catch (Exception e) {
			manageException(dashboardMapper, e);
		}
	}

	/**
	 * Records the exception for the caller, then, if the mapper was built, sets an error status
	 * and adds the basic raw data so the status reaches the packer.
	 */
	private void manageException(DashboardMapper dashboardMapper, Exception e) {
		setException(e);

		if (dashboardMapper != null){

			if (e instanceof WifiSessionidNotSetException) {
				// Sets the flag RefreshFactory reads to start an automatic data refresh off wifi,
				// and clears the stored session id.
				DBPreferences.saveVar(contentResolver, "dyn_failed_over_wifi", true);
				DBPreferences.saveVar(contentResolver, "wifi_sessionid", null);
				dashboardMapper.getRawModuleItem().setStatus("error_wifi_sessionid");
				AdvLog.stacktrace (e, "WifiSessionidNotSetException: " + getRawModuleItem().getModuleID());
			} else {
				dashboardMapper.getRawModuleItem().setStatus("error_general");
			}

			dashboardMapper.addBasicRawDataToDbPacker(getGlobalBulkPacker());
		}
		AdvLog.e("Dashboard failed: " + getRawModuleItem().getModuleID());
	}
}
