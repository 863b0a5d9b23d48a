/*
 * Base for Top4Apps tracking events. Each event is filed under category "TOP4" with an action code
 * that its subclass supplies, and it carries a slot position, a label and a target URI. Converting
 * it to parameters extends the inherited map with a dashboard name built from the position, plus
 * the label and the target URI as given.
 */
package com.ixvoza.smhs.c.top4apps;

import com.ixvoza.smhs.event.TrackingEvent;
import com.ixvoza.smhs.event.ViewType;
import com.ixvoza.smhs.e.request.AppSettings;

import java.util.Locale;
import java.util.Map;

public abstract class Top4AppsEvent extends TrackingEvent {

    private String targetUri;
    private String label;
    private int position;

    public int getPosition() {
        return position;
    }

    public String getLabel() {
        return label;
    }

    public String getTargetUri() {
        return targetUri;
    }

    protected Top4AppsEvent(final String networkType, final ViewType view, final String action,
            final int position, final String label, final String targetUri) {
        super(networkType, view, "TOP4", action);
        this.position = position;
        this.label = label;
        this.targetUri = targetUri;
    }

    @Override
    public Map<String, String> toParameters(final AppSettings settings) {

        Map<String, String> parameters = super.toParameters(settings);

        final String dashboardNamePlaceholder = "TOP4APPS:%d";

        // Position 2 becomes "TOP4APPS:2"; Locale.US keeps the digits ASCII whatever the device
        // locale.
        parameters.put("dashboard-name",
                String.format(Locale.US, dashboardNamePlaceholder, getPosition()));
        parameters.put("label", getLabel());
        parameters.put("target-uri", getTargetUri());

        return parameters;
    }
}
