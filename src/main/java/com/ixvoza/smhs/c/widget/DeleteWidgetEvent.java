/*
 * Widget tracking event whose action code is always "DEL".
 */
package com.ixvoza.smhs.c.widget;

import com.ixvoza.smhs.event.ViewType;

public class DeleteWidgetEvent extends WidgetEvent {

    public DeleteWidgetEvent(final String networkType, final ViewType view) {
        super(networkType, view, "DEL");
    }
}
