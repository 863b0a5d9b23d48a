/*
 * A dashboard mapper that reads only the "WelcomeData" object from a JSON response and stores its
 * serialized text on the module item, replacing the parent's parsing.
 */
package com.ixvoza.smhs.database.mappers;

import android.content.ContentResolver;

import com.ixvoza.smhs.data.RawModuleItem;
import com.ixvoza.smhs.exceptions.NetworkException;
import com.ixvoza.smhs.exceptions.NetworkMalformedDataException;
import com.ixvoza.smhs.network.NetworkResponse;

import org.json.JSONObject;

public class WelcomeMapper extends DashboardMapper {

	public WelcomeMapper(NetworkResponse networkResponse, ContentResolver contentResolver, RawModuleItem rawModuleItem) {
		super(networkResponse, contentResolver, rawModuleItem);
	}
	
	@Override
	public void processData() throws NetworkMalformedDataException, NetworkException, UnsupportedOperationException
	{
		// Makes its own checks instead of calling super.processData: a non-200 code throws
		// NetworkException carrying that code, and a status before READY is rejected before any
		// parsing.
		if(getNetworkResponse().getStatusCode() != 200)
			throw new NetworkException(getNetworkResponse().getStatusCode());
		else if(getStatus().ordinal()<Status.READY.ordinal())
			throw new UnsupportedOperationException("Bad status: "+getStatus().toString());
		else{
			try
			{
				JSONObject mainJObj = new JSONObject(getNetworkResponse().getBodyString());
				// A missing or non-object WelcomeData throws, which the catch turns into
				// NetworkMalformedDataException; toString stores the object as compact JSON text.
				rawModuleItem.setWelcomeData(mainJObj.getJSONObject("WelcomeData").toString());
				setStatus(Status.DATA_PROCESSING_COMPLETED);
			}
			catch(Exception e)
			{
				setStatus(Status.ERROR);
				throw new NetworkMalformedDataException("Welcome mapper failed");
			}
		}
	}
}
