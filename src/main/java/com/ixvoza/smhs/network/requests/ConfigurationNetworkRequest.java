/*
 * Fetches configuration with a GET to base URL + "/configuration" + version segment + one segment
 * per attribute, with the default query parameters. It sends the configuration etag from the
 * additional data as If-None-Match and never takes the Wi-Fi path, since no handler is passed.
 */
package com.ixvoza.smhs.network.requests;

import android.accounts.NetworkErrorException;

import com.ixvoza.smhs.data.AttributeItem;
import com.ixvoza.smhs.exceptions.NetworkException;
import com.ixvoza.smhs.exceptions.WifiSessionidNotSetException;
import com.ixvoza.smhs.network.NetworkResponse;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class ConfigurationNetworkRequest extends BaseNetworkRequest{
	
	//url building constants
	private static final String CONFIG_URL_FRAGMENT = "/configuration";
	
		
	public ConfigurationNetworkRequest(
					NetworkRequestAdditionalData networkRequestAdditionalData,
					AttributeItem []requestAttributes) {
		
		super(networkRequestAdditionalData, requestAttributes,
				networkRequestAdditionalData.getConfigEtag(),
				null, false);

	}
	
	public NetworkResponse execute() throws ClientProtocolException, NetworkException, IOException, NetworkErrorException, WifiSessionidNotSetException {
		setUrlBEMethod(CONFIG_URL_FRAGMENT);
		// Retry is off, but with no Wi-Fi handler the session-id exception cannot arise here.
		return executeRequest(false);
	}

}
