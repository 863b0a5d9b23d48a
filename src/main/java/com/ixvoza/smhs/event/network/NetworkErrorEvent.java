/*
 * Base for network failure events. It passes "NETERR" as the third TrackingEvent argument and
 * stores the error code and failing URL given by each subclass. toParameters appends both values
 * to the parent's parameters.
 */
package com.ixvoza.smhs.event.network;

import com.ixvoza.smhs.e.request.AppSettings;
import com.ixvoza.smhs.event.TrackingEvent;
import com.ixvoza.smhs.event.ViewType;

import java.util.Map;

public abstract class NetworkErrorEvent extends TrackingEvent {
    private int errorCode;
    private String failingUrl;

    public String getFailingUrl() {
        return failingUrl;
    }

    public int getErrorCode() {
        return errorCode;
    }

    protected NetworkErrorEvent(String action, ViewType viewType, String view, int errorCode, String url) {
        super(action, viewType, "NETERR", view);

        this.errorCode = errorCode;
        failingUrl = url;
    }

    @Override
    public Map<String, String> toParameters(AppSettings settings) {
        Map<String, String> params = super.toParameters(settings);

        params.put("failing-url", getFailingUrl());
        // The int code is turned into text, so 404 becomes "404". The URL is put unchanged and may
        // be null.
        params.put("error-code", String.valueOf(getErrorCode()));

        return params;
    }
}
