/*
 * Dashboard event with view "NAVL"; it sends only the widget fields from DashboardEvent and has no
 * target URI.
 */
package com.ixvoza.smhs.event.dashboard;

import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;
import com.ixvoza.smhs.event.ViewType;

public class NavLeftEvent extends DashboardEvent {
    public NavLeftEvent(String action, ViewType viewType, DashboardWidget widget) {
        super(action, viewType, "NAVL", widget);
    }
}
