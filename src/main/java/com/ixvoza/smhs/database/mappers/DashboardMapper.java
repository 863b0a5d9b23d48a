/*
 * Maps one dashboard module's content into its RawModuleItem and queues a replace of that module's
 * dashboard row. The content comes from a network response body, from a static JSON object, or
 * from neither. processData fills the layout and content fields and marks the item "ok", unless
 * its status is "download_postponed". addDataToDbPacker then writes the item matched on ModuleID,
 * while addBasicRawDataToDbPacker writes only its listing columns.
 */
package com.ixvoza.smhs.database.mappers;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.ixvoza.smhs.data.RawModuleItem;
import com.ixvoza.smhs.database.baseclasses.ContentTreeProvider;
import com.ixvoza.smhs.database.baseclasses.GlobalBulkPacker;
import com.ixvoza.smhs.exceptions.NetworkException;
import com.ixvoza.smhs.exceptions.NetworkMalformedDataException;
import com.ixvoza.smhs.network.NetworkResponse;

import org.json.JSONObject;

public class DashboardMapper extends BaseMapper {

	/**
	 * Held by reference, so processData changes the caller's item in place.
	 */
	protected RawModuleItem rawModuleItem;
	
	// module data used when there is no network response
	JSONObject jObjFromGlobalStatic;

	public DashboardMapper(RawModuleItem rawModuleItem, ContentResolver contentResolver) {
		// With neither a response nor static JSON, processData changes no content field; only a
		// Local module gets a layout ID.
		super(null, contentResolver);

		this.rawModuleItem = rawModuleItem;
	}
	
	public DashboardMapper(NetworkResponse networkResponse, ContentResolver contentResolver, RawModuleItem rawModuleItem) {
		super(networkResponse, contentResolver);

		this.rawModuleItem = rawModuleItem;
	}
	
	public DashboardMapper(JSONObject jObjFromGlobalStatic, RawModuleItem rawModuleItem, ContentResolver contentResolver) {
		// Delegates with a null response, so processData reads this object instead of a response
		// body.
		this(rawModuleItem, contentResolver);
		
		this.jObjFromGlobalStatic = jObjFromGlobalStatic;
	}

	/**
	 * @return the rawModuleItem
	 */
	public RawModuleItem getRawModuleItem() {
		return rawModuleItem;
	}

	/**
	 * @param rawModuleItem the rawModuleItem to set
	 */
	public void setRawModuleItem(RawModuleItem rawModuleItem) {
		this.rawModuleItem = rawModuleItem;
	}

	@Override
	public void processData() throws NetworkMalformedDataException,	NetworkException, UnsupportedOperationException {
		super.processData();

		try {
			// A postponed module is left untouched, yet the mapper still reports processing as
			// completed.
			if(!"download_postponed".equals(getRawModuleItem().getStatus())) {
				
				JSONObject mainJObj;
				
				// A network body takes precedence over the static JSON.
				if(getNetworkResponse() != null) {

					mainJObj = new JSONObject(getNetworkResponse().getBodyString());
				} else {
					mainJObj = jObjFromGlobalStatic;
				}
						
				
				if(mainJObj != null) {
					// ModuleName replaces the configured name only when present. LayoutID and
					// LayoutData are required, and a missing one throws into the catch.
					if(mainJObj.optString("ModuleName", null) !=null) {
						getRawModuleItem().setModuleName(mainJObj.getString("ModuleName"));
					}
					getRawModuleItem().setLayoutID(mainJObj.getString("LayoutID"));
					// optString without a fallback gives an empty string when FetchUrl, ActionUrl
					// or Snippet is absent.
					getRawModuleItem().setFetchUrl(mainJObj.optString("FetchUrl"));
					getRawModuleItem().setActionUrl(mainJObj.optString("ActionUrl"));
					getRawModuleItem().setSnippet(mainJObj.optString("Snippet"));
					getRawModuleItem().setLayoutData(mainJObj.getJSONObject("LayoutData").toString());
					// The etag comes only from a network response; static data leaves it
					// unchanged.
					if(getNetworkResponse() != null) {
						getRawModuleItem().setEtag(getNetworkResponse().getEtag());
					}
				} else if("Local".equals(getRawModuleItem().getModuleType())) {
					// A Local module with no data uses its own ModuleID as its layout ID.
					getRawModuleItem().setLayoutID(getRawModuleItem().getModuleID());
				}
				
				
				// Reached by every non-postponed module, even when no content was found.
				getRawModuleItem().setStatus("ok");
			}
			setStatus(Status.DATA_PROCESSING_COMPLETED);

		} catch (Exception e) {
			// The item may already be partly updated when this is thrown.
			setStatus(Status.ERROR);

			throw new NetworkMalformedDataException("Dashboard mapper failed");
		}
	}
	
