/*
 * Holds the string keys shared by the request classes as header names and event field names;
 * interface fields are implicitly public static final constants. Request constructors use the
 * trace, SIM, install, locale and version keys, while AbstractRequest.send uses the connection,
 * content type and network bearer ones.
 */
package com.ixvoza.lib.sec.network;

/**
 * Keys used in the SecProtocol headers and event payloads.
 *
 */
public interface SecProtocolKeys {

    // report target parameters
    String APPLICATION_UPGRADE_EVENT = "application-upgrade";
    String INITIALIZED_FOR = "initialized-for";
    String PRIOR_VERSION = "x-vf-trace-source-prior-version";

    // seclib service headers
    String CLOSE = "close";
    String ACCEPT = "Accept";
    String ACCEPT_ENCODING = "Accept-Encoding";
    /**
     * Carries the auth token unchanged in the config and event requests; the client settings
     * request never sets it.
     */
    String AUTHORIZATION = "Authorization";
    /**
     * Paired with CLOSE by send, so each exchange asks the server to close the connection
     * afterwards.
     */
    String CONNECTION = "Connection";
    /**
     * send puts getContentType() under this key, replacing any same-key entry already in the
     * request's map.
     */
    String CONTENT_TYPE = "Content-Type";
    String LOCALE = "Locale";
    String REQUEST_METHOD = "request-method";
    String PROCESSING_TIME = "processing-time";
    String ROUND_TRIP_TIME = "round-trip-time";
    String REQUEST_PROTOCOL = "request-protocol";
    String REQUEST_URL = "request-url";
    String REQUEST_URL_PATH = "request-url-path";
    String REQUEST_URL_FRAGEMENT = "request-url-fragment";
    String REQUEST_URL_QS = "request-url-qs";
    String REQUEST_URL_QS_MORE = "request-url-qs.";
    String REQUEST_HEADER_MORE = "request-header.";
    String REQUEST_BODY = "request-body";
    String REQUEST_BODY_MORE = "request-body.";

    String SECLIB_CLIENT_VERSION = "seclib-client-version";
    String TRACE_SOURCE_ID = "x-vf-trace-source";
    String TRACE_SUBJECT_ID = "x-vf-trace-subject-id";
    String TRACE_SUBJECT_REGION = "x-vf-trace-subject-region";
    String TRACE_DESTINATION = "x-vf-trace-destination";
    String TRACE_TRANSACTION_ID = "x-vf-trace-transaction-id";
    String TRACE_TIMESTAMP = "x-vf-trace-timestamp";
    String USER_UNKNOWN = "Unknown";
    String TRACE_DEVICE_ID = "x-vf-trace-device-id";
    String TRACE_SOURCE_VERSION = "x-vf-trace-source-version";
    String USER_AGENT = "User-Agent";

    String SIM_ID = "x-vf-trace-sim-id";
    /**
     * Referenced under this spelling by all three request classes, so a rename must change each of
     * them.
     */
    String SIM_ROAMIMG = "x-vf-trace-sim-roaming";
    String INSTALL_ID = "install-id";
    /**
     * Set by send only when appendEventCollectorHeaders returns true.
     */
    String NETWORK_BEARER = "x-vf-trace-network-bearer";
    String EVENT_NETWORK_BEARER = "event-bearer";

    //Event description keys
    String TRACE_USECASE_ID = "x-vf-trace-usecase-id";
    String TRACE_COMPONENT = "x-vf-trace-component";
    String EVENT_CONTEXT = "event-context";
    String EVENT_TYPE = "event-type";
    String EVENT_ACTION = "event-action";
    String EVENT_DESCRIPTION = "event-description";
    String EVENT_STACKTRACE = "stack-trace";
    String EVENT_TAGS = "event-tags";

    // response keys
    String RESPONSE_HEADER_MORE = "response-header.";
    String RESPONSE_CODE = "response-code";


}
