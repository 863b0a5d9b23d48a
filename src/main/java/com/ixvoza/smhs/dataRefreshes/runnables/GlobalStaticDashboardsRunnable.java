/*
 * Downloads one category of global static dashboards with a single request for a group of module
 * items, sending one ETag, and adds the mapped category to the GlobalBulkPacker. The category is
 * taken from the first item, so every item in the group is expected to share it. After the
 * category is mapped, a welcome request is made for each item that needs welcome data, and only
 * then is the category mapper added to the packer. A not-modified response adds nothing, and any
 * failure is recorded through setException instead of being thrown.
 */
package com.ixvoza.smhs.dataRefreshes.runnables;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.ixvoza.smhs.data.AttributeItem;
import com.ixvoza.smhs.data.RawModuleItem;
import com.ixvoza.smhs.database.baseclasses.GlobalBulkPacker;
import com.ixvoza.smhs.database.mappers.GlobalStaticDashboardsMapper;
import com.ixvoza.smhs.database.mappers.WelcomeMapper;
import com.ixvoza.smhs.network.NetworkResponse;
import com.ixvoza.smhs.network.requests.GlobalStaticDashboardsNetworkRequest;
import com.ixvoza.smhs.network.requests.NetworkRequestAdditionalData;
import com.ixvoza.smhs.network.requests.WelcomeNetworkRequest;
import com.ixvoza.smhs.utils.AdvLog;
import com.ixvoza.smhs.utils.MultiThreadRunnable;

/**
 * Executed one per global static category.
 * Downloads the category data from server and adds it to the global bulk packer.
 */
public class GlobalStaticDashboardsRunnable extends MultiThreadRunnable {

	private GlobalBulkPacker globalBulkPacker = null;

	private AttributeItem[] urlAttributeItems;

	/**
	 * The group served by one request; run() does nothing when it is null or empty.
	 */
	private RawModuleItem[] rawModuleItems = null;

	private NetworkRequestAdditionalData networkRequestAdditionalData = null;

	private ContentResolver contentResolver;

	/**
	 * Sent with the category request and compared in equals.
	 */
	private String eTag;

	public GlobalStaticDashboardsRunnable(GlobalBulkPacker globalBulkPacker,
			NetworkRequestAdditionalData queueAddDashboardRunnablePostObject,
			ContentResolver contentResolver, AttributeItem[] urlAttributeItems,
			RawModuleItem[] rawModuleItems, String eTag) {
		super(false);
		this.globalBulkPacker = globalBulkPacker;
		this.urlAttributeItems = urlAttributeItems;
		this.rawModuleItems = rawModuleItems;
		setNetworkRequestAdditionalData(queueAddDashboardRunnablePostObject);
		this.eTag = eTag;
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

	protected RawModuleItem[] getRawModuleItems() {
		return rawModuleItems;
	}

	protected void setRawModuleItem(RawModuleItem[] rawModuleItem) {
		this.rawModuleItems = rawModuleItem;
	}

	protected NetworkRequestAdditionalData getNetworkRequestAdditionalData() {
		return networkRequestAdditionalData;
	}

	protected void setNetworkRequestAdditionalData(NetworkRequestAdditionalData queueAddDashboardRunnablePostObject) {
		this.networkRequestAdditionalData = queueAddDashboardRunnablePostObject;
	}

	public String getETag() {
		return eTag;
	}

	public void setETag(String eTag) {
		this.eTag = eTag;
	}

	protected ContentResolver getContentResolver() {
		return contentResolver;
	}

	protected void setContentResolver(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	/**
	 * Java arrays do not override equals, so the module arrays match only when both runnables hold
	 * the same array instance; the ETags are compared with TextUtils.equals, which treats two
	 * nulls as equal.
	 */
	@Override
	public boolean equals(Object queueAddGlobalStaticDashboardsRunnable) {

		return queueAddGlobalStaticDashboardsRunnable instanceof GlobalStaticDashboardsRunnable && 
				((GlobalStaticDashboardsRunnable) queueAddGlobalStaticDashboardsRunnable).getRawModuleItems().equals(getRawModuleItems()) &&
				TextUtils.equals(((GlobalStaticDashboardsRunnable) queueAddGlobalStaticDashboardsRunnable).getETag(), getETag());
	}

	@Override
	public void run() {
		// With a null or empty group nothing is requested and no exception is recorded.
		if (getRawModuleItems() != null && getRawModuleItems().length > 0) {
			// Set only for a non-empty group, before any request can fail.
			setClearOnException(true);

			try {

				// The whole group is fetched under the first item's category; an item from another
				// category would not be requested separately.
				String category = getRawModuleItems()[0].getCategory();

				GlobalStaticDashboardsNetworkRequest globalStaticDashboardsNetworkRequest = new GlobalStaticDashboardsNetworkRequest(
						getNetworkRequestAdditionalData(), getUrlAttributeItems(),
						getETag(), category);

				NetworkResponse globalStaticDashboardsNetworkResponse = globalStaticDashboardsNetworkRequest.execute();

				if (!globalStaticDashboardsNetworkResponse.isNotModified()) {
					GlobalStaticDashboardsMapper globalStaticDashboardsMapper = new GlobalStaticDashboardsMapper(
							globalStaticDashboardsNetworkResponse, getContentResolver(), getRawModuleItems(), category);

					globalStaticDashboardsMapper.processData();
					
					for (RawModuleItem rawModuleItem: getRawModuleItems()){
						if (rawModuleItem.needWelcomeData()) {
							// Welcome requests here get no wifi request handler, unlike those made
							// by DashboardRunnable.
							WelcomeNetworkRequest welcomeNetworkRequest = new WelcomeNetworkRequest(
									getNetworkRequestAdditionalData(),
									getUrlAttributeItems(),
									rawModuleItem,
									null);
	
							NetworkResponse welcomeNetworkResponse = welcomeNetworkRequest.execute();
	
							WelcomeMapper welcomeMapper = new WelcomeMapper(
									welcomeNetworkResponse, getContentResolver(), rawModuleItem);
							welcomeMapper.processData();
						}
					}
					
					// The packer is filled only after every welcome request has finished, so if
					// one welcome request throws, nothing from this category is added and the
					// exception is recorded below.
					globalStaticDashboardsMapper.addDataToDbPacker(getGlobalBulkPacker());
				}
			} catch (Exception ex) {
				AdvLog.e("Global static dashboards failed");
				setException(ex);
			}
		}
	}
}