	@Override
	public void addDataToDbPacker(GlobalBulkPacker globalBulkPacker) throws UnsupportedOperationException {
		
		super.addDataToDbPacker(globalBulkPacker);

		ContentValues contentValues = new ContentValues();
		contentValues.put("ModuleID", rawModuleItem.getModuleID());
		contentValues.put("ModuleType", rawModuleItem.getModuleType());
		contentValues.put("ModuleName", rawModuleItem.getModuleName());
		contentValues.put("ActivationType", rawModuleItem.getActivationType());
		contentValues.put("CustomerSpecific", Boolean.toString(rawModuleItem.isCustomerSpecific()));
		contentValues.put("Category", rawModuleItem.getCategory());
		contentValues.put("Download", Boolean.toString(rawModuleItem.isDownload()));
		contentValues.put("Conditions", rawModuleItem.getConditionsData());
		contentValues.put("InsertionOrder", rawModuleItem.getInsertionOrder());
		contentValues.put("InsertionTime", rawModuleItem.getInsertionTime());
		contentValues.put("status", rawModuleItem.getStatus());
		// LayoutId is always written, unlike the content columns below.
		contentValues.put("LayoutId", rawModuleItem.getLayoutID());
		
		// Content columns are written only when network or static data was parsed, so a module
		// without data does not overwrite stored fetched content.
		if(getNetworkResponse() != null || jObjFromGlobalStatic != null) {
			contentValues.put("FetchUrl", rawModuleItem.getFetchUrl());
			contentValues.put("ActionUrl", rawModuleItem.getActionUrl());
			contentValues.put("Snippet", rawModuleItem.getSnippet());
			contentValues.put("LayoutData", rawModuleItem.getLayoutData());
			contentValues.put("WelcomeData", rawModuleItem.getWelcomeData());
			contentValues.put("etag", rawModuleItem.getEtag());
		}
		
		// Queued as a replace matched on ModuleID, so this module's row is targeted by its ID.
		globalBulkPacker.addReplace(ContentTreeProvider.DASHBOARD_URI, contentValues,
									"ModuleID = ?", 
									new String[] { rawModuleItem.getModuleID() });

		setStatus(Status.DATABASE_UPDATED);
	}
	
	/**
	 * Writes the same listing columns as addDataToDbPacker, but no layout or content and without
	 * calling the base packer method; it reads only the item, so processData is not needed first.
	 */
	public void addBasicRawDataToDbPacker(GlobalBulkPacker globalBulkPacker) throws UnsupportedOperationException {
		
		ContentValues contentValues = new ContentValues();
		contentValues.put("ModuleID", rawModuleItem.getModuleID());
		contentValues.put("ModuleType", rawModuleItem.getModuleType());
		contentValues.put("ModuleName", rawModuleItem.getModuleName());
		contentValues.put("ActivationType", rawModuleItem.getActivationType());
		contentValues.put("CustomerSpecific", Boolean.toString(rawModuleItem.isCustomerSpecific()));
		contentValues.put("Category", rawModuleItem.getCategory());
		contentValues.put("Download", Boolean.toString(rawModuleItem.isDownload()));
		contentValues.put("Conditions", rawModuleItem.getConditionsData());
		contentValues.put("InsertionOrder", rawModuleItem.getInsertionOrder());
		contentValues.put("InsertionTime", rawModuleItem.getInsertionTime());
		contentValues.put("status", rawModuleItem.getStatus());
			
		
		globalBulkPacker.addReplace(ContentTreeProvider.DASHBOARD_URI, contentValues,
									"ModuleID = ?", 
									new String[] { rawModuleItem.getModuleID() });

		setStatus(Status.DATABASE_UPDATED);
	}
	
}
