/*
 * Dashboard event with view "CALLCTC"; its target URI is the widget's action URL, because false is
 * passed.
 */
package com.ixvoza.smhs.event.dashboard;

import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;
import com.ixvoza.smhs.event.ViewType;

public class CallCtcEvent extends ModuleTargetEvent {
    public CallCtcEvent(String action, ViewType viewType, DashboardWidget widget) {
        super(action, viewType, "CALLCTC", widget, false);
    }
}
