/*
 * Base for dashboard tracking events, which passes "DBOARD" as the third TrackingEvent argument.
 * The constructor copies the widget id, layout name and availability, and takes a display name
 * from the widget's JSON layout data. toParameters then adds these values to the parent's map. All
 * values are captured once, at construction, so later changes to the widget are not reflected.
 */
package com.ixvoza.smhs.event.dashboard;

import com.app.log.FileLogger;
import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;
import com.ixvoza.smhs.e.request.AppSettings;
import com.ixvoza.smhs.event.SmapiManager;
import com.ixvoza.smhs.event.TrackingEvent;
import com.ixvoza.smhs.event.ViewType;

import java.util.Map;

import org.json.JSONObject;

public abstract class DashboardEvent extends TrackingEvent {
    private String dashboardId;
    private String dashboardName;
    private String layoutId;
    private boolean isNew;

    public String getDashboardId() {
        return dashboardId;
    }

    public String getDashboardName() {
        return dashboardName;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public boolean isNew() {
        return isNew;
    }

    protected DashboardEvent(String action, ViewType viewType, String view, DashboardWidget widget) {
        super(action, viewType, "DBOARD", view);

        dashboardId = widget.getWidgetId();

        // Parse the layout data string
        try {
            // A malformed layout string throws here. The catch below swallows it and leaves the
            // name null, so the event is still created.
            JSONObject layoutData = new JSONObject(widget.getLayoutData());

            // The null fallback lets the code tell a missing title apart from a present one. For
            // example, {"serviceName":"X"} yields "X". If neither key is present, optString
            // returns an empty string, not null.
            dashboardName = layoutData.optString("title", null);

            if (dashboardName == null) {
                dashboardName = layoutData.optString("serviceName");
            }
        } catch (Exception ex) {
            // Ignore all exceptions
            dashboardName = null;
        }

        FileLogger.info("Module name: %s", dashboardName);

        layoutId = widget.getLayoutName();
        isNew = widget.isAvailable();
    }

    @Override
    public Map<String, String> toParameters(AppSettings settings) {
        Map<String, String> params = super.toParameters(settings);

        params.put("dashboard-id", getDashboardId());
        params.put("dashboard-name", getDashboardName());
        params.put("layout-id", getLayoutId());
        // The map holds only strings, so the boolean goes through SmapiManager.toFlag.
        params.put("is-new", SmapiManager.toFlag(isNew()));

        return params;
    }
}
