/*
 * Tracks an app launch with view "RUN" and reports where it came from under the "deeplink-uri"
 * parameter.
 */
package com.ixvoza.smhs.event.app;

import com.ixvoza.smhs.e.request.AppSettings;
import com.ixvoza.smhs.event.ViewType;

import java.util.Map;

public class RunEvent extends AppEvent {
    private String source;

    public String getSource() {
        return source;
    }

    public RunEvent(String action, ViewType viewType) {
        super(action, viewType, "RUN");

        // Either widget view type maps to "WIDGET"; every other type, APP included, maps to
        // "LAUNCHER".
        source = viewType == ViewType.WIDGET_BIG || viewType == ViewType.WIDGET_SMALL ? "WIDGET" : "LAUNCHER";
    }

    public RunEvent(String action, String source) {
        this(action, ViewType.APP);

        // Replaces the "LAUNCHER" value that the delegated constructor derived from ViewType.APP.
        this.source = source;
    }

    @Override
    public Map<String, String> toParameters(AppSettings settings) {
        Map<String, String> params = super.toParameters(settings);

        params.put("deeplink-uri", getSource());

        return params;
    }
}
