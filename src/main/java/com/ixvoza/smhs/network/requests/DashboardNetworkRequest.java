/*
 * Fetches one dashboard module with a GET. The module type picks the "/dashboard" or
 * "/dyndashboard" method, and the module id is appended after the attribute segments. The module's
 * etag is sent as If-None-Match.
 */
package com.ixvoza.smhs.network.requests;

import com.ixvoza.smhs.data.AttributeItem;
import com.ixvoza.smhs.data.RawModuleItem;
import com.ixvoza.smhs.network.NetworkResponse;

public class DashboardNetworkRequest extends BaseNetworkRequest{
	
	//url building constants
	private static final String STATICDASH_URL_FRAGMENT = "/dashboard";
	private static final String DYNAMICDASH_URL_FRAGMENT = "/dyndashboard";
		
	protected String moduleId;
	protected String correctMethod;
		
	//constructor for selective dashboard requests
	public DashboardNetworkRequest(
					NetworkRequestAdditionalData networkRequestAdditionalData,
					AttributeItem []requestAttributes,
					RawModuleItem rawModuleItem,
					WifiRequestHandler authlibRequestHandler) {
		
		// The Wi-Fi handler is passed on only for customer-specific modules, so only those can
		// take the Wi-Fi HTTPS path and its headers.
		super(networkRequestAdditionalData, requestAttributes, 
				rawModuleItem.getEtag(), 
				(rawModuleItem.isCustomerSpecific() ? authlibRequestHandler : null),
				false);
		
		moduleId = rawModuleItem.getModuleID();
		// Only an exact, case-sensitive "Static" selects the static method; any other type uses
		// the dynamic one.
		correctMethod = rawModuleItem.getModuleType().equals("Static") ? STATICDASH_URL_FRAGMENT : DYNAMICDASH_URL_FRAGMENT;

	}
	
	public NetworkResponse execute() throws Exception {
		setUrlBEMethod(correctMethod);
		// Gives URLs such as B/dyndashboard/v/a/moduleId, with the module id as the last segment.
		addUrlExtendedFragments(moduleId);
		return executeRequest(false);
	}

}
