/*
 * Dashboard event with view "NAVR"; it sends only the widget fields from DashboardEvent and has no
 * target URI.
 */
package com.ixvoza.smhs.event.dashboard;

import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;
import com.ixvoza.smhs.event.ViewType;

public class NavRightEvent extends DashboardEvent {
    public NavRightEvent(String action, ViewType viewType, DashboardWidget widget) {
        super(action, viewType, "NAVR", widget);
    }
}
