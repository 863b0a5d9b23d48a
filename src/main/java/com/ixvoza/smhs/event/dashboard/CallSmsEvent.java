/*
 * Dashboard event with view "CALLSMS"; its target URI is the widget's action URL, because false is
 * passed.
 */
package com.ixvoza.smhs.event.dashboard;

import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;
import com.ixvoza.smhs.event.ViewType;

public class CallSmsEvent extends ModuleTargetEvent {
    public CallSmsEvent(String action, ViewType viewType, DashboardWidget widget) {
        super(action, viewType, "CALLSMS", widget, false);
    }
}
