/*
 * Dashboard event with the action "NAVR", built on DboardBaseEvent alone, so it holds module ids,
 * name and newdash but no target or position fields.
 */
package com.ixvoza.smhs.events.dboard;

import com.ixvoza.smhs.database.CursorHelper;

/**
 * This event is applied when the user navigates right.
 */
public class DboardNavrEvent extends DboardBaseEvent {

    public static final String ACTION = "NAVR";

    private static final long serialVersionUID = 336517493927385072L;

    /**
     * Constructor
     */
    public DboardNavrEvent(String bear, boolean isApp, String moduleId, String layoutId, String moduleName,
            boolean newdash) {
        super(bear, isApp, ACTION, moduleId, layoutId, moduleName, newdash);

    }
    
    public DboardNavrEvent(CursorHelper content) {
        super(content);
    }
}
