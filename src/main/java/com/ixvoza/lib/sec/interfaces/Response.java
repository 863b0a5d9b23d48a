/*
 * Holds one received response: its header map, payload text and status code. The constructor
 * stores the references it is given, and each getter returns them unchanged.
 */
package com.ixvoza.lib.sec.interfaces;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.List;
import java.util.Map;

public final class Response {

    private String mPayload;

    private int mStatusCode;

    /**
     * Each header name maps to a list because a header may appear several times in one response.
     */
    private Map<String, List<String>> mAllHeaders;

    public static Response sMockResponse = null;

    public static IOException sMockIOException = null;

    public Response(final Map<String, List<String>> allHeaders, final String payload, final int statusCode) {
        mAllHeaders = allHeaders;
        mPayload = payload;
        mStatusCode = statusCode;
    }

    public Map<String, List<String>> getAllHeaders() {
        return mAllHeaders;
    }

    public String getPayload() {
        return mPayload;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder();
        return stringBuilder.toString();
    }

    public static synchronized void setMock(final Response mockResponse, final IOException mockMobileIOException) {
        throw new InvalidParameterException();
    }
}
