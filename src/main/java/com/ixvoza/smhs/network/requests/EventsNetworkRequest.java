/*
 * Posts a JSON events string to base URL + "/events" + version segment + attribute segments as a
 * UTF-8 body, with no etag and the given Wi-Fi handler.
 */
package com.ixvoza.smhs.network.requests;

import com.ixvoza.smhs.data.AttributeItem;
import com.ixvoza.smhs.network.NetworkResponse;

public class EventsNetworkRequest extends BaseNetworkRequest{
	
	//url building constants
	private static final String EVENTS_URL_FRAGMENT = "/events";

	private String jObjEventsString;
		
	public EventsNetworkRequest(NetworkRequestAdditionalData networkRequestAdditionalData, AttributeItem []requestAttributes, WifiRequestHandler authlibRequestHandler, String jobjevents){
		super(networkRequestAdditionalData, requestAttributes, null, authlibRequestHandler, true);
		jObjEventsString = jobjevents;

	}
	
	public NetworkResponse execute() throws Exception {
		
		setUrlBEMethod(EVENTS_URL_FRAGMENT);
		// Works because the constructor passes true and so builds an HttpPost; a GET would throw
		// here.
		setEntity(jObjEventsString);
		return executeRequest(false);
	}
}
