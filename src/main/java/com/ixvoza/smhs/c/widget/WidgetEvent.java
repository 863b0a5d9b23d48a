/*
 * Base for widget tracking events, filed under category "WIDGET" with the action code each
 * subclass supplies; it adds no parameters of its own.
 */
package com.ixvoza.smhs.c.widget;

import com.ixvoza.smhs.event.TrackingEvent;
import com.ixvoza.smhs.event.ViewType;

public abstract class WidgetEvent extends TrackingEvent {

    protected WidgetEvent(final String networkType, final ViewType view, final String action) {
        super(networkType, view, "WIDGET", action);
    }
}
