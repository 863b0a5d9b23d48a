/*
 * Fetches one of two global static dashboards with a GET to base URL + "/dashboard" + version
 * segment + attribute segments + "default" or "services". No Wi-Fi handler is used.
 */
package com.ixvoza.smhs.network.requests;

import com.ixvoza.smhs.data.AttributeItem;
import com.ixvoza.smhs.network.NetworkResponse;

public class GlobalStaticDashboardsNetworkRequest extends BaseNetworkRequest{
	
	//url building constants
	private static final String STATICDASH_URL_FRAGMENT = "/dashboard";
	private static final String DEFAULTDASH_URL_FRAGMENT = "default";
	private static final String SERVICESDASH_URL_FRAGMENT = "services";
		
	protected String correctMethod;
		
	public GlobalStaticDashboardsNetworkRequest(
					NetworkRequestAdditionalData networkRequestAdditionalData,
					AttributeItem []requestAttributes,
					String etag, String category) {
		
		super(networkRequestAdditionalData, requestAttributes, 
				etag, 
				null,
				false);
		
		// Only an exact "services" category selects the services dashboard; any other value,
		// including null, falls back to "default".
		if (SERVICESDASH_URL_FRAGMENT.equals(category)){
			correctMethod = SERVICESDASH_URL_FRAGMENT;
		}else correctMethod = DEFAULTDASH_URL_FRAGMENT;
	}
	
	public NetworkResponse execute() throws Exception {
		setUrlBEMethod(STATICDASH_URL_FRAGMENT);
		// Appended after the attribute segments, as in B/dashboard/v/a/services.
		addUrlExtendedFragments(correctMethod);
		return executeRequest(false);
	}

}
