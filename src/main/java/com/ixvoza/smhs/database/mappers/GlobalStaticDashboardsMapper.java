/*
 * Parses a JSON array of per-module dashboard objects and runs a DashboardMapper for each object
 * whose ModuleID matches one of the module items given to the constructor. It then queues a
 * replace for every one of those items into the dashboard table, plus an etag preference whose key
 * depends on the category. The same RawModuleItem objects pass from processData to the nested
 * mappers and then to addDataToDbPacker, so any change a DashboardMapper makes to an item is what
 * gets written. When the item array is null, both methods skip their work but still advance the
 * status.
 */
package com.ixvoza.smhs.database.mappers;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.ixvoza.smhs.data.RawModuleItem;
import com.ixvoza.smhs.database.DBPreferences;
import com.ixvoza.smhs.database.baseclasses.ContentTreeProvider;
import com.ixvoza.smhs.database.baseclasses.GlobalBulkPacker;
import com.ixvoza.smhs.exceptions.NetworkException;
import com.ixvoza.smhs.exceptions.NetworkMalformedDataException;
import com.ixvoza.smhs.network.NetworkResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlobalStaticDashboardsMapper extends BaseMapper
{
	/**
	 * Null makes both processData and addDataToDbPacker skip parsing and writing, while still
	 * setting their success status.
	 */
	protected RawModuleItem[] rawModuleItems = null;
	/**
	 * Only the exact value "services" selects the services etag key; null or any other value uses
	 * the default key.
	 */
	private String category = null;
	
	public GlobalStaticDashboardsMapper(NetworkResponse networkResponse, ContentResolver contentResolver, RawModuleItem[] rawModuleItem, String category)
	{
		super(networkResponse, contentResolver);
		this.rawModuleItems = rawModuleItem;
		setCategory(category);
	}
	public RawModuleItem[] getRawModuleItems() {
		return rawModuleItems;
	}
	public void setRawModuleItem(RawModuleItem[] rawModuleItem) {
		this.rawModuleItems = rawModuleItem;
	}
	
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	public void processData() throws NetworkMalformedDataException, NetworkException, UnsupportedOperationException
	{		
		super.processData();

		try
		{
			if(rawModuleItems!=null){
				JSONArray mainJarr = new JSONArray(getNetworkResponse().getBodyString());
				JSONObject moduleJobj;
				RawModuleItem rawModuleItem;
				DashboardMapper dashboardMapper;

				for(int i = 0 ; i < mainJarr.length() ; i++)
				{
					moduleJobj = mainJarr.getJSONObject(i);
					// A missing ModuleID makes getString throw, so the whole response fails
					// through the catch below. An object whose ModuleID matches no item is skipped
					// silently.
					rawModuleItem = getAssociatedRawModuleItem(moduleJobj.getString("ModuleID"));
					if(rawModuleItem != null)
					{
						dashboardMapper = new DashboardMapper(moduleJobj, rawModuleItem, getContentResolver());
						// The nested mapper runs at once, so if it fails, the loop stops partway
						// and modules already processed keep their changes.
						dashboardMapper.processData();
					}
				}
			}
			setStatus(Status.DATA_PROCESSING_COMPLETED);
		}
		catch(Exception e)
		{
			// Failures from the nested mappers, including their NetworkException, are rethrown as
			// NetworkMalformedDataException; only super.processData runs outside this try.
			setStatus(Status.ERROR);			
			throw new NetworkMalformedDataException("Global static dashboards mapper failed");
		}
	}

	/**
	 * Linear search for the first item whose ID equals moduleId, so with duplicate IDs the earlier
	 * item wins; returns null when nothing matches.
	 */
	private RawModuleItem getAssociatedRawModuleItem(String moduleId)
	{
		RawModuleItem returnedElement = null;
		for(int i = 0 ; i < rawModuleItems.length ; i++)
			if(rawModuleItems[i].getModuleID().equals(moduleId))
			{
				returnedElement=  rawModuleItems[i];
				break;
			}
		return returnedElement;

	}
	@Override
	public void addDataToDbPacker(GlobalBulkPacker dbPacker) throws UnsupportedOperationException
	{
		super.addDataToDbPacker(dbPacker);
		if(rawModuleItems!=null){
			ContentValues cv;
			if("services".equals(category)){
				DBPreferences.addVarToGBPacker(dbPacker, "etag_static_dashboards_services", getNetworkResponse().getEtag());
			}
			else{
				DBPreferences.addVarToGBPacker(dbPacker, "etag_static_dashboards_default", getNetworkResponse().getEtag());
			}

			// Every item is written, including those the response never mentioned.
			for(int i = 0 ; i < rawModuleItems.length ; i++)
			{
				cv = new ContentValues();
				cv.put("ModuleID", rawModuleItems[i].getModuleID());
				cv.put("ModuleType", rawModuleItems[i].getModuleType());
				cv.put("ModuleName", rawModuleItems[i].getModuleName());
				cv.put("ActivationType", rawModuleItems[i].getActivationType());
				cv.put("CustomerSpecific", Boolean.toString(rawModuleItems[i].isCustomerSpecific()));
				cv.put("Category", rawModuleItems[i].getCategory());
				cv.put("Download", Boolean.toString(rawModuleItems[i].isDownload()));
				cv.put("Conditions", rawModuleItems[i].getConditionsData());
				cv.put("InsertionOrder", rawModuleItems[i].getInsertionOrder());
				cv.put("InsertionTime", rawModuleItems[i].getInsertionTime());
				cv.put("status", rawModuleItems[i].getStatus());
				cv.put("LayoutId", rawModuleItems[i].getLayoutID());
				if(this.getNetworkResponse() != null)
				{
					cv.put("FetchUrl", rawModuleItems[i].getFetchUrl());
					cv.put("ActionUrl", rawModuleItems[i].getActionUrl());
					cv.put("Snippet", rawModuleItems[i].getSnippet());
					cv.put("LayoutData", rawModuleItems[i].getLayoutData());
					cv.put("WelcomeData", rawModuleItems[i].getWelcomeData());
					cv.put("etag", rawModuleItems[i].getEtag());
				}
				// The selection on ModuleID makes each row replace the existing row for the same
				// module.
				dbPacker.addReplace(ContentTreeProvider.DASHBOARD_URI, cv, "ModuleID = ?", new String[]{rawModuleItems[i].getModuleID()});
			}
		}
		setStatus(Status.DATABASE_UPDATED);
	}
}
