/*
 * Network error with view "CONN" that adds a free-text description to the failing URL and error
 * code.
 */
package com.ixvoza.smhs.event.network;

import com.ixvoza.smhs.e.request.AppSettings;
import com.ixvoza.smhs.event.ViewType;

import java.util.Map;

public class ConnectionErrorEvent extends NetworkErrorEvent {

    private String description;

    public String getDescription() {
        return description;
    }

    public ConnectionErrorEvent(String action, ViewType viewType, int code, String description, String url) {
        super(action, viewType, "CONN", code, url);

        this.description = description;
    }

    @Override
    public Map<String, String> toParameters(AppSettings settings) {
        Map<String, String> params = super.toParameters(settings);

        // String.valueOf turns a null description into the text "null", so this key never holds a
        // null value.
        params.put("description", String.valueOf(getDescription()));

        return params;
    }
}
