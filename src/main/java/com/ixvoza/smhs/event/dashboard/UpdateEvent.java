package com.ixvoza.smhs.event.dashboard;

import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;
import com.ixvoza.smhs.event.ViewType;

/**
 * Dashboard event with view "UPDT"; its target URI is the widget's fetch URL, because true is
 * passed.
 */
public class UpdateEvent extends ModuleTargetEvent {
    public UpdateEvent(String action, ViewType viewType, DashboardWidget widget) {
        super(action, viewType, "UPDT", widget, true);
    }
}
