/*
 * Dashboard event with the action "RUN" and no fields beyond DboardAdvBaseEvent. AppRunEvent uses
 * the same action string, so only the event type, "DBOARD" here and "APP" there, tells the two
 * apart.
 */
package com.ixvoza.smhs.events.dboard;

import com.ixvoza.smhs.database.CursorHelper;

/**
 * This event is applied when a module RUN action is called
 */
public class DboardRunEvent extends DboardAdvBaseEvent {

    public static final String ACTION = "RUN";

    private static final long serialVersionUID = -7552448419262541864L;

    /**
     * Constructor
     */
    public DboardRunEvent(String bear, boolean isApp, String moduleId, String layoutId, String moduleName,
            String targetUri, int currPos, String currCol, boolean newdash) {
        super(bear, isApp, ACTION, moduleId, layoutId, moduleName, targetUri, currPos, currCol, newdash);

    }
    
    public DboardRunEvent(CursorHelper content) {
        super(content);
    }
}
