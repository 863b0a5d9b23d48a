/*
 * Widget tracking event whose action code is always "ADD".
 */
package com.ixvoza.smhs.c.widget;

import com.ixvoza.smhs.event.ViewType;

public class AddWidgetEvent extends WidgetEvent {

    public AddWidgetEvent(final String networkType, final ViewType view) {
        super(networkType, view, "ADD");
    }
}
