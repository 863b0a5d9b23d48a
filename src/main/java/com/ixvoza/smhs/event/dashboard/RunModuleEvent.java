package com.ixvoza.smhs.event.dashboard;

import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;
import com.ixvoza.smhs.event.ViewType;

/**
 * Dashboard event with view "RUN"; its target URI is the widget's action URL, because false is
 * passed.
 */
public class RunModuleEvent extends ModuleTargetEvent {
    public RunModuleEvent(String action, ViewType viewType, DashboardWidget widget) {
        super(action, viewType, "RUN", widget, false);
    }
}
