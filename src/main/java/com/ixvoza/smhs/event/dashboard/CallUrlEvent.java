/*
 * Dashboard event with view "CALLURL"; its target URI is the widget's action URL, because false is
 * passed.
 */
package com.ixvoza.smhs.event.dashboard;

import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;
import com.ixvoza.smhs.event.ViewType;

public class CallUrlEvent extends ModuleTargetEvent {
    public CallUrlEvent(String action, ViewType viewType, DashboardWidget widget) {
        super(action, viewType, "CALLURL", widget, false);
    }
}
