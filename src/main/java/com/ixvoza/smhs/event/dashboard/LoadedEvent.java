/*
 * Reports that a dashboard module finished loading, adding the caller's duration string under
 * "duration-network" to the dashboard parameters.
 */
package com.ixvoza.smhs.event.dashboard;

import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;
import com.ixvoza.smhs.e.request.AppSettings;
import com.ixvoza.smhs.event.ViewType;

import java.util.Map;

public class LoadedEvent extends DashboardEvent {
    private String duration;

    public String getDuration() {
        return duration;
    }

    /**
     * The duration is stored as given, with no parsing or unit conversion, so its format is up to
     * the caller.
     */
    public LoadedEvent(String action, ViewType viewType, DashboardWidget widget, String duration) {
        super(action, viewType, "LOADED", widget);
        this.duration = duration;
    }

    @Override
    public Map<String, String> toParameters(AppSettings settings) {
        Map<String, String> params = super.toParameters(settings);

        params.put("duration-network", getDuration());

        return params;
    }
}
