package com.ixvoza.lib.sec.network;

import android.content.Context;

import com.ixvoza.lib.sec.interfaces.Response;

/**
 * Performs the HTTP communication with the SecLib service.
 *
 */
public interface ISecProtocol {
	
	/**
	 * Send request and get response
	 * @param context Application context
	 * @param request Request object
	 * @param url Target url
	 * @return Response object
	 */
	Response makeRequest(Context context, AbstractRequest request, String url);	
}
