package com.ixvoza.lib.sec.network;

import com.ixvoza.lib.sec.interfaces.UserAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

/**
 * Http request for an APIX OAuth access token (client credentials grant), sent to the OAuth URL
 * of the environment.
 *
 */
public class ApixOAuthRequest extends AbstractRequest {

	private static final String CONTENT_TYPE = "application/x-www-form-urlencoded";

	private Map<String, String> mHeaders = new HashMap<String, String>();
	private final String mPayload;

	/**
	 * Both the client ID and the client secret are required.
	 */
	public ApixOAuthRequest(final String clientId, final String clientSecret) {
		if (clientId == null) {
			throw new InvalidParameterException("clientId must not be NULL");
		}
		if (clientSecret == null) {
			throw new InvalidParameterException("clientSecret must not be NULL");
		}

		// Each value is URL-encoded so a '&', '=' or '+' in the id or secret cannot split the form
		// body into extra fields.
		try {
			this.mPayload = "grant_type=client_credentials&client_id=" + URLEncoder.encode(clientId, "UTF-8")
					+ "&client_secret=" + URLEncoder.encode(clientSecret, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this is not expected to run; it is
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}

		// Set once here; getHeaders returns this same map, not a copy.
		this.mHeaders.put(SecProtocolKeys.ACCEPT, "application/json");
		this.mHeaders.put(SecProtocolKeys.USER_AGENT, UserAgent.getUserAgent());
	}

	@Override
	public final Map<String, String> getHeaders() {
		return this.mHeaders;
	}

	@Override
	public final String getPayload() {
		// Never null, so the token is requested with a POST.
		return this.mPayload;
	}

	@Override
	public final String getContentType() {
		return CONTENT_TYPE;
	}

	@Override
	public boolean appendEventCollectorHeaders() {
		// The OAuth server is not the event collector.
		return false;
	}

}
