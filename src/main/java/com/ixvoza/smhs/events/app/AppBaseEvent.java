/*
 * Root class for app-level events: it fixes the event type to "APP" for every subclass, so a
 * subclass supplies only bear, isApp and its own action, or a CursorHelper row.
 */
package com.ixvoza.smhs.events.app;

import com.ixvoza.smhs.database.CursorHelper;
import com.ixvoza.smhs.events.BaseEvent;

/**
 * Base Class for App Events
 */
public abstract class AppBaseEvent extends BaseEvent {

    public static final String EVENT_TYPE = "APP";
    private static final long serialVersionUID = -2132118083154334756L;
   
    protected AppBaseEvent(String bear, boolean isApp, String action) {
        super(bear, isApp, EVENT_TYPE, action);

    }

    protected AppBaseEvent(CursorHelper content) {
        super(content);
    }

}
