/*
 * Base for out-of-box events: passes "OOBOX" as the third TrackingEvent argument, with the view
 * chosen by each subclass.
 */
package com.ixvoza.smhs.event.oobox;

import com.ixvoza.smhs.event.TrackingEvent;
import com.ixvoza.smhs.event.ViewType;

public abstract class OobBoxEvent extends TrackingEvent {
    protected OobBoxEvent(String action, ViewType viewType, String view) {
        super(action, viewType, "OOBOX", view);
    }
}
