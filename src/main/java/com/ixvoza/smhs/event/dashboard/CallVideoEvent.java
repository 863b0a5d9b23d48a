/*
 * Dashboard event with view "CALLVIDEO"; its target URI is the widget's action URL, because false
 * is passed.
 */
package com.ixvoza.smhs.event.dashboard;

import com.ixvoza.smhs.dashboard.widgets.DashboardWidget;
import com.ixvoza.smhs.event.ViewType;

public class CallVideoEvent extends ModuleTargetEvent {
    public CallVideoEvent(String action, ViewType viewType, DashboardWidget widget) {
        super(action, viewType, "CALLVIDEO", widget, false);
    }
}
