/*
 * Base for app-level tracking events: passes "APP" as the third TrackingEvent argument and lets
 * each subclass supply the view string.
 */
package com.ixvoza.smhs.event.app;

import com.ixvoza.smhs.event.TrackingEvent;
import com.ixvoza.smhs.event.ViewType;

public abstract class AppEvent extends TrackingEvent {
    protected AppEvent(String action, ViewType viewType, String view) {
        super(action, viewType, "APP", view);
    }
}
