package com.ixvoza.smhs.events.dboard;

import com.ixvoza.smhs.database.CursorHelper;

/**
 * This event is applied when user click on New module in the dashboard
 */
public class DboardNewEvent extends DboardBaseEvent {

    /**
     * New-module click carries only the base dashboard fields, without target or position.
     */
    public static final String ACTION = "NEW";

    private static final long serialVersionUID = -7070395451357643880L;

    /**
     * Constructor
     */
    public DboardNewEvent(String bear, boolean isApp, String moduleId, String layoutId, String moduleName, boolean newdash) {
        super(bear, isApp, ACTION, moduleId, layoutId, moduleName, newdash);

    }
    
    /**
     * Restores only module, layout, name and the new flag.
     */
    public DboardNewEvent(CursorHelper content) {
        super(content);
    }
}
