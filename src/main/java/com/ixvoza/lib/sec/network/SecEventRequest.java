package com.ixvoza.lib.sec.network;

import com.ixvoza.lib.sec.Configuration;
import com.ixvoza.lib.sec.interfaces.UserAgent;
import com.ixvoza.lib.sec.persistence.datatypes.PersistedEvent;
import com.ixvoza.lib.sec.service.Identifiers;
import com.ixvoza.lib.sec.utils.JsonUtils;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

/**
 * Http event request.
 *
 */
public class SecEventRequest extends AbstractRequest {

    private static final String CONTENT_TYPE = "application/json";

    private Map<String, String> mHeaders = new HashMap<String, String>();
    private final String mPayload;

    /**
     * Constructs the request with the given input.
     *
     * @param events        The list of events that we need to send to server
     * @param configuration the {@link Configuration}
     * @param identifiers   the identifiers
     * @param userId        The user id, or null if unknown
     * @param authToken     The authentication token, or null if not authenticated
     * @param region        The subject region
     * @param component     The trace component, or null if none
     */
    public SecEventRequest(final PersistedEvent[] events,
                           final Configuration configuration, final Identifiers identifiers,
                           final String userId, final String authToken, final String region, final String component) {
        // events, configuration and identifiers must be non-null; an empty events array still
        // gives the body "[]" and a POST.
        super();

        if (events == null) {
            throw new InvalidParameterException("events must not be NULL");
        }
        if (configuration == null) {
            throw new InvalidParameterException("configuration must not be NULL");
        }
        if (identifiers == null) {
            throw new InvalidParameterException("identifiers must not be NULL");
        }

        // Accumulate all the events into a single JSONArray.
        final JSONArray jsonEvents = new JSONArray();
        for (final PersistedEvent persistedEvent : events) {
            // Events are serialised in array order; an event whose payload map cannot be turned
            // into a JSON object fails the whole request construction.
            appendEventPayload(persistedEvent.payload, jsonEvents);
        }

        // Store the body.
        this.mPayload = jsonEvents.toString();

        // auth token
        if (authToken != null) {
            // Optional headers are added only when their value is non-null; region is put even
            // when null.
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

        // component
        if (component != null) {
            this.mHeaders.put(SecProtocolKeys.TRACE_COMPONENT, component);
        }
    }

    @Override
    public final Map<String, String> getHeaders() {
        return this.mHeaders;
    }

    @Override
    public final String getPayload() {
        // Always non-null, so this request is always sent as POST and gzipped once the JSON
        // reaches 256 chars.
        return this.mPayload;
    }

    @Override
    public final String getContentType() {
        return CONTENT_TYPE;
    }

    private static void appendEventPayload(final Map<String, String> payload,
                                           final JSONArray jsonEvents) {
        jsonEvents.put(JsonUtils.mapToJsonObject(payload));
    }

    @Override
    public boolean appendEventCollectorHeaders() {
        // Makes send add the network bearer header for this request.
        return true;
    }


}
