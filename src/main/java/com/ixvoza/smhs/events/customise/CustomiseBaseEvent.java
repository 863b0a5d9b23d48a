/*
 * Common parent of the customise events that fixes the event type to "CUSTOMISE"; subclasses pass
 * bear, isApp and their action, or a CursorHelper row to rebuild from.
 */
package com.ixvoza.smhs.events.customise;

import com.ixvoza.smhs.database.CursorHelper;
import com.ixvoza.smhs.events.BaseEvent;

public abstract class CustomiseBaseEvent extends BaseEvent {

    public static final String EVENT_TYPE = "CUSTOMISE";
    private static final long serialVersionUID = 3955815362340497937L;
  
    protected CustomiseBaseEvent(String bear, boolean isApp, String action) {
        super(bear, isApp, EVENT_TYPE, action);

    }

    protected CustomiseBaseEvent(CursorHelper content) {
        super(content);
    }

}
