/*
 * Builds a body-less request for the remote configuration, sent by AbstractRequest.send as a GET
 * with identification headers. It matches the client settings request except that a non-null auth
 * token is sent under Authorization. The header map is built once in the constructor and returned
 * live, so the Content-Type and network bearer entries that send adds accumulate in it.
 */
package com.ixvoza.lib.sec.network;

import com.ixvoza.lib.sec.Configuration;
import com.ixvoza.lib.sec.interfaces.UserAgent;
import com.ixvoza.lib.sec.service.Identifiers;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Http request for retrieving the remote configuration.
 *
 */
public class ConfigRequest extends AbstractRequest {
	
	private static final String CONTENT_TYPE = "application/json";
	
	private Map<String, String> mHeaders = new HashMap<String, String>();
		
	/**
	 * Throws InvalidParameterException for a null configuration or identifiers before any header
	 * is set; authToken, userId and roaming are optional and skipped when null.
	 */
	public ConfigRequest(final Configuration configuration,
			final Identifiers identifiers, final String userId,
			final String authToken, final String region) {
		if (configuration == null) {
			throw new InvalidParameterException("configuration must not be NULL");
		}
		if (identifiers == null) {
			throw new InvalidParameterException("identifiers must not be NULL");
		}
		
		// auth token
		if (authToken != null) {
			// The token is stored as given, with no scheme prefix added here.
			this.mHeaders.put(SecProtocolKeys.AUTHORIZATION, authToken);
		}
		
		// source & version
		this.mHeaders.put(SecProtocolKeys.TRACE_SOURCE_ID, configuration.getAppId());
		this.mHeaders.put(SecProtocolKeys.TRACE_SOURCE_VERSION, configuration.getClientVersion());
		
		// user id
		if (userId != null) {
			this.mHeaders.put(SecProtocolKeys.TRACE_SUBJECT_ID, userId);
		}
		
		// user agent
		this.mHeaders.put(SecProtocolKeys.USER_AGENT, UserAgent.getUserAgent());
		
		//device id
		this.mHeaders.put(SecProtocolKeys.TRACE_DEVICE_ID, identifiers.getDevice());
		
		//seclib version
        this.mHeaders.put(SecProtocolKeys.SECLIB_CLIENT_VERSION, "SecLib-0.0.01.0015a");

		// locale
		this.mHeaders.put(SecProtocolKeys.LOCALE, Locale.getDefault().toString());

		// install id
		this.mHeaders.put(SecProtocolKeys.INSTALL_ID, identifiers.getInstall());
		
		// sim id
		this.mHeaders.put(SecProtocolKeys.SIM_ID, identifiers.getSim());
		
		// roaming
		if (identifiers.getRoaming() != null) {
			this.mHeaders.put(SecProtocolKeys.SIM_ROAMIMG, identifiers.getRoaming());
		}
		
		//region
		this.mHeaders.put(SecProtocolKeys.TRACE_SUBJECT_REGION, region);
	}
	
	
	@Override
	public final Map<String, String> getHeaders() {		
		return this.mHeaders;
	}
	
	@Override
	public final String getPayload() {
		// With a null payload, send uses GET and writes no body.
		return null;
	}
	
	@Override
	public final String getContentType() {
		return CONTENT_TYPE;
	}


    @Override
    public boolean appendEventCollectorHeaders() {
        // True makes send fetch the connectivity type from TelephonyUtils and add it under the
        // network bearer key.
        return true;
    }
	
}
