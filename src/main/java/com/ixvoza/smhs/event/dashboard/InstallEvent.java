/*
 * Dashboard event with view "INSTALL"; its target URI is the widget's fetch URL, because true is
 * passed.
 */
package com.ixvoza.smhs.event.dashboard;

import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;
import com.ixvoza.smhs.event.ViewType;

public class InstallEvent extends ModuleTargetEvent {
    public InstallEvent(String action, ViewType viewType, DashboardWidget widget) {
        super(action, viewType, "INSTALL", widget, true);
    }
}
