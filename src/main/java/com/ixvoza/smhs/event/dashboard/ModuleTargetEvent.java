package com.ixvoza.smhs.event.dashboard;

import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;
import com.ixvoza.smhs.e.request.AppSettings;
import com.ixvoza.smhs.event.ViewType;

import java.util.Map;

/**
 * Dashboard event that also reports where the module points, read from the widget's footer or
 * badge.
 */
public abstract class ModuleTargetEvent extends DashboardEvent {
    private String targetUri;

    public String getTargetUri() {
        return targetUri;
    }

    /**
     * useFetchUrl picks the fetch url over the action url; the field is read once here, so later widget changes are
     * not reflected.
     */
    protected ModuleTargetEvent(String action, ViewType viewType, String view, DashboardWidget widget,
        boolean useFetchUrl) {
        super(action, viewType, view, widget);

        // The target is taken from one of two widget fields, chosen by the subclass
        targetUri = useFetchUrl ? widget.getFetchUrl() : widget.getActionUrl();
    }

    @Override
    public Map<String, String> toParameters(AppSettings settings) {
        Map<String, String> params = super.toParameters(settings);

        params.put("target-uri", getTargetUri());

        return params;
    }
}
